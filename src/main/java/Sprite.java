/**
 * Base for drawable items, holding position, size, visibility and anchor flags. getX and getY turn
 * the anchored position into the left and top edges. Flag 0x2 anchors the right edge and 0x8 the
 * left edge, and with neither flag set the item is centred. Flag 0x4 anchors the bottom and 0x1
 * the top. The default anchor 9 sets 0x8 and 0x1, so position is the top-left corner.
 */
public abstract class Sprite {
  public Point position;
  public int width;
  public int height;
  public boolean visible;
  public byte anchor;

  public Sprite() {
    this((byte) 9);
  }

  public Sprite(byte anchor) {
    this.position = new Point();
    this.position.x = (this.position.y = 0);
    this.width = (this.height = 0);
    this.visible = true;
    this.anchor = anchor;
  }

  public Sprite(Point position, int width, int height) {
    this(position, width, height, (byte) 9);
  }

  private Sprite(Point position, int width, int height, byte anchor) {
    // The given point is copied, so later changes to the caller's Point do not move the sprite.
    this.position = new Point(position);
    this.width = width;
    this.height = height;
    this.visible = true;
    this.anchor = anchor;
  }

  public void update() {}

  public void tick(int frameDelta) {}

  public abstract void paint(Painter painter);

  public final int getX(int frameDelta) {
    int x = this.position.x;
    int a = this.anchor;
    int off = 0;
    if ((a & 0x2) != 0) {
      off = this.width;
    } else if ((a & 0x8) == 0) {
      // Centred case: width 20 at x 100 gives a left edge of 90.
      off = this.width >> 1;
    }
    return x - off;
  }

  public final int getY(int frameDelta) {
    int y = this.position.y;
    int a = this.anchor;
    int off = 0;
    if ((a & 0x4) != 0) {
      off = this.height;
    } else if ((a & 0x1) == 0) {
      off = this.height >> 1;
    }
    return y - off;
  }
}
