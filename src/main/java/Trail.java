/**
 * Moves a frame from startPoint to endPoint as the Momentum ratio advances; state 6 adds a sine
 * wobble on y.
 */
public final class Trail {
  private Point startPoint;
  private Point endPoint;
  private Point currentPoint;
  private Momentum motion;
  private Font sprite;
  private int frameIndex;
  private short speed;
  private short length;
  private short phaseOffset;
  private short currentLength;
  private int scale;
  private int angle;
  private int state;

  public Trail(Font sprite, int frame, short movementSpeed, short length, short initialAngle, Point startPoint, Point endPoint, int initialVelocity) {
    this(movementSpeed, length, initialAngle, startPoint, endPoint, initialVelocity, 0);
    this.sprite = sprite;
    this.frameIndex = frame;
  }

  private Trail(int initialState, int scale) {
    this.startPoint = new Point();
    this.endPoint = new Point();
    this.currentPoint = new Point();
    this.motion = new Momentum(0, initialState);
    this.scale = scale;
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
    return GameCanvas.interpolate(this.currentPoint, this.startPoint, this.endPoint, this.motion.getPercent(), this.scale << 8);
  }

  private Trail(short movementSpeed, short moveBound, short initialAngle, Point startPoint, Point endPoint, int initialVelocity, int animationType) {
    this(initialVelocity, 0);
    this.speed = movementSpeed;
    this.length = moveBound;
    this.phaseOffset = initialAngle;
    Point e = endPoint;
    Point s = startPoint;
    this.startPoint.set(s);
    this.endPoint.set(e);
    this.currentLength = ((short) GameCanvas.sqrt(GameCanvas.square(e.x - s.x) + GameCanvas.square(e.y - s.y)));
    // Wave cycles in degrees along the path, one full turn per 'length' pixels; with length 0 this
    // divides by zero.
    this.angle = (this.currentLength * 360 / this.length);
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
        if (this.sprite != null) {
          this.sprite.paintFrame(GameCanvas.graphics, this.frameIndex, p.x + g.translateX, p.y + g.translateY, 0, 0, 0);
        }
        break;
      case 6:
        if (this.sprite != null) {
          Point pos = computePosition();
          // The sine value is scaled by speed and shifted by 15 to turn it back into pixels.
          pos.y += (GameCanvas.sin((this.angle * this.motion.getPercent() >> 16) + this.phaseOffset) * this.speed >> 15);
          this.sprite.paintFrame(GameCanvas.graphics, this.frameIndex, pos.x + g.translateX, pos.y + g.translateY, 0, 0, 0);
        }
        break;
    }
  }
}
