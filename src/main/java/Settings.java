/**
 * Display settings read by the labels; displayMode 1 draws them in the plain style.
 */
public final class Settings {
  /**
   * Static, so one mode holds for every label at once.
   */
  public static int displayMode;
}
