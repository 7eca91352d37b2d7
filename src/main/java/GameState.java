/**
 * The screens, run by GameCanvas each frame through update(dt) and paint(painter). Ids are the
 * order of the GAMESTATE_* names in GameCanvas; screenId is -1 until the first showScreen, and a
 * frame with no screen does nothing.
 */
public final class GameState {
  public static int progressA;
  public static int progressB;
  public static boolean dirty;
  public static boolean pending;
  public static boolean needsRedraw;
  public static int screenId = -1;
  public static int subState;
  public static int slotCount;
  public static int tableRow;
  /**
   * The sheet whose frames 20 onwards are the achievement icons.
   */
  public static Font tileFont;
  public static Font buttonFont;

  /** The menu sprite: panels, dialog boxes, checks. */
  public Font font;
  /**
   * First visible menu row; moveSelection keeps selection within it and the next MENU_ROWS - 1
   * rows.
   */
  public int scrollOffset;
  /**
   * Both are advanced every frame on screen 3, so they must be set before that screen updates.
   */
  public AnimationPlayer menuCursor;
  public AnimationPlayer menuArrow;
  /** What GameCanvas's list panel reads: its first row, and an entry id it hides. */
  public final ListState saveData = new ListState();
  public boolean hasItems;
  public boolean altLayout;
  public byte baseCount;
  public boolean finished;

  /** The row chosen in a menu screen. */
  int selection;
  /**
   * Set from the main menu: true when row 2 opened screen 8, which then shows the version text
   * instead of strings 150..152.
   */
  private boolean about;
  /**
   * Rows of screens 3 and 9; moveSelection wraps by their count, so they must be non-empty before
   * it runs.
   */
  private String[] labels;
  /**
   * Read once, when the object is built, so GameCanvas.instance must already exist.
   */
  private final GameCanvas canvas = GameCanvas.instance;

  /** Main menu: the string of each entry and the screen it opens (0: exit). */
  private static final int[] MENU_STRINGS = {122, 142, 143, 144, 21, 145};
  /**
   * Read by the same index as MENU_STRINGS; rows 1 and 2 both open screen 8.
   */
  private static final byte[] MENU_SCREENS = {6, 8, 8, 9, 10, 0};
  /**
   * Rows shown at once; the six main menu rows scroll within four.
   */
  private static final int MENU_ROWS = 4;
  private static final int ACHIEVEMENTS = 6;
  /**
   * Achievement i uses icon frame 20 + i.
   */
  private static final int FIRST_ICON = 20;

  public static final class ListState {
    public int firstIndex;
    public int selectedId = -1;
  }

  public static void prepare() {
    // Until a screen is set again, update and paint find no matching screen case.
    screenId = -1;
    GameCanvas.initKeyHints();
    GameCanvas.initSounds();
  }

  public void reset() {
    this.labels = null;
  }

  public boolean isScreenDone() {
    return GameCanvas.isFinished();
  }

  /** Leaves the current screen when runExit, enters id when runEnter; id shows from then on. */
  public void setScreen(int id, boolean runExit, boolean runEnter) {
    if (runExit) {
      GameCanvas.setKeyHints((byte) -1, (byte) -1);
    }
    if (runEnter) {
      enter(id);
    }
    // Set after enter, so update and paint switch to the new screen from their next call.
    screenId = id;
  }

  private void enter(int id) {
    switch (id) {
      case 1:
        // The choice starts at 0 when music is on, else 1; update reads answer 0 as sound on.
        this.canvas.showStatus(GameCanvas.getString(101), new int[] {102, 103}, GameCanvas.musicVolume != 0 ? 0 : 1);
        GameCanvas.setKeyHints((byte) 2, (byte) -1);
        break;
      case 2:
        this.canvas.setTitle(GameCanvas.getString(140));
        GameCanvas.setKeyHints((byte) 2, (byte) -1);
        break;
      case 3:
        this.labels = strings(MENU_STRINGS);
        this.selection = 0;
        this.scrollOffset = 0;
        GameCanvas.setKeyHints((byte) 2, (byte) -1);
        break;
      case 6:
        MenuItem[] items = new MenuItem[ACHIEVEMENTS];
        for (int i = 0; i < ACHIEVEMENTS; i++) {
          items[i] = new MenuItem(GameCanvas.getStringOffset(i), tileFont, (byte) (FIRST_ICON + i));
          items[i].itemIndex = (byte) (FIRST_ICON + i);
          // An item is marked selected when its achievement is done.
          items[i].selected = this.canvas.isDone(i);
        }
        this.hasItems = true;
        this.canvas.showList(items, ACHIEVEMENTS, -1, true);
        GameCanvas.showHint = true;
        GameCanvas.setKeyHints((byte) 2, (byte) 1);
        break;
      case 8:
        if (this.about) {
          this.canvas.showText(GameCanvas.getString(153) + this.canvas.appVersion, false, 40);
        } else {
          this.canvas.showTextRange(150, 152, true, 0);
        }
        GameCanvas.setKeyHints((byte) 2, (byte) -1);
        break;
      case 9:
        // Row 0 toggles sound, and row 1 goes back to the main menu.
        this.labels = new String[] {soundLabel(), GameCanvas.getString(162)};
        this.selection = 0;
        this.scrollOffset = 0;
        GameCanvas.setKeyHints((byte) 2, (byte) 1);
        break;
      case 10:
        int earned = 0;
        for (int i = 0; i < ACHIEVEMENTS; i++) {
          earned += this.canvas.isDone(i) ? 1 : 0;
        }
        // Label and value pairs: best score, a formatted time and earned out of six.
        this.canvas.showButtons(new String[] {
            GameCanvas.getString(170), String.valueOf(this.canvas.bestScore),
            GameCanvas.getString(171), GameCanvas.formatTime(this.canvas.timesB[0]),
            GameCanvas.getString(172), earned + "/" + ACHIEVEMENTS});
        break;
      default:
        break;
    }
  }

