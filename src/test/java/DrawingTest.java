/*
 * Exercises the drawing layer inside the running headless game: layer order and clipping in
 * SpriteGroup, the Painter clip stack, MenuItem bounds, AnimationPlayer timing, the scrolling and
 * wrapped labels, the scroll bar marker, and GameCanvas's grid and text panels. Each test calls
 * Game.start first, paints into a fresh image that Game.painter fills black, and checks single
 * pixels or a paint log. Anything that draws through GameCanvas.graphics sets that field and draws
 * inside Game.onEventThread, so it runs between two of the game's own frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The drawing layer, with a Painter over an lcdui Image while the game runs. */
public class DrawingTest {
  /**
   * The colours the tile sheet, the cursor's first palette and the title font draw in, as the
   * pixel checks below expect them.
   */
  private static final int TILE = 0xe0a030, WHITE = 0xffffff, TITLE = 0xb03000;

  /** A 10 x 10 child that notes its name when painted. */
  private static final class Probe extends Sprite {
    private final String name;
    private final StringBuffer log;

    Probe(String name, StringBuffer log, int x, int y) {
      super(new Point(x, y), 10, 10);
      this.name = name;
      this.log = log;
    }

    @Override
    public void paint(Painter painter) {
      // Only the name is logged and nothing is drawn, so the log string gives the paint order.
      this.log.append(this.name);
    }
  }

  @Test
  public void spriteGroupPaintsByLayerInsideItsClipAndClampsToTheMap() throws Exception {
    Game.start();
    StringBuffer log = new StringBuffer();
    SpriteGroup group = new SpriteGroup(true);
    group.width = 40;
    group.height = 30;
    // The two-argument addChild, which takes a layer, is reached through reflection.
    Method add = SpriteGroup.class.getDeclaredMethod("addChild", Sprite.class, int.class);
    add.setAccessible(true);
    // Layers 2, 1, 1 and -1 go to a, b, d and n; c, h and o are added without a layer.
    add.invoke(group, new Probe("a", log, 0, 0), 2);
    add.invoke(group, new Probe("b", log, 5, 5), 1);
    group.addChild(new Probe("c", log, 10, 10));
    add.invoke(group, new Probe("d", log, 15, 15), 1);
    add.invoke(group, new Probe("n", log, 0, 0), -1);
    Probe hidden = new Probe("h", log, 100, 100);
    hidden.visible = false;
    group.addChild(hidden);
    group.addChild(new Probe("o", log, 50, 20));
    // 60 is o's right edge, 50 + 10, and 30 its bottom, 20 + 10; the hidden child at 100 adds
    // nothing to either.
    assertEquals(60, group.mapWidth);
    assertEquals(30, group.mapHeight);

    Painter painter = Game.painter(Image.createImage(128, 128));
    group.paint(painter);
    // c paints first, then b and d in the order they were added, then a; n on layer -1, the hidden
    // h and o, which lies outside the 40 x 30 view, do not paint.
    assertEquals("cbda", log.toString());
    log.setLength(0);
    // With 1, only the layer-1 children b and d paint, and the painter's translation is back to 0
    // afterwards.
    group.paintUpTo(painter, 1);
    assertEquals("bd", log.toString());
    assertEquals(0, painter.translateX);

    // The offset is clamped to the map: x to 60 - 40 = 20, and y up to 0.
    group.setOffset(100, -5);
    assertEquals(20, group.offset.x);
    assertEquals(0, group.offset.y);
    log.setLength(0);
    group.paint(painter);
    // The view now spans x 20..60, so only o and d, which reaches x 25, paint; c ends exactly at x
    // 20 and is skipped.
    assertEquals("od", log.toString());
    group.position.set(30, 12);
    // Centring 30, 12 in a 40 x 30 view gives 30 - 20 = 10 for x and 12 - 15 = -3 for y, which is
    // clamped to 0.
    group.centerOnTarget();
    assertEquals(10, group.offset.x);
    assertEquals(0, group.offset.y);

    // The arrays hold 100 children.
    SpriteGroup full = new SpriteGroup(false);
    for (int i = 0; i < 100; i++) {
      full.addChild(new Probe("f", log, 0, 0));
    }
    log.setLength(0);
    full.paint(painter);
    // All 100 children paint, one letter each.
    assertEquals(100, log.length());
  }

