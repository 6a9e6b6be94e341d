/*
 * Plays each job through the running MIDlet with Host: key codes go through the emulator's
 * display, the scene advances 50 ms of test clock a pass, and game state is read from fields by
 * name. Every test shares one game and one record store, so mainMenu puts unlocks, remembered
 * selections and the screen back before each. Many tests open level 1 of campaign 1012 with
 * Host.level, then place the player by setting centerX and centerY, so checks need no long walks.
 * Screens are compared by number, text by StringTable index, and drawing at fixed pixels of a 128
 * by 128 render.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletResourceLoader;

/** One test a job of DESIGN.md, through the MIDlet as MicroEmulator runs it. */
public class JobsTest {
  /**
   * Navigation and soft keys arrive as negative codes; digit keys are sent as their character
   * codes, as job02 does.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  /**
   * Colours as render returns them, with alpha masked off: LOCK is looked for at the start of
   * locked list rows, PLAYER_KIND_0 at the player's spot on screen.
   */
  static final int LOCK = 0xA0A0A0, PLAYER_KIND_0 = 0x3070FF;

  Object world;
  Object settings;

  /**
   * Undoes what earlier tests left in the shared game: every unlock count back to 1, a fresh array
   * of 13 remembered selections, screen 0, and the menu scene queued and made current by one pass.
   */
  @Before
  public void mainMenu() throws Exception {
    world = Host.start();
    settings = Host.get(Host.canvas, "settings");
    for (String unlocks : new String[] {"campaignsUnlocked", "humanLevelsUnlocked", "predatorLevelsUnlocked", "alienLevelsUnlocked"}) {
      Host.set(settings, unlocks, 1);
    }
    Host.set(world, "savedSelections", new int[13]);
    Host.call(world, "setScreen", (byte) 0);
    Host.call(Host.canvas, "queueScene", 1000);
    Host.step(1);
  }

  /**
   * Reads the static strings array of the game's StringTable through the MIDlet class loader, so
   * expectations follow the loaded table instead of fixed literals.
   */
  static String text(int index) throws Exception {
    return (String) Array.get(Host.get(Host.type("StringTable"), "strings"), index);
  }

  /**
   * Pixels run row by row, 128 to a row: (12, 61) is index 12 + 61 * 128 = 7820.
   */
  static int pixel(int[] pixels, int x, int y) {
    return pixels[x + y * 128];
  }

  int x(Object unit) throws Exception {
    return Host.getInt(unit, "centerX");
  }

  int y(Object unit) throws Exception {
    return Host.getInt(unit, "centerY");
  }

  /** A settings object built as the next start builds it: it reads the record back. */
  Object reloadSettings() throws Exception {
    // GameCanvas$1 is an anonymous class inside GameCanvas; its one constructor argument is the
    // enclosing canvas.
    return Host.make("GameCanvas$1", Host.canvas);
  }

  @Test
  public void job01Start() throws Exception {
    // The start leaves screen 0 with strings 32, 34 and 36 as its first three items, splash stage
    // 2, all 34 GameWorld images loaded and the avp_40 record store present.
    assertEquals(0, Host.screen());
    assertEquals(Arrays.asList(text(32), text(34), text(36)),
        Arrays.asList(Host.call(world, "getMenuItem", 0), Host.call(world, "getMenuItem", 1), Host.call(world, "getMenuItem", 2)));
    assertEquals(2, Host.getInt(Host.canvas, "splashStage"));
    assertNotNull(text(63));
    Object[] images = (Object[]) Host.get(Host.type("GameWorld"), "images");
    assertEquals(34, images.length);
    assertFalse(Arrays.asList(images).contains(null));
    assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("avp_40"));