  private static String[] strings(int[] ids) {
    String[] out = new String[ids.length];
    for (int i = 0; i < ids.length; i++) {
      out[i] = GameCanvas.getString(ids[i]);
    }
    return out;
  }

  private String soundLabel() {
    return GameCanvas.getString(this.canvas.musicEnabled ? 160 : 161);
  }

  /** Sound on or off for the session and the save record. */
  private void setSound(boolean on) {
    this.canvas.musicEnabled = on;
    this.canvas.sfxEnabled = on;
    // One byte value goes to both volumes.
    GameCanvas.musicVolume = GameCanvas.sfxVolume = (byte) (on ? 1 : 0);
    if (on) {
      this.canvas.playSfx(2);
    } else {
      this.canvas.stopAllSounds();
    }
  }

  private static boolean firePressed() {
    return GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(18);
  }

  /** Up and down move the selection, wrapping, and scroll it into the visible rows. */
  private void moveSelection() {
    int count = this.labels.length;
    if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(8)) {
      // Adding count - 1 keeps the result non-negative: from 0 with six rows, (0 + 5) % 6 = 5.
      this.selection = (this.selection + count - 1) % count;
    } else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(14)) {
      this.selection = (this.selection + 1) % count;
    } else {
      // No key: no sound and no scrolling.
      return;
    }
    this.canvas.playMusic(21);
    // From scroll 0, moving to row 5 gives 5 - 4 + 1 = 2, showing rows 2..5; wrapping back to 0
    // resets it to 0.
    if (this.selection < this.scrollOffset) {
      this.scrollOffset = this.selection;
    } else if (this.selection >= this.scrollOffset + MENU_ROWS) {
      this.scrollOffset = this.selection - MENU_ROWS + 1;
    }
  }

  public void update(int dt) {
    switch (screenId) {
      case 1:
        // Negative until a choice is made.
        int answer = this.canvas.selectItem();
        if (answer >= 0) {
          // Sound data loads before setSound, which can play a sound.
          this.canvas.loadSoundData();
          setSound(answer == 0);
          setScreen(2, true, true);
        }
        break;
      case 2:
        if (GameCanvas.getPressedKey() != -1) {
          setScreen(3, true, true);
        }
        break;
      case 3:
        this.menuCursor.advanceTime(dt);
        this.menuArrow.advanceTime(dt);
        if (!firePressed()) {
          moveSelection();
        } else if (MENU_SCREENS[this.selection] != 0) {
          this.about = this.selection == 2;
          setScreen(MENU_SCREENS[this.selection], true, true);
        } else {
          // The exit row saves, marks the state finished and shuts the canvas down.
          this.canvas.saveGame();
          this.finished = true;
          this.canvas.shutdown();
        }
        break;
      case 9:
        // Key 19 or fire on row 1 leaves; fire on row 0 toggles sound and saves at once.
        if (GameCanvas.isKeyPressed(19) || (firePressed() && this.selection == 1)) {
          setScreen(3, true, true);
        } else if (firePressed()) {
          setSound(!this.canvas.musicEnabled);
          this.canvas.saveGame();
          this.labels[0] = soundLabel();
        } else {
          moveSelection();
        }
        break;
      case 6:
      case 8:
      case 10:
        // These screens return to the main menu when the canvas reports its list, text or buttons
        // done.
        if (this.canvas.update()) {
          setScreen(3, true, true);
        }
        break;
      default:
        break;
    }
  }

  public void paint(Painter g) {
    g.setColor(0x102850);
    g.fillRect(0, 0, 128, 128);
    switch (screenId) {
      case 1:
        this.canvas.paintItems(g);
        break;
      case 2:
        this.canvas.paintTitle();
        break;
      case 3:
      case 9:
        this.canvas.drawMenuItems(g, this.labels, null, MENU_ROWS, 64, 44, 15, 15, this.selection, GameCanvas.fontTitle, (byte) 16, (byte) 2);
        break;
      default:
        // All other ids, 6, 8 and 10 among them, paint through paintMenu.
        this.canvas.paintMenu(g);
        break;
    }
  }
}
