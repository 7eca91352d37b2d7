import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's screens, each opened from the menu and closed back to it. */
public class ScreensTest {
  private static void openEntry(GameCanvas canvas, int entry, int screen) {
    // Waits for the main menu, screen 3, then steps down to the entry.
    Game.waitFor(() -> GameState.screenId == 3);
    while (GameCanvas.gameState.selection != entry) {
      Game.press(Game.DOWN);
    }
    Game.press(Game.FIRE);
    assertEquals(screen, GameState.screenId);
  }

  @Test
  public void achievementsHelpAboutStatsAndOptions() {
    GameCanvas canvas = Game.start();
    // These make achievement 2 earned and fill the Stats values.
    canvas.markDone(2);
    canvas.bestScore = 345;
    canvas.timesB[0] = 125;
    // Takes the sound question's default answer, then leaves the splash.
    Game.press(Game.FIRE);
    Game.press(Game.FIRE);

    // Achievements: the earned entry shows as earned; its details open and close.
    openEntry(canvas, 0, 6);
    MenuItem[] items = (MenuItem[]) Game.field(canvas, "menuItems");
    assertEquals(6, items.length);
    for (int i = 0; i < items.length; i++) {
      // Only the earned item, 2, is marked.
      assertEquals(i == 2, items[i].selected);
      assertEquals(GameCanvas.getStringOffset(i), items[i].label);
    }
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    Game.press(Game.FIRE);
    // Details open in subMode 1 for item 2; the first RIGHT_SOFT closes them, and the second
    // leaves the screen.
    assertEquals(1, Game.field(canvas, "subMode"));
    assertEquals(2, Game.field(canvas, "selectedItem"));
    Game.press(Game.RIGHT_SOFT);
    assertEquals(0, Game.field(canvas, "subMode"));
    Game.press(Game.RIGHT_SOFT);
    Game.waitFor(() -> GameState.screenId == 3);

    // Help turns its pages on fire and closes after the last one.
    openEntry(canvas, 1, 8);
    assertEquals(GameCanvas.getString(150), Game.field(canvas, "currentText"));
    Game.press(Game.FIRE);
    assertEquals(GameCanvas.getString(151), Game.field(canvas, "currentText"));
    Game.press(Game.FIRE);
    // Two more presses pass the last page and close Help.
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameState.screenId == 3);

    // About shows its string with the MIDlet's version.
    openEntry(canvas, 2, 8);
    assertEquals(GameCanvas.getString(153) + canvas.appVersion, Game.field(canvas, "currentText"));
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameState.screenId == 3);

    // Stats: label then value, times through formatTime.
    openEntry(canvas, 4, 10);
    // 125 shows as 02:05; 1/6 counts one earned achievement out of six.
    assertArrayEquals(new String[] {GameCanvas.getString(170), "345", GameCanvas.getString(171), "02:05", GameCanvas.getString(172), "1/6"},
        (String[]) Game.field(canvas, "buttonLabels"));
    Game.press(Game.FIRE);
    Game.waitFor(() -> GameState.screenId == 3);

    // Options: the sound choice is switched, saved, and read back by a fresh initGame.
    openEntry(canvas, 3, 9);
    assertFalse(canvas.musicEnabled);
    Game.press(Game.FIRE);
    // Switching on starts sound 0 and sets musicVolume to 1.
    assertTrue(canvas.musicEnabled && GameCanvas.isSoundPlaying(0));
    assertEquals(1, GameCanvas.musicVolume);
    Game.press(Game.FIRE);
    assertFalse(canvas.musicEnabled || GameCanvas.isSoundPlaying(0));
    // A third press switches sound on again, and that is the choice saved.
    Game.press(Game.FIRE);
    Game.press(Game.RIGHT_SOFT);
    Game.waitFor(() -> GameState.screenId == 3);
    // Cleared, so reading 1 back shows initGame loaded it.
    GameCanvas.musicVolume = 0;
    Game.onEventThread(canvas::initGame);
    assertEquals(1, GameCanvas.musicVolume);
    // initGame also puts selectedIndex back to 0.
    assertEquals(0, Game.field(canvas, "selectedIndex"));
  }
}
