import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. The constructor creates the GameCanvas, makes it the current display, queues
 * it with callSerially, and calls initGame, ignoring any exception from initGame. pauseApp and
 * destroyApp stop sounds, and destroyApp also unloads the game and clears input.
 */
public final class GloftWWNW extends MIDlet {
  public GameCanvas screen;
  /**
   * Set in the constructor; Painter reads it to reach the screen size.
   */
  static GloftWWNW instance;

  public GloftWWNW() {
    instance = this;
    this.screen = new GameCanvas(this, null);
    if (GameCanvas.display == null) {
      GameCanvas.display = Display.getDisplay(this);
    }
    if (this.screen == null) {
      this.screen = new GameCanvas(this, null);
      this.screen.start();
      GameCanvas.display = Display.getDisplay(this);
      GameCanvas.display.setCurrent(this.screen);
    } else {
      this.screen.start();
      GameCanvas.display.setCurrent(this.screen);
    }
    // Queues the canvas's run method on the display's event thread.
    GameCanvas.display.callSerially(this.screen);
    try {
      this.screen.initGame();
    } catch (Exception ex) {}

    System.gc();
  }

  @Override
  public final void startApp() {}

  @Override
  public final void pauseApp() {
    try {
      this.screen.pause();
    } catch (Exception ex) {}

    this.screen.stopAllSounds();
  }

  @Override
  public final void destroyApp(boolean unconditional) {
    try {
      this.screen.stopAllSounds();
      this.screen.unloadGame();
      this.screen.clearInput();
    } catch (Exception ex) {}
  }
}
