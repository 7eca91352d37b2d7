/*
 * Checks GameCanvas's rule methods through the Game helper, which starts the game, runs code on
 * the event thread, presses keys and reads private fields by name. GameCanvas and GameState keep
 * much of their state in static fields that outlive a test, so tests that depend on a clean record
 * call resetState or load one first. Work that reads per-frame input runs inside
 * Game.onEventThread, and each canvas.paint call advances one frame, which is when key presses are
 * latched and combos advance.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** GameCanvas's rules: flags and progress, keys, sounds, the save record, the helpers. */
public class RulesTest {
  @Test
  public void flagsAndProgress() {
    GameCanvas canvas = Game.start();
    // Cleared first because static progress left by an earlier test would otherwise make isNewGame
    // false.
    canvas.resetState();
    assertFalse(canvas.hasUnfinished());
    assertTrue(GameCanvas.isNewGame());
    assertEquals(3, canvas.getFlag(true, (byte) 10));
    // A value of 6 written through the true view reads back as 2 from both views, while a flag
    // written through the false view at index 0 leaves the true view's 3 alone.
    canvas.setFlag(true, (byte) 3, (byte) 6);
    assertEquals(2, canvas.getFlag(true, (byte) 3));
    assertEquals(2, canvas.getFlag(false, (byte) 3));
    canvas.setFlag(false, (byte) 0, (byte) 1);
    assertEquals(1, canvas.getFlag(false, (byte) 0));
    assertEquals(3, canvas.getFlag(true, (byte) 0));

    // Marking 4 and then 3 leaves 3 reported complete but not 4; 2 was never marked and stays
    // unset.
    canvas.markComplete((byte) 4);
    canvas.markComplete((byte) 3);
    assertFalse(canvas.isComplete((byte) 4));
    assertTrue(canvas.isComplete((byte) 3));
    assertFalse(canvas.isComplete((byte) 2));
    canvas.markSeen((byte) 0);
    assertTrue(canvas.isSeen((byte) 0));
    assertFalse(canvas.isSeen((byte) 1));
    canvas.markDone(7);
    assertTrue(canvas.isDone(7));
    assertFalse(canvas.isDone(6));
    assertEquals(2, canvas.countInRange((byte) 0, (byte) 4, new byte[] {2, 5}));
    assertEquals(0, canvas.countInRange((byte) 0, (byte) 1, new byte[] {2, 5}));

    // Index 4 lands in slot 2, index 2 in slot 1 and index 3 in slot 0, and getLevelFlag(1, 0)
    // reads slot 0's 9, so level-flag indices are not plain array positions.
    GameCanvas.setLevelFlag(1, 4, 7);
    GameCanvas.setLevelFlag(1, 2, 8);
    GameCanvas.setLevelFlag(1, 3, 9);
    assertArrayEquals(new byte[] {9, 8, 7}, GameCanvas.levelFlags[1]);
    assertEquals(7, GameCanvas.getLevelFlag(1, 4));
    assertEquals(9, GameCanvas.getLevelFlag(1, 0));

    canvas.boostA[1] = 1;
    assertTrue(canvas.hasUnfinished());
    GameState.progressA = 2;
    GameState.progressB = 2;
    assertTrue(GameCanvas.isFullyUnlocked());
    assertTrue(GameCanvas.hasAtLeast(2));
    assertFalse(GameCanvas.hasAtLeast(1));
    assertTrue(GameCanvas.matchesProgress(2, 2));
    assertFalse(GameCanvas.isNewGame());
    // A second resetState must clear both the boost entry and the shared progress set just above.
    canvas.resetState();
    assertFalse(canvas.hasUnfinished() || GameCanvas.isFullyUnlocked() || GameCanvas.hasAtLeast(2));
  }

