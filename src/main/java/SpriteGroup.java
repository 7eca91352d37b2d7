/**
 * Scrollable container sprite holding up to 100 children kept sorted by layer. tick moves the
 * scroll offset by a 16.16 fixed-point velocity, damps that velocity by friction, and then ticks
 * every child. paintUpTo clips to the group's own box, shifts drawing by the offset, and paints
 * visible children that overlap the clip. setOffset keeps the view inside mapWidth by mapHeight,
 * and those dimensions grow as children are added when trackBounds is set.
 */
public class SpriteGroup extends Sprite {
  final Point offset;
  private final Point velocity;
  private int friction;
  private Momentum cameraTarget;
  private Momentum cameraAnchor;
  private boolean trackBounds;
  private Sprite[] children;
  private int[] childLayers;
  private int childCount;
  public int mapWidth;
  public int mapHeight;

  public SpriteGroup(boolean trackBounds) {
    this(trackBounds, (byte) 9);
  }

  private SpriteGroup(boolean trackBounds, byte anchor) {
    super((byte) 9);
    this.trackBounds = trackBounds;
    this.offset = new Point();
    this.velocity = new Point();
    this.offset.x = 0;
    this.offset.y = 0;
    this.mapWidth = (this.mapHeight = 0);
    this.cameraAnchor = null;
    this.cameraTarget = null;
    // Damping per unit of dt in 1/65536 steps. With dt 1 the factor is 65280/65536, so 2.0 px
    // (0x20000) becomes 130560, about 1.99 px.
    this.friction = -256;
    this.children = new Sprite[100];
    this.childLayers = new int[100];
    this.childCount = 0;
  }

  @Override
  public void update() {}

  @Override
  public void tick(int dt) {
    super.tick(dt);
    // velocity is 16.16 fixed point and is damped by friction every tick
    Point vel = new Point();
    if (this.velocity.x >= 0) {
      // Negative values are shifted as magnitudes so they truncate toward zero: -1.5 px gives -1,
      // not -2.
      vel.x = this.velocity.x >> 16;
    } else {
      vel.x = -(-this.velocity.x >> 16);
    }
    if (this.velocity.y >= 0) {
      vel.y = this.velocity.y >> 16;
    } else {
      vel.y = -(-this.velocity.y >> 16);
    }
    setOffset(this.offset.x + vel.x, this.offset.y + vel.y);
    if (this.velocity.x >= 0) {
      this.velocity.x = (this.velocity.x >> 8) * (65536 + this.friction * dt) >> 8;
      // A dt of 256 or more makes the factor zero or negative; clamping stops the velocity from
      // reversing sign.
      if (this.velocity.x < 0) {
        this.velocity.x = 0;
      }
    } else {
      this.velocity.x = -((-this.velocity.x >> 8) * (65536 + this.friction * dt) >> 8);
      if (this.velocity.x > 0) {
        this.velocity.x = 0;
      }
    }
    if (this.velocity.y >= 0) {
      this.velocity.y = (this.velocity.y >> 8) * (65536 + this.friction * dt) >> 8;
      if (this.velocity.y < 0) {
        this.velocity.y = 0;
      }
    } else {
      this.velocity.y = -((-this.velocity.y >> 8) * (65536 + this.friction * dt) >> 8);
      if (this.velocity.y > 0) {
        this.velocity.y = 0;
      }
    }
    // Anything below 1 px per tick snaps to zero, so the drift ends.
    if (GameCanvas.abs(this.velocity.x) < 65536) {
      this.velocity.x = 0;
    }
    if (GameCanvas.abs(this.velocity.y) < 65536) {
      this.velocity.y = 0;
    }
    for (int i = 0; i < this.childCount; i++) {
      Sprite child = this.children[i];
      child.tick(dt);
    }
  }

  @Override
  public void paint(Painter g) {
    paintUpTo(g, Integer.MAX_VALUE);
  }

