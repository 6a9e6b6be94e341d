/*
 * Stand-in for the Nokia sound API's Sound, which no package registry serves. There is no phone
 * sound device here: it keeps the player's state and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
  public static final int FORMAT_TONE = 1;
  public static final int SOUND_PLAYING = 0;
  private static final int SOUND_STOPPED = 1;
  private static final int SOUND_UNINITIALIZED = 3;

  private int state = SOUND_STOPPED;

  public Sound(byte[] data, int type) {
  }

  public int getState() {
    return state;
  }

  public void play(int loop) {
    state = SOUND_PLAYING;
  }

  public void stop() {
    state = SOUND_STOPPED;
  }

  public void release() {
    state = SOUND_UNINITIALIZED;
  }
}