  @Test
  public void keysMapLatchForOneFrameAndMakeCombos() {
    final GameCanvas canvas = Game.start();
    final Graphics g = Image.createImage(128, 128).getGraphics();
    final boolean[] seen = new boolean[8];
    final int[] pressed = new int[2];
    Game.onEventThread(() -> {
      // Key 50 is pressed and released before any frame, yet the next paint still reports it, so a
      // press latches even if the key is already up.
      canvas.keyPressed(50);
      canvas.keyPressed(120);
      canvas.keyReleased(50);
      seen[0] = GameCanvas.isKeyPressed(1);
      canvas.paint(g);
      seen[1] = GameCanvas.isKeyPressed(1) && GameCanvas.isKeyPressed(14);
      seen[2] = GameCanvas.isKeyHeld(1);
      pressed[0] = GameCanvas.getPressedKey();
      // On this second frame key 14 is no longer pressed but still held, and getPressedKey falls
      // back to -1.
      canvas.paint(g);
      seen[3] = GameCanvas.isKeyPressed(14);
      seen[4] = GameCanvas.isKeyHeld(14);
      pressed[1] = GameCanvas.getPressedKey();
      canvas.keyReleased(120);
      canvas.keyPressed(-7);
      canvas.keyPressed(101);
      canvas.keyPressed(1000);
      canvas.paint(g);
      seen[5] = GameCanvas.isKeyPressed(19) && GameCanvas.isKeyPressed(8) && GameCanvas.isKeyPressed(0);
      // Cleared so the keys still held here do not leak into the combo frames run by the next
      // call.
      GameCanvas.clearInput();
    });
    assertArrayEquals(new boolean[] {false, true, false, false, true, true, false, false}, seen);
    assertArrayEquals(new int[] {14, -1}, pressed);

    // Combo 1 is 1 7 9 3; a frame with no key keeps the progress, a wrong key starts over.
    assertArrayEquals(new boolean[] {false, false, false, false, true}, combo(canvas, 1, 49, 0, 55, 57, 51));
    assertArrayEquals(new boolean[] {false, false, false, false, false}, combo(canvas, 1, 49, 55, 50, 57, 51));
    assertArrayEquals(new boolean[] {false, true}, combo(canvas, 2, 42, 35));
    assertArrayEquals(new boolean[] {false, false, true}, combo(canvas, 3, 49, 49, 49));
  }

  /** One frame per key code (0: no key), and what the combo check says after each. */
  private static boolean[] combo(final GameCanvas canvas, final int which, final int... codes) {
    final boolean[] out = new boolean[codes.length];
    final Graphics g = Image.createImage(128, 128).getGraphics();
    Game.onEventThread(() -> {
      for (int i = 0; i < codes.length; i++) {
        if (codes[i] != 0) {
          // Press and release fall in the same frame, so only the latched press reaches the combo
          // check after paint.
          canvas.keyPressed(codes[i]);
          canvas.keyReleased(codes[i]);
        }
        canvas.paint(g);
        out[i] = which == 1 ? GameCanvas.checkCombo1() : which == 2 ? GameCanvas.checkCombo2() : GameCanvas.checkCombo3();
      }
    });
    return out;
  }

  @Test
  public void soundIdsRemapAndClicksAreLimited() {
    final GameCanvas canvas = Game.start();
    // Moves the menu to its first entry before firing, since the sound test needs the state that
    // choice loads.
    while ((Integer) Game.field(canvas, "selectedIndex") != 0) {
      Game.press(Game.UP);
    }
    Game.press(Game.FIRE);
    Game.sleep(750);
    // Loaded: 2, 8, 10, 11, 20, 21, 22 and 30.
    final Sound[] channels = (Sound[]) Game.field(canvas, "channels");
    final boolean[] playing = new boolean[8];
    Game.onEventThread(() -> {
      int[] sfx = {31, 40};
      for (int i = 0; i < sfx.length; i++) {
        canvas.stopAllSounds();
        canvas.playSfx(sfx[i]);
        // Ids 31 and 17 are not in the loaded list yet play, while 40 and 34 do not, which shows
        // the id remapping.
        playing[i] = GameCanvas.isSoundPlaying(0);
      }
      int[] music = {17, 34, 22, 21, 28};
      for (int i = 0; i < music.length; i++) {
        canvas.stopAllSounds();
        canvas.playMusic(music[i]);
        // Channel 1's state 0 is read as playing, the same convention the Sound class uses.
        playing[2 + i] = channels[1].getState() == 0;
      }
    });
    Game.sleep(750);
    canvas.stopAllSounds();
    // Off the event thread and 750 ms later, id 21 plays, though it stayed silent right after 22
    // in the loop, so the outcome depends on timing as well as on the id.
    canvas.playMusic(21);
    playing[7] = channels[1].getState() == 0;
    assertArrayEquals(new boolean[] {true, false, true, false, true, false, true, true}, playing);
  }

