/**
 * Menu element drawn from one frame of a Font sheet and sized to that frame. The number of
 * rectangles the frame defines picks its bounds: with none, the whole frame box is used; rectangle
 * 0 gives the base bounds; rectangle 1, when present, gives the full bounds. Mirrored items paint
 * flipped and reflect rectangle x positions across the item width.
 */
public final class MenuItem extends Sprite {
  public Font sprites;
  public byte frameIndex;
  public byte itemIndex;
  public String label;
  public boolean selected;
  private boolean ready;
  private boolean mirrored;

  private MenuItem(Font sprites, byte frameIndex) {
    this.ready = false;
    this.label = null;
    this.selected = false;
    this.frameIndex = -1;
    this.itemIndex = 0;
    this.sprites = sprites;
    this.frameIndex = frameIndex;
    // Size comes from the sheet, so frameIndex must be valid before any bounds query.
    this.width = sprites.getFrameWidth(frameIndex);
    this.height = sprites.getFrameHeight(frameIndex);
    this.ready = false;
  }

  public MenuItem(Font sprites, byte frameIndex, Point position, boolean mirrored) {
    this(sprites, frameIndex);
    this.position = new Point(position);
    this.mirrored = mirrored;
  }

  public MenuItem(String label, Font sprites, byte frameIndex) {
    this(sprites, frameIndex);
    this.label = label;
  }

  public final byte getType() {
    return (byte) this.sprites.getFrameRectCount(this.frameIndex);
  }

  /**
   * Converts the sheet's x, y, w, h into left, top, right, bottom. Mirrored example: width 40, x
   * 5, w 10 gives x 25, so the result is {25, y, 35, y+h}.
   */
  public final int[] getBounds(byte boundsIndex) {
    int[] rect = new int[4];
    this.sprites.getFrameRect(this.frameIndex, boundsIndex, rect, 0);
    if (this.mirrored) {
      rect[0] = (this.width - rect[0] - rect[2]);
    }
    return new int[]{rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]};
  }

  public final int[] getFrameBounds() {
    byte type = getType();
    if (type == 0) {
      return new int[]{0, 0, this.width, this.height};
    }
    if (type == 1) {
      return getBounds((byte) 0);
    }
    // Two or more rectangles: index 1 is used as the frame bounds.
    return getBounds((byte) 1);
  }

  public final int getAnchorY() {
    if (getType() == 0) {
      return 0;
    }
    int[] rect = new int[4];
    this.sprites.getFrameRect(this.frameIndex, 0, rect, 0);
    if (this.mirrored) {
      rect[0] = (this.width - (rect[0] << 1) - rect[2]);
    }
    return rect[1];
  }

  public final int[] getBaseBounds() {
    if (getType() == 0) {
      return new int[]{0, 0, this.width, this.height};
    }
    return getBounds((byte) 0);
  }

  @Override
  public final void paint(Painter g) {
    if (this.frameIndex != -1) {
      if (this.mirrored) {
        // The mirrored paint adds width to x and passes flag 1 where the plain paint passes 0.
        this.sprites.paintFrame(g.graphics, this.frameIndex, this.position.x + this.width + g.translateX, this.position.y + g.translateY, 1, 0, 0);
      } else {
        this.sprites.paintFrame(g.graphics, this.frameIndex, this.position.x + g.translateX, this.position.y + g.translateY, 0, 0, 0);
      }
    }
  }
}
