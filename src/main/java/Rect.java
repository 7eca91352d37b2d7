/**
 * Mutable rectangle stored as its left-top corner plus width and height.
 */
public final class Rect {
  public int left;
  public int top;
  public int width;
  public int height;
}
