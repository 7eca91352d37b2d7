/*
 * Stand-in for the phone's Nokia UI sound device; the Nokia UI sound API is not available as a
 * library. It keeps the playing state its callers read and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
  /** GameCanvas reads state 0 as playing. */
  public static final int SOUND_PLAYING = 0;
  public static final int SOUND_STOPPED = 1;

  private int state = SOUND_STOPPED;

  public Sound(byte[] data, int type) {}

  public void play(int loop) {
    // Stays playing until stop(), while a Nokia Sound stops once its loops end.
    this.state = SOUND_PLAYING;
  }

  public void stop() {
    this.state = SOUND_STOPPED;
  }

  /** Nothing is heard, so the gain is not kept. */
  public void setGain(int gain) {}

  public int getState() {
    return this.state;
  }
}
