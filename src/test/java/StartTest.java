import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: the sound question, the splash, the main menu and Exit; the save record. */
public class StartTest {
  @Test
  public void soundQuestionSplashMenuAndExit() throws Exception {
    GameCanvas canvas = Game.start();
    // Paused as a minimised window or a call does, while the question is up, then resumed.
    org.microemu.MIDletAccess access = org.microemu.MIDletBridge.getMIDletAccess(GloftWWNW.instance);
    // The question must still be up after a pause and resume.
    access.pauseApp();
    access.startApp();
    assertEquals(1, GameState.screenId);
    // "No" is the default answer of a new game, and stays silent.
    Game.press(Game.FIRE);
    assertEquals(2, GameState.screenId);
    assertFalse(canvas.musicEnabled);
    assertFalse(GameCanvas.isSoundPlaying(0));

    // Back to the question; UP moves to the answer that turns sound on.
    GameCanvas.showScreen(1);
    Game.press(Game.UP);
    Game.press(Game.FIRE);
    assertTrue(canvas.musicEnabled && canvas.sfxEnabled);
    assertTrue(GameCanvas.isSoundPlaying(0));
    assertEquals(2, GameState.screenId);

    // Key code 53 leaves the splash for the menu.
    Game.press(53);
    assertEquals(3, GameState.screenId);
    GameState state = GameCanvas.gameState;
    // UP from the first entry wraps to the last, 5, and scrolls to 2.
    Game.press(Game.UP);
    assertEquals(5, state.selection);
    assertEquals(2, state.scrollOffset);
    Game.press(Game.DOWN);
    assertEquals(0, state.selection);
    assertEquals(0, state.scrollOffset);
    Game.press(Game.DOWN);
    assertEquals(1, state.selection);

    // Two UPs from 1 reach entry 5, Exit, which ends the MIDlet.
    Game.press(Game.UP);
    Game.press(Game.UP);
    Game.press(Game.FIRE);
    assertTrue(state.finished);
    Game.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != GloftWWNW.instance);
    assertNotSame(GloftWWNW.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
  }
}