  @Test
  public void saveRecordRoundTripsThroughInitGame() {
    final GameCanvas canvas = Game.start();
    Game.onEventThread(() -> {
      canvas.resetState();
      GameState.progressA = 5;
      GameState.progressB = 1;
      canvas.bestScore = 10;
      canvas.bestTime = 40;
      canvas.extraScore = 100;
      canvas.setFlag(true, (byte) 2, (byte) 1);
      canvas.markDone(3);
      canvas.timesB[2] = 77;
      GameCanvas.levelScores[2][4] = 1234;
      GameCanvas.levelStates[9] = 5;
      GameCanvas.musicVolume = 1;
      assertTrue(canvas.saveGame());
      canvas.resetState();
      // Zeroed before initGame so the 1 read back afterwards can only come from the saved record.
      GameCanvas.musicVolume = 0;
      canvas.initGame();
    });
    assertEquals(2, GameState.progressA);
    assertEquals(1, GameState.progressB);
    assertEquals(40, canvas.bestScore);
    assertEquals(100, canvas.extraScore);
    assertEquals(1, canvas.getFlag(false, (byte) 2));
    assertTrue(canvas.isDone(3));
    assertEquals(77, canvas.timesB[2]);
    assertEquals(1234, GameCanvas.levelScores[2][4]);
    assertEquals(5, GameCanvas.levelStates[9]);
    assertEquals(1, GameCanvas.musicVolume);
    // The switch to screen 1 that initGame starts appears only after a short wait.
    Game.sleep(300);
    assertEquals(1, GameState.screenId);
  }

  @Test
  public void helpersComputeAndDraw() {
    Game.start();
    // 125 seconds gives 2 minutes 5 seconds, and 6000 seconds shows the minutes are not capped at
    // two digits.
    assertEquals("02:05", GameCanvas.formatTime(125));
    assertEquals("100:00", GameCanvas.formatTime(6000));
    assertEquals("a+b+c", GameCanvas.replaceAll("a-b-c", "-", "+"));
    assertEquals(4, GameCanvas.sqrt(17));
    // 46340 squared is 2147395600, which fits in an int, while 46341 squared would overflow.
    assertEquals(46340, GameCanvas.sqrt(Integer.MAX_VALUE));
    assertEquals(-1, GameCanvas.sqrt(-1));
    Point a = new Point(0, 0);
    Point b = new Point(100, 200);
    // 32768 is one half in 65536ths, so with offset 0 y sits midway at 100; an offset of plus or
    // minus 65536 moves x to 75 or 25.
    assertEquals(100, GameCanvas.interpolate(new Point(), a, b, 32768, 0).y);
    assertEquals(75, GameCanvas.interpolate(new Point(), a, b, 32768, 65536).x);
    assertEquals(25, GameCanvas.interpolate(new Point(), a, b, 32768, -65536).x);
    assertTrue(GameCanvas.rectsOverlap(0, 0, 10, 10, 5, 5, 15, 15));
    // Rectangles that only share the edge at x 10 do not count as overlapping.
    assertFalse(GameCanvas.rectsOverlap(0, 0, 10, 10, 10, 0, 20, 10));
    assertTrue(GameCanvas.rectsOverlap(a, new Point(10, 10), new Point(5, 5), new Point(15, 15)));
    assertFalse(GameCanvas.rectsOverlap(new int[] {0, 0, 10, 10}, new int[] {10, 10, 20, 20}));

    final Image image = Image.createImage(11, 11);
    Game.onEventThread(() -> {
      // fillGradient draws through the static GameCanvas.graphics field, so it is pointed at the
      // small image first.
      GameCanvas.graphics = image.getGraphics();
      GameCanvas.fillGradient(0, 0, 11, 2, 0x000000, 0x0000a0, 8);
      GameCanvas.fillGradient(0, 2, 11, 2, 0x000000, 0x0000a0, 4);
      GameCanvas.fillGradient(0, 4, 11, 7, 0xa00000, 0x000000, 32);
    });
    assertEquals(0x00, Game.pixel(image, 0, 0));
    // Across the first band, which goes from 0 to 0xa0 over x 0 to 10, pixel x 5 reads 0x50, half
    // of 0xa0.
    assertEquals(0x50, Game.pixel(image, 5, 1));
    assertEquals(0xa0, Game.pixel(image, 10, 0));
    assertEquals(0xa0, Game.pixel(image, 0, 2));
    assertEquals(0x00, Game.pixel(image, 10, 3));
    assertEquals(0xa00000, Game.pixel(image, 3, 4));
    assertEquals(0x000000, Game.pixel(image, 3, 10));
  }
}