  @Test
  public void painterClipsStackAndTranslate() {
    Game.start();
    Image image = Image.createImage(128, 128);
    Painter painter = Game.painter(image);
    Graphics g = painter.graphics;
    painter.pushClip(10, 10, 20, 20);
    painter.translate(5, 5);
    // The Graphics reports clips in translated coordinates: the device clip 15..30 reads back as
    // 10, 10, 15, 15.
    painter.pushClip(0, 0, 20, 20);
    assertArrayEquals(new int[] {10, 10, 15, 15}, clip(g));
    painter.pushClip(40, 40, 5, 5);
    // A clip that shares no pixel with the one below it leaves an empty clip.
    assertArrayEquals(new int[] {0, 0, 0, 0}, clip(g));
    assertFalse(painter.intersectsClip(0, 0, 100, 100));
    // Each pop brings back the clip that was in force before the matching push, down to the full
    // image.
    painter.popClip();
    assertArrayEquals(new int[] {10, 10, 15, 15}, clip(g));
    painter.popClip();
    assertArrayEquals(new int[] {10, 10, 20, 20}, clip(g));
    painter.popClip();
    assertArrayEquals(new int[] {0, 0, 128, 128}, clip(g));
    painter.setColor(WHITE);
    // The 5, 5 translation is still in force after every clip is popped, so the 2 x 2 fill lands
    // at device 5, 5 and x 4 stays black.
    painter.fillRect(0, 0, 2, 2);
    assertEquals(WHITE, Game.pixel(image, 5, 5));
    assertEquals(0, Game.pixel(image, 4, 5));
  }

  private static int[] clip(Graphics g) {
    return new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
  }

  @Test
  public void menuItemTypeBoundsAndPaint() {
    Game.start();
    // Icon frame 20 is 16 x 16 with the rects (0, 0, 16, 16) and (2, 3, 10, 8).
    MenuItem icon = new MenuItem(GameState.tileFont, (byte) 20, new Point(5, 6), false);
    MenuItem mirrored = new MenuItem(GameState.tileFont, (byte) 20, new Point(5, 6), true);
    MenuItem plain = new MenuItem("x", GameState.tileFont, (byte) 0);
    assertEquals(2, icon.getType());
    // Bounds read as left, top, right, bottom from the second rect, 2 + 10 = 12 and 3 + 8 = 11;
    // mirrored, they become 16 - 12 = 4 and 16 - 2 = 14.
    assertArrayEquals(new int[] {2, 3, 12, 11}, icon.getFrameBounds());
    assertArrayEquals(new int[] {4, 3, 14, 11}, mirrored.getFrameBounds());
    assertArrayEquals(new int[] {0, 0, 16, 16}, icon.getBaseBounds());
    assertEquals(0, plain.getType());
    assertArrayEquals(new int[] {0, 0, 8, 8}, plain.getFrameBounds());
    // Both items fill the same 16 x 16 square, x 5..20 and y 6..21, so mirroring changes the
    // bounds but not where the tile lands.
    for (MenuItem item : new MenuItem[] {icon, mirrored}) {
      Image image = Image.createImage(40, 40);
      item.paint(Game.painter(image));
      assertEquals(TILE, Game.pixel(image, 5, 6));
      assertEquals(TILE, Game.pixel(image, 20, 21));
      assertEquals(0, Game.pixel(image, 4, 6));
      assertEquals(0, Game.pixel(image, 21, 6));
    }
  }

