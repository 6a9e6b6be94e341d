import javax.microedition.lcdui.Image;

class Projectile {
	protected Image image;
	protected int damage;
	protected int posX;
	protected int ownerId;
	protected int dy;
	protected Unit owner;
	protected int lifetime;
	protected AnimatedStrip effect;
	protected Image shadowImage;
	protected int speed;
	protected int kind;
	protected int dx;
	protected int posY;
	protected int travelled;
	protected boolean spent;
	protected boolean armed;

	Projectile(int t, int x, int y, int x1, int y1) {
		this.dx = x1;
		this.dy = y1;
		this.posX = x;
		this.posY = y;
		this.lifetime = 500;
		this.armed = false;
		this.kind = t;
		switch (t) {
			case 0:
				this.speed = 13;
				this.damage = 15;
				this.lifetime = 500;
				this.image = GameWorld.images[22];
				break;
			case 1:
				this.speed = 14;
				this.damage = 16;
				this.lifetime = 150;
				this.image = GameWorld.images[21];
				break;
			case 2:
				this.speed = 12;
				this.damage = 140;
				this.lifetime = 1000;
				this.image = GameWorld.images[30];
				break;
			case 3:
				this.speed = 12;
				this.damage = 140;
				this.lifetime = 1000;
				this.image = GameWorld.images[32];
				break;
		}

	}

	public void move() {
		// Each step is scaled by speed, so speed 13 with dx 1 moves 13 pixels.
		this.posX += this.dx * this.speed;
		this.posY += this.dy * this.speed;
		// The distance counts without its sign, so a shot ends after the same range either way.
		this.travelled += Math.abs(this.dx * this.speed);
		this.travelled += Math.abs(this.dy * this.speed);
		// 40 percent of the screen width, so 51 on the 128-pixel screen.
		if (this.travelled > GameWorld.screenWidth() * 40 / 100) {
			this.spent = true;
		}

		// armed once it has moved more than 16 pixels
		if (this.travelled * this.travelled > 256) {
			this.armed = true;
		}

	}

	Projectile cloneAt(int owner, int x, int y) {
		// travelled, spent and armed start fresh in the copy. Only the fields below are carried
		// over.
		Projectile copy = new Projectile(this.kind, x, y, 0, 0);
		copy.image = this.image;
		copy.effect = this.effect;
		copy.shadowImage = this.shadowImage;
		copy.speed = this.speed;
		copy.kind = this.kind;
		copy.ownerId = owner;
		copy.dx = this.dx;
		copy.dy = this.dy;
		copy.lifetime = this.lifetime;
		copy.damage = this.damage;
		return copy;
	}
}
