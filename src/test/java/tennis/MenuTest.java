/*
 * Drives the menu with key presses and checks the cursor, court, difficulty, sound and keys help,
 * and both kinds of match, through canvas fields and back-buffer pixels.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;
import org.junit.Test;

public class MenuTest extends GameTest
{
  @Test(timeout = 120000)
  public void cursorMovesOneEntryAPressAndWrapsAtBothEnds()
  {
    // Entries lie 3000 apart, from 0 to 15000: 52 and -2 step down, 49 and -1 step up, so the
    // second -1 wraps from 0 to 15000 and the next 52 wraps back to 0.
    int[] keys = {52, -2, 49, -1, -1, 52, -2};
    int[] positions = {3000, 6000, 3000, 0, 15000, 0, 3000};
    for (int i = 0; i < keys.length; i++)
    {
      phone.press(keys[i]);
      assertEquals("after key " + keys[i], positions[i], game.menuPosition);
    }
    assertTrue(game.inMenu);
  }

  @Test(timeout = 120000)
  public void courtAndDifficultyCycleAndTheMatchIsPlayedOnTheCourt()
  {
    // At the court entry, 6000, each 48 cycles roundIndex through 1, 2 and 0.
    phone.press(52);
    phone.press(52);
    int[] cycle = {1, 2, 0, 1};
    for (int i = 0; i < cycle.length; i++)
    {
      phone.press(48);
      assertEquals(cycle[i], game.roundIndex);
    }
    // At 9000, -5 cycles the difficulty; three steps up then reach 0, where 48 starts the match
    // with both choices kept.
    phone.press(52);
    for (int i = 0; i < cycle.length; i++)
    {
      phone.press(-5);
      assertEquals(cycle[i], game.difficulty);
    }
    assertTrue(game.inMenu);
    phone.press(-1);
    phone.press(-1);
    phone.press(-1);
    phone.press(48);
    assertFalse(game.inMenu);
    assertEquals(1, game.roundIndex);
    assertEquals(1, game.difficulty);
    // campo2, the second court, fills the picture behind the players
    assertPixel("the second court", 0xc0603a, 40, 120);
  }

  @Test(timeout = 180000)
  public void soundPlaysTheHitAndTheBounceOnlyWhenOn()
  {
    // with sound off no slot plays; with it on slot 3, the hit, and slot 4, the bounce
    int[][] states = {{1, 1, 1, 1, 1}, {1, 1, 1, 0, 0}};
    for (int i = 0; i < states.length; i++)
    {
      // Two steps up from 0 reach 12000, where 48 toggles the sound, off on the first pass and on
      // on the second; two steps down then wrap to 0.
      phone.press(49);
      phone.press(49);
      phone.press(48);
      assertEquals(i == 1, game.soundOn);
      phone.press(-2);
      phone.press(-2);
      phone.press(48);
      phone.serve(5);
      assertSounds(states[i]);
      phone.press(35);
    }
    // a hit sound that the busy device will not start is skipped, and the point goes on
    game.soundManager.slotSounds[3] = new Sound(null, 5)
    {
      public void play(int loop)
      {
        throw new IllegalStateException("busy");
      }
    };
    // '#' left the cursor at 0; a point still won after the hit sound throws shows that play goes
    // on.
    phone.press(48);
    phone.serve(5);
    assertEquals(1, game.players[0].points);
  }

  private void assertSounds(int[] states)
  {
    for (int slot = 1; slot < states.length; slot++)
    {
      assertEquals("sound " + slot, states[slot], game.soundManager.slotSounds[slot].getState());
    }
  }

  @Test(timeout = 120000)
  public void keysHelpShowsUntilAKeyIsPressed()
  {
    // One step up from 0 wraps to the keys entry at 15000; the key is tapped because the help
    // screen draws no frames until a key comes.
    phone.press(-1);
    phone.tap(48);
    assertPixel("the keys picture", 0x607080, 170, 200);
    long shown = game.lastFrameTime;
    Phone.sleep(300);
    assertEquals("the menu waits", shown, game.lastFrameTime);
    phone.press(53);
    assertTrue(game.inMenu);
    assertEquals(15000, game.menuPosition);
    assertPixel("the menu", 0x203070, 170, 200);
  }

  @Test(timeout = 120000)
  public void singleMatchStartsWithPlayerOneToServe()
  {
    phone.press(48);
    assertFalse(game.inMenu);
    assertFalse(game.championship);
    assertEquals(0, game.server);
    assertTrue(game.serving);
    assertTrue(game.players[0].serving);
    assertEquals("waiting to serve", 6, game.players[0].animState);
  }

  @Test(timeout = 120000)
  public void championshipShowsTheBracketOverPlay()
  {
    // The entry at 3000 starts the championship, whose bracket covers play until roundProgress
    // reaches 100.
    phone.press(52);
    phone.press(48);
    assertFalse(game.inMenu);
    assertTrue(game.championship);
    assertEquals("quarti", game.round);
    assertTrue(game.roundProgress > 0);
    assertPixel("the bracket", 0xe0e0c0, 20, 20);
    phone.waitFor("the bracket to go", new Phone.Until()
    {
      public boolean done()
      {
        return game.roundProgress == 100;
      }
    });
    phone.frames(1);
    assertPixel("the court", 0x2e8b57, 20, 20);
  }
}
