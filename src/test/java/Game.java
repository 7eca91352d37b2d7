import javax.microedition.lcdui.Image;

import org.junit.Assert;

/**
 * Starts the game once per test JVM as the emulator does (Headless, the JVM's own class loader),
 * and drives it through GameCanvas's keys and running frames.
 */
final class Game {
  static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  interface Condition {
    boolean met();
  }

  static GameCanvas start() {
    // The game starts once per JVM; later calls reuse the running instance.
    if (GloftWWNW.instance == null) {
      org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GloftWWNW"});
      // Screen 1 is the first screen entered after start.
      waitFor(() -> GameState.screenId == 1);
    }
    return GloftWWNW.instance.screen;
  }

  static void waitFor(Condition c) {
    // A condition not met in 10 s fails the test.
    long end = System.currentTimeMillis() + 10000;
    while (!c.met()) {
      Assert.assertTrue("timed out", System.currentTimeMillis() < end);
      sleep(10);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Presses and releases a key, then lets the running loop take it and draw once more. */
  static void press(int keyCode) {
    GameCanvas canvas = GloftWWNW.instance.screen;
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
    // 300 ms lets the running loop take the key and draw again.
    sleep(300);
  }

  /** A private field of GameCanvas or a drawing-layer object, read as the screen shows it. */
  static Object field(Object owner, String name) {
    try {
      java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Runs r on the emulator's event thread, between two frames, waits for it and rethrows its error. */
  static void onEventThread(final Runnable r) {
    final Throwable[] error = new Throwable[1];
    final boolean[] done = new boolean[1];
    // An exception on the event thread would not reach the test thread, so it is kept and rethrown
    // here.
    GameCanvas.display.callSerially(() -> {
      try {
        r.run();
      } catch (Throwable t) {
        error[0] = t;
      }
      done[0] = true;
    });
    waitFor(() -> done[0]);
    // Errors, assertion failures among them, are rethrown as they are so JUnit reports them
    // directly.
    if (error[0] instanceof Error) {
      throw (Error) error[0];
    }
    if (error[0] != null) {
      throw new RuntimeException(error[0]);
    }
  }

  /** A Painter over an lcdui Image's Graphics, filled black. */
  static Painter painter(Image image) {
    Painter painter = new Painter();
    painter.graphics = image.getGraphics();
    painter.setColor(0);
    painter.fillRect(0, 0, image.getWidth(), image.getHeight());
    return painter;
  }

  /** The pixel at x, y of an image, without alpha. */
  static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is masked off, so pixels compare as 0xRRGGBB.
    return rgb[0] & 0xffffff;
  }
}