  @Test
  public void animationStepsByFrameTimesLoopsStopsAndDraws() {
    Game.start();
    final AnimationPlayer player = new AnimationPlayer(GameCanvas.fontCursor, 20, 10);
    // Animation 0: frames 0 and 2, 3 time units (3 * 62 dt) each; two passes. Time counts from
    // the call after it is added.
    player.play(0, 2);
    assertEquals(3, player.getFrameTime());
    int[] expected = {0, 1, 0, 1};
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], player.frameIndex);
      assertFalse(player.isStopped());
      // 185 is one short of 3 * 62 = 186, so the frame holds; the single added unit and the call
      // after it move it on.
      player.advanceTime(185);
      player.advanceTime(0);
      assertEquals(expected[i], player.frameIndex);
      player.advanceTime(1);
      player.advanceTime(0);
    }
    // Two passes of two frames, then the player stops.
    assertTrue(player.isStopped());

    // With -1 the animation loops; 186 moves it to its second step, frame 2.
    player.play(0, -1);
    player.advanceTime(186);
    player.advanceTime(0);
    final Image image = Image.createImage(40, 20);
    // draw paints through GameCanvas.graphics, so the field is set on the event thread just before
    // the call.
    Game.onEventThread(() -> {
      GameCanvas.graphics = Game.painter(image).graphics;
      player.draw();
    });
    // Frame 2 is 5 x 3, drawn from 2 px left of the point.
    assertEquals(WHITE, Game.pixel(image, 18, 10));
    assertEquals(WHITE, Game.pixel(image, 22, 12));
    assertEquals(0, Game.pixel(image, 17, 10));
    assertEquals(0, Game.pixel(image, 23, 12));
  }

  @Test
  public void labelsScrollWrapAndDrawPlain() {
    Game.start();
    // A scrolling label 30 px wide centred on (25, 8): ten 'A's, 6 px each, start at x 6.
    Momentum label = new Momentum(0, (short) 30, (short) 7, "AAAAAAAAAA", GameCanvas.fontTitle, new Color(0), false, (byte) 9);
    assertEquals("AAAAAAAAAA", label.getText());
    label.setWidth(30);
    label.position.set(25, 8);
    // Before startAnimation, ticks are not shown, and the first 'A' starts at x 6.
    assertEquals(TITLE, pixelAfterPaint(label, 6));
    label.startAnimation();
    label.tick(1000);
    assertEquals(TITLE, pixelAfterPaint(label, 6));
    label.tick(1000);
    // The first 1000 leaves the text where it was; after the second 1000, x 6 is dark and x 7 lit.
    assertEquals(0, pixelAfterPaint(label, 6));
    assertEquals(TITLE, pixelAfterPaint(label, 7));
    label.tick(2500);
    label.tick(2);
    // A further 2502 brings the text back to its starting place.
    assertEquals(TITLE, pixelAfterPaint(label, 6));
    // Text that fits is drawn plain, centred on the position.
    label.setText("AA");
    // "AA" is 2 * (5 + 1) = 12 px wide, so centred on x 25 it starts at 25 - 6 = 19.
    assertEquals(TITLE, pixelAfterPaint(label, 19));
    assertEquals(0, pixelAfterPaint(label, 18));

    Momentum wrapped = new Momentum(0, GameCanvas.fontBody, "one two", new Color(0), true, (byte) 1);
    assertEquals("one two", wrapped.getText());
    assertEquals(6 + 1 + 3, wrapped.height);
    // A wrapped label draws its text on one line, centred on the position: "one two" spans x 8..40.
    wrapped.position.set(25, 4);
    assertEquals(TITLE, pixelAfterPaint(wrapped, 8));
    assertEquals(TITLE, pixelAfterPaint(wrapped, 40));
    assertEquals(0, pixelAfterPaint(wrapped, 7));
    assertEquals(0, pixelAfterPaint(wrapped, 41));
  }

  @Test
  public void scrollBarMarkerCoversItsShareOfTheRange() {
    Game.start();
    // A bar 40 high showing 25 of 100 from 50: the marker runs from y 20 to 29, 3 wide left of x 10.
    Momentum bar = new Momentum(2, false, (byte) 0, (byte) 3);
    bar.position.set(10, 0);
    bar.width = 3;
    bar.height = 40;
    bar.span = 100;
    bar.extent = 25;
    bar.origin = 50;
    bar.layoutMarker();
    Image image = Image.createImage(20, 50);
    bar.paint(Game.painter(image));
    assertEquals(WHITE, Game.pixel(image, 7, 20));
    assertEquals(WHITE, Game.pixel(image, 9, 29));
    assertEquals(0, Game.pixel(image, 9, 19));
    assertEquals(0, Game.pixel(image, 9, 30));
    assertEquals(0, Game.pixel(image, 10, 25));
  }

  /**
   * A new black image for every paint, read on row 5.
   */
  private static int pixelAfterPaint(Momentum label, int x) {
    Image image = Image.createImage(64, 20);
    label.paint(Game.painter(image));
    return Game.pixel(image, x, 5);
  }

  @Test
  public void gridPanelAndTextPanel() {
    final GameCanvas canvas = Game.start();
    final Image image = Image.createImage(128, 128);
    GameState state = GameCanvas.gameState;
    GameCanvas.levelFlags[0] = new byte[] {1, 0, 1};
    GameState.tableRow = 0;
    state.baseCount = 2;
    GameCanvas.setPhase();
    paintMenu(canvas, image);
    // Slot i sits at (28 + 25 * (i % 3), 10 + 25 * (i / 3)); filled ones are the larger frame.
    assertEquals(TILE, Game.pixel(image, 28, 35));
    assertNotEquals(TILE, Game.pixel(image, 53, 35));
    assertEquals(TILE, Game.pixel(image, 57, 39));
    // With altLayout, slot 2 at (78, 10) shows the inset frame, and slot 4 no longer does.
    state.altLayout = true;
    paintMenu(canvas, image);
    assertNotEquals(TILE, Game.pixel(image, 78, 10));
    assertEquals(TILE, Game.pixel(image, 82, 14));
    assertNotEquals(TILE, Game.pixel(image, 57, 39));

    Game.onEventThread(() -> {
      GameCanvas.graphics = Game.painter(image).graphics;
      canvas.setTitle("Hi");
      canvas.paintText();
    });
    // The title text's top row is y 46; the row above it stays clear of the title colour.
    assertEquals(TITLE, Game.pixel(image, 60, 46));
    assertNotEquals(TITLE, Game.pixel(image, 60, 45));
  }

  private static void paintMenu(final GameCanvas canvas, final Image image) {
    Game.onEventThread(() -> {
      Painter painter = Game.painter(image);
      GameCanvas.graphics = painter.graphics;
      canvas.paintMenu(painter);
    });
  }
}
