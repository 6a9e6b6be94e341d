/*
 * GameWorld runs both the menus and the in-game play of a 46 by 29 cell level on a 128 by 128
 * pixel screen. loadData reads the shared tables, strings and images once. loadLevel then clears
 * the previous level, fills fixed pools of eleven units per faction plus pickups, and turns spawn
 * markers in the map into positions and three collision layers. While the screen id is 13, update
 * spends nine frames building sprites and images and then moves the player and each pooled unit
 * flagged reset through updateActor, steering AI units with steerActor; render draws around the
 * player. Every other screen id is a menu or text page built by setScreen and driven by onKey,
 * onSelect, onLeftSoft, onRightSoft and goBack, which also raise the unlock counters in Settings.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameWorld {

	/**
	 * Unlock counts kept in the settings record. GameCanvas supplies load and save.
	 */
	public static abstract class Settings {
		/**
		 * These count the menu entries that can be chosen: campaignsUnlocked limits screen 3, and
		 * the three level counters limit screen 5 for campaigns 1012, 1013 and 1014. A value of 1
		 * leaves only entry 0 open.
		 */
		public int campaignsUnlocked = 1;
		public int humanLevelsUnlocked = 1;
		public int predatorLevelsUnlocked = 1;
		public int alienLevelsUnlocked = 1;

		public abstract void load();

		public abstract void save();
	}

	/**
	 * Scene id this world registers under through GameCanvas.registerScene in the constructor.
	 */
	public int mode;

	public GameCanvas game;

	/**
	 * Shared by steerActor to pick evade moves.
	 */
	private static Random random = new Random();

	/**
	 * searchRect and tempRect are scratch rectangles reused by findTarget and updateEnemyCount, so
	 * their contents are overwritten on each call.
	 */
	protected Rect searchRect;

	protected Rect tempRect;

	/**
	 * Counts frames after entering screen 13: steps 1 to 9 each build one batch of sprites or
	 * images in update, and play and drawing start at 10. enterOverlay sets it back to 0.
	 */
	protected int introStep;

	/**
	 * 0 while the level runs; markExit stores the first nonzero code, and update turns 2 into
	 * screen 8 and 1 into screen 12 once 3000 ms have passed since exitTime.
	 */
	public int exitState;

	public long exitTime;

	/**
	 * Recomputed every frame by updateEnemyCount and shown in the HUD; reaching 0 calls
	 * markExit(1).
	 */
	public int enemiesLeft;

	/**
	 * The last constructed GameWorld; render draws through its helpers.
	 */
	public static GameWorld instance;

	/**
	 * Sprite strips built in update during introStep 1 to 6; in most pairs the second strip passes
	 * 8192 as the extra argument of newSpriteFull.
	 */
	public AnimatedStrip animSprite01;

	public AnimatedStrip animSprite02;

	public AnimatedStrip animSprite03;

	public AnimatedStrip animSprite04;

	public AnimatedStrip animSprite05;

	public AnimatedStrip animSprite06;

	public AnimatedStrip animSprite07;

	public AnimatedStrip animSprite08;

	public AnimatedStrip animSprite09;

	public AnimatedStrip animSprite10;

	public AnimatedStrip animSprite11;

	public AnimatedStrip animSprite12;

	public AnimatedStrip animSprite13;

	public AnimatedStrip animSprite14;

	public AnimatedStrip animSprite15;

	public AnimatedStrip animSprite16;

	public AnimatedStrip animSprite17;

	public AnimatedStrip animSprite18;

	public AnimatedStrip animSprite19;

	public AnimatedStrip animSprite20;

	public AnimatedStrip animSprite21;

	public AnimatedStrip animSprite22;

	public AnimatedStrip animSprite23;

	public AnimatedStrip animSprite24;

	public AnimatedStrip animSprite25;

	public AnimatedStrip animSprite26;

	public AnimatedStrip animSprite27;

	public AnimatedStrip animSprite28;

	public AnimatedStrip animSprite29;

	public AnimatedStrip animSprite30;

	public AnimatedStrip animSprite31;

	public AnimatedStrip animSprite32;

	public AnimatedStrip animSprite33;

	public AnimatedStrip animSprite34;

	public AnimatedStrip animSprite35;

	public AnimatedStrip animSprite36;

	public AnimatedStrip animSprite37;

	public AnimatedStrip animSprite38;

	public AnimatedStrip animSprite39;

	public AnimatedStrip animSprite40;

	/**
	 * Pickup images assigned at introStep 7; drawWorld uses healthPickupImage for kinds 30 to 32
	 * and the other three for kinds 40, 41 and 42.
	 */
	public Image healthPickupImage;

	public Image pickup40Image;

	public Image pickup41Image;

	public Image pickup42Image;

	/**
	 * HUD faction icons assigned at introStep 8 and 9; drawHud shows the one matching
	 * currentActor.kind.
	 */
	public Image hudIconHuman;

	public Image hudIconAlien;

	public Image hudIconPredator;

	public Image hudIconExtra;

	/**
	 * Spawn and collision layer of 46 by 29 cells, row-major with index col + row * 46. loadLevel
	 * reads it and then keeps only values 1, 2 and 3; tileAt returns it for kind 0 units and
	 * isWalkable tests it for everyone.
	 */
	public byte[] tileMap = new byte[1334];

	/**
	 * Copy of tileMap with 2 turned into 1, built by loadLevel; tileAt returns it for kind 1
	 * units.
	 */
	public byte[] passMap = new byte[1334];

	/**
	 * Copy of passMap with every 0 turned into 3; tileAt returns it for units whose kind is
	 * neither 0 nor 1.
	 */
	public byte[] walkMap = new byte[1334];

	/**
	 * Graphic index per cell read from the map file; drawWorld picks a 16 by 16 tile from
	 * images[33] with it, and 255 leaves the cell undrawn.
	 */
	public byte[] tileImages = new byte[1334];

	/**
	 * humanCount, predatorCount and alienCount say how many of the eleven pool slots loadLevel
	 * filled from markers; update and render loop only over those.
	 */
	public int humanCount;

	/**
	 * Each cursor advances by one per frame in update and wraps to 0 at its pool count.
	 */
	public int humanCursor;

	public Unit humans[];

	public int predatorCount;

	public int predatorCursor;

	public Unit predators[];

	public int alienCount;

	public int alienCursor;

	public Unit aliens[];

	/**
	 * Number of pickups placed from map markers; collectPickups and drawWorld look at the first
	 * pickupCount slots.
	 */
	public int pickupCount;

	public PickupSlot pickups[];

	/**
	 * The unit the keys drive and the camera follows; loadLevel takes it from the first player
	 * marker in the map and reuses one of the three templates for it.
	 */
	public Unit currentActor;

	/**
	 * Player templates built by createActors; loadLevel re-initialises one of them as
	 * currentActor.
	 */
	public Unit alienTemplate;

	public Unit predatorTemplate;

	public Unit humanTemplate;

	/**
	 * Camera position in world pixels, copied from the player each render; with the 32-pixel shift
	 * in the drawing code the player appears at screen y 96 rather than the centre 64.
	 */
	public int viewX;

	public int viewY;

	/**
	 * Key last handled by onKey during play; -1 means none, so the next press is taken as new.
	 */
	public int lastKey;

	public EntityManager shots;

	/**
	 * Images named by the string list in /dat, stored in file order; other code picks them by
	 * fixed index.
	 */
	public static Image images[];

	/**
	 * Tables read first from /dat by readShortTable.
	 */
	public static short levelLayouts[][];

	public static short levelStates[][];

	public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Labels of the current menu; the array holds at most 10 items between clearMenu calls.
	 */
	private String menuItems[] = new String[10];

	private int menuCount;

	private int menuSelection;

	/**
	 * Menu position remembered per screen id 0 to 12; setScreen restores it on entry, and onSelect
	 * and goBack store it on leaving.
	 */
	private int savedSelections[];

	private String menuTitle;

	private String rightSoftText;

	private String leftSoftText;

	/**
	 * Current screen id: 0 to 5 are menus, 6 to 12 and 100 are text pages, 13 is play.
	 */
	private byte screenState;

	/**
	 * True between enterOverlay and exitOverlay; enterOverlay does nothing else while it is set.
	 */
	private boolean introActive;

	/**
	 * Top y of the first menu item, each next item 14 pixels lower; the credits page overwrites it
	 * with the small font height.
	 */
	private int menuTop;

	private Image softKeyBar;

	private Image arrowImage;

	private Image titleImage;

	private Image selectorImage;

	/**
	 * Index of the first wrapped line shown on a text page; four lines are drawn from here.
	 */
	private int menuScroll;

	/**
	 * Number of wrapped lines counted by the last render of a text page; onKey uses it to stop
	 * scrolling once the last line is in view.
	 */
	private int visibleItems;

	/**
	 * Alignment code passed to drawText for text pages: 0 left, 1 centred, 2 right.
	 */
	private int textAlign;

	private String statusText;

	/**
	 * Lines produced by wrapText for the current text page; static, cleared by clearLevel and
	 * replaced on each wrap.
	 */
	static String wrappedLines[];

	private AnimatedStrip selectorSprite;

	private boolean showingCredits = false;

	/**
	 * Set on screen 9 by a skip key or the left soft key; update then loads the level and starts
	 * play. setScreen(9) clears it.
	 */
	private boolean skipRequested;

	/**
	 * System time when startCredits ran; render ends the game 3000 ms later.
	 */
	private long creditsStart;

	/**
	 * Level menu position remembered per campaign, so screen 5 reopens where the player left that
	 * campaign.
	 */
	private int savedHumanSelection;

	private int savedPredatorSelection;

	private int savedAlienSelection;

	/**
	 * Reads /dat in a fixed order, two short tables then the image name list, and must run before
	 * enterOverlay or setScreen(5), since both take entries from images.
	 */
	public void loadData() {
		String path = "/dat";
		// Class.getResourceAsStream with a leading slash resolves the name from the root of the
		// class path.
		InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
		DataInputStream stream = new DataInputStream(resourceAsStream);
		String[] strings = null;
		try {
			levelLayouts = readShortTable(stream);
			levelStates = readShortTable(stream);
			strings = readStrings(stream);
			stream.close();
			path = null;
			System.gc();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Images load after the stream is closed, each name slot cleared as it is used.
		loadImages(strings);
		System.gc();
	}

	/**
	 * Drops the previous level's text lines, unit pools, pickups, shots and templates, zeroes the
	 * counts and camera, then requests garbage collection before loadLevel allocates new pools.
	 */
	void clearLevel() {
		if (wrappedLines != null) {
			for (int i = 0; i < wrappedLines.length; i++)
				wrappedLines[i] = null;
			wrappedLines = null;
		}
		// Each pool has 11 slots, as sized in createActors.
		for (short word0 = 0; word0 < 11; word0++)
			if (humans != null)
				humans[word0] = null;
		for (short word1 = 0; word1 < 11; word1++)
			if (predators != null)
				predators[word1] = null;
		for (short word2 = 0; word2 < 11; word2++)
			if (aliens != null)
				aliens[word2] = null;
		for (short word3 = 0; word3 < 11; word3++)
			if (pickups != null)
				pickups[word3] = null;
		aliens = null;
		predators = null;
		humans = null;
		pickups = null;
		shots = null;
		humanTemplate = null;
		predatorTemplate = null;
		alienTemplate = null;
		currentActor = null;
		viewX = 0;
		viewY = 0;
		humanCount = 0;
		alienCount = 0;
		predatorCount = 0;
		pickupCount = 0;
		System.gc();
		Thread.yield();
	}

	/**
	 * Acts only during play. Clears the request matching the released key (3 left, 2 right, 0 up,
	 * 1 down, 6 attack), clears both jump requests whatever the key, and resets lastKey so
	 * pressing the same key again is taken as new by onKey.
	 */
	public void releaseKey(int i) {
		if (getScreen() != 13)
			return;
		if (currentActor != null) {
			if (i == 3)
				currentActor.wantsLeft = false;
			if (i == 2)
				currentActor.wantsRight = false;
			if (i == 0)
				currentActor.wantsUp = false;
			if (i == 1)
				currentActor.wantsDown = false;
			if (i == 6)
				currentActor.wantsAttack = false;
			currentActor.wantsJumpLeft = false;
			currentActor.wantsJumpRight = false;
			lastKey = -1;
		}
	}

	/**
	 * Builds the three player templates and fills each pool with 11 units: kind 0 in humans, 1 in
	 * predators, 2 in aliens. Pool units start with reset cleared, so none updates or draws until
	 * loadLevel places it.
	 */
	public void createActors() {
		humanTemplate = new Unit(this, 0);
		humanTemplate.weapon = 0;
		// Player templates get far more health than pool units: 155 against 45 for kind 0.
		humanTemplate.health = 155;
		humanTemplate.maxHealth = humanTemplate.health;
		humanTemplate.showHealthBar = false;
		alienTemplate = new Unit(this, 2);
		alienTemplate.weapon = 6;
		alienTemplate.health = 140;
		alienTemplate.maxHealth = alienTemplate.health;
		alienTemplate.showHealthBar = false;
		predatorTemplate = new Unit(this, 1);
		predatorTemplate.weapon = 5;
		predatorTemplate.health = 175;
		predatorTemplate.maxHealth = predatorTemplate.health;
		predatorTemplate.showHealthBar = false;
		shots = new EntityManager(this);
		pickups = new PickupSlot[11];
		humans = new Unit[11];
		predators = new Unit[11];
		aliens = new Unit[11];
		for (int i = 0; i < 11; i++) {
			// Pickup slots start on cells along the top row with kind 0 and are hidden at once;
			// place in loadLevel makes them visible again.
			pickups[i] = new PickupSlot(this, i % 46, i / 46, 0);
			pickups[i].visible = false;
			humans[i] = new Unit(this, 0);
			humans[i].weapon = 0;
			humans[i].health = 45;
			humans[i].maxHealth = humans[i].health;
			humans[i].reset = false;
			predators[i] = new Unit(this, 1);
			predators[i].weapon = 5;
			predators[i].health = 45;
			predators[i].maxHealth = predators[i].health;
			predators[i].reset = false;
			aliens[i] = new Unit(this, 2);
			aliens[i].weapon = 6;
			aliens[i].health = 40;
			aliens[i].maxHealth = aliens[alienCount].health;
			aliens[i].reset = false;
		}
	}

	/**
	 * Loads level j (1-based) of campaign i: 1012 reads /humanMaps.txt, 1013 /predatorMaps.txt and
	 * any other id /alienMaps.txt. It rebuilds the pools, reads two 1334-byte layers, turns
	 * markers in tileMap into units and pickups, and derives passMap and walkMap. It returns true
	 * in every case; a read error is only printed.
	 */
	boolean loadLevel(int i, int j) {
		clearLevel();
		createActors();
		String s = "";
		switch (i) {
		case 1012:
			s = "/humanMaps.txt";
			break;

		case 1013:
			s = "/predatorMaps.txt";
			break;

		default:
			s = "/alienMaps.txt";
			break;
		}
		try {
			DataInputStream inputstream = new DataInputStream(s.getClass().getResourceAsStream(s));
			// Each level takes 46 * 29 * 2 = 2668 bytes, the tileMap layer then the tileImages
			// layer, so level 3 starts after 5336 bytes.
			inputstream.skipBytes((j - 1) * 46 * 29 * 2);
			inputstream.readFully(tileMap, 0, 1334);
			inputstream.readFully(tileImages, 0, 1334);
			inputstream.close();
		} catch (Exception exception) {
			System.out.println((new StringBuffer()).append("Error while loading map ").append(s).toString());
			exception.printStackTrace();
		}
		// Clear all flags; slots filled from markers below are set up again through reset() or
		// place().
		for (int k = 0; k < 11; k++) {
			humans[k].reset = false;
			predators[k].reset = false;
			aliens[k].reset = false;
			pickups[k].visible = false;
		}

		humanCount = 0;
		predatorCount = 0;
		alienCount = 0;
		pickupCount = 0;
		// Scans every cell once; a marker at index l sits at column l % 46 and row l / 46. Units
		// stand at the cell's horizontal centre and bottom edge: l = 100 gives column 8, row 2, so
		// centerX = 136 and centerY = 48.
		for (int l = 0; l < 1334; l++) {
			byte byte0 = tileMap[l];
			// Only the first player marker in scan order, 10, 11 or 12 to 14, becomes
			// currentActor; later ones are cleared like any marker.
			if (currentActor == null) {
				if (byte0 == 10) {
					currentActor = humanTemplate;
					currentActor.reset();
					currentActor.weapon = 0;
					currentActor.health = 155;
					currentActor.maxHealth = currentActor.health;
					currentActor.showHealthBar = false;
					currentActor.centerX = 16 * (l % 46 + 1) - 8;
					currentActor.centerY = 16 * (l / 46 + 1);
				}
				if (byte0 == 11) {
					currentActor = predatorTemplate;
					currentActor.reset();
					currentActor.weapon = 5;
					currentActor.health = 175;
					currentActor.maxHealth = currentActor.health;
					currentActor.showHealthBar = false;
					currentActor.centerX = 16 * (l % 46 + 1) - 8;
					currentActor.centerY = 16 * (l / 46 + 1);
				}
				// Markers 12, 13 and 14 give an alien-kind player with weapon 6, 7 or 8 and health
				// 140, 165 or 185.
				if (byte0 == 12 || byte0 == 13 || byte0 == 14) {
					currentActor = alienTemplate;
					currentActor.reset();
					currentActor.weapon = 6;
					currentActor.health = 140;
					if (byte0 == 13) {
						currentActor.weapon = 7;
						currentActor.health = 165;
					}
					if (byte0 == 14) {
						currentActor.weapon = 8;
						currentActor.health = 185;
					}
					currentActor.maxHealth = currentActor.health;
					currentActor.showHealthBar = false;
					currentActor.centerX = 16 * (l % 46 + 1) - 8;
					currentActor.centerY = 16 * (l / 46 + 1);
				}
			}
			// Markers 15 to 18 fill the humans pool: 16 and 17 bring weapons 1 and 2 with 11 and 4
			// ammo, and 18 starts the unit in state 8, which updateEnemyCount treats as waiting to
			// be reached. Past 11 entries, further markers of any pool are skipped.
			if ((byte0 == 15 || byte0 == 16 || byte0 == 17 || byte0 == 18) && humanCount < 11) {
				humans[humanCount].reset();
				humans[humanCount].weapon = 0;
				humans[humanCount].health = 45;
				if (byte0 == 16) {
					humans[humanCount].weapon = 1;
					humans[humanCount].ammo = 11;
				}
				if (byte0 == 17) {
					humans[humanCount].weapon = 2;
					humans[humanCount].ammo = 4;
				}
				humans[humanCount].centerX = 16 * (l % 46 + 1) - 8;
				humans[humanCount].centerY = 16 * (l / 46 + 1);
				Unit.setTarget(humans[humanCount], humans[humanCount].centerX, humans[humanCount].centerY);
				humans[humanCount].maxHealth = humans[humanCount].health;
				if (byte0 == 18)
					humans[humanCount].state = 8;
				humanCount++;
			}
			// Markers 19 to 21 fill the predators pool: 21 gives weapon 3 with 4 ammo, 20 weapon
			// 4, and 19 keeps weapon 5.
			if ((byte0 == 19 || byte0 == 21 || byte0 == 20) && predatorCount < 11) {
				predators[predatorCount].reset();
				predators[predatorCount].weapon = 5;
				predators[predatorCount].health = 45;
				if (byte0 == 21) {
					predators[predatorCount].weapon = 3;
					predators[predatorCount].ammo = 4;
				}
				if (byte0 == 20)
					predators[predatorCount].weapon = 4;
				predators[predatorCount].centerX = 16 * (l % 46 + 1) - 8;
				predators[predatorCount].centerY = 16 * (l / 46 + 1);
				Unit.setTarget(predators[predatorCount], predators[predatorCount].centerX, predators[predatorCount].centerY);
				predators[predatorCount].maxHealth = predators[predatorCount].health;
				predatorCount++;
			}
			// Markers 22 to 24 fill the aliens pool with weapon 6, 7 or 8; health is 40 for all
			// three.
			if ((byte0 == 22 || byte0 == 23 || byte0 == 24) && alienCount < 11) {
				aliens[alienCount].reset();
				aliens[alienCount].weapon = 6;
				aliens[alienCount].health = 40;
				if (byte0 == 23) {
					aliens[alienCount].weapon = 7;
					aliens[alienCount].health = 40;
				}
				if (byte0 == 24) {
					aliens[alienCount].weapon = 8;
					aliens[alienCount].health = 40;
				}
				aliens[alienCount].centerX = 16 * (l % 46 + 1) - 8;
				aliens[alienCount].centerY = 16 * (l / 46 + 1);
				Unit.setTarget(aliens[alienCount], aliens[alienCount].centerX, aliens[alienCount].centerY);
				aliens[alienCount].maxHealth = aliens[alienCount].health;
				alienCount++;
			}
			// Pickup markers are stored by cell and kind through place.
			if ((byte0 == 30 || byte0 == 31 || byte0 == 32 || byte0 == 41 || byte0 == 42 || byte0 == 43 || byte0 == 40) && pickupCount < 11) {
				pickups[pickupCount].place(l % 46, l / 46, byte0);
				pickupCount++;
			}
			// Only 1, 2 and 3 remain as terrain, so every marker becomes an empty cell 0 once
			// read.
			if (byte0 != 1 && byte0 != 3 && byte0 != 2)
				tileMap[l] = 0;
		}

		// passMap: values above 3 become 0 and 2 becomes 1, so for kind 1 units the values 1 and 2
		// act alike.
		for (int i1 = 0; i1 < 1334; i1++) {
			byte byte1 = tileMap[i1];
			if (byte1 > 3)
				byte1 = 0;
			if (byte1 == 2)
				byte1 = 1;
			passMap[i1] = byte1;
		}

		// walkMap: empty 0 becomes 3, so units reading walkMap see 3 in every open cell.
		for (int j1 = 0; j1 < 1334; j1++) {
			byte byte2 = passMap[j1];
			if (byte2 == 0)
				byte2 = 3;
			walkMap[j1] = byte2;
		}

		// Reset cursors and the exit code so the new level starts with no pending result.
		humanCursor = 0;
		predatorCursor = 0;
		alienCursor = 0;
		exitState = 0;
		exitTime = 0L;
		return true;
	}

	/**
	 * Returns the layer value at cell (i, j) for the unit's kind: tileMap for 0, passMap for 1,
	 * walkMap otherwise. A null unit or any cell outside columns 0 to 45 and rows 0 to 28 returns
	 * 1, which updateActor and hasLineOfSight treat like a blocking cell.
	 */
	byte tileAt(Unit bla, int i, int j) {
		if (bla == null)
			return 1;
		if (i < 0)
			return 1;
		if (j < 0)
			return 1;
		if (i >= 46)
			return 1;
		if (j >= 29) {
			return 1;
		}
		if (bla.kind == 0)
			return tileMap[i + j * 46];
		if (bla.kind == 1)
			return passMap[i + j * 46];
		else
			return walkMap[i + j * 46];
	}

	/**
	 * Pixels become cells by an arithmetic shift of 4 bits, which rounds down even for negatives,
	 * so pixel -1 gives cell -1 and tileAt reports 1.
	 */
	byte tileAtPixel(Unit bla, int i, int j) {
		return tileAt(bla, i >> 4, j >> 4);
	}

	/**
	 * Reads tileMap whatever the unit; a pixel is walkable when its cell lies inside the map and
	 * holds 0 or 3.
	 */
	boolean isWalkable(int i, int j) {
		int k = i >> 4;
		int l = j >> 4;
		if (k < 0)
			return false;
		if (l < 0)
			return false;
		if (k >= 46)
			return false;
		if (l >= 29)
			return false;
		// Masking with 0xff reads the byte as 0 to 255 before comparing.
		int i1 = tileMap[k + l * 46] & 0xff;
		return i1 == 0 || i1 == 3;
	}

	/**
	 * Applies at most one pickup in the cell under pixel (i, j), and only for the player. Health
	 * pickups 30, 31 and 32 add 25, 50 and 75 and are taken only while health is below maximum;
	 * the result is then capped, so 140 of 155 plus 50 ends at 155. Kinds 40 and 41 set kind 0
	 * weapons, 42 and 43 kind 1 weapons, and a kind 2 player takes only health. The return value
	 * is false in every case.
	 */
	boolean collectPickups(Unit bla, int i, int j) {
		if (bla != currentActor)
			return false;
		int k = i >> 4;
		int l = j >> 4;
		for (int i1 = 0; i1 < pickupCount; i1++) {
			PickupSlot bonusitem = pickups[i1];
			// The loop stops at the first visible, active slot in the cell even when nothing in it
			// applies to this unit, so a second pickup in the same cell is not reached.
			if (bonusitem != null && bonusitem.visible && bonusitem.cellX == k && bonusitem.cellY == l && bonusitem.active) {
				switch (bla.kind) {
				case 0:
					if (bla.health < bla.maxHealth) {
						if (bonusitem.kind == 30) {
							bla.health += 25;
							bonusitem.active = false;
						}
						if (bonusitem.kind == 31) {
							bla.health += 50;
							bonusitem.active = false;
						}
						if (bonusitem.kind == 32) {
							bla.health += 75;
							bonusitem.active = false;
						}
					}
					if (bonusitem.kind == 40) {
						bla.weapon = 1;
						bla.ammo = 11;
						bonusitem.active = false;
					}
					if (bonusitem.kind == 41) {
						bla.weapon = 2;
						bla.ammo = 4;
						bonusitem.active = false;
					}
					break;

				case 1:
					if (bla.health < bla.maxHealth) {
						if (bonusitem.kind == 30) {
							bla.health += 25;
							bonusitem.active = false;
						}
						if (bonusitem.kind == 31) {
							bla.health += 50;
							bonusitem.active = false;
						}
						if (bonusitem.kind == 32) {
							bla.health += 75;
							bonusitem.active = false;
						}
					}
					if (bonusitem.kind == 42) {
						bla.weapon = 3;
						bla.ammo = 4;
						bonusitem.active = false;
					}
					if (bonusitem.kind == 43) {
						bla.weapon = 4;
						bonusitem.active = false;
					}
					break;

				case 2:
					if (bla.health < bla.maxHealth) {
						if (bonusitem.kind == 30) {
							bla.health += 25;
							bonusitem.active = false;
						}
						if (bonusitem.kind == 31) {
							bla.health += 50;
							bonusitem.active = false;
						}
						if (bonusitem.kind == 32) {
							bla.health += 75;
							bonusitem.active = false;
						}
					}
					break;
				}
				if (bla.health > bla.maxHealth)
					bla.health = bla.maxHealth;
				break;
			}
		}

		return false;
	}

	/**
	 * Advances one unit by one frame: applies and damps horizontal speed, probes seven points
	 * around the unit through tileAtPixel, then runs the state machine in bla.state. byte1 and
	 * byte2 probe 16 pixels to each side near the feet, byte3, byte5 and byte6 probe 25 pixels up
	 * at head height, byte0 is the body cell 5 pixels up and byte4 the cell under the feet. Side
	 * values 1 and 2 block movement; 3 is the value that starts or keeps state 6.
	 */
	void updateActor(Unit bla, long l) {
		if (bla == null)
			return;
		bla.time = l;
		// moveSpeed is added once and cleared, then speed keeps 55 percent and is capped at 16
		// either way: speedX 10 with moveSpeed 8 gives 18 * 55 / 100 = 9.
		bla.speedX += bla.moveSpeed;
		bla.moveSpeed = 0;
		bla.speedX = (bla.speedX * 55) / 100;
		if (bla.speedX > 0 && bla.speedX > 16)
			bla.speedX = 16;
		if (bla.speedX < 0 && bla.speedX < -16)
			bla.speedX = -16;
		// Old x, restored in states 4 and 5 when the move runs into a blocking side cell.
		int i = bla.centerX;
		bla.centerX += bla.speedX;
		// Pickups are checked at the new x before the probes; collectPickups ignores every unit
		// but the player.
		collectPickups(bla, bla.centerX, bla.centerY - 5);
		int j = 16;
		byte byte0 = tileAtPixel(bla, bla.centerX, bla.centerY - 5);
		byte byte1 = tileAtPixel(bla, bla.centerX - j, bla.centerY - 4);
		byte byte2 = tileAtPixel(bla, bla.centerX + j, bla.centerY - 4);
		byte byte3 = tileAtPixel(bla, bla.centerX, bla.centerY - 25);
		// centerY sits on the bottom edge of the unit's cell, so this probe reads the cell below
		// the feet.
		byte byte4 = tileAtPixel(bla, bla.centerX, bla.centerY);
		byte byte5 = tileAtPixel(bla, bla.centerX - j, bla.centerY - 25);
		byte byte6 = tileAtPixel(bla, bla.centerX + j, bla.centerY - 25);
		// frozen marks that the unit was blocked this frame; steerActor reads it to turn around or
		// end evasion.
		bla.frozen = false;
		// wantsLeft, wantsRight, wantsUp and wantsDown carry the movement requests set by onKey and
		// steerActor. wantsLeft is tested against the left probes, wantsRight against the right,
		// wantsUp against the head probe and wantsDown against the floor probe.
		switch (bla.state) {
		// State 0 picks the next state from requests in priority order: attack, up, down,
		// automatic climb, sides, jumps, then falling when the floor cell is 0; the first case
		// that applies breaks out.
		case 0: // '\0'
			if (bla.wantsAttack) {
				Unit.chooseIdleAnim(bla);
				bla.state = 2;
				break;
			}
			// Up with a head cell of 0, 1 or 2 starts a jump in the current facing from the
			// present position; both branches set the same values. A 3 in the body cell instead
			// snaps to the cell and enters state 6.
			if (bla.wantsUp) {
				bla.retreating = true;
				if (byte3 == 0 || byte3 == 2 || byte3 == 1) {
					if (bla.facingLeft) {
						bla.facingLeft = true;
						bla.state = 5;
						bla.anchorX = bla.centerX;
						bla.anchorY = bla.centerY;
						Unit.chooseJumpAnim(bla);
					} else {
						bla.facingLeft = false;
						bla.state = 5;
						bla.anchorX = bla.centerX;
						bla.anchorY = bla.centerY;
						Unit.chooseJumpAnim(bla);
					}
					break;
				}
				if (byte0 == 3) {
					// Snap: x to the cell's centre and y to one pixel below the cell top; centerX
					// 45 becomes 45 - (13 - 8) = 40, and centerY 50 becomes 50 - (2 - 1) = 49.
					bla.centerX -= bla.centerX % 16 - 8;
					bla.centerY -= bla.centerY % 16 - 1;
					bla.state = 6;
					break;
				}
			}
			if (bla.wantsDown) {
				bla.retreating = false;
				// Down crouches (state 7) only when ready and standing on 1 or 2; a 3 below enters
				// state 6 instead.
				if (bla.ready && (byte4 == 1 || byte4 == 2)) {
					Unit.chooseCrouchAnim(bla);
					bla.state = 7;
					break;
				}
				if (byte4 == 3) {
					bla.centerX -= bla.centerX % 16 - 8;
					bla.centerY -= bla.centerY % 16 - 1;
					bla.state = 6;
					break;
				}
			}
			// Boosted units enter state 6 by themselves when both body and floor cells are 3.
			if (bla.boosted && byte0 == 3 && byte4 == 3) {
				bla.centerX -= bla.centerX % 16 - 8;
				bla.centerY -= bla.centerY % 16 - 1;
				bla.state = 6;
				Unit.chooseClimbSideAnim(bla);
				break;
			}
			if (bla.wantsLeft) {
				bla.facingLeft = true;
				// Walking starts when the side cell is 0 or 3, or when the head-height cell on
				// that side is neither 1 nor 2; otherwise the unit is marked frozen and the next
				// request is tried.
				if (byte1 == 0 || byte1 == 3 || byte5 != 1 && byte5 != 2) {
					bla.state = 1;
					Unit.chooseWalkAnim(bla);
					break;
				}
				bla.frozen = true;
			}
			if (bla.wantsRight) {
				bla.facingLeft = false;
				if (byte2 == 0 || byte2 == 3 || byte6 != 1 && byte6 != 2) {
					bla.state = 1;
					Unit.chooseWalkAnim(bla);
					break;
				}
				bla.frozen = true;
			}
			// A side jump starts unless the side cell is 1; the break runs either way, so a
			// blocked jump leaves the unit in state 0 for this frame.
			if (bla.wantsJumpLeft && bla.canAct) {
				bla.facingLeft = true;
				if (byte1 != 1) {
					bla.state = 5;
					bla.anchorX = bla.centerX;
					bla.anchorY = bla.centerY;
					Unit.chooseJumpAnim(bla);
				}
				break;
			}
			if (bla.wantsJumpRight && bla.canAct) {
				bla.facingLeft = false;
				if (byte2 != 1) {
					bla.state = 5;
					bla.anchorX = bla.centerX;
					bla.anchorY = bla.centerY;
					Unit.chooseJumpAnim(bla);
				}
				break;
			}
			// A floor of 0 means nothing below, so the unit starts falling (state 4) from its
			// current position.
			if (byte4 == 0) {
				bla.retreating = false;
				bla.state = 4;
				bla.anchorX = bla.centerX;
				bla.anchorY = bla.centerY;
				Unit.chooseAirAnim(bla);
				break;
			}
			Unit.chooseIdleAnim(bla);
			break;

		// State 1 walks: it falls on an empty floor, turns toward requested open sides, and
		// against a side cell of 1 or 2 hops over it (state 5) when the head cell on that side is
		// free and the unit is not kind 2, otherwise stops. It returns to state 0 when blocked or
		// when no side is requested.
		case 1: // '\001'
			if (byte4 == 0) {
				bla.retreating = false;
				bla.state = 4;
				bla.anchorX = bla.centerX;
				bla.anchorY = bla.centerY;
				Unit.chooseAirAnim(bla);
				bla.airborne = true;
				break;
			}
			if (bla.boosted && byte0 == 3 && byte4 == 3) {
				bla.centerX -= bla.centerX % 16 - 8;
				bla.centerY -= bla.centerY % 16 - 1;
				bla.state = 6;
				Unit.chooseClimbSideAnim(bla);
				break;
			}
			if (bla.wantsLeft && (byte1 == 0 || byte1 == 3)) {
				bla.facingLeft = true;
				Unit.chooseWalkAnim(bla);
			}
			if (bla.wantsRight && (byte2 == 0 || byte2 == 3)) {
				bla.facingLeft = false;
				Unit.chooseWalkAnim(bla);
			}
			if (bla.facingLeft && (byte1 == 1 || byte1 == 2)) {
				if (bla.kind != 2 && byte5 != 1 && byte5 != 2) {
					bla.lane = true;
					bla.state = 5;
					bla.anchorX = bla.centerX;
					bla.anchorY = bla.centerY;
					Unit.chooseJumpAnim(bla);
					break;
				}
				bla.speedX = 0;
				bla.moveSpeed = 0;
				bla.frozen = true;
			}
			if (!bla.facingLeft && (byte2 == 1 || byte2 == 2)) {
				if (bla.kind != 2 && byte6 != 1 && byte6 != 2) {
					bla.lane = true;
					bla.state = 5;
					bla.anchorX = bla.centerX;
					bla.anchorY = bla.centerY;
					Unit.chooseJumpAnim(bla);
					break;
				}
				bla.speedX = 0;
				bla.moveSpeed = 0;
				bla.frozen = true;
			}
			if (!bla.frozen && (bla.wantsLeft || bla.wantsRight))
				break;
			bla.state = 0;
			break;

		// States 2 and 3 play the attack; a landed hit with attack released, or any movement
		// request, returns to state 0.
		case 2: // '\002'
		case 3: // '\003'
			Unit.chooseAttackAnim(bla);
			if (bla.hitThisTurn && !bla.wantsAttack)
				bla.state = 0;
			if (bla.wantsLeft || bla.wantsRight || bla.wantsDown || bla.wantsUp || bla.wantsJumpLeft || bla.wantsJumpRight)
				bla.state = 0;
			break;

		// State 4 falls while the floor is not 1 and either the body cell is 3 or the floor is not
		// 3; the drop grows by 1 per frame up to 12, so it runs 1, 2, 3 up to 12 pixels. A
		// blocking side cell cancels horizontal travel by restoring the old x.
		case 4: // '\004'
			if (byte4 != 1 && (byte0 == 3 || byte4 != 3)) {
				bla.turnCount++;
				if (bla.turnCount > 12)
					bla.turnCount = 12;
				bla.centerY += bla.turnCount;
				if (bla.facingLeft && (byte1 == 1 || byte1 == 2)) {
					bla.speedX = 0;
					bla.moveSpeed = 0;
					bla.frozen = true;
					bla.centerX = i;
				} else if (!bla.facingLeft && (byte2 == 1 || byte2 == 2)) {
					bla.speedX = 0;
					bla.moveSpeed = 0;
					bla.frozen = true;
					bla.centerX = i;
				} else {
					Unit.updateMoveSpeed(bla);
				}
				break;
			}
			// Landing: snap y to the cell top plus one pixel, record the path point and return to
			// state 0.
			bla.centerY -= bla.centerY % 16 - 1;
			bla.turnCount = 0;
			bla.pathX = bla.centerX;
			bla.pathY = bla.centerY;
			bla.airborne = false;
			bla.lane = false;
			bla.state = 0;
			Unit.chooseIdleAnim(bla);
			Unit.updatePath(bla);
			break;

		// State 5 rises: frameIndex is added to turnCount, which then keeps 80 percent, and the
		// unit rises a quarter of it. turnCount 40 becomes 32 and lifts the unit 8 pixels. At 0
		// the unit switches to falling.
		case 5: // '\005'
			bla.turnCount += bla.frameIndex;
			bla.frameIndex = 0;
			bla.turnCount = (bla.turnCount * 80) / 100;
			bla.centerY -= bla.turnCount >> 2;
			if (bla.turnCount <= 0) {
				bla.turnCount = 0;
				bla.state = 4;
				break;
			}
			if (bla.facingLeft && (byte1 == 1 || byte1 == 2)) {
				bla.speedX = 0;
				bla.moveSpeed = 0;
				bla.frozen = true;
				bla.centerX = i;
			} else if (!bla.facingLeft && (byte2 == 1 || byte2 == 2)) {
				bla.speedX = 0;
				bla.moveSpeed = 0;
				bla.frozen = true;
				bla.centerX = i;
			} else {
				Unit.updateMoveSpeed(bla);
			}
			break;

		// State 6 moves vertically along cells of 3. Going up it ends on the cell top once the
		// body cell is 0 with 3 below; going down it ends on a floor of 1. It falls when the floor
		// is 0, or when a side request meets a body cell of 0.
		case 6: // '\006'
			if (bla.retreating) {
				if (byte0 == 0 && byte4 == 3) {
					bla.centerX -= bla.centerX % 16 - 8;
					bla.centerY -= bla.centerY % 16;
					bla.turnCount = 0;
					bla.state = 0;
					Unit.chooseIdleAnim(bla);
					bla.wantsUp = false;
					break;
				}
			} else if (byte4 == 1) {
				bla.centerX -= bla.centerX % 16 - 8;
				bla.centerY -= bla.centerY % 16;
				bla.turnCount = 0;
				bla.state = 0;
				Unit.chooseIdleAnim(bla);
				bla.wantsDown = false;
				break;
			}
			if (byte4 == 0 || (bla.wantsLeft || bla.wantsRight) && byte0 == 0) {
				bla.retreating = false;
				bla.state = 4;
				bla.anchorX = bla.centerX;
				bla.anchorY = bla.centerY;
				Unit.chooseAirAnim(bla);
				bla.airborne = true;
				break;
			}
			Unit.advanceSprite(bla);
			if (bla.wantsUp) {
				bla.centerX -= bla.centerX % 16 - 8;
				bla.retreating = true;
				Unit.chooseClimbAnim(bla);
				Unit.refreshSprite(bla);
			}
			if (bla.wantsDown) {
				bla.centerX -= bla.centerX % 16 - 8;
				bla.retreating = false;
				Unit.chooseClimbAnim(bla);
				Unit.refreshSprite(bla);
			}
			// A 1 above the head stops upward climbing by zeroing the vertical speed.
			if (bla.retreating && byte3 == 1) {
				bla.turnCount = 0;
				bla.frameIndex = 0;
				bla.frozen = true;
			}
			// Vertical speed keeps 55 percent each frame and is added to y.
			bla.turnCount += bla.frameIndex;
			bla.frameIndex = 0;
			bla.turnCount = (bla.turnCount * 55) / 100;
			bla.centerY += bla.turnCount;
			// Attack while climbing lets go and falls.
			if (bla.wantsAttack) {
				bla.retreating = false;
				bla.state = 4;
				bla.anchorX = bla.centerX;
				bla.anchorY = bla.centerY;
				Unit.chooseAirAnim(bla);
				bla.airborne = true;
				break;
			}
			if (bla.wantsRight) {
				bla.centerY -= bla.centerY % 16;
				bla.facingLeft = false;
				Unit.chooseClimbSideAnim(bla);
				Unit.refreshSprite(bla);
			}
			if (bla.wantsLeft) {
				bla.centerY -= bla.centerY % 16;
				bla.facingLeft = true;
				Unit.chooseClimbSideAnim(bla);
				Unit.refreshSprite(bla);
			}
			if (bla.facingLeft && (byte1 == 1 || byte1 == 2)) {
				bla.speedX = 0;
				bla.moveSpeed = 0;
				bla.frozen = true;
			} else if (!bla.facingLeft && (byte2 == 1 || byte2 == 2)) {
				bla.speedX = 0;
				bla.moveSpeed = 0;
				bla.frozen = true;
			}
			break;

		// State 7 crouches: it falls on an empty floor, turns toward side cells of 0, 2 or 3,
		// stands up (state 0) when up is requested with 0 or 3 above, and enters state 6 when down
		// is requested over a floor of 3.
		case 7: // '\007'
			if (byte4 == 0) {
				bla.retreating = false;
				bla.state = 4;
				bla.anchorX = bla.centerX;
				bla.anchorY = bla.centerY;
				Unit.chooseAirAnim(bla);
				bla.airborne = true;
				break;
			}
			Unit.advanceSprite(bla);
			if (bla.wantsLeft) {
				if (byte1 == 0 || byte1 == 2 || byte1 == 3) {
					bla.facingLeft = true;
					Unit.chooseCrouchAnim(bla);
					Unit.refreshSprite(bla);
					break;
				}
				bla.frozen = true;
			}
			if (bla.wantsRight) {
				if (byte2 == 0 || byte2 == 2 || byte2 == 3) {
					bla.facingLeft = false;
					Unit.chooseCrouchAnim(bla);
					Unit.refreshSprite(bla);
					break;
				}
				bla.frozen = true;
			}
			if (bla.wantsUp && (byte3 == 0 || byte3 == 3)) {
				bla.retreating = true;
				bla.state = 0;
				Unit.chooseIdleAnim(bla);
				bla.wantsUp = false;
				break;
			}
			if (bla.wantsDown && byte4 == 3) {
				bla.centerX -= bla.centerX % 16 - 8;
				bla.centerY -= bla.centerY % 16 - 1;
				bla.retreating = false;
				bla.state = 6;
			}
			break;

		// States 8 and 9 take no requests; they only fall under gravity until the floor is neither
		// 0 nor 3, then land on the cell top plus one pixel and play the wait animation here.
		case 8: // '\b'
			if (byte4 == 0 || byte4 == 3) {
				bla.retreating = false;
				bla.turnCount++;
				if (bla.turnCount > 12)
					bla.turnCount = 12;
				bla.centerY += bla.turnCount;
			} else {
				bla.centerY -= bla.centerY % 16 - 1;
				bla.turnCount = 0;
			}
			Unit.chooseWaitAnim(bla);
			break;

		// Same fall and landing as state 8, with the fall-over animation.
		case 9: // '\t'
			if (byte4 == 0 || byte4 == 3) {
				bla.retreating = false;
				bla.turnCount++;
				if (bla.turnCount > 12)
					bla.turnCount = 12;
				bla.centerY += bla.turnCount;
			} else {
				bla.centerY -= bla.centerY % 16 - 1;
				bla.turnCount = 0;
			}
			Unit.chooseFallOverAnim(bla);
			break;
		}
	}

	/**
	 * Draws the visible tiles and pickups. The view covers 8 by 8 cells starting 4 cells left of
	 * viewX and 4 above viewY - 32, plus one more row or column when the view is not cell-aligned;
	 * edge cells get a narrower clip so partial tiles stay inside the screen. A tile value k
	 * selects column k % 11 and row k / 11 of the 16-pixel atlas images[33], drawn shifted so only
	 * that tile falls inside the clip: k = 25 picks column 3, row 2, shifting the atlas 48 left
	 * and 32 up.
	 */
	void drawWorld(Graphics g) {
		int startCol = viewX / 16 - 4;
		int startRow = (viewY - 32) / 16 - 4;
		int worldY = viewY - 32;
		int offsetX = viewX % 16;
		int offsetY = worldY % 16;
		int extraCols = 0;
		int extraRows = 0;
		if (offsetX != 0)
			extraCols = 1;
		if (offsetY != 0)
			extraRows = 1;
		int screenY = 0;
		int startX;
		for (int row = startRow; row < startRow + 8 + extraRows; row++) {
			startX = 0;
			for (int col = startCol; col < startCol + 8 + extraCols; col++) {
				if (col >= 0 && row >= 0 && col < 46 && row < 29) {
					// Masking with 0xff reads the byte as 0 to 255, so 255 can mark an empty cell.
					int k1 = tileImages[col + row * 46] & 0xff;
					// Inner cells, or every cell when aligned, use a full 16 by 16 clip at the
					// scrolled position.
					if (offsetX == 0 && offsetY == 0 || col != startCol && col != startCol + 7 + extraCols && row != startRow && row != startRow + 7 + extraRows) {
						g.setClip(startX - offsetX, screenY - offsetY, 16, 16);
					} else if (col == startCol && row == startRow && offsetX != 0 && offsetY != 0) {
						g.setClip(startX, screenY, 16 - offsetX, 16 - offsetY);
					} else if (col == startCol + 7 + extraCols && row == startRow + 7 + extraRows && offsetX != 0 && offsetY != 0) {
						g.setClip(startX - offsetX, screenY - offsetY, offsetX, offsetY);
					} else if (col == startCol && offsetX != 0) {
						g.setClip(startX, screenY - offsetY, 16 - offsetX, 16);
					} else if (col == startCol + 7 + extraCols && offsetX != 0) {
						g.setClip(startX - offsetX, screenY - offsetY, offsetX, 16);
					} else if (row == startRow && offsetY != 0) {
						g.setClip(startX - offsetX, screenY, 16, 16 - offsetY);
					} else if (row == startRow + 7 + extraRows && offsetY != 0) {
						g.setClip(startX - offsetX, screenY - offsetY, 16, offsetY);
					} else {
						g.setClip(startX - offsetX, screenY - offsetY, 16, 16);
					}
					if (k1 != 255)
						g.drawImage(images[33], startX - offsetX - k1 % 11 * 16, screenY - offsetY - k1 / 11 * 16, 20);
				}
				startX += 16;
			}
			screenY += 16;
		}

		// Pickups outside columns startCol - 2 to startCol + 10 and the matching rows are skipped;
		// kinds with no case below, such as 43, reach the default and are not drawn.
		for (int l = 0; l < pickupCount; l++) {
			PickupSlot bonusitem = pickups[l];
			if (bonusitem == null || !bonusitem.visible || !bonusitem.active)
				continue;
			if (bonusitem.cellX <= startCol - 3)
				continue;
			if (bonusitem.cellX >= startCol + 8 + 3)
				continue;
			if (bonusitem.cellY <= startRow - 3)
				continue;
			if (bonusitem.cellY >= startRow + 8 + 3)
				continue;
			Image image = null;
			switch (bonusitem.kind) {
			default:
				continue;

			case 30: // '\036'
			case 31: // '\037'
			case 32: // ' '
				image = healthPickupImage;
				break;

			case 40: // '('
				image = pickup40Image;
				break;

			case 41: // ')'
				image = pickup41Image;
				break;

			case 42: // '*'
				image = pickup42Image;
				break;
			}
			// The pickup image is centred on its cell horizontally and rests on the cell's bottom
			// edge.
			drawWorldImage(g, bonusitem.cellX * 16 + 8 - (image.getWidth() >> 1), bonusitem.cellY * 16 + 16 - image.getHeight(), image);
		}

	}

	/**
	 * Converts world pixels to screen pixels, x minus viewX plus 64 and y minus viewY plus 96, and
	 * draws the whole image; with viewX 200, world x 200 lands at screen x 64.
	 */
	void drawWorldImage(Graphics g, int i, int j, Image image) {
		if (image != null)
			drawImageRegion(g, image, i - (viewX - (screenWidth() >> 1)), j - (viewY - 32 - (screenHeight() >> 1)), 0, 0, 0, 0);
	}

	/**
	 * Same conversion as drawWorldImage, but drawn mirrored through
	 * DirectGraphics.FLIP_HORIZONTAL.
	 */
	void drawWorldSprite(Graphics g, int i, int j, Image image) {
		if (image != null)
			drawImageClipped(g, image, i - (viewX - (screenWidth() >> 1)), j - (viewY - 32 - (screenHeight() >> 1)), DirectGraphics.FLIP_HORIZONTAL);
	}

	/**
	 * Gives an AI unit fresh requests each frame: all requests are cleared and steerActor sets new
	 * ones, but only for units with showHealthBar set that are not in state 8 or 9.
	 */
	void stopActor(Unit bla) {
		if (bla == null)
			return;
		if (bla.showHealthBar && bla.state != 9 && bla.state != 8) {
			bla.wantsLeft = false;
			bla.wantsRight = false;
			bla.wantsUp = false;
			bla.wantsDown = false;
			bla.wantsJumpLeft = false;
			bla.wantsJumpRight = false;
			bla.wantsAttack = false;
			steerActor(bla);
		}
	}

	/**
	 * Walks a line of cells from pixel (i, j) toward pixel (k, l), stepping along the longer axis
	 * with an error counter, for at most i1 cells. It returns true on reaching the target cell and
	 * false on a cell of 1 or 2, which includes cells outside the map, or when the budget runs
	 * out; with a budget of 10, a target 12 cells away counts as not visible. The start cell is
	 * tested too.
	 */
	boolean hasLineOfSight(Unit bla, int i, int j, int k, int l, int i1) {
		int j1 = i >> 4;
		int k1 = j >> 4;
		int l1 = k >> 4;
		int i2 = l >> 4;
		boolean flag = false;
		int j2 = Math.abs(j1 - l1);
		int k2 = Math.abs(k1 - i2);
		if (j2 >= k2)
			flag = true;
		// Step direction per axis: +1 toward a larger target coordinate, -1 otherwise.
		int l2 = j1 >= l1 ? -1 : 1;
		int i3 = k1 >= i2 ? -1 : 1;
		int j3 = flag ? j2 : k2;
		while (i1-- > 0) {
			if (j1 == l1 && k1 == i2)
				return true;
			byte byte0 = tileAt(bla, j1, k1);
			if (byte0 == 2 || byte0 == 1)
				return false;
			if (flag) {
				j3 -= k2;
				j1 += l2;
			} else {
				j3 -= j2;
				k1 += i3;
			}
			// When the error counter drops to 0 or below, take one step on the shorter axis and
			// add the long-axis length back.
			if (j3 <= 0) {
				if (flag) {
					j3 += j2;
					k1 += i3;
				} else {
					j3 += k2;
					j1 += l2;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the player as target when its kind differs from the unit's, the unit is on screen or
	 * has hitLanded set, and a sight line of up to 10 cells joins points 16 pixels above both
	 * units' feet; otherwise null. The unit's bounds are moved into screen pixels and tested
	 * against the 128 by 128 screen.
	 */
	Unit findTarget(Unit bla) {
		if (currentActor.kind == bla.kind)
			return null;
		Unit bla1 = null;
		Unit.computeBounds(bla, searchRect);
		searchRect.x -= viewX - (screenWidth() >> 1);
		searchRect.y -= viewY - 32 - (screenHeight() >> 1);
		tempRect.x = 0;
		tempRect.y = 0;
		tempRect.width = screenWidth();
		tempRect.height = screenHeight();
		if ((bla.hitLanded || searchRect.intersects(tempRect)) && hasLineOfSight(bla, bla.centerX, bla.centerY - 16, currentActor.centerX, currentActor.centerY - 16, 10))
			bla1 = currentActor;
		return bla1;
	}

	/**
	 * Sets one unit's requests for this frame in one of three modes: chase when a target is found,
	 * ticks is 0 or less and the player has health left; evade while ticks is positive; patrol
	 * otherwise. Chasing attacks when facing the target within 32 pixels vertically and inside
	 * range, and otherwise walks toward it, while kind 2 units first climb or drop when the height
	 * differs by more than 16 pixels.
	 */
	void steerActor(Unit bla) {
		bla.leader = findTarget(bla);
		if (bla.leader != null && bla.ticks <= 0 && currentActor.health > 0) {
			if ((bla.centerX > bla.leader.centerX && bla.facingLeft || bla.centerX < bla.leader.centerX && !bla.facingLeft) && Math.abs(bla.leader.centerY - bla.centerY) <= 32) {
				// Range is compared in squared pixels: slot width squared, or 4096 (64 pixels) for
				// kind 0 and for kind 1 holding weapon 3.
				int i = Unit.getSlotWidth(bla);
				int j = i * i;
				if (bla.kind == 0)
					j = 4096;
				if (bla.kind == 1 && bla.weapon == 3)
					j = 4096;
				int k = (bla.centerX - bla.leader.centerX) * (bla.centerX - bla.leader.centerX) + (bla.centerY - bla.leader.centerY) * (bla.centerY - bla.leader.centerY);
				if (k < j) {
					// nextInt() % 4 lies between -3 and 3, but only its low two bits are used, so
					// evadeMode ends between 0 and 3.
					int l = random.nextInt() % 4;
					// Inside half the range, a quarter of the squared range, units of any kind but
					// 1 back off instead of attacking: ticks 32, doubled for kind 0, which may
					// also gain the 2 bit and then attack while evading.
					if (k < j >> 2 && bla.kind != 1) {
						bla.evadeMode = l & 1;
						bla.ticks = 32;
						if (bla.kind == 0) {
							bla.ticks *= 2;
							if ((l & 2) != 0)
								bla.evadeMode += l & 2;
						}
					} else {
						bla.wantsAttack = true;
						return;
					}
				}
			}
			if (bla.kind == 2 && Math.abs(bla.centerY - bla.leader.centerY) > 16) {
				if (bla.centerY - bla.leader.centerY > 16) {
					bla.wantsUp = true;
					return;
				}
				if (bla.leader.centerY - bla.centerY > 32) {
					bla.wantsDown = true;
					return;
				}
				if (bla.leader.centerY - bla.centerY > 16) {
					bla.wantsAttack = true;
					return;
				}
			}
			if (bla.centerX > bla.leader.centerX)
				bla.wantsLeft = true;
			else
				bla.wantsRight = true;
		} else if (bla.ticks > 0) {
			// With the 2 bit, the unit attacks while facing the target, counting ticks down, and
			// turns toward it otherwise; with only the 1 bit it walks left, else right, with ticks
			// moved by moveSpeed. Being blocked ends evasion at once.
			if ((bla.evadeMode & 2) >= 1) {
				if (bla.leader == null) {
					bla.ticks = 0;
					return;
				}
				if (!(bla.centerX < bla.leader.centerX && bla.facingLeft) && !(bla.centerX > bla.leader.centerX && !bla.facingLeft)) {
					bla.wantsAttack = true;
					bla.ticks--;
				} else if (bla.centerX > bla.leader.centerX) {
					bla.wantsLeft = true;
				} else {
					bla.wantsRight = true;
				}
			} else if ((bla.evadeMode & 1) >= 1) {
				bla.wantsLeft = true;
				bla.ticks += bla.moveSpeed;
			} else {
				bla.wantsRight = true;
				bla.ticks -= bla.moveSpeed;
			}
			if (bla.frozen)
				bla.ticks = 0;
		} else {
			// Patrol: keep walking while more than 32 pixels from targetX (32 * 32 = 1024); on
			// arrival or when blocked, move targetX 128 pixels the other way and turn. A unit
			// facing right at targetX 300 sets it to 172 and heads left.
			int i1 = bla.centerX - bla.targetX;
			if (i1 * i1 - 1024 > 0 && !bla.frozen)
				if (bla.facingLeft)
					bla.wantsLeft = true;
				else
					bla.wantsRight = true;
			else if (bla.facingLeft) {
				bla.targetX += 128;
				bla.wantsRight = true;
			} else {
				bla.targetX -= 128;
				bla.wantsLeft = true;
			}
			// hitLanded is cleared while patrolling, so findTarget applies its on-screen test
			// again.
			bla.hitLanded = false;
		}
	}

	/**
	 * Reads a table of short rows: a row count byte, then a row length byte, where -1 means each
	 * row begins with its own length byte. Counts are signed bytes, so rows and lengths stay below
	 * 128.
	 */
	public static short[][] readShortTable(DataInputStream datainputstream) throws IOException {
		byte b = datainputstream.readByte();
		byte b1 = datainputstream.readByte();
		boolean flag = b1 == -1;
		short aword0[][] = new short[b][];
		for (int i = 0; i < b; i++) {
			if (flag)
				b1 = datainputstream.readByte();
			aword0[i] = new short[b1];
			for (int j = 0; j < b1; j++)
				aword0[i][j] = datainputstream.readShort();
		}

		return aword0;
	}

	/**
	 * A count byte followed by that many strings in the modified UTF-8 format of readUTF.
	 */
	public static String[] readStrings(DataInputStream datainputstream) throws IOException {
		String as[] = new String[datainputstream.readByte()];
		for (int i = 0; i < as.length; i++)
			as[i] = datainputstream.readUTF();

		return as;
	}

	/**
	 * Loads each named image through GameCanvas.loadImage into images at the same index, freeing
	 * each name as it goes.
	 */
	private void loadImages(String as[]) {
		images = new Image[as.length];
		for (int i = 0; i < as.length; i++) {
			images[i] = GameCanvas.loadImage(as[i]);
			as[i] = null;
		}

		as = null;
	}

	/**
	 * Keeps the first exit code and the player's time at that moment; later calls change nothing
	 * until loadLevel clears exitState.
	 */
	void markExit(int i) {
		if (exitState == 0) {
			exitState = i;
			exitTime = currentActor.time;
		}
	}

	/**
	 * Counts what keeps the level going, by the player's kind: waiting humans not yet reached for
	 * kind 0, humans not in state 8 or 9 for kind 2, and humans plus aliens not in state 8 or 9
	 * for kind 1. A count of 0 ends the level with exit code 1.
	 */
	void updateEnemyCount() {
		enemiesLeft = 0;
		if (currentActor.kind == 0) {
			Unit.computeBounds(currentActor, searchRect);
			for (int i = 0; i < humanCount; i++) {
				Unit bla = humans[i];
				// For a kind 0 player, state 8 humans are still waiting. Touching one frees it and
				// starts a 2500 ms timer. When the timer ends it is marked gone and is no
				// longer updated or drawn. Untouched ones count as enemies left.
				if (bla.state == 8) {
					Unit.computeBounds(bla, tempRect);
					if (searchRect.intersects(tempRect)) {
						bla.state = 0;
						bla.freed = true;
						bla.leaveTime = bla.time + 2500L;
					} else {
						enemiesLeft++;
					}
				}
				if (!bla.gone && bla.freed && bla.leaveTime < currentActor.time) {
					Unit.computeBounds(bla, tempRect);
					tempRect.x -= viewX - (screenWidth() >> 1);
					tempRect.y -= viewY - 32 - (screenHeight() >> 1);
					bla.gone = true;
				}
			}

		}
		if (currentActor.kind == 2) {
			for (int j = 0; j < humanCount; j++) {
				Unit bla1 = humans[j];
				if (bla1.state != 8 && bla1.state != 9)
					enemiesLeft++;
			}

		}
		if (currentActor.kind == 1) {
			for (int k = 0; k < humanCount; k++) {
				Unit bla2 = humans[k];
				if (bla2.state != 8 && bla2.state != 9)
					enemiesLeft++;
			}

			for (int l = 0; l < alienCount; l++) {
				Unit bla3 = aliens[l];
				if (bla3.state != 8 && bla3.state != 9)
					enemiesLeft++;
			}

		}
		if (enemiesLeft == 0)
			markExit(1);
	}

	/**
	 * Draws the enemy count at x 92, the faction icon, a health bar 26 pixels long at full health,
	 * and for weapons 1 to 3 an ammo bar at the bottom. Health 70 of 140 is 50 percent, a 13-pixel
	 * bar in the colour used from 50 to 74 percent.
	 */
	void drawHud(Graphics g) {
		g.setColor(13166335);
		drawText(g, Integer.toString(enemiesLeft), 92, 4, 0, 0, 2);
		if (currentActor.kind == 0)
			drawImageRegion(g, hudIconHuman, 2, 2, 0, 0, 0, 0);
		else if (currentActor.kind == 1)
			drawImageRegion(g, hudIconPredator, 2, 2, 0, 0, 0, 0);
		else if (currentActor.kind == 2)
			drawImageRegion(g, hudIconAlien, 2, 2, 0, 0, 0, 0);
		int i = 0;
		// A maxHealth of 0 leaves the percentage at 0 and draws no bar, so no division by zero
		// happens.
		if (currentActor.maxHealth > 0)
			i = (currentActor.health * 100) / currentActor.maxHealth;
		int j = 65280;
		if (i < 75)
			j = 16764672;
		if (i < 50)
			j = 16740096;
		if (i < 25)
			j = 16711680;
		if (i > 0)
			fillRect(g, 20, 3, (26 * i) / 100, 2, j);
		boolean flag = false;
		int k = 1;
		// k must match the ammo set by pickups: 11 for weapon 1, and 4 for weapons 2 and 3. An
		// ammo of 2 out of 4 draws a 13-pixel bar.
		switch (currentActor.weapon) {
		case 1: // '\001'
			k = 11;
			flag = true;
			break;

		case 2: // '\002'
			k = 4;
			flag = true;
			break;

		case 3: // '\003'
			k = 4;
			flag = true;
			break;
		}
		if (flag) {
			int l = 0;
			if (currentActor.ammo > 0)
				l = (currentActor.ammo * 100) / k;
			int i1 = 16776960;
			if (l != 0)
				fillRect(g, 3, screenHeight() - 5, (26 * l) / 100, 2, i1);
		}
	}

	/**
	 * Fixed 128 by 128 screen; all layout, culling and world-to-screen conversion use these
	 * values.
	 */
	public static int screenWidth() {
		return 128;
	}

	public static int screenHeight() {
		return 128;
	}

	/**
	 * Skips images lying wholly off screen, clips the width at the right edge, and draws through
	 * DirectGraphics with manipulation k, anchored top-left (20).
	 */
	public void drawImageClipped(Graphics g, Image image, int i, int j, int k) {
		if (i < -image.getWidth())
			return;
		if (j < -image.getHeight())
			return;
		if (i > screenWidth())
			return;
		if (j > screenHeight())
			return;
		int l = image.getWidth();
		if (i + image.getWidth() > screenWidth())
			l = screenWidth() - i;
		g.setClip(i, j, l, image.getHeight());
		DirectUtils.getDirectGraphics(g).drawImage(image, i, j, 20, k);
	}

	/**
	 * Same culling and right-edge clip as drawImageClipped, with a plain Graphics draw.
	 */
	public void drawImageBounded(Graphics g, Image image, int i, int j) {
		if (i < -image.getWidth())
			return;
		if (j < -image.getHeight())
			return;
		if (i > screenWidth())
			return;
		if (j > screenHeight())
			return;
		int k = image.getWidth();
		if (i + image.getWidth() > screenWidth())
			k = screenWidth() - i;
		g.setClip(i, j, k, image.getHeight());
		g.drawImage(image, i, j, 20);
	}

	/**
	 * With k, l, i1 and j1 all 0 it draws the whole image; otherwise it shows the source rectangle
	 * at (k, l) sized i1 by j1 by clipping to it and shifting the image left and up. The scroll
	 * arrow uses this to pick one of three 11-pixel frames at source x 0, 11 or 22.
	 */
	public void drawImageRegion(Graphics g, Image image, int i, int j, int k, int l, int i1, int j1) {
		if (image == null)
			return;
		if (i < -image.getWidth())
			return;
		if (j < -image.getHeight())
			return;
		if (i > screenWidth())
			return;
		if (j > screenHeight())
			return;
		if (k == 0 && l == 0 && i1 == 0 && j1 == 0) {
			int k1 = image.getWidth();
			if (i + image.getWidth() > screenWidth())
				k1 = screenWidth() - i;
			g.setClip(i, j, k1, image.getHeight());
			g.drawImage(image, i, j, 20);
		} else {
			int l1 = i1;
			if (i1 + i > screenWidth())
				l1 = screenWidth() - i;
			g.setClip(i, j, l1, j1);
			g.drawImage(image, i - k, j - l, 20);
		}
	}

	/**
	 * Draws s with its top at y after resetting the clip to the whole screen. With k, l and i1 all
	 * 0 it draws bold and left-aligned. Otherwise l picks the anchor, 0 left, 1 centred, 2 right,
	 * and i1 the font, 1 bold, 2 small bold, anything else plain.
	 */
	public void drawText(Graphics g, String s, int i, int j, int k, int l, int i1) {
		if (k == 0 && l == 0 && i1 == 0) {
			if (s != null)
				drawText(g, s, i, j, 0, 0, 1);
			return;
		}
		g.setClip(0, 0, screenWidth(), screenHeight());
		switch (i1) {
		case 1: // '\001'
			g.setFont(boldFont);
			break;

		case 2: // '\002'
			g.setFont(smallBoldFont);
			break;

		default:
			g.setFont(plainFont);
			break;
		}
		int j1 = 1;
		switch (l) {
		case 0: // '\0'
			j1 = 4;
			break;

		case 1: // '\001'
			j1 = 1;
			break;

		case 2: // '\002'
			j1 = 8;
			break;
		}
		if (s != null)
			g.drawString(s, i, j, 0x10 | j1);
	}

	/**
	 * Width in boldFont; render uses it to place the selector sprites around the highlighted item.
	 */
	public int textWidth(String s) {
		return boldFont.stringWidth(s);
	}

	/**
	 * Leaves the clip set to the filled rectangle; later draws must set their own clip.
	 */
	public void fillRect(Graphics g, int i, int j, int k, int l, int i1) {
		g.setColor(i1);
		g.setClip(i, j, k, l);
		g.fillRect(i, j, k, l);
	}

	public void onPlayerHit() {
	}

	/**
	 * Same world-to-screen mapping as drawWorldImage: x - viewX + 64 here, and y - viewY + 96 in
	 * toScreenY.
	 */
	public int toScreenX(int i) {
		return i - (viewX - (screenWidth() >> 1));
	}

	public int toScreenY(int i) {
		return i - (viewY - 32 - (screenHeight() >> 1));
	}

	/**
	 * Thin wrappers over the AnimatedStrip constructor: newSprite passes 0 as its fourth argument,
	 * and newSpriteSimple passes 1 and 0 as the third and fourth.
	 */
	public AnimatedStrip newSprite(int i, int j, int k, int l) {
		return new AnimatedStrip(i, j, k, 0, l);
	}

	public AnimatedStrip newSpriteFull(int i, int j, int k, int l, int i1) {
		return new AnimatedStrip(i, j, k, l, i1);
	}

	public AnimatedStrip newSpriteSimple(int i, int j, int k) {
		return newSpriteFull(i, j, 1, 0, k);
	}

	/**
	 * Registers the scene with the canvas under mode, becomes the static instance, and starts with
	 * an empty menu, empty soft key labels and zeroed selections for screen ids 0 to 12. Only the
	 * title image loads here; the other shared images come from loadData.
	 */
	GameWorld(GameCanvas game, int mode) {
		this.game = game;
		this.mode = mode;
		game.registerScene(this, this.mode);
		instance = this;
		searchRect = new Rect();
		tempRect = new Rect();
		lastKey = -1;
		humanCount = 0;
		alienCount = 0;
		predatorCount = 0;
		pickupCount = 0;
		menuCount = 0;
		menuSelection = 0;
		savedSelections = new int[13];
		for (int i = 0; i < 13; i++)
			savedSelections[i] = 0;

		statusText = "";
		textAlign = 0;
		setRightText("");
		setLeftText("");
		menuTop = 45;
		titleImage = GameCanvas.loadImage("title");
	}

	public int getMenuCount() {
		return menuCount;
	}

	/**
	 * Returns a copy of the label; i must be below menuCount.
	 */
	public String getMenuItem(int i) {
		return new String(menuItems[i]);
	}

	public void clearMenu() {
		menuCount = 0;
	}

	public int getSelection() {
		return menuSelection;
	}

	public void setMenuTitle(String s) {
		menuTitle = s;
	}

	/**
	 * Splits s into lines no wider than i pixels in boldFont and stores them in wrappedLines. k
	 * marks the start of the current line, l scans to the next space or newline, and i1 holds the
	 * end of the last word that fitted. When the text up to l is too wide the line ends at i1, and
	 * a newline ends the line where it stands. Whatever is left after the scan becomes the last
	 * line.
	 */
	private static void wrapText(String s, int i) {
		if (s == null)
			return;
		if (wrappedLines != null) {
			for (int j = 0; j < wrappedLines.length; j++)
				wrappedLines[j] = null;
			wrappedLines = null;
			System.gc();
		}
		Font font = boldFont;
		Vector vector = new Vector(5, 5);
		int k = 0;
		int l = 0;
		int i1 = 0;
		while (l < s.length()) {
			for (; l < s.length() - 1 && s.charAt(l) != '\n' && s.charAt(l) != ' '; l++) { }
			// At the last character l moves past it, so the final word is measured whole.
			if (l >= s.length() - 1)
				l++;
			if (font.stringWidth(s.substring(k, l)) > i) {
				vector.addElement(s.substring(k, i1));
				k = i1;
				if (k < l && l < s.length() - 1 && s.charAt(l) == '\n') {
					vector.addElement(s.substring(k, l));
					l++;
					i1 = l;
					k = l;
				}
			} else if (l < s.length() - 1 && s.charAt(l) == '\n') {
				vector.addElement(s.substring(k, l));
				l++;
				i1 = l;
				k = l;
			} else {
				l++;
				i1 = l;
			}
		}
		if (k < s.length())
			vector.addElement(s.substring(k, s.length()));
		String as[] = new String[vector.size()];
		for (int j1 = 0; j1 < as.length; j1++)
			as[j1] = (String)vector.elementAt(j1);

		vector.removeAllElements();
		vector = null;
		wrappedLines = as;
		as = null;
		System.gc();
	}

	public void setLeftText(String s) {
		leftSoftText = s;
	}

	public void setRightText(String s) {
		rightSoftText = s;
	}

	/**
	 * Holds at most 10 items between clearMenu calls.
	 */
	public void addMenuItem(String s) {
		menuItems[menuCount++] = s;
	}

	/**
	 * Key codes: 0 up and 1 down, both wrapping around; 6 and 7 select; 8 goes back; 4 and 5 are
	 * the left and right soft keys. With 3 items, up from item 0 gives (-1 + 3) % 3 = 2. menuCount
	 * must be above 0 for the wrap.
	 */
	public void navigateMenu(int i) {
		if (i == 7)
			onSelect(menuSelection);
		if (i == 1) {
			menuSelection++;
			menuSelection %= menuCount;
		}
		if (i == 0) {
			menuSelection--;
			menuSelection = (menuSelection + menuCount) % menuCount;
		}
		if (i == 8)
			goBack();
		if (i == 4)
			onLeftSoft();
		if (i == 6)
			onSelect(menuSelection);
		if (i == 5)
			onRightSoft();
	}

	/**
	 * Prepares the menu graphics from images (soft key bar, selector sprite and image, arrow) and
	 * rebuilds the current screen through setScreen. introStep is zeroed first, even when the
	 * method returns early, so the staged load of screen 13 starts over. It must run before
	 * update, which advances selectorSprite every frame.
	 */
	public void enterOverlay() {
		introStep = 0;
		if (introActive)
			return;
		if (getScreen() == 13)
			return;
		softKeyBar = images[23];
		selectorSprite = newSpriteSimple(19, 15, 10);
		selectorImage = images[25];
		arrowImage = images[18];
		selectorSprite.start();
		introActive = true;
		menuSelection = 0;
		menuScroll = 0;
		setRightText("");
		setLeftText("");
		setScreen(getScreen());
	}

	/**
	 * Marks the overlay inactive so the next enterOverlay rebuilds it, and empties the menu.
	 */
	public void exitOverlay() {
		if (!introActive)
			return;
		introActive = false;
		clearMenu();
	}

	/**
	 * Screen 9 waits for skipRequested, then loads the chosen level in scene 1000 and starts play.
	 * Screen 13 runs the staged load for nine frames and then one frame of play per call; other
	 * screens only animate the selector.
	 */
	public void update(long elapsed) {
		switch (getScreen()) {
		case 9: // '\t'
			if (skipRequested) {
				// loadLevel reads game.campaign and game.level, which the campaign and level menus
				// set earlier.
				game.findScene(1000).loadLevel(game.campaign, game.level);
				setScreen((byte)13);
				game.queueScene(1000);
			}
			break;

		case 13: // '\r'
			if (introStep < 10)
				introStep++;
			// sprites and images are prepared over the first frames, one batch per frame
			if (introStep == 1) {
				animSprite01 = newSprite(10, 1, 2, 32);
				animSprite02 = newSpriteFull(10, 1, 2, 8192, 32);
				animSprite03 = newSprite(11, 4, 2, 32);
				animSprite04 = newSpriteFull(11, 4, 2, 8192, 32);
				return;
			} else
				if (introStep == 2) {
				animSprite05 = newSprite(9, 2, 2, 32);
				animSprite06 = newSpriteFull(9, 2, 2, 8192, 32);
				animSprite07 = newSprite(7, 2, 2, 34);
				animSprite08 = newSpriteFull(7, 2, 2, 8192, 34);
				animSprite09 = newSprite(6, 3, 2, 32);
				animSprite10 = newSprite(8, 2, 6, 32);
				animSprite11 = newSpriteFull(8, 2, 6, 8192, 32);
				animSprite12 = newSprite(5, 2, 6, 32);
				animSprite13 = newSpriteFull(5, 2, 6, 8192, 32);
				return;
			} else
				if (introStep == 3) {
				animSprite14 = newSprite(3, 1, 2, 38);
				animSprite15 = newSpriteFull(3, 1, 2, 8192, 48);
				animSprite16 = newSprite(4, 4, 2, 48);
				animSprite17 = newSpriteFull(4, 4, 2, 8192, 48);
				animSprite18 = newSprite(3, 1, 2, 48);
				animSprite19 = newSpriteFull(3, 1, 2, 8192, 48);
				return;
			} else
				if (introStep == 4) {
				animSprite20 = newSprite(1, 2, 2, 52);
				animSprite21 = newSpriteFull(1, 2, 2, 8192, 52);
				animSprite22 = newSpriteFull(1, 2, 2, 270, 20);
				animSprite23 = newSpriteFull(1, 2, 2, 16654, 20);
				animSprite24 = newSprite(0, 1, 1, 48);
				animSprite25 = newSpriteFull(0, 1, 1, 8192, 48);
				animSprite26 = newSprite(2, 2, 6, 48);
				animSprite27 = newSpriteFull(2, 2, 6, 8192, 48);
				return;
			} else
				if (introStep == 5) {
				animSprite28 = newSprite(12, 1, 2, 80);
				animSprite29 = newSpriteFull(12, 1, 2, 8192, 80);
				animSprite30 = newSprite(16, 1, 2, 16);
				animSprite31 = newSpriteFull(16, 1, 2, 8192, 16);
				animSprite32 = newSprite(15, 2, 2, 46);
				animSprite33 = newSpriteFull(15, 2, 2, 8192, 46);
				return;
			} else
				if (introStep == 6) {
				animSprite34 = newSprite(16, 1, 2, 16);
				animSprite35 = newSpriteFull(16, 1, 2, 8192, 16);
				animSprite36 = newSprite(17, 3, 2, 46);
				animSprite37 = newSpriteFull(17, 3, 2, 8192, 46);
				animSprite38 = newSprite(14, 2, 6, 60);
				animSprite39 = newSpriteFull(14, 2, 6, 8192, 60);
				animSprite40 = newSprite(13, 3, 2, 54);
				return;
			} else
				if (introStep == 7) {
				healthPickupImage = images[27];
				pickup40Image = images[26];
				pickup41Image = images[29];
				pickup42Image = images[31];
				return;
			} else
				if (introStep == 8) {
				hudIconHuman = images[24];
				hudIconAlien = images[20];
				hudIconPredator = images[28];
				return;
			} else
				if (introStep == 9) {
				hudIconExtra = images[28];
				return;
			} else {
				// The player moves first; then each flagged AI unit gets new requests from
				// stopActor before moving, and humans marked gone are skipped.
				updateActor(currentActor, elapsed);
				for (int i = 0; i < humanCount; i++)
					if (humans[i] != null && humans[i].reset && !humans[i].gone) {
						stopActor(humans[i]);
						updateActor(humans[i], elapsed);
					}

				humanCursor++;
				if (humanCursor >= humanCount)
					humanCursor = 0;
				for (int j = 0; j < predatorCount; j++)
					if (predators[j] != null && predators[j].reset) {
						stopActor(predators[j]);
						updateActor(predators[j], elapsed);
					}

				predatorCursor++;
				if (predatorCursor >= predatorCount)
					predatorCursor = 0;
				for (int k = 0; k < alienCount; k++)
					if (aliens[k] != null && aliens[k].reset) {
						stopActor(aliens[k]);
						updateActor(aliens[k], elapsed);
					}

				alienCursor++;
				if (alienCursor >= alienCount)
					alienCursor = 0;
				if (shots != null)
					shots.update();
				updateEnemyCount();
				// The result screen opens once elapsed reaches exitTime + 3000: exit code 2 goes
				// to screen 8, code 1 to screen 12.
				if (exitState != 0 && exitTime + 3000L - elapsed <= 0L) {
					if (exitState == 2) {
						setScreen((byte)8);
						game.queueScene(1000);
					} else
						if (exitState == 1) {
						setScreen((byte)12);
						game.queueScene(1000);
					}
				}
			}
			break;
		}
		// Runs on every screen, so selectorSprite must already have been created by enterOverlay.
		selectorSprite.advance();
	}

	/**
	 * Screen 13 shows a loading line until introStep reaches 10, then draws tiles and pickups,
	 * humans, predators, aliens, the player, the HUD and shots in that order, so later layers
	 * cover earlier ones. Other screens draw the title image, then a text page, the credits page
	 * or a menu.
	 */
	public void render(Graphics g) {
		switch (getScreen()) {
		case 13: // '\r'
			if (introStep < 10) {
				// The same text is drawn black one pixel up-left and one pixel down-right of the
				// white copy, giving it an outline.
				g.setColor(0);
				drawText(g, StringTable.strings[60], 29, 99, 0, 0, 0);
				drawText(g, StringTable.strings[60], 31, 101, 0, 0, 0);
				g.setColor(16777215);
				drawText(g, StringTable.strings[60], 30, 100, 0, 0, 0);
				return;
			}
			// The camera follows the player before anything is drawn, so drawWorld and the unit
			// renderers share one viewX and viewY.
			viewX = currentActor.centerX;
			viewY = currentActor.centerY;
			drawWorld(g);
			for (int i = 0; i < humanCount; i++)
				if (humans[i] != null && humans[i].reset && !humans[i].gone)
					Unit.render(g, humans[i]);

			for (int j = 0; j < predatorCount; j++)
				if (predators[j] != null && predators[j].reset)
					Unit.render(g, predators[j]);

			for (int k = 0; k < alienCount; k++)
				if (aliens[k] != null && aliens[k].reset)
					Unit.render(g, aliens[k]);

			Unit.render(g, currentActor);
			drawHud(g);
			shots.paintSprites(g);
			break;

		default:
			if (titleImage != null)
				instance.drawImageBounded(g, titleImage, 0, 0);
			if (isTextScreen()) {
				int l = 45;
				int j1 = 0;
				g.setColor(16777215);
				if (wrappedLines != null) {
					String s = "";
					// On screen 6 the last wrapped line is drawn with AVPMidlet.version appended.
					if (getScreen() == 6) {
						s += wrappedLines[wrappedLines.length - 1];
						s += " ";
						s += AVPMidlet.version;
					}
					// Draws up to four lines from menuScroll, 16 pixels apart from y 45, and
					// counts lines up to the first null to set visibleItems.
					while (true) {
						if (j1 >= menuScroll && j1 < menuScroll + 4 && j1 < wrappedLines.length) {
							if (getScreen() == 6 && j1 == wrappedLines.length - 1)
								drawText(g, s, 5, l, 0, textAlign, 1);
							else
								drawText(g, wrappedLines[j1], 5, l, 0, textAlign, 1);
							l += 16;
						}
						j1++;
						if (j1 >= wrappedLines.length || wrappedLines[j1] == null) {
							visibleItems = j1;
							break;
						}
					}

				}
				// Arrow frame: the first at the top with more lines below, the third at the end
				// after scrolling, the middle one in between.
				if (menuScroll == 0 && j1 - menuScroll > 4)
					instance.drawImageRegion(g, arrowImage, screenWidth() / 2 - 5, screenHeight() - 15, 0, 0, 11, 15);
				if (j1 - menuScroll <= 4 && menuScroll > 0)
					instance.drawImageRegion(g, arrowImage, screenWidth() / 2 - 5, screenHeight() - 15, 22, 0, 11, 15);
				if (menuScroll != 0 && j1 - menuScroll > 4)
					instance.drawImageRegion(g, arrowImage, screenWidth() / 2 - 5, screenHeight() - 15, 11, 0, 11, 15);
				g.setColor(16777215);
				if (leftSoftText != "") {
					instance.drawImageRegion(g, softKeyBar, 0, screenHeight() - softKeyBar.getHeight(), 0, 0, 0, 0);
					instance.drawText(g, leftSoftText, 7, (screenHeight() - softKeyBar.getHeight()) + 3, 0, 0, 2);
				}
				if (rightSoftText != "") {
					instance.drawImageRegion(g, softKeyBar, screenWidth() - softKeyBar.getWidth(), screenHeight() - softKeyBar.getHeight(), 0, 0, 0, 0);
					instance.drawText(g, rightSoftText, screenWidth() - 7, (screenHeight() - softKeyBar.getHeight()) + 3, 0, 2, 2);
				}
				switch (getScreen()) {
				case 9: // '\t'
					if (skipRequested) {
					}
					break;
				}
				return;
			} else if (showingCredits) {
				// Credits stay 3000 ms after startCredits, then game.running is cleared; lines are
				// centred at x 64 (anchor 17) one small-font line apart, with the last one at the
				// bottom.
				long l2 = System.currentTimeMillis();
				if (l2 - creditsStart > 3000L) {
					game.running = false;
					return;
				}
				g.setClip(0, 0, 128, 128);
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 128, 128);
				g.setColor(255, 255, 255);
				Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				g.setFont(font);
				menuTop = font.getHeight();
				int k1 = menuTop;
				g.drawString(StringTable.strings[51], 64, k1, 17);
				k1 += menuTop;
				g.drawString(StringTable.strings[52], 64, k1, 17);
				k1 += menuTop;
				g.drawString(StringTable.strings[67], 64, k1, 17);
				k1 += menuTop;
				g.drawString(StringTable.strings[53], 64, k1, 17);
				k1 += menuTop;
				g.drawString(StringTable.strings[54], 64, k1, 17);
				k1 += menuTop;
				g.drawString(StringTable.strings[55], 64, k1, 17);
				k1 += menuTop;
				g.drawString(StringTable.strings[56], 64, k1, 17);
				k1 += menuTop;
				g.drawString(StringTable.strings[57], 64, k1, 17);
				k1 += menuTop;
				g.drawString(StringTable.strings[58], 64, 128 - menuTop, 17);
				return;
			}
			for (int i1 = 0; i1 < getMenuCount(); i1++) {
				if (getSelection() == i1) {
					// The selector sprites sit left and right of the centred label: for a label 60
					// pixels wide, x is -13 + 34 + 2 = 23 on the left and 1 + 60 + 34 = 95 on the
					// right.
					int i2 = -13 + (screenWidth() - instance.textWidth(getMenuItem(i1))) / 2;
					i2 += 2;
					int j2 = 1 + instance.textWidth(getMenuItem(i1)) + (screenWidth() - instance.textWidth(getMenuItem(i1))) / 2;
					selectorSprite.drawAt(g, i2, (menuTop + i1 * 14) + 2);
					selectorSprite.drawAt(g, j2, (menuTop + i1 * 14) + 2);
					g.setColor(16776960);
				} else {
					g.setColor(16777215);
				}
				instance.drawText(g, getMenuItem(i1), screenWidth() / 2, menuTop + i1 * 14, 0, 1, 0);
			}

			g.setColor(16777215);
			if (leftSoftText != "") {
				instance.drawImageRegion(g, softKeyBar, 0, screenHeight() - softKeyBar.getHeight(), 0, 0, 0, 0);
				instance.drawText(g, leftSoftText, 7, (screenHeight() - softKeyBar.getHeight()) + 3, 0, 0, 2);
			}
			if (rightSoftText != "") {
				instance.drawImageRegion(g, softKeyBar, screenWidth() - softKeyBar.getWidth(), screenHeight() - softKeyBar.getHeight(), 0, 0, 0, 0);
				instance.drawText(g, rightSoftText, screenWidth() - 7, (screenHeight() - softKeyBar.getHeight()) + 3, 0, 2, 2);
			}
			// On the campaign and level menus, entries at or after the unlocked count get
			// selectorImage at x 10 and 106; with campaignsUnlocked 1, entries 1 and 2 are marked.
			if (getScreen() == 3) {
				for (int k2 = game.settings.campaignsUnlocked; k2 < getMenuCount(); k2++) {
					instance.drawImageRegion(g, selectorImage, 10, menuTop + k2 * 14, 0, 0, 0, 0);
					instance.drawImageRegion(g, selectorImage, 106, menuTop + k2 * 14, 0, 0, 0, 0);
				}

			}
			if (getScreen() == 5) {
				int l2 = 1;
				switch (game.campaign) {
				case 1012:
					l2 = game.settings.humanLevelsUnlocked;
					break;

				case 1013:
					l2 = game.settings.predatorLevelsUnlocked;
					break;

				case 1014:
					l2 = game.settings.alienLevelsUnlocked;
					break;
				}
				for (int i3 = l2; i3 < getMenuCount(); i3++) {
					instance.drawImageRegion(g, selectorImage, 10, menuTop + i3 * 14 + 2, 0, 0, 0, 0);
					instance.drawImageRegion(g, selectorImage, 106, menuTop + i3 * 14 + 2, 0, 0, 0, 0);
				}

			}
			break;
		}
	}

	/**
	 * During play, a key differing from lastKey clears all requests and sets the one it maps to, 3
	 * left, 2 right, 0 up, 1 down, 6 attack; repeating a key changes nothing until releaseKey. Key
	 * 5 opens the pause menu, screen 1. Menus pass keys to navigateMenu; text pages scroll with 0
	 * and 1 and map 4 and 6 to onLeftSoft, 5 to onRightSoft and 8 to goBack.
	 */
	public void onKey(int i) {
		switch(getScreen()){
		case 13:
			if (currentActor != null) {
				if (lastKey != i) {
					currentActor.wantsLeft = false;
					currentActor.wantsRight = false;
					currentActor.wantsUp = false;
					currentActor.wantsDown = false;
					currentActor.wantsJumpLeft = false;
					currentActor.wantsJumpRight = false;
					currentActor.wantsAttack = false;
					if (i == 3)
						currentActor.wantsLeft = true;
					if (i == 2)
						currentActor.wantsRight = true;
					if (i == 0)
						currentActor.wantsUp = true;
					if (i == 1)
						currentActor.wantsDown = true;
					if (i == 6)
						currentActor.wantsAttack = true;
				}
				lastKey = i;
			}
			if (i == 5) {
				setScreen((byte)1);
				game.switchScene(1000);
			}
			break;
		default:
			if (!isTextScreen()) {
				navigateMenu(i);
				break;
			}
			switch(getScreen()){
			case 9:
				if (i == 7 || i == 6 || i == 5)
					skipRequested = true;
				break;
			}
			if (i == 0) {
				menuScroll--;
				if (menuScroll < 0)
					menuScroll = 0;
			}
			// Scrolling down stops once the last four lines are in view: with 7 lines menuScroll
			// stops at 3.
			if (i == 1 && menuScroll < visibleItems - 4)
				menuScroll++;
			if (i == 4)
				onLeftSoft();
			if (i == 6)
				onLeftSoft();
			if (i == 5)
				onRightSoft();
			if (i == 8)
				goBack();
		}
	}

	/**
	 * Right soft key: screen 8 and screen 100 return to the main menu, 9 to the level list, and 12
	 * records the level as won before returning to the main menu. Other screens go back when a
	 * right label is shown.
	 */
	public void onRightSoft() {
		switch(getScreen()){
		case 8:
			setScreen((byte)0);
			game.queueScene(1000);
			break;
		case 9:
			setScreen((byte)5);
			game.queueScene(1000);
			break;
		case 12: {
			// The next level number raises the campaign's count by one when above it: finishing
			// level 3 with 3 unlocked makes it 4. Finishing level 5, next 6, also opens the next
			// campaign: campaign 1012 raises campaignsUnlocked from 1 to 2, campaign 1014 from 2
			// to 3.
			int i = game.level;
			i++;
			if (game.campaign == 1012 && i > game.settings.humanLevelsUnlocked)
				game.settings.humanLevelsUnlocked++;
			if (game.campaign == 1013 && i > game.settings.predatorLevelsUnlocked)
				game.settings.predatorLevelsUnlocked++;
			if (game.campaign == 1014 && i > game.settings.alienLevelsUnlocked)
				game.settings.alienLevelsUnlocked++;
			if (i == 6) {
				if (game.campaign == 1012) {
					if (AVPMidlet.canvas.settings.campaignsUnlocked == 1)
						AVPMidlet.canvas.settings.campaignsUnlocked++;
					AVPMidlet.canvas.settings.save();
				}
				if (game.campaign == 1014) {
					if (AVPMidlet.canvas.settings.campaignsUnlocked == 2)
						AVPMidlet.canvas.settings.campaignsUnlocked++;
					AVPMidlet.canvas.settings.save();
				}
			} else {
				game.level = i;
			}
			AVPMidlet.canvas.settings.save();
			setScreen((byte)0);
			game.queueScene(1000);
		}
			return;
		case 100:
			setScreen((byte)0);
			game.queueScene(1000);
			break;
		default:
			if (rightSoftText != "")
				goBack();
			break;
		}
	}

	/**
	 * On text pages each screen moves on: 8 to 9, 9 requests the skip into play, 6, 7 and 10 to
	 * screen 4, 11 to the main menu, and 100 starts the credits.
	 */
	public void onLeftSoft() {
		if (!isTextScreen()) {
			// Outside the text screens, onLeftSoft acts as key 7, which selects the current item.
			onKey(7);
			return;
		}
		switch (getScreen()) {
		case 8:
			setScreen((byte)9);
			break;

		case 9: // '\t'
			skipRequested = true;
			break;

		case 6: // '\006'
			setScreen((byte)4);
			game.queueScene(1000);
			break;

		case 7: // '\007'
			setScreen((byte)4);
			game.queueScene(1000);
			break;

		case 12: // '\f'
		{
			// Same unlock rules as onRightSoft, but the next page is the campaign's closing text,
			// screen 11, after level 5, and otherwise the briefing of the next level, screen 9.
			int i = game.level;
			i++;
			if (game.campaign == 1012 && i > game.settings.humanLevelsUnlocked)
				game.settings.humanLevelsUnlocked++;
			if (game.campaign == 1013 && i > game.settings.predatorLevelsUnlocked)
				game.settings.predatorLevelsUnlocked++;
			if (game.campaign == 1014 && i > game.settings.alienLevelsUnlocked)
				game.settings.alienLevelsUnlocked++;
			if (i == 6) {
				setScreen((byte)11);
				if (game.campaign == 1012) {
					if (AVPMidlet.canvas.settings.campaignsUnlocked == 1)
						AVPMidlet.canvas.settings.campaignsUnlocked++;
					AVPMidlet.canvas.settings.save();
				}
				if (game.campaign == 1014) {
					if (AVPMidlet.canvas.settings.campaignsUnlocked == 2)
						AVPMidlet.canvas.settings.campaignsUnlocked++;
					AVPMidlet.canvas.settings.save();
				}
			} else {
				game.level = i;
				setScreen((byte)9);
			}
			AVPMidlet.canvas.settings.save();
			break;
		}
		case 10: // '\n'
			setScreen((byte)4);
			game.queueScene(1000);
			break;

		case 11: // '\013'
			setScreen((byte)0);
			game.queueScene(1000);
			break;

		case 100: // 'd'
			startCredits();
			setScreen((byte)0);
			game.queueScene(1000);
			break;
		}
	}

	/**
	 * Saves the leaving position for screens 0 to 12 and resets menuSelection, then acts on item
	 * i: on the main menu 0 opens the campaign list, 1 screen 4, and 2 goes back to the quit page
	 * 100; on the pause menu 0 resumes play, 1 returns to the main menu and 2 opens screen 4;
	 * screen 4 opens text pages 10, 7 and 6.
	 */
	public void onSelect(int i) {
		if (getScreen() < 13)
			savedSelections[getScreen()] = menuSelection;
		menuSelection = 0;
		switch (getScreen()) {
		case 0:
			if (i == 0)
				setScreen((byte)3);
			if (i == 1)
				setScreen((byte)4);
			if (i == 2)
				goBack();
			break;

		case 1:
			if (i == 0) {
				setScreen((byte)13);
				game.switchScene(1000);
			}
			if (i == 1) {
				game.findScene(1000).exitOverlay();
				setScreen((byte)0);
				game.queueScene(1000);
			}
			if (i == 2)
				setScreen((byte)4);
			break;

		case 3:
			// Locked entries, at or after campaignsUnlocked, are ignored.
			if (i >= game.settings.campaignsUnlocked)
				return;
			// Menu index 1 maps to 1014 and index 2 to 1013, matching the unlock order in onRightSoft.
			if (i == 0)
				game.campaign = 1012;
			if (i == 2)
				game.campaign = 1013;
			if (i == 1)
				game.campaign = 1014;
			setScreen((byte)5);
			break;

		case 4:
			if (i == 0) {
				setScreen((byte)10);
				game.queueScene(1000);
			}
			if (i == 1) {
				setScreen((byte)7);
				game.queueScene(1000);
			}
			if (i == 2) {
				setScreen((byte)6);
				game.queueScene(1000);
			}
			break;

		case 5: {
			int i1 = 1;
			if (game.campaign == 1012) {
				i1 = game.settings.humanLevelsUnlocked;
				savedHumanSelection = savedSelections[getScreen()];
			}
			if (game.campaign == 1013) {
				i1 = game.settings.predatorLevelsUnlocked;
				savedPredatorSelection = savedSelections[getScreen()];
			}
			if (game.campaign == 1014) {
				i1 = game.settings.alienLevelsUnlocked;
				savedAlienSelection = savedSelections[getScreen()];
			}
			// i is 0-based and locked levels are ignored; level numbers start at 1, so item 2
			// starts level 3.
			if (i >= i1)
				return;
			i++;
			game.level = i;
			// Screen 1 first sets fromMainMenu to false, so a later goBack from screens 2 and 4
			// returns to screen 1. Screen 9 then shows the briefing.
			setScreen((byte)1);
			setScreen((byte)9);
			game.queueScene(1000);
		}
			break;
		}

	}

	/**
	 * Saves settings and starts the 3000 ms credits page drawn by render.
	 */
	public void startCredits() {
		showingCredits = true;
		creditsStart = System.currentTimeMillis();
		AVPMidlet.canvas.settings.save();
	}

	/**
	 * Acts on menus only; text pages ignore it. The main menu goes to quit page 100, screens 2 and
	 * 4 return to the main or pause menu by fromMainMenu, the campaign list to the main menu, and
	 * the level list to the campaign list while storing the level position per campaign. Screen 1
	 * keeps its selection.
	 */
	public void goBack() {
		if (isTextScreen())
			return;
		savedSelections[getScreen()] = menuSelection;
		if (getScreen() != 1)
			menuSelection = 0;
		switch (getScreen()) {
		case 0:
			setScreen((byte)100);
			break;

		case 2:
			if (game.fromMainMenu)
				setScreen((byte)0);
			else
				setScreen((byte)1);
			break;

		case 3:
			setScreen((byte)0);
			break;

		case 4:
			if (game.fromMainMenu)
				setScreen((byte)0);
			else
				setScreen((byte)1);
			break;

		case 5:
			if (game.campaign == 1012)
				savedHumanSelection = savedSelections[getScreen()];
			if (game.campaign == 1013)
				savedPredatorSelection = savedSelections[getScreen()];
			if (game.campaign == 1014)
				savedAlienSelection = savedSelections[getScreen()];
			setScreen((byte)3);
			break;
		}
	}

	/**
	 * Switches to screen byte0, restores its saved selection for ids below 13, and builds its menu
	 * items and soft key labels from StringTable, or for text pages wraps the text to 118 pixels.
	 * Screen 0 sets fromMainMenu and screen 1 clears it, which goBack reads later.
	 */
	public void setScreen(byte byte0) {
		screenState = byte0;
		if (getScreen() < 13)
			menuSelection = savedSelections[getScreen()];
		switch (getScreen()) {
		case 0: // '\0'
			clearMenu();
			game.fromMainMenu = true;
			setMenuTitle(StringTable.strings[51]);
			addMenuItem(StringTable.strings[32]);
			addMenuItem(StringTable.strings[34]);
			addMenuItem(StringTable.strings[36]);
			setRightText("");
			setLeftText(StringTable.strings[25]);
			break;

		case 1: // '\001'
			clearMenu();
			game.fromMainMenu = false;
			setMenuTitle(StringTable.strings[51]);
			addMenuItem(StringTable.strings[45]);
			addMenuItem(StringTable.strings[33]);
			addMenuItem(StringTable.strings[34]);
			setRightText("");
			setLeftText(StringTable.strings[25]);
			break;

		case 3: // '\003'
			clearMenu();
			setMenuTitle(StringTable.strings[61]);
			addMenuItem(StringTable.strings[37]);
			addMenuItem(StringTable.strings[38]);
			addMenuItem(StringTable.strings[39]);
			setLeftText(StringTable.strings[25]);
			setRightText(StringTable.strings[26]);
			break;

		case 4: // '\004'
			clearMenu();
			setMenuTitle(StringTable.strings[34]);
			addMenuItem(StringTable.strings[42]);
			addMenuItem(StringTable.strings[43]);
			addMenuItem(StringTable.strings[44]);
			setLeftText(StringTable.strings[25]);
			setRightText(StringTable.strings[26]);
			break;

		// The level list restores the position saved for the chosen campaign over the generic one.
		case 5: // '\005'
			clearMenu();
			selectorImage = images[25];
			setMenuTitle(StringTable.strings[62]);
			addMenuItem(StringTable.strings[46]);
			addMenuItem(StringTable.strings[47]);
			addMenuItem(StringTable.strings[48]);
			addMenuItem(StringTable.strings[49]);
			addMenuItem(StringTable.strings[50]);
			setLeftText(StringTable.strings[25]);
			setRightText(StringTable.strings[26]);
			if (game.campaign == 1012)
				menuSelection = savedHumanSelection;
			if (game.campaign == 1013)
				menuSelection = savedPredatorSelection;
			if (game.campaign == 1014)
				menuSelection = savedAlienSelection;
			break;

		case 6: // '\006'
			setLeftText(StringTable.strings[27]);
			setRightText("");
			statusText = StringTable.strings[0];
			wrapText(statusText, screenWidth() - 10);
			break;

		case 7: // '\007'
			statusText = StringTable.strings[1];
			wrapText(statusText, screenWidth() - 10);
			setLeftText(StringTable.strings[27]);
			setRightText("");
			break;

		case 8: // '\b'
			statusText = StringTable.strings[18];
			wrapText(statusText, screenWidth() - 10);
			setLeftText(StringTable.strings[28]);
			setRightText(StringTable.strings[29]);
			break;

		case 9: // '\t'
		{
			skipRequested = false;
			int i = 1;
			if (game.campaign == 1012)
				i = game.settings.humanLevelsUnlocked;
			if (game.campaign == 1013)
				i = game.settings.predatorLevelsUnlocked;
			if (game.campaign == 1014)
				i = game.settings.alienLevelsUnlocked;
			// Briefings are strings 2 to 6 for 1012, 7 to 11 for 1013 and 12 to 16 for 1014, for
			// levels 1 to 5: level 3 of 1013 shows strings[9].
			int j = game.level;
			if (game.campaign == 1012)
				statusText = StringTable.strings[(2 + j) - 1];
			if (game.campaign == 1013)
				statusText = StringTable.strings[(7 + j) - 1];
			if (game.campaign == 1014)
				statusText = StringTable.strings[(12 + j) - 1];
			wrapText(statusText, screenWidth() - 10);
			setLeftText(StringTable.strings[27]);
			setRightText(StringTable.strings[26]);
		}
			break;

		case 10: // '\n'
			statusText = StringTable.strings[17];
			wrapText(statusText, screenWidth() - 10);
			setLeftText(StringTable.strings[27]);
			setRightText("");
			break;

		case 11: // '\013'
			switch (game.campaign) {
			case 1012:
				statusText = StringTable.strings[19];
				break;

			case 1013:
				statusText = StringTable.strings[21];
				break;

			case 1014:
				statusText = StringTable.strings[20];
				break;
			}
			wrapText(statusText, screenWidth() - 10);
			setLeftText(StringTable.strings[27]);
			setRightText("");
			break;

		case 12: // '\f'
			switch (game.campaign) {
			case 1012:
				statusText = StringTable.strings[22];
				break;

			case 1013:
				statusText = StringTable.strings[24];
				break;

			case 1014:
				statusText = StringTable.strings[23];
				break;
			}
			wrapText(statusText, screenWidth() - 10);
			setLeftText(StringTable.strings[31]);
			if (game.level == 6)
				setLeftText(StringTable.strings[27]);
			setRightText(StringTable.strings[30]);
			break;

		case 100: // 'd'
			wrapText(StringTable.strings[66], screenWidth() - 10);
			setLeftText(StringTable.strings[28]);
			setRightText(StringTable.strings[29]);
			break;
		}
	}

	public byte getScreen() {
		return screenState;
	}

	/**
	 * Id 13 also passes this test; onKey and render handle 13 before reaching it.
	 */
	public boolean isTextScreen() {
		return getScreen() > 5;
	}

	/**
	 * During play acts as key 5, which opens the pause menu.
	 */
	public void pause() {
		if (getScreen() == 13)
			onKey(5);
	}


	public void onShown() {
	}

}
