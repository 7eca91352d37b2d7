import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The names joined between Trail, Momentum and GameCanvas. */
public class JoinTest {
  /** Paints the trail into a fresh 48 x 24 image the way the game does, through GameCanvas.graphics. */
  private static Image paint(final Trail trail) {
    final Image image = Image.createImage(48, 24);
    // GameCanvas.graphics is static and the game paints on the event thread, so it is set and used
    // there too.
    Game.onEventThread(() -> {
      GameCanvas.graphics = image.getGraphics();
      GameCanvas.graphics.setColor(0);
      // Black ground, so any pixel the trail leaves untouched reads 0.
      GameCanvas.graphics.fillRect(0, 0, 48, 24);
      trail.paint(new Painter());
    });
    return image;
  }

  @Test
  public void trailFollowsItsLineAndWavesOffIt() {
    Game.start();
    // The cursor's frame 0 is 7 x 4, drawn from 3 px left of the point.
    Trail trail = new Trail(GameCanvas.fontCursor, 0, (short) 4, (short) 40, (short) 0, new Point(0, 10), new Point(40, 10), 100);
    // Half way: the wave is at 180 degrees, on the line.
    trail.decay(128);
    Image image = paint(trail);
    // Half of 40 px is 20, and the frame starts 3 px left of it, at 17; 16 stays black, and row 14
    // lies below the frame's rows 10 to 13.
    assertEquals(0xffffff, Game.pixel(image, 17, 10));
    assertEquals(0, Game.pixel(image, 16, 10));
    assertEquals(0, Game.pixel(image, 17, 14));
    // A quarter of the way: the wave is at 90 degrees, 4 px (speed) below the line.
    trail.decay(64);
    image = paint(trail);
    // A quarter of 40 is 10, minus 3 gives 7; the wave's 4 px move the frame's top row from 10 to
    // 14.
    assertEquals(0, Game.pixel(image, 7, 13));
    assertEquals(0xffffff, Game.pixel(image, 7, 14));
  }

  @Test
  public void countdownRunsOnlyOnceStarted() {
    Momentum countdown = new Momentum(0, 100);
    countdown.tick(50);
    // A tick before startAnimation leaves the value at 0.
    assertEquals(0, countdown.getPercent());
    countdown.startAnimation();
    countdown.tick(50);
    // 50 of 100 is half of the full scale of 65536.
    assertEquals(32768, countdown.getPercent());
    assertFalse(countdown.isFinished());
    countdown.tick(60);
    // 110 passes 100, so the value stops at 65536.
    assertEquals(65536, countdown.getPercent());
    assertTrue(countdown.isFinished());
  }

  @Test
  public void scrollBarMarkerFollowsTheTextPanel() {
    final GameCanvas canvas = Game.start();
    Game.press(Game.FIRE);
    Game.press(Game.FIRE);
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    assertEquals(8, GameState.screenId);
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < 60; i++) {
      text.append("a\n");
    }
    final String longText = text.toString();
    Game.onEventThread(() -> canvas.showText(longText, true, 40));
    Game.sleep(200);
    Momentum bar = (Momentum) Game.field(canvas, "scrollBar");
    assertTrue(bar.visible);
    assertEquals(0, bar.origin);
    canvas.keyPressed(Game.DOWN);
    Game.sleep(600);
    canvas.keyReleased(Game.DOWN);
    Game.sleep(200);
    assertTrue(bar.origin > 0 && bar.origin <= bar.span - bar.extent);
    // The marker sits at height * origin / span, cut to a short.
    assertEquals((short) (bar.height * bar.origin / bar.span), Game.field(bar, "markerOffset"));
    assertTrue((Short) Game.field(bar, "markerOffset") > 0);
  }
}
