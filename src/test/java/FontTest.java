/*
 * Checks Font as GameCanvas builds it from the packs: the cursor and tile sheets' frames, rects
 * and animations, the title font's widths and line breaks, and where frames and text land in
 * pixels. The two sheets load on the event thread between openFile and closeFile.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Font as GameCanvas loads it from the packs: sprites, text layout, drawing. */
public class FontTest {
  private static Font cursor;
  private static Font tiles;

  /**
   * Each loadFont call sits between the openFile and closeFile of its own pack.
   */
  private static void load() {
    Game.start();
    Game.onEventThread(() -> {
      GameCanvas.openFile("/10");
      cursor = GameCanvas.loadFont(1, 17);
      GameCanvas.closeFile();
      GameCanvas.openFile("/9");
      tiles = GameCanvas.loadFont(3, 9);
      GameCanvas.closeFile();
    });
  }

  @Test
  public void spriteFramesRectsAndAnimationsAreThePacks() {
    load();
    // Two palettes, so setPalette(1) below takes effect.
    assertEquals(2, cursor.levelCount);
    assertEquals(5, cursor.getFrameWidth(2));
    assertEquals(4, cursor.getFrameHeight(0));
    assertEquals(2, cursor.getAnimFrameCount(1));
    assertEquals(3, cursor.getAnimFrame(1, 1));
    assertEquals(3, cursor.getAnimFrameTime(0, 1));
    assertEquals(0, cursor.getFrameRectCount(0));
    assertEquals(14, tiles.getFrameWidth(56));
    assertEquals(2, tiles.getFrameRectCount(20));
    int[] rect = new int[4];
    tiles.getFrameRect(20, 1, rect, 0);
    assertArrayEquals(new int[] {2, 3, 10, 8}, rect);
  }

  @Test
  public void textWrapsAtSpacesAndLineFeedsAndReportsItsWidth() {
    Game.start();
    Font font = GameCanvas.fontTitle;
    // 'A' 5 px, 'i' 1 px, a space 3 px, 'a' 4 px, each followed by a 1 px gap.
    assertEquals(17, GameCanvas.measureString(font, "Ai a"));
    font.measure("Ai a", null);
    assertEquals(17, Font.lastWidth);
    // With 'a' 5 and a space 4, "aaa aaa" reaches 34 at its seventh char and breaks at the space,
    // giving 0..3 and 4..7; the line feed ends the second line and "aa" is 8..10.
    assertArrayEquals(new short[] {3, 0, 3, 4, 7, 8, 10}, prefix(font.layoutLines("aaa aaa\naa", 30, false), 7));
    // Six chars make exactly 30, which fits; the seventh makes 35 and, with no space, the word is
    // cut at 6.
    assertArrayEquals(new short[] {2, 0, 6, 6, 8}, prefix(font.layoutLines("aaaaaaaa", 30, false), 5));
    assertEquals(8, GameCanvas.getSpacing(font));
  }

  private static short[] prefix(short[] lines, int n) {
    short[] out = new short[n];
    System.arraycopy(lines, 0, out, 0, n);
    return out;
  }

  @Test
  public void framesLandWhereTheirAnchorAndMirrorSay() {
    load();
    final Image image = Image.createImage(30, 20);
    Game.onEventThread(() -> {
      Graphics g = image.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, 30, 20);
      // Frame 0 is 7 x 4, drawn 3 px left of the point; mirrored, about the point.
      cursor.paintFrame(g, 0, 10, 2, 0, 0, 0);
      cursor.setPalette(1);
      cursor.paintFrame(g, 0, 10, 8, 1, 0, 0);
      // RIGHT moves x left by the full advance, 5 + 1 = 6, to 9, so the 'A' covers x 9..13 and the
      // gap column at x 14 stays black.
      GameCanvas.fontTitle.drawText(g, "A", 15, 19, Graphics.BOTTOM | Graphics.RIGHT);
    });
    assertEquals(0, Game.pixel(image, 6, 2));
    assertEquals(0xffffff, Game.pixel(image, 7, 2));
    assertEquals(0xffffff, Game.pixel(image, 13, 5));
    assertEquals(0, Game.pixel(image, 14, 2));
    // Mirrored, the frame's left edge is 10 + 3 - 7 = 6, so it covers x 6..12 in the second
    // palette's colour.
    assertEquals(0xf0f040, Game.pixel(image, 6, 8));
    assertEquals(0, Game.pixel(image, 13, 8));
    assertEquals(0xb03000, Game.pixel(image, 9, 12));
    assertEquals(0, Game.pixel(image, 14, 12));
    assertEquals(0, Game.pixel(image, 13, 11));
  }
}
