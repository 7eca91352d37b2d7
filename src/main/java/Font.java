import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet read from one pack entry: palettes (one PNG sheet each), frames (a region of the
 * sheet, drawn at an offset from the given point, with hit rects), and animations (frame and time
 * per step). With a glyph map it is also a bitmap font, each character drawn as a frame.
 *
 * Entry layout, little-endian: byte palette count, per palette a short length and that many PNG
 * bytes; short frame count, per frame the shorts x, y, w, h (sheet region) and offX, offY, a byte
 * rect count and per rect the shorts x, y, w, h; byte animation count, per animation a byte step
 * count and per step a byte frame and a byte time.
 */
public final class Font {
  /** Palettes held, at most the count set by setScale. */
  public int levelCount;
  /** Where a glyph sits in the line, in Sprite's anchor bits: 1 top, 4 bottom, else centred. */
  public int align;
  /**
   * Width left by the last measure call, shared by every font because it is static.
   */
  public static int lastWidth;

  private static int maxLevels = 1;
  private static int tracking;
  private static int spaceWidth;

  private byte[][] raw;
  private Image[] images;
  private int palette;
  private short[][] frames;
  private short[][][] rects;
  private byte[][] animFrames;
  private byte[][] animTimes;
  private short[] glyphs;
  private int lineHeight;
  private int lineGap;
  private byte[] data;
  private int pos;

  /** The most palettes a font keeps. */
  public static void setScale(int levels) {
    maxLevels = levels;
  }

  /** Pixels added after every character, and the advance of a character with no glyph. */
  public static void configure(int gap, int space) {
    tracking = gap;
    spaceWidth = space;
  }

  public final void load(byte[] bytes, int offset) {
    this.data = bytes;
    this.pos = offset;
    int count = readByte();
    // Palettes past maxLevels are still read through below, so the frame data after them is found;
    // only the first levelCount are kept.
    this.levelCount = Math.min(count, maxLevels);
    this.raw = new byte[this.levelCount][];
    this.images = new Image[this.levelCount];
    for (int i = 0; i < count; i++) {
      // Lengths are unsigned 16-bit, so one PNG holds at most 65535 bytes.
      byte[] png = new byte[readShort()];
      System.arraycopy(this.data, this.pos, png, 0, png.length);
      this.pos += png.length;
      if (i < this.levelCount) {
        this.raw[i] = png;
      }
    }
    // Each frame row is x, y, w, h of the sheet region, then offX, offY.
    this.frames = new short[readShort()][6];
    this.rects = new short[this.frames.length][][];
    for (int f = 0; f < this.frames.length; f++) {
      for (int k = 0; k < 6; k++) {
        // The cast makes stored values above 32767 negative: 0xFFFD reads as 65533 and is kept as
        // -3, so offsets can point left or up.
        this.frames[f][k] = (short) readShort();
      }
      // Index 3 is the frame height, so the line height is the tallest frame in the entry.
      this.lineHeight = Math.max(this.lineHeight, this.frames[f][3]);
      this.rects[f] = new short[readByte()][4];
      for (int r = 0; r < this.rects[f].length; r++) {
        for (int k = 0; k < 4; k++) {
          this.rects[f][r][k] = (short) readShort();
        }
      }
    }
    this.animFrames = new byte[readByte()][];
    this.animTimes = new byte[this.animFrames.length][];
    for (int a = 0; a < this.animFrames.length; a++) {
      int steps = readByte();
      this.animFrames[a] = new byte[steps];
      this.animTimes[a] = new byte[steps];
      for (int s = 0; s < steps; s++) {
        this.animFrames[a][s] = (byte) readByte();
        this.animTimes[a][s] = (byte) readByte();
      }
    }
    // The font keeps no reference to the pack array once loading is done; everything needed has
    // been copied out.
    this.data = null;
  }

  private int readByte() {
    // Masking gives 0..255, so counts above 127 are not read as negative.
    return this.data[this.pos++] & 0xff;
  }

  private int readShort() {
    // Low byte first: the bytes 0x34, 0x12 give 0x1234.
    return readByte() | (readByte() << 8);
  }