    // a key right after loading, before the loop has made the queued menu current, is dropped
    Host.set(Host.canvas, "currentScene", null);
    // With no current scene, the key events find nothing to act on; step(1) then makes the queued
    // menu current, and its screen still being 0 shows the FIRE was not kept.
    Host.call(Host.canvas, "queueScene", 1000);
    Host.call(Host.canvas, "keyPressed", FIRE);
    Host.call(Host.canvas, "keyReleased", FIRE);
    Host.step(1);
    assertSame(world, Host.get(Host.canvas, "currentScene"));
    assertEquals(0, Host.screen());
  }

  @Test
  public void job02Menus() throws Exception {
    // UP from entry 0 of three wraps to 2, and the digit 8 wraps it back to 0.
    Host.key(UP);
    assertEquals(2, Host.getInt(world, "menuSelection"));
    Host.key(56); // digit 8 is down
    assertEquals(0, Host.getInt(world, "menuSelection"));
    // DOWN then the left soft key choose entry 1, which is screen 4.
    Host.key(DOWN, LEFT_SOFT);
    assertEquals(4, Host.screen());
    Host.key(RIGHT_SOFT); // Back
    assertEquals(0, Host.screen());
    // For screen 3 to open, the digit 2 must leave the selection on entry 0 before 5 chooses it.
    Host.key(50, 53); // digit 2 is up, 5 is fire
    assertEquals(3, Host.screen());
  }

  @Test
  public void job03CampaignChoice() throws Exception {
    // With campaignsUnlocked at 1, only the first campaign row lacks the lock colour; rows start
    // at y 47 and lie 14 pixels apart.
    Host.key(FIRE);
    assertEquals(3, Host.screen());
    int[] pixels = Host.render();
    assertNotEquals(LOCK, pixel(pixels, 12, 47));
    assertEquals(LOCK, pixel(pixels, 12, 47 + 14));
    assertEquals(LOCK, pixel(pixels, 12, 47 + 28));
    // Choosing the locked second campaign keeps screen 3.
    Host.key(DOWN, FIRE);
    assertEquals(3, Host.screen());
    Host.key(FIRE); // the refusal put the cursor back on the first entry
    assertEquals(5, Host.screen());
    // The first campaign is stored as 1012, the value Host.level and RulesTest pass for it.
    assertEquals(1012, Host.getInt(Host.canvas, "campaign"));
  }

  @Test
  public void job04LevelChoice() throws Exception {
    // With two human levels unlocked, the row at y 63 is open and the one at y 77 locked; level
    // rows start at y 49, 14 apart.
    Host.set(settings, "humanLevelsUnlocked", 2);
    Host.key(FIRE, FIRE);
    assertEquals(5, Host.screen());
    int[] pixels = Host.render();
    assertNotEquals(LOCK, pixel(pixels, 12, 49 + 14));
    assertEquals(LOCK, pixel(pixels, 12, 49 + 28));
    // DOWN twice then FIRE picks the locked third level and is refused, so one DOWN afterwards
    // picks level 2.
    Host.key(DOWN, DOWN, FIRE);
    assertEquals(5, Host.screen());
    Host.key(DOWN, FIRE); // the refusal put the cursor back on level 1
    // One pass lets the loop switch to the briefing, screen 9; level 2's briefing is string 3,
    // where level 1's in job05 is string 2.
    Host.step(1);
    assertEquals(9, Host.screen());
    assertEquals(2, Host.getInt(Host.canvas, "level"));
    assertEquals(text(3), Host.get(world, "statusText"));
  }

  @Test
  public void job05Briefing() throws Exception {
    // Three FIREs pass the main menu, the campaign list and the level list to reach level 1's
    // briefing.
    Host.key(FIRE, FIRE, FIRE);
    Host.step(1);
    assertEquals(9, Host.screen());
    assertEquals(text(2), Host.get(world, "statusText"));
    Host.render();
    // After a render, DOWN scrolls the briefing one line.
    Host.key(DOWN);
    assertEquals(1, Host.getInt(world, "menuScroll"));
    Host.key(RIGHT_SOFT); // Back
    Host.step(1);
    assertEquals(5, Host.screen());
    // FIRE reopens level 1 from the list and the left soft key is Continue, giving screen 13 with
    // white loading text.
    Host.key(FIRE, LEFT_SOFT); // Continue
    Host.step(1);
    assertEquals(13, Host.screen());
    assertTrue(Arrays.stream(Host.render()).anyMatch(p -> p == 0xFFFFFF)); // the loading text
    // Ten more passes finish loading, and the kind-0 player's colour then shows at (64, 80).
    Host.step(10);
    assertEquals(PLAYER_KIND_0, pixel(Host.render(), 64, 80));

    // a map with twelve markers of each kind, as the host hands it: the first eleven are placed
    byte[] map = new byte[2668];
    // The 2668-byte map holds runs of twelve codes 15, 19 and 22 in row 27 from columns 1, 14 and
    // 27, twelve of 30 in row 26 from column 1, code 10 at column 44 of row 27, and row 28 filled
    // with 1.
    for (int k = 0; k < 12; k++) {
      map[27 * 46 + 1 + k] = 15;
      map[27 * 46 + 14 + k] = 19;
      map[27 * 46 + 27 + k] = 22;
      map[26 * 46 + 1 + k] = 30;
    }
    map[27 * 46 + 44] = 10;
    Arrays.fill(map, 28 * 46, 29 * 46, (byte) 1);
    // MIDletResourceLoader.classLoader is static, so the wrapper that serves humanMaps.txt from
    // the map is put back in finally even if loading throws.
    ClassLoader game = MIDletResourceLoader.classLoader;
    MIDletResourceLoader.classLoader = new ClassLoader(game) {
      public InputStream getResourceAsStream(String name) {
        return name.equals("humanMaps.txt") ? new ByteArrayInputStream(map) : super.getResourceAsStream(name);
      }
    };
    try {
      Host.level(1012, 1);
    } finally {
      MIDletResourceLoader.classLoader = game;
    }
    // Each of the four counts stops at 11 of its twelve markers.
    for (String count : new String[] {"humanCount", "predatorCount", "alienCount", "pickupCount"}) {
      assertEquals(11, Host.getInt(world, count));
    }
  }

  @Test
  public void job06Play() throws Exception {
    // Holding RIGHT for four passes moves the player right, and the next render sets viewX to its
    // x.
    Object player = Host.level(1012, 1);
    int x = x(player), y = y(player);
    Host.press(RIGHT);
    Host.step(4);
    Host.release(RIGHT);
    assertTrue(x(player) > x);
    Host.render();
    assertEquals(x(player), Host.getInt(world, "viewX"));

    // UP jumps: within ten passes the player rises more than 16 pixels, and fifteen passes after
    // release it rests one pixel lower than it started.
    Host.press(UP);
    int top = y;
    for (int i = 0; i < 10; i++) {
      Host.step(1);
      top = Math.min(top, y(player));
    }
    Host.release(UP);
    Host.step(15);
    assertTrue(top < y - 16);
    assertEquals(y + 1, y(player));

    // One pass of DOWN leaves the player in state 7; a pass of UP follows before firing.
    Host.press(DOWN);
    Host.step(1);
    Host.release(DOWN);
    assertEquals(7, Host.getInt(player, "state"));
    Host.press(UP);
    Host.step(1);
    Host.release(UP);

    // Two passes of FIRE leave one shot in the shot list and a green pixel at (21, 3).
    Host.press(FIRE);
    Host.step(2);
    Host.release(FIRE);
    assertEquals(1, ((Vector<?>) Host.get(world, "shots.sprites")).size());
    int[] pixels = Host.render();
    assertEquals(0x00FF00, pixel(pixels, 21, 3));

    // Thirty passes of UP from x 136 climb the ladder; two passes after release the player stands
    // at y 320 in state 0.
    Host.set(player, "centerX", 136); // the ladder up to the first ledge
    Host.press(UP);
    Host.step(30);
    Host.release(UP);
    Host.step(2);
    assertEquals(320, y(player));
    assertEquals(0, Host.getInt(player, "state"));
  }

  @Test
  public void job07OtherUnits() throws Exception {
    // Ten passes are enough for the first alien to move on its own.
    Object player = Host.level(1012, 1);
    Object crawler = Host.get(world, "aliens.0");
    int x = x(crawler);
    Host.step(10);
    assertNotEquals(x, x(crawler));

    // Sixty pixels left of the alien, within 60 passes the player becomes its leader and loses
    // health.
    Host.set(player, "centerX", x(crawler) - 60);
    int health = Host.getInt(player, "health");
    Host.step(60);
    assertSame(player, Host.get(crawler, "leader"));
    assertTrue(Host.getInt(player, "health") < health);

    Host.set(crawler, "health", 10); // the player's shot downs it
    Host.set(player, "centerX", x(crawler) - 30);
    Host.set(player, "facingLeft", false);
    Host.press(FIRE);
    Host.step(3);
    Host.release(FIRE);
    assertEquals(0, Host.getInt(crawler, "health"));
    assertEquals(9, Host.getInt(crawler, "state"));
    // After one pass, forty more leave lastAttackTime unchanged, so the downed alien no longer
    // attacks, and its sprite is animSprite26.
    Host.step(1);
    long lastAttack = (Long) Host.get(crawler, "lastAttackTime");
    Host.step(40);
    assertEquals(lastAttack, Host.get(crawler, "lastAttackTime"));
    assertEquals(Host.get(world, "animSprite26"), Host.get(crawler, "sprite"));
  }

  @Test
  public void job08Pickups() throws Exception {
    // 140 plus 25 would be 165, but health stops at 155, the full health job11 sees on a restarted
    // player.
    Object player = Host.level(1012, 1);
    Host.set(player, "health", 140);
    Host.set(player, "centerX", 72); // health +25 at column 4
    Host.step(1);
    assertEquals(155, Host.getInt(player, "health"));

    // At x 104 the weapon pickup gives weapon 1 with 11 rounds; one shot leaves 10 and a yellow
    // pixel at (4, 123).
    Host.set(player, "centerX", 104); // the weapon at column 6
    Host.step(1);
    assertEquals(1, Host.getInt(player, "weapon"));
    assertEquals(11, Host.getInt(player, "ammo"));
    Host.press(FIRE);
    Host.step(2);
    Host.release(FIRE);
    assertEquals(10, Host.getInt(player, "ammo"));
    assertEquals(0xFFFF00, pixel(Host.render(), 4, 123));
  }

  @Test
  public void job09Freeing() throws Exception {
    // enemiesLeft reads 1 after a pass; 20 pixels left of the first human at its height, one pass
    // frees it, drops the count to 0 and draws a white label.
    Object player = Host.level(1012, 1);
    Object waiting = Host.get(world, "humans.0");
    Host.step(1);
    assertEquals(1, Host.getInt(world, "enemiesLeft"));
    Host.set(player, "centerX", x(waiting) - 20);
    Host.set(player, "centerY", y(waiting));
    Host.step(1);
    assertTrue((Boolean) Host.get(waiting, "freed"));
    assertEquals(0, Host.getInt(world, "enemiesLeft"));
    assertTrue(Arrays.stream(Host.render()).anyMatch(p -> p == 0xFFFFFF)); // the label
    // Moving the clock on 2600 ms makes the next pass mark the freed human gone.
    Host.clock += 2600;
    Host.step(1);
    assertTrue((Boolean) Host.get(waiting, "gone"));
  }

  @Test
  public void job10LevelComplete() throws Exception {
    // Freeing the one counted human, then 3000 ms of clock and two passes, ends the level on
    // screen 12.
    Object player = Host.level(1012, 1);
    Object waiting = Host.get(world, "humans.0");
    Host.set(player, "centerX", x(waiting) - 20);
    Host.set(player, "centerY", y(waiting));
    Host.step(1);
    Host.clock += 3000;
    Host.step(2);
    assertEquals(12, Host.screen());
    // Next level leads to level 2's briefing, and the raised unlock is already in the saved
    // record.
    Host.key(LEFT_SOFT); // next level
    assertEquals(9, Host.screen());
    assertEquals(text(3), Host.get(world, "statusText"));
    assertEquals(2, Host.getInt(reloadSettings(), "humanLevelsUnlocked"));

    // Taking level 5 as the one just finished, going back to the main menu also saves
    // campaignsUnlocked as 2.
    Host.set(Host.canvas, "level", 5);
    Host.call(world, "setScreen", (byte) 12);
    Host.key(RIGHT_SOFT); // main menu
    Host.step(1);
    assertEquals(0, Host.screen());
    assertEquals(2, Host.getInt(reloadSettings(), "campaignsUnlocked"));
  }

  @Test
  public void job11PlayerDown() throws Exception {
    Object player = Host.level(1012, 1);
    // takeDamage is static on Unit; 1000 damage downs the player, and after 3000 ms of clock and
    // two passes screen 8 asks to retry.
    Host.call(Host.type("Unit"), "takeDamage", player, 0, 1000, 1, false);
    Host.clock += 3000;
    Host.step(2);
    assertEquals(8, Host.screen());
    // Yes reopens the briefing; Continue and eleven passes restart the level with health back at
    // 155.
    Host.key(LEFT_SOFT); // Yes
    assertEquals(9, Host.screen());
    Host.key(LEFT_SOFT);
    Host.step(11);
    assertEquals(155, Host.getInt(Host.get(world, "currentActor"), "health"));
    Host.call(Host.type("Unit"), "takeDamage", Host.get(world, "currentActor"), 0, 1000, 1, false);
    Host.clock += 3000;
    Host.step(2);
    // A second loss answered No returns to the main menu.
    Host.key(RIGHT_SOFT); // No
    Host.step(1);
    assertEquals(0, Host.screen());
  }

  @Test
  public void job12Pause() throws Exception {
    Host.level(1012, 1);
    // The right soft key in play opens the pause menu, screen 1, whose first item is string 45;
    // FIRE resumes to screen 13.
    Host.key(RIGHT_SOFT);
    assertEquals(1, Host.screen());
    assertEquals(text(45), Host.call(world, "getMenuItem", 0));
    Host.key(FIRE); // resume
    assertEquals(13, Host.screen());

    // pauseApp sets paused; with a Form current the loop reaches screen 1, and making the canvas
    // current again clears paused, so from here the loop runs on wall-clock time.
    MIDletBridge.getMIDletAccess(Host.midlet).pauseApp();
    assertTrue((Boolean) Host.get(Host.canvas, "paused"));

    Display display = Display.getDisplay(Host.midlet);
    Displayable canvas = display.getCurrent();
    display.setCurrent(new Form("another screen"));
    Host.screen(1);
    display.setCurrent(canvas);
    Host.until(() -> !(Boolean) Host.get(Host.canvas, "paused"));
    // The loop is live, so Host.screen(0) waits for it, and hold pauses it again for the tests
    // that follow.
    Host.key(DOWN, FIRE); // quit to the main menu
    Host.screen(0);
    Host.hold();
  }

  @Test
  public void job13InfoScreens() throws Exception {
    // Entry 1 of the main menu is screen 4: its first entry shows string 17, its second is screen
    // 7 with a white mark at (60, 120) and scrolling, its third is screen 6 showing string 0, and
    // the left soft key goes back each time.
    Host.key(DOWN, FIRE);
    assertEquals(4, Host.screen());
    Host.key(FIRE);
    Host.step(1);
    assertEquals(text(17), Host.get(world, "statusText"));
    Host.key(LEFT_SOFT);
    Host.step(1);
    Host.key(DOWN, FIRE);
    Host.step(1);
    assertEquals(7, Host.screen());
    assertEquals(0xFFFFFF, pixel(Host.render(), 60, 120)); // more lines below
    Host.key(DOWN);
    assertEquals(1, Host.getInt(world, "menuScroll"));
    Host.key(LEFT_SOFT);
    Host.step(1);
    Host.key(DOWN, FIRE);
    Host.step(1);
    assertEquals(6, Host.screen());
    assertEquals(text(0), Host.get(world, "statusText"));
    Host.key(LEFT_SOFT);
    Host.step(1);
    assertEquals(4, Host.screen());
  }

  @Test
  public void job15ProgressKept() throws Exception {
    // save writes the counts to the record store, and a settings object built afresh reads back 2
    // and 3.
    Host.set(settings, "campaignsUnlocked", 2);
    Host.set(settings, "humanLevelsUnlocked", 3);
    Host.call(settings, "save");
    Object next = reloadSettings();
    assertEquals(2, Host.getInt(next, "campaignsUnlocked"));
    assertEquals(3, Host.getInt(next, "humanLevelsUnlocked"));
  }
}
