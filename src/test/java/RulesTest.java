/*
 * Checks the rules beneath the jobs by calling game methods directly through Host, mostly without
 * keys: string loading, level loading and tiles, damage, pickups, rectangles, animation frames,
 * sight, unlocks, shot range, close-range behaviour, stepping up and the loop's timing. started
 * reuses the single game Host.start launched, so tests that change shared state, such as the tile
 * map or the pause flag, set it back themselves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, each group through the running game's own objects. */
public class RulesTest {
  Object world;
  Class<?> unit;

  /**
   * unit is the Unit class as the MIDlet class loader holds it, needed to call its static
   * takeDamage.
   */
  @Before
  public void started() throws Exception {
    world = Host.start();
    unit = Host.type("Unit");
  }

  /**
   * Returns the message of the exception a game method threw, unwrapped from
   * InvocationTargetException, or null when the call returns; errors from Host itself, such as
   * NoSuchMethodException, still fail the test.
   */
  static String failure(Object target, String method, Object... args) throws Exception {
    try {
      Host.call(target, method, args);
    } catch (InvocationTargetException e) {
      return e.getCause().getMessage();
    }
    return null;
  }

  /**
   * Passes 0 as takeDamage's second argument, as JobsTest does, and returns its boolean result.
   */
  boolean damage(Object target, int amount, int attackerKind, boolean critical) throws Exception {
    return (Boolean) Host.call(unit, "takeDamage", target, 0, amount, attackerKind, critical);
  }

  /**
   * Builds a Rect through its four-argument constructor, with x, y, width and height in that
   * order.
   */
  Object rect(int x, int y, int width, int height) throws Exception {
    return Host.make("Rect", x, y, width, height);
  }

  @Test
  public void stringTableRefusesAWrongCountOrAMissingFile() throws Exception {
    Class<?> table = Host.type("StringTable");
    String about = JobsTest.text(0);
    // short.lng on the test class path gives a wrong count, string 0 is unchanged afterwards, so a
    // failed load leaves the table as it was, and a missing file names its path.
    assertEquals("Wrong string count: 67", failure(table, "loadStrings", "/short.lng"));
    assertEquals(about, JobsTest.text(0));
    assertEquals("/none.lng: File not found", failure(table, "loadStrings", "/none.lng"));
  }

  @Test
  public void loadLevelPlacesMarkersAndKeepsOnlyTerrain() throws Exception {
    // Level 5 of 1013 places a kind-1 player at (40, 432) and counts 6 humans, 5 aliens, 0
    // predators and 3 pickups; afterwards the tile map holds only codes 0, 1 and 3.
    Host.call(world, "loadLevel", 1013, 5);
    Object player = Host.get(world, "currentActor");
    assertEquals(1, Host.getInt(player, "kind"));
    assertEquals(40, Host.getInt(player, "centerX"));
    assertEquals(432, Host.getInt(player, "centerY"));
    assertEquals(6, Host.getInt(world, "humanCount"));
    assertEquals(5, Host.getInt(world, "alienCount"));
    assertEquals(0, Host.getInt(world, "predatorCount"));
    assertEquals(3, Host.getInt(world, "pickupCount"));
    for (byte code : (byte[]) Host.get(world, "tileMap")) {
      assertTrue(code == 0 || code == 1 || code == 3);
    }
    // an empty cell is a ladder for kind 2 alone; the map's edges are solid for all
    assertEquals((byte) 0, Host.call(world, "tileAt", player, 5, 5));
    assertEquals((byte) 3, Host.call(world, "tileAt", Host.get(world, "aliens.0"), 5, 5));
    // With no unit, even an inner empty cell reads as 1.
    assertEquals((byte) 1, Host.call(world, "tileAt", null, 5, 5));
    // Column 46, row 29 and pixel x -1 all read as solid.
    assertEquals((byte) 1, Host.call(world, "tileAt", player, 46, 5));
    assertEquals((byte) 1, Host.call(world, "tileAt", player, 5, 29));
    assertEquals((byte) 1, Host.call(world, "tileAtPixel", player, -1, 100));

    Host.call(world, "loadLevel", 1014, 3); // marker 14: the strongest kind-2 player
    assertEquals(8, Host.getInt(world, "currentActor.weapon"));
    assertEquals(185, Host.getInt(world, "currentActor.maxHealth"));
  }

