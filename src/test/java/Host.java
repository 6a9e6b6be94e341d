import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as a user starts it, in MicroEmulator headless with the game on --appclasspath,
 * and reaches its objects by name: they belong to the emulator's MIDlet class loader.
 */
final class Host {
  static MIDlet midlet;
  static Object canvas;
  static Object world;
  static long clock = 100000;

  /** Starts the game once per test JVM and waits for the main menu's loop. */
  static synchronized Object start() throws Exception {
    if (canvas == null) {
      Headless.main(new String[] {"--logCallLocation", "false", "--appclasspath", "target/classes",
          "--appclasspath", "target/test-classes", "AVPMidlet"});
      until(() -> MIDletBridge.getCurrentMIDlet() != null
          && Boolean.TRUE.equals(get(MIDletBridge.getCurrentMIDlet(), "canvas.running")));
      midlet = MIDletBridge.getCurrentMIDlet();
      canvas = get(midlet, "canvas");
      world = get(canvas, "menuScene");
      until(() -> get(canvas, "currentScene") == world);
      hold();
    }
    return world;
  }

  /** Opens a level as the briefing's Continue does and steps through its loading. */
  static Object level(int campaign, int level) throws Exception {
    set(canvas, "campaign", campaign);
    set(canvas, "level", level);
    call(world, "setScreen", (byte) 9);
    key(-6);
    step(11);
    return get(world, "currentActor");
  }

  /** The scene drawn into a 128 x 128 image, as RGB pixels. */
  static int[] render() throws Exception {
    Image image = Image.createImage(128, 128);
    call(world, "render", image.getGraphics());
    int[] pixels = new int[128 * 128];
    image.getRGB(pixels, 0, 128, 0, 0, 128, 128);
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] &= 0xFFFFFF;
    }
    return pixels;
  }

  /** A field, or a path of fields and array indices such as "humans.0.health". */
  static Object get(Object o, String path) throws Exception {
    for (String name : path.split("\\.")) {
      o = Character.isDigit(name.charAt(0)) ? Array.get(o, Integer.parseInt(name)) : field(o, name).get(o);
    }
    return o;
  }

  static void set(Object o, String path, Object value) throws Exception {
    int dot = path.lastIndexOf('.');
    if (dot > 0) {
      o = get(o, path.substring(0, dot));
    }
    field(o, path.substring(dot + 1)).set(o, value);
  }

  static int getInt(Object o, String path) throws Exception {
    return ((Number) get(o, path)).intValue();
  }

  /** Calls a method by name and argument count; o may be a class for a static method. */
  static Object call(Object o, String name, Object... args) throws Exception {
    for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
          m.setAccessible(true);
          return m.invoke(o, args);
        }
      }
    }
    throw new NoSuchMethodException(name);
  }

  /** A new object of a game class, built by the constructor with that many arguments. */
  static Object make(String type, Object... args) throws Exception {
    for (Constructor<?> constructor : type(type).getDeclaredConstructors()) {
      if (constructor.getParameterTypes().length == args.length) {
        constructor.setAccessible(true);
        return constructor.newInstance(args);
      }
    }
    throw new NoSuchMethodException(type);
  }

  /** A game class as the MIDlet class loader holds it. */
  static Class<?> type(String name) throws Exception {
    return Class.forName(name, true, midlet.getClass().getClassLoader());
  }

  private static Field field(Object o, String name) throws Exception {
    for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** Sends keys through the display as the device does, and waits until the game has taken them. */
  static void press(int... codes) throws Exception {
    for (int code : codes) {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
    }
    flush();
  }

  static void release(int... codes) throws Exception {
    for (int code : codes) {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
    }
    flush();
  }

  static void key(int... codes) throws Exception {
    for (int code : codes) {
      press(code);
      release(code);
    }
  }

  /** Key events and callSerially share the display's event queue. */
  static void flush() throws Exception {
    final boolean[] done = {false};
    Display.getDisplay(midlet).callSerially(() -> done[0] = true);
    until(() -> done[0]);
  }

  static int screen() throws Exception {
    return ((Number) call(world, "getScreen")).intValue();
  }

  /** Waits for the running loop to reach a screen. */
  static void screen(int expected) throws Exception {
    until(() -> screen() == expected && get(canvas, "pendingScene") == null);
  }

  /** Holds the canvas's loop, so the test steps the scene with its own clock. */
  static void hold() throws Exception {
    set(canvas, "paused", true);
    // The loop passes every 50 ms: let a pass that had already started end.
    Thread.sleep(120);
  }

  /** Passes of the master loop: the scene updates, then it is drawn, which also moves the view. */
  static void step(int passes) throws Exception {
    for (int i = 0; i < passes; i++) {
      clock += 50;
      call(canvas, "updateScene", clock);
      render();
    }
  }

  static void until(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(10);
    }
  }
}
