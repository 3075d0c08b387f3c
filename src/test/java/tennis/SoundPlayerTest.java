/*
 * Builds a SoundPlayer and checks that it holds three loaded sounds, each read from a resource
 * that starts with the WAV "RIFF" header.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SoundPlayerTest
{
  @Test
  public void constructingItLoadsTheThreeSounds()
  {
    SoundPlayer player = new SoundPlayer();
    assertEquals(3, player.sounds.length);
    for (int i = 0; i < SoundPlayer.SOUND_FILES.length; i++)
    {
      assertNotNull(player.sounds[i]);
      byte[] wav = SoundPlayer.readResource(SoundPlayer.SOUND_FILES[i]);
      assertEquals(SoundPlayer.SOUND_FILES[i], "RIFF", new String(wav, 0, 4));
    }
  }
}