  @Test
  public void takeDamageFollowsKindAndState() throws Exception {
    Host.call(world, "loadLevel", 1013, 1);
    // humans.0 has 45 health left after its own kind's hit is refused; 50 critical damage from
    // kind 2 returns true and state 8, and a later hit from kind 1 then returns false.
    Object trooper = Host.get(world, "humans.0");
    assertFalse(damage(trooper, 10, 0, false)); // its own kind
    assertEquals(45, Host.getInt(trooper, "health"));
    assertTrue(damage(trooper, 50, 2, true));
    assertEquals(8, Host.getInt(trooper, "state")); // a critical hit of kind 2
    assertFalse(damage(trooper, 10, 1, false));

    // Kind 1's 50 damage drops the crawler to 0 health and state 9 without changing exitState; 500
    // damage to the player sets exitState 2.
    Object crawler = Host.get(world, "aliens.0");
    assertTrue(damage(crawler, 50, 1, false));
    assertEquals(9, Host.getInt(crawler, "state"));
    assertEquals(0, Host.getInt(crawler, "health"));
    assertEquals(0, Host.getInt(world, "exitState"));

    assertTrue(damage(Host.get(world, "currentActor"), 500, 0, false));
    assertEquals(2, Host.getInt(world, "exitState")); // the player is down
  }

  @Test
  public void onlyThePlayerCollectsAndHealthOnlyBelowItsMaximum() throws Exception {
    Host.call(world, "loadLevel", 1012, 1);
    // An alien at (72, 420) does not take the health pickup, nor does the player at full health;
    // at 154 the player takes it and stops at 155.
    Object pickup = Host.get(world, "pickups.1"); // health at column 4, row 26
    Host.call(world, "collectPickups", Host.get(world, "aliens.0"), 72, 420);
    assertTrue((Boolean) Host.get(pickup, "active"));
    Host.call(world, "collectPickups", Host.get(world, "currentActor"), 72, 420);
    assertTrue((Boolean) Host.get(pickup, "active"));
    Host.set(world, "currentActor.health", 154);
    Host.call(world, "collectPickups", Host.get(world, "currentActor"), 72, 420);
    assertFalse((Boolean) Host.get(pickup, "active"));
    assertEquals(155, Host.getInt(world, "currentActor.health"));
  }

  @Test
  public void rectanglesSharingAnEdgeDoNotIntersect() throws Exception {
    // Edges are exclusive: boxes touching at x 10 or y 10 do not overlap, while one at (9, 9)
    // shares a single pixel and does.
    Object box = rect(0, 0, 10, 10);
    assertFalse((Boolean) Host.call(box, "intersects", rect(10, 0, 10, 10)));
    assertFalse((Boolean) Host.call(box, "intersects", rect(0, 10, 10, 10)));
    assertTrue((Boolean) Host.call(box, "intersects", rect(9, 9, 10, 10)));
  }

  @Test
  public void stripFramesWrapAndStop() throws Exception {
    Host.level(1012, 1);
    // Eight advances cover 4 frames of 2 ticks, so the seventh leaves frame 3 and the eighth wraps
    // to frame 0; after stopState, advances keep frame 0.
    Object walk = Host.get(world, "animSprite03"); // 4 frames, 2 ticks each
    Object state = Host.get(world, "aliens.0.motion");
    Host.call(state, "reset");
    for (int i = 0; i < 7; i++) {
      Host.call(walk, "advanceState", state);
    }
    assertTrue((Boolean) Host.call(walk, "isLastFrame", state));
    Host.call(walk, "advanceState", state);
    assertEquals(0, Host.getInt(state, "frame"));
    Host.call(walk, "stopState", state);
    Host.call(walk, "advanceState", state);
    Host.call(walk, "advanceState", state);
    assertEquals(0, Host.getInt(state, "frame"));
  }

  @Test
  public void lineOfSightStopsAtWallsAndDistance() throws Exception {
    Host.call(world, "loadLevel", 1012, 1);
    Object player = Host.get(world, "currentActor");
    // From (40, 416), x 184, 144 pixels away, is in sight and x 200, 160 pixels away, is not;
    // making cell (5, 26) solid blocks the nearer one, and the cell is cleared again for later
    // tests.
    assertTrue((Boolean) Host.call(world, "hasLineOfSight", player, 40, 416, 184, 416, 10));
    assertFalse((Boolean) Host.call(world, "hasLineOfSight", player, 40, 416, 200, 416, 10));
    byte[] cells = (byte[]) Host.get(world, "tileMap");
    cells[5 + 26 * 46] = 1;
    assertFalse((Boolean) Host.call(world, "hasLineOfSight", player, 40, 416, 184, 416, 10));
    cells[5 + 26 * 46] = 0;
  }

