/**
 * Moves one sprite frame from a start point to an end point as its Momentum advances, drawing it
 * in paint. In state 6 the y position is offset by a sine wave whose phase runs along the path.
 * State 5 follows the straight interpolated line. reset restarts the motion from the start, and
 * decay jumps it to a fraction of its maximum.
 */
public final class Trail {
  private Point startPoint;
  private Point endPoint;
  private Point currentPoint;
  private Momentum motion;
  private Font sprite;
  private int frameIndex;
  private short amplitude;
  private short waveLength;
  private short phaseOffset;
  private short pathLength;
  private int scale;
  private int waveAngle;
  private int state;

  public Trail(Font sprite, int frame, short amplitude, short waveLength, short phaseOffset, Point startPoint, Point endPoint, int duration) {
    // The public constructor always goes through the wave constructor, so scale is 0 and state
    // ends at 6.
    this(amplitude, waveLength, phaseOffset, startPoint, endPoint, duration, 0);
    this.sprite = sprite;
    this.frameIndex = frame;
  }

  private Trail(int duration, int scale) {
    this.startPoint = new Point();
    this.endPoint = new Point();
    this.currentPoint = new Point();
    this.motion = new Momentum(0, duration);
    this.scale = scale;
    // State 5 is the straight-line default; the wave constructor replaces it.
    this.state = 5;
  }

  public final void decay(int amount) {
    Momentum m = this.motion;
    if (m.maxValue != 0) {
      // amount is in 1/256 units, so 64 puts value at three quarters of maxValue.
      m.value = (m.maxValue - (m.maxValue * amount >> 8));
    }
  }

  private Point computePosition() {
    // scale is shifted left 8 bits before it is passed to interpolate.
    return GameCanvas.interpolate(this.currentPoint, this.startPoint, this.endPoint, this.motion.getPercent(), this.scale << 8);
  }

  private Trail(short amplitude, short waveLength, short phaseOffset, Point startPoint, Point endPoint, int duration, int animationType) {
    this(duration, 0);
    this.amplitude = amplitude;
    this.waveLength = waveLength;
    this.phaseOffset = phaseOffset;
    this.startPoint.set(startPoint);
    this.endPoint.set(endPoint);
    // Straight-line distance between the endpoints, truncated to a short: (0,0) to (30,40) gives
    // 50.
    this.pathLength = ((short) GameCanvas.sqrt(GameCanvas.square(endPoint.x - startPoint.x) + GameCanvas.square(endPoint.y - startPoint.y)));
    // Wave cycles in degrees along the path, one full turn per waveLength pixels; with waveLength 0
    // this divides by zero.
    this.waveAngle = (this.pathLength * 360 / this.waveLength);
    // Example: pathLength 50 with waveLength 25 gives waveAngle 720, which is two full waves from
    // start to end.
    this.state = 6;
  }

  public final void reset() {
    this.motion.reset();
    this.motion.startAnimation();
  }

  public final void paint(Painter g) {
    switch (this.state) {
      case 5:
        Point p = computePosition();
        // Without a sprite nothing is drawn, though the position is still computed.
        if (this.sprite != null) {
          this.sprite.paintFrame(GameCanvas.graphics, this.frameIndex, p.x + g.translateX, p.y + g.translateY, 0, 0, 0);
        }
        break;
      case 6:
        if (this.sprite != null) {
          Point pos = computePosition();
          // The sine value is scaled by amplitude and shifted by 15 to turn it back into pixels.
          pos.y += (GameCanvas.sin((this.waveAngle * this.motion.getPercent() >> 16) + this.phaseOffset) * this.amplitude >> 15);
          this.sprite.paintFrame(GameCanvas.graphics, this.frameIndex, pos.x + g.translateX, pos.y + g.translateY, 0, 0, 0);
        }
        break;
    }
  }
}
