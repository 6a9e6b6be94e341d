/**
 * Holds one pickup's cell and kind; place makes it visible and active, and collecting clears
 * active.
 */
class PickupSlot {

	boolean active;

	boolean visible;

	int timer;

	int kind;

	int cellX;

	int cellY;

	private final GameWorld world;

	PickupSlot(GameWorld w,int i, int j, int k) {
		world = w;
		place(i, j, k);
	}

	public void place(int i, int j, int k) {
		visible = true;
		active = true;
		cellX = i;
		cellY = j;
		kind = k;
		timer = 0;
	}
}