  @Test
  public void unlocksStepOnlyPastTheirCountAndOpenTheNextCampaign() throws Exception {
    Object settings = Host.get(Host.canvas, "settings");
    // With two levels of 1013 unlocked, onRightSoft after level 2 raises predatorLevelsUnlocked to
    // 3 and moves to level 3; onLeftSoft after level 1 leaves 3 and opens briefing screen 9.
    Host.set(settings, "campaignsUnlocked", 2);
    Host.set(settings, "predatorLevelsUnlocked", 2);
    Host.set(Host.canvas, "campaign", 1013);
    Host.set(Host.canvas, "level", 2);
    Host.call(world, "setScreen", (byte) 12);
    Host.call(world, "onRightSoft");
    assertEquals(3, Host.getInt(settings, "predatorLevelsUnlocked"));
    assertEquals(3, Host.getInt(Host.canvas, "level"));
    Host.set(Host.canvas, "level", 1); // an earlier level again
    Host.call(world, "setScreen", (byte) 12);
    Host.call(world, "onLeftSoft");
    assertEquals(3, Host.getInt(settings, "predatorLevelsUnlocked"));
    assertEquals(9, Host.screen());

    Host.set(Host.canvas, "level", 5); // the last level of 1013 opens nothing
    Host.call(world, "setScreen", (byte) 12);
    Host.call(world, "onLeftSoft");
    // A campaign's last level leads to screen 11; for 1013 campaignsUnlocked stays 2.
    assertEquals(11, Host.screen());
    assertEquals(2, Host.getInt(settings, "campaignsUnlocked"));
    Host.set(Host.canvas, "campaign", 1014); // the last level of 1014 opens 1013
    Host.call(world, "setScreen", (byte) 12);
    Host.call(world, "onLeftSoft");
    assertEquals(3, Host.getInt(settings, "campaignsUnlocked"));
  }

  @Test
  public void shotsReachTheSameRangeBothWays() throws Exception {
    Host.level(1012, 1);
    for (int dx = -1; dx <= 1; dx += 2) {
      Object shot = Host.make("Projectile", 0, 1000, 100, dx, 0);
      int passes = 0;
      // The 100-move cap turns a shot that never ends into a failed count rather than a hang.
      while (!(Boolean) Host.get(shot, "spent") && passes < 100) {
        Host.call(shot, "move");
        passes++;
      }
      assertEquals(4, passes); // 13 pixels a pass, past 40 % of the screen
    }
  }

  @Test
  public void unitsEvadeOrAttackAtCloseRange() throws Exception {
    Object player = Host.level(1012, 1);
    Object crawler = Host.get(world, "aliens.0");
    // The player goes 10 pixels to the side the crawler faces and a render follows; stopActor then
    // sets the crawler's ticks to 32, and the hunter at the same distance on its own row wants to
    // attack.
    Host.set(player, "centerX", Host.getInt(crawler, "centerX") + (Boolean.TRUE.equals(Host.get(crawler, "facingLeft")) ? -10 : 10));
    Host.render();
    Host.call(world, "stopActor", crawler);
    assertEquals(32, Host.getInt(crawler, "ticks"));

    Object hunter = Host.get(world, "predators.0");
    Host.set(player, "centerX", Host.getInt(hunter, "centerX") + (Boolean.TRUE.equals(Host.get(hunter, "facingLeft")) ? -10 : 10));
    Host.set(player, "centerY", Host.getInt(hunter, "centerY"));
    Host.render();
    Host.call(world, "stopActor", hunter);
    assertTrue((Boolean) Host.get(hunter, "wantsAttack"));
  }

  @Test
  public void aWalkingTrooperHopsAOneCellStep() throws Exception {
    Object player = Host.level(1012, 1);
    Host.set(player, "centerX", 420); // the step stands in column 28
    Host.press(JobsTest.RIGHT);
    Host.step(40);
    Host.release(JobsTest.RIGHT);
    // Forty passes holding RIGHT must carry the player past x 470, over the step.
    assertTrue(Host.getInt(player, "centerX") > 470);
  }

  @Test
  public void theLoopWaitsBetweenPasses() throws Exception {
    Object selector = Host.get(world, "selectorSprite");
    // Unpaused, the loop runs on wall-clock time: 500 ms at 50 ms a pass is about ten passes, and
    // 3 to 11 is accepted; hold pauses it again for later tests.
    Host.set(Host.canvas, "paused", false);
    int ticks = Host.getInt(selector, "tickCounter");
    Thread.sleep(500); // the loop's own wall clock: 50 ms a pass
    int passes = Host.getInt(selector, "tickCounter") - ticks;
    Host.hold();
    assertTrue(passes > 2 && passes <= 11);
  }
}
