/*
 * Loads three WAV resources into Nokia Sound objects at construction and exposes play by index.
 * readResource reads a resource fully into an exactly sized array, and loadSound wraps those bytes
 * in a Sound, leaving null on failure.
 */
package tennis;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundPlayer
{
  /**
   * Shared scratch array used only while counting resource bytes; its size sets the read chunk,
   * not a file limit.
   */
  public static byte[] buffer = new byte[10000];
  static Class resourceClass = null;

  public static String[] SOUND_FILES =
    {
    "/sound/boo.wav",
    "/sound/appl.wav",
    "/sound/ball.wav"
    };

  public Sound[] sounds = new Sound[SOUND_FILES.length];

  public SoundPlayer()
  {
    // Stored statically before loading because readResource looks up resources through this class.
    resourceClass = getClass();
    for(int index = 0; index < SOUND_FILES.length; index++)
    {
      this.sounds[index] = loadSound(SOUND_FILES[index]);
    }
  }

  public void play(int index)
  {
    try
    {
      if (0 != 0)
      {
        this.sounds[index].play(1);
      }
    }
    catch (Exception e)
    {
      this.sounds[index].stop();
    }
  }

  public static byte[] readResource(String name)
  {
    int c = 0;
    int byteCount = 0;
    byte[] d = null;
    try
    {
      InputStream is = resourceClass.getResourceAsStream(name);
      if (is == null)
      {
        return d;
      }
      // first pass only counts the bytes, the second one reads them
      do
      {
        c = is.read(buffer);
        if (c > 0)
        {
          byteCount += c;
        }
      }
      while (c > 0);
      is.close();

      is = resourceClass.getResourceAsStream(name);
      d = new byte[byteCount];
      new DataInputStream(is).readFully(d);
      is.close();
      return d;
    }
    catch (IOException e)
    {
    }
    return d;
  }

  public static Sound loadSound(String wavFileName)
  {
    byte[] d = readResource(wavFileName);
    Sound result = null;
    try
    {
      result = new Sound(d, 5);
    }
    catch (Exception e)
    {
    }
    return result;
  }
}