  /** Makes palette level ready to draw from the PNG that loading kept. */
  public final void addLevel(int level, int from, int to, int mask) {
    // Only level is read. This needs the kept PNG bytes, so it must run before finish(true).
    this.images[level] = Image.createImage(this.raw[level], 0, this.raw[level].length);
  }

  /** Drops the PNG bytes that loading kept; palettes not made ready by then can't be drawn. */
  public final void finish(boolean dropRaw) {
    if (dropRaw) {
      this.raw = null;
    }
  }

  public final int getPalette() {
    return this.palette;
  }

  public final void setPalette(int level) {
    if (level >= 0 && level < this.levelCount) {
      this.palette = level;
    }
  }

  /** Text is drawn in palette style; -1 keeps the current one. */
  public final void setStyle(int style) {
    setPalette(style);
  }

  public final int getFrameWidth(int frame) {
    return this.frames[frame][2];
  }

  public final int getFrameHeight(int frame) {
    return this.frames[frame][3];
  }

  public final int getFrameRectCount(int frame) {
    return this.rects[frame].length;
  }

  /** Writes rect i of the frame as x, y, w, h, relative to the frame's top left. */
  public final void getFrameRect(int frame, int i, int[] out, int offset) {
    for (int k = 0; k < 4; k++) {
      out[offset + k] = this.rects[frame][i][k];
    }
  }

  /** Flag 1 mirrors the frame about x, so that x is then its right edge for a zero offset. */
  public final void paintFrame(Graphics g, int frame, int x, int y, int flags, int dx, int dy) {
    short[] f = this.frames[frame];
    // A palette is made ready on its first draw if addLevel was not called for it.
    if (this.images[this.palette] == null) {
      addLevel(this.palette, 0, -1, -1);
    }
    boolean mirror = (flags & 1) != 0;
    // Frame 0 of the cursor has w 7 and offX -3: at x 10 it spans 7..13, and mirrored left is 10 +
    // 3 - 7 = 6, so it spans 6..12.
    int left = mirror ? x - f[4] - f[2] : x + f[4];
    g.drawRegion(this.images[this.palette], f[0], f[1], f[2], f[3], mirror ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, left + dx, y + f[5] + dy, Graphics.TOP | Graphics.LEFT);
  }

  public final int getAnimFrameCount(int anim) {
    return this.animFrames[anim].length;
  }

  public final int getAnimFrame(int anim, int step) {
    return this.animFrames[anim][step];
  }

  public final int getAnimFrameTime(int anim, int step) {
    return this.animTimes[anim][step];
  }

  public final void paintAnimFrame(Graphics g, int anim, int step, int x, int y, int flags, int dx, int dy) {
    paintFrame(g, getAnimFrame(anim, step), x, y, flags, dx, dy);
  }

  /** map[c] is the glyph frame of character c; a character without one (-1) is a gap. */
  public final void setGlyphs(short[] map) {
    this.glyphs = map;
  }

  public final void setLineGap(int gap) {
    this.lineGap = gap;
  }

  public final int getSpacing() {
    return this.lineGap;
  }

  /** The line height: the tallest frame. */
  public final int getHeight() {
    return this.lineHeight;
  }

  private int glyph(char c) {
    // Characters past the end of the map have no glyph and advance like a space.
    return c < this.glyphs.length ? this.glyphs[c] : -1;
  }

  private int advance(char c) {
    int f = glyph(c);
    // With tracking 1, an 'A' 5 px wide advances 6 px and a character with no glyph advances
    // spaceWidth + 1.
    return (f >= 0 ? getFrameWidth(f) : spaceWidth) + tracking;
  }

  private int width(String s, int from, int to) {
    int w = 0;
    for (int i = from; i < to; i++) {
      w += advance(s.charAt(i));
    }
    return w;
  }

  /** Leaves the width of text in lastWidth; the second argument is not read. */
  public final void measure(String text, Object unused) {
    lastWidth = text == null ? 0 : width(text, 0, text.length());
  }

