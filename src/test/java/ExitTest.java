/*
 * Chooses Exit from the main menu twice: No returns to the menu, and Yes shows the credits on a
 * black screen, after which the canvas loop stops and the MIDlet clears its canvas field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {
  @Test
  public void job14Exit() throws Exception {
    Object world = Host.start();
    Host.key(JobsTest.UP, JobsTest.FIRE); // Exit
    assertEquals(100, Host.screen());
    assertEquals(JobsTest.text(66), String.join("", (String[]) Host.get(world, "wrappedLines")));
    Host.key(JobsTest.RIGHT_SOFT); // No
    // One pass lets the scene act on No before the screen is read.
    Host.step(1);
    assertEquals(0, Host.screen());

    Host.key(JobsTest.UP, JobsTest.FIRE, JobsTest.LEFT_SOFT); // Exit, Yes
    assertTrue((Boolean) Host.get(world, "showingCredits"));
    assertEquals(0, JobsTest.pixel(Host.render(), 0, 0)); // the credits' black screen
    // These sleeps use wall-clock time, so the loop is still running after 1.5 s and has stopped
    // by 3.1 s.
    Thread.sleep(1500);
    Host.render();
    assertTrue((Boolean) Host.get(Host.canvas, "running"));
    Thread.sleep(1600);
    Host.render();
    assertFalse((Boolean) Host.get(Host.canvas, "running"));
    Host.until(() -> Host.get(Host.midlet, "canvas") == null);
    assertNull(Host.get(Host.midlet, "canvas"));
  }
}
