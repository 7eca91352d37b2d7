import javax.microedition.lcdui.Graphics;

/**
 * Wraps a Graphics with a running translation and a fixed stack of 20 clip rectangles. pushClip
 * intersects the new rectangle, after translation, with the current clip (or with the Graphics
 * clip size when the stack is empty) and applies the result. popClip returns to the previous
 * entry, or to the full screen when the stack empties. Clips are stored in screen coordinates.
 * Each push must be matched by one pop, and nesting more than 20 pushes runs past the array.
 */
public final class Painter {
  Rect clip;
  int clipDepth;
  public int translateX;
  public int translateY;
  private Rect[] clipStack;
  private GloftWWNW game;
  public Graphics graphics;

  public Painter() {
    this.game = GloftWWNW.instance;
    this.clip = null;
    this.graphics = null;
    this.translateX = (this.translateY = 0);
    // Entries are created once and reused by pushClip, so pushing does not allocate.
    this.clipStack = new Rect[20];
    for (int i = 0; i < 20; i++) {
      this.clipStack[i] = new Rect();
    }
    // -1 means the stack is empty and clip is null.
    this.clipDepth = -1;
  }

  public final void fillRect(int x, int y, int w, int h) {
    this.graphics.fillRect(x + this.translateX, y + this.translateY, w, h);
  }

  public final void setClipRect(int x, int y, int w, int h) {
    this.graphics.setClip(x + this.translateX, y + this.translateY, w, h);
  }

  public final void setColor(int rgbColor) {
    this.graphics.setColor(rgbColor);
  }

  public final void translate(int x, int y) {
    this.translateX += x;
    this.translateY += y;
  }

  public final void pushClip(int x, int y, int w, int h) {
    x += this.translateX;
    y += this.translateY;
    int cx = 0;
    int cy = 0;
    int cw = 0;
    int ch = 0;
    if (this.clip != null) {
      cx = this.clip.left;
      cy = this.clip.top;
      cw = this.clip.width;
      ch = this.clip.height;
    } else {
      cw = this.graphics.getClipWidth();
      ch = this.graphics.getClipHeight();
    }
    int rx = 0;
    int ry = 0;
    int rw = 0;
    int rh = 0;
    // No overlap leaves a zero-size rectangle, which blocks all drawing until popClip. Example: x
    // 10, w 50 against a clip 0..40 gives left 10, width 30.
    if (intersects(x, y, w, h, cx, cy, cw, ch)) {
      int x2 = x + w;
      int y2 = y + h;
      rx = GameCanvas.max(x, cx);
      ry = GameCanvas.max(y, cy);
      int x2c = GameCanvas.min(x2, cx + cw);
      int y2c = GameCanvas.min(y2, cy + ch);
      rw = x2c - rx;
      rh = y2c - ry;
    }
    this.clipDepth += 1;
    this.clip = this.clipStack[this.clipDepth];
    Rect r = this.clip;
    r.left = rx;
    r.top = ry;
    r.width = rw;
    r.height = rh;

    applyClip();
  }

  public final void popClip() {
    if (this.clip != null) {
      this.clipDepth -= 1;
      if (this.clipDepth >= 0) {
        this.clip = this.clipStack[this.clipDepth];
      } else {
        this.clip = null;
      }
    }

    applyClip();
  }

  private void applyClip() {
    if (this.clip != null) {
      // Translation is subtracted here because setClipRect adds it back, which keeps the stored
      // screen coordinates exact.
      setClipRect(this.clip.left - this.translateX, this.clip.top - this.translateY, this.clip.width, this.clip.height);
    } else {
      // An empty stack resets the clip to the full screen size taken from GloftWWNW.instance.
      setClipRect(-this.translateX, -this.translateY, this.game.screen.screenSize.x, this.game.screen.screenSize.y);
    }
  }

  public final boolean intersectsClip(int x, int y, int w, int h) {
    // The third and fourth arguments are compared as right and bottom edges, not sizes;
    // SpriteGroup passes x + width and y + height. With no clip, everything counts as visible.
    return (this.clip == null) || ((w + this.translateX > this.clip.left) && (x + this.translateX < this.clip.left + this.clip.width) && (h + this.translateY > this.clip.top) && (y + this.translateY < this.clip.top + this.clip.height));
  }

  public static boolean intersects(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
    return (x + w > x2) && (y + h > y2) && (x2 + w2 > x) && (y2 + h2 > y);
  }
}
