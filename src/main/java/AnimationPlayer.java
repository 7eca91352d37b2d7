/**
 * Plays one frame sequence from a Font sprite sheet. play picks a sequence and loop count,
 * advanceTime moves through the frames using each frame's time multiplied by timeUnit, and draw
 * paints the current frame at drawX, drawY, optionally under a palette override. loopsLeft counts
 * the repeats still to play: zero stops on the last frame, and a negative value is never
 * decremented, so the sequence loops forever. A negative sequenceId turns off drawing and
 * advancing.
 */
final class AnimationPlayer implements Runnable {
  int frameIndex;
  int drawX;
  int drawY;
  private Font sprites;
  private int sequenceId;
  private int counter;
  private int elapsed;
  private int loopsLeft;
  private int paletteOverride;
  private boolean stopped;
  /**
   * Sequence id meaning none; the three-argument constructor starts in this state, so nothing
   * draws until play is called with a real id.
   */
  private static int NO_SEQUENCE = -1;
  private static final int MODE = 2;
  /**
   * Multiplier from a frame's stored time to units of dt; a frame time of 2 lasts 124 units.
   */
  private static int timeUnit = 62;

  AnimationPlayer() {
    reset();
  }

  AnimationPlayer(Font sprites, int drawX, int drawY) {
    reset();
    this.drawX = drawX;
    this.drawY = drawY;
    this.sprites = sprites;
    play(NO_SEQUENCE, -1);
  }

  private void reset() {
    this.sequenceId = NO_SEQUENCE;
    this.frameIndex = 0;
    this.drawY = (this.drawX = 0);
    this.sprites = null;
    this.counter = (this.elapsed = 0);
    this.loopsLeft = 1;
    this.paletteOverride = -1;
    this.stopped = true;
  }

  /**
   * Restarts only when the player is stopped or the sequence changes, so repeated calls with the
   * same id do not rewind a running animation. loops 1 gives loopsLeft 0 (play once), and loops 0
   * gives -1 (loop forever).
   */
  final void play(int sequenceId, int loops) {
    if ((this.stopped) || (sequenceId != this.sequenceId)) {
      this.sequenceId = sequenceId;
      setFrame(0);
      this.loopsLeft = (loops - 1);
      this.stopped = false;
    }
  }

  final int setFrame(int frame) {
    if (this.sequenceId < 0) {
      return -1;
    }
    // Values above the frame count wrap down by whole counts: with 4 frames, 9 becomes 5 and then
    // 1.
    int numFrames = this.sequenceId >= 0 ? this.sprites.getAnimFrameCount(this.sequenceId) : -1;
    while (frame > numFrames) {
      frame -= numFrames;
    }
    this.frameIndex = frame;
    this.elapsed = 0;
    return frame;
  }

  final int getFrameTime() {
    if ((this.sprites == null) || (this.sequenceId == NO_SEQUENCE)) {
      return -1;
    }
    return this.sprites.getAnimFrameTime(this.sequenceId, this.frameIndex);
  }

  final boolean isStopped() {
    if (this.sequenceId < 0) {
      return true;
    }
    // An endless loop never reports stopped, even though the stopped flag may be clear or set.
    if (this.loopsLeft < 0) {
      return false;
    }
    return this.stopped;
  }

  final void draw() {
    if (this.sequenceId < 0) {
      return;
    }
    if (this.stopped) {
      return;
    }
    // The palette is swapped only for this one paint and then restored, so other users of the
    // shared sheet keep their palette.
    if (this.paletteOverride != -1) {
      int previousPalette = this.sprites.getPalette();
      this.sprites.setPalette(this.paletteOverride);
      this.sprites.paintAnimFrame(GameCanvas.graphics, this.sequenceId, this.frameIndex, this.drawX, this.drawY, 0, 0, 0);
      this.sprites.setPalette(previousPalette);
    } else {
      this.sprites.paintAnimFrame(GameCanvas.graphics, this.sequenceId, this.frameIndex, this.drawX, this.drawY, 0, 0, 0);
    }
  }

  final void advanceTime(int dt) {
    if ((this.stopped) || (this.sequenceId < 0)) {
      return;
    }
    // Time is compared before dt is added, so the time passed to this call only takes effect on
    // the next call.
    int ticks = this.sequenceId >= 0 ? this.sprites.getAnimFrameTime(this.sequenceId, this.frameIndex) * timeUnit : 0;
    // Several frames can be skipped in one call. Example: ticks 124 and elapsed 130 moves one
    // frame and leaves 6.
    while (this.elapsed >= ticks) {
      this.elapsed -= ticks;
      if (this.frameIndex < this.sprites.getAnimFrameCount(this.sequenceId) - 1) {
        this.frameIndex += 1;
      } else {
        if (this.loopsLeft == 0) {
          this.stopped = true;
          break;
        }
        if (this.loopsLeft > 0) {
          this.loopsLeft -= 1;
        }
        this.frameIndex = 0;
      }
      ticks = this.sequenceId >= 0 ? this.sprites.getAnimFrameTime(this.sequenceId, this.frameIndex) * timeUnit : 0;
    }
    this.elapsed += dt;
  }

  @Override
  public void run() {
  }

  static void warmUp() {
  }
}