  /** Draws one line at an lcdui anchor (HCENTER or RIGHT, VCENTER, BOTTOM or BASELINE). */
  public final void drawText(Graphics g, String text, int x, int y, int anchor) {
    if ((anchor & Graphics.HCENTER) != 0) {
      // Halving rounds down, so odd widths sit one pixel right of true centre.
      x -= width(text, 0, text.length()) >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= width(text, 0, text.length());
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= this.lineHeight >> 1;
    } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
      y -= this.lineHeight;
    }
    for (int i = 0; i < text.length(); i++) {
      int f = glyph(text.charAt(i));
      if (f >= 0) {
        // room is the spare height above a glyph shorter than the tallest frame; align puts it all
        // above, none, or half.
        int room = this.lineHeight - getFrameHeight(f);
        paintFrame(g, f, x, y + ((this.align & 1) != 0 ? 0 : (this.align & 4) != 0 ? room : room >> 1), 0, 0, 0);
      }
      x += advance(text.charAt(i));
    }
  }

  /**
   * Breaks text into lines no wider than width, at line feeds and at the last space that fits (a
   * word wider than a line is cut). Returns the line count, then each line's start and end.
   */
  public final short[] layoutLines(String text, int width, boolean unused) {
    int length = text.length();
    // Room for length + 1 lines, the most the loop can add, since each character ends at most one
    // line and the end adds one more.
    short[] lines = new short[3 + 2 * length];
    int start = 0;
    int lineWidth = 0;
    int lastSpace = -1;
    // Reading i == length as a line feed always adds the last line, so empty text gives one empty
    // line (count 1, start 0, end 0).
    for (int i = 0; i <= length; i++) {
      char c = i < length ? text.charAt(i) : '\n';
      if (c == '\n') {
        addLine(lines, start, i);
        start = i + 1;
        lineWidth = 0;
        lastSpace = -1;
        continue;
      }
      if (c == ' ') {
        lastSpace = i;
      }
      lineWidth += advance(c);
      // i > start means a line always keeps at least one character, even one wider than width.
      if (lineWidth > width && i > start) {
        boolean atSpace = lastSpace >= start;
        // A space that ends a line belongs to neither line; without a space the line is cut before
        // character i, which starts the next one.
        addLine(lines, start, atSpace ? lastSpace : i);
        start = atSpace ? lastSpace + 1 : i;
        // Restarts the width from the carried-over characters including i. For "aaa aaa" at width
        // 30 with 'a' 5 px and space 4 px, i 6 reaches 34, breaks at the space and carries "aa" at
        // 10.
        lineWidth = width(text, start, i + 1);
        lastSpace = -1;
      }
    }
    return lines;
  }

  private static void addLine(short[] lines, int start, int end) {
    int n = lines[0]++;
    // Starts and ends are stored as shorts, so text is limited to 32767 characters.
    lines[1 + 2 * n] = (short) start;
    lines[2 + 2 * n] = (short) end;
  }

  /** Draws count lines (-1: all) of a layoutLines result from firstLine, each at the anchor. */
  public final void drawLines(Graphics g, String text, short[] lines, int x, int y, int firstLine, int count, int anchor, int unused) {
    int last = count < 0 ? lines[0] : Math.min(lines[0], firstLine + count);
    for (int i = firstLine; i < last; i++) {
      // Lines step down by lineHeight + lineGap, counted from firstLine.
      drawText(g, text.substring(lines[1 + 2 * i], lines[2 + 2 * i]), x, y + (i - firstLine) * (this.lineHeight + this.lineGap), anchor);
    }
  }

  /**
   * Returns the w x h pixels of rgb flipped (bit 1 mirrors x, bit 2 flips y) and, with bit 4,
   * turned: rgb is then h pixels wide and w high, and is read transposed.
   */
  public static int[] transform(int[] rgb, int w, int h, int transform) {
    int[] out = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int u = (transform & 1) != 0 ? w - 1 - x : x;
        int v = (transform & 2) != 0 ? h - 1 - y : y;
        // With bit 4 the source row length is h, so (u, v) is read at u * h + v.
        out[y * w + x] = rgb[(transform & 4) != 0 ? u * h + v : v * w + u];
      }
    }
    return out;
  }
}
