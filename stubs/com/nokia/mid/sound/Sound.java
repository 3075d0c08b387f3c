// Stand-in for the phone's Nokia UI API, which no registry serves. The speaker is a device and
// is not rebuilt: this keeps the state the game reads and plays nothing. It never throws.
package com.nokia.mid.sound;

public class Sound
{
  public static final int SOUND_PLAYING = 0;
  public static final int SOUND_STOPPED = 1;
  public static final int SOUND_UNINITIALIZED = 3;

  private int state = SOUND_STOPPED;

  public Sound(byte[] data, int type)
  {
  }

  public Sound(int freq, long duration)
  {
  }

  public void init(byte[] data, int type)
  {
    state = SOUND_STOPPED;
  }

  public void init(int freq, long duration)
  {
    state = SOUND_STOPPED;
  }

  public void play(int loop)
  {
    state = SOUND_PLAYING;
  }

  public void stop()
  {
    state = SOUND_STOPPED;
  }

  public void release()
  {
    state = SOUND_UNINITIALIZED;
  }

  public int getState()
  {
    return state;
  }
}