  public final Sprite addChild(Sprite sprite) {
    addChild(sprite, 0);
    return sprite;
  }

  /**
   * Each child's update runs before the count is reset, and the arrays are then refilled from slot
   * 0.
   */
  public final void clearChildren() {
    for (int i = 0; i < this.childCount; i++) {
      Sprite child = this.children[i];
      child.update();
    }
    this.childCount = 0;
  }

  public final void setOffset(int x, int y) {
    this.offset.x = x;
    this.offset.y = y;
    // The upper clamp runs before the lower one, so a map smaller than the view pins the offset to
    // 0. Example: mapWidth 100 and width 120 give -20, which becomes 0.
    if (this.offset.x + this.width > this.mapWidth) {
      this.offset.x = (this.mapWidth - this.width);
    }
    if (this.offset.x < 0) {
      this.offset.x = 0;
    }
    if (this.offset.y + this.height > this.mapHeight) {
      this.offset.y = (this.mapHeight - this.height);
    }
    if (this.offset.y < 0) {
      this.offset.y = 0;
    }
  }

  /**
   * Places position at the centre of the view, then clamps it through setOffset.
   */
  public final void centerOnTarget() {
    int x = this.position.x - (this.width >> 1);
    int y = this.position.y - (this.height >> 1);
    setOffset(x, y);
  }

  protected final void paintUpTo(Painter g, int maxLayer) {
    Sprite child = null;
    int baseX = getX(0);
    int baseY = getY(0);
    // A group of zero size paints without its own clip.
    if ((this.width > 0) && (this.height > 0)) {
      g.pushClip(baseX, baseY, this.width, this.height);
    }
    // Children are drawn in map coordinates; the matching reverse translate below must run before
    // popClip.
    g.translate(baseX - this.offset.x, baseY - this.offset.y);
    for (int i = 0; i < this.childCount; i++) {
      int layer = this.childLayers[i];
      if (layer > maxLayer) {
        // Layers are sorted ascending, so the first layer above maxLayer ends the loop.
        break;
      }
      child = this.children[i];
      // For a full paint, negative layers are skipped. Otherwise, lower layers are skipped and
      // higher ones end the loop, so only layer == maxLayer is painted.
      if ((maxLayer == Integer.MAX_VALUE ? layer < 0 : layer < maxLayer) || (!child.visible)) {
        continue;
      }
      int childX = child.getX(0);
      int childY = child.getY(0);
      if (g.intersectsClip(childX, childY, childX + child.width, childY + child.height)) {
        child.paint(g);
      }
    }
    g.translate(this.offset.x - baseX, this.offset.y - baseY);
    if ((this.width > 0) && (this.height > 0)) {
      g.popClip();
    }
  }

  /**
   * Inserts after all equal layers, so same-layer children keep their add order. Example: layers
   * [0,0,2] with a new 0 go to index 2. With 100 children already held, the next add throws
   * ArrayIndexOutOfBoundsException.
   */
  private void addChild(Sprite child, int layer) {
    if (this.childCount == 0) {
      this.children[this.childCount] = child;
      this.childLayers[(this.childCount++)] = layer;
    } else {
      int index;
      for (index = 0; index < this.childCount; index++) {
        if (layer < this.childLayers[index]) {
          break;
        }
      }
      for (int i = this.childCount; i > index; i--) {
        this.children[i] = this.children[(i - 1)];
        this.childLayers[i] = this.childLayers[(i - 1)];
      }
      this.children[index] = child;
      this.childLayers[index] = layer;
      this.childCount += 1;
    }
    // The map size only grows, reaching the right and bottom edges of visible children at the time
    // they are added.
    if (this.trackBounds) {
      if (child.visible) {
        int right = child.position.x + child.width;
        if (right > this.mapWidth) {
          this.mapWidth = right;
        }
        int bottom = child.position.y + child.height;
        if (bottom > this.mapHeight) {
          this.mapHeight = bottom;
        }
      }
    }
  }
}
