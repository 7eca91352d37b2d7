/**
 * Holds an RGB color as three 0–255 channels, either unpacked from a packed int or copied from
 * another Color.
 */
public final class Color {
  public short red;
  public short green;
  public short blue;

  public Color() {
    this.red = 0;
    this.green = 0;
    this.blue = 0;
  }

  public Color(int rgb) {
    // Bits above 24 are dropped: 0x12345678 gives red 0x34, green 0x56, blue 0x78.
    this.red = (short) (rgb >>> 16 & 255);
    this.green = (short) (rgb >>> 8 & 255);
    this.blue = (short) (rgb & 255);
  }

  public Color(Color other) {
    this.red = other.red;
    this.green = other.green;
    this.blue = other.blue;
  }
}
