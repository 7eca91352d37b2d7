/**
 * Mutable integer x, y pair. The set methods return this so calls can be chained, and sizeX and
 * sizeY stay 0 unless assigned directly.
 */
public final class Point {
  public int x;
  public int y;
  public int sizeX = 0;
  public int sizeY = 0;

  public Point() {
    this.x = 0;
    this.y = 0;
  }

  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public Point(Point c) {
    this.x = c.x;
    this.y = c.y;
  }

  public final Point set(int ax, int ay) {
    this.x = ax;
    this.y = ay;
    return this;
  }

  public final Point set(Point c) {
    this.x = c.x;
    this.y = c.y;
    return this;
  }
}
