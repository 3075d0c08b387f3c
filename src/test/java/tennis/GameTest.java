package tennis;

import org.junit.After;
import org.junit.Before;

/**
 * Starts a fresh MIDlet for each test and ends its game thread afterwards.
 */
public abstract class GameTest
{
  protected Phone phone;
  protected TennisCanvas game;

  @Before
  public void start() throws Exception
  {
    phone = Phone.start();
    game = phone.game;
  }

  @After
  public void stop() throws Exception
  {
    if (phone != null)
    {
      phone.stop();
    }
  }

  /**
   * Waits for one pixel of the game's back buffer, where all drawing goes, to show a colour. A
   * late frame draws nothing, so the colour may come a frame later.
   */
  protected void assertPixel(String what, final int colour, final int x, final int y)
  {
    phone.waitFor(what, new Phone.Until()
    {
      public boolean done()
      {
        int[] rgb = new int[1];
        game.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return (rgb[0] & 0xffffff) == colour;
      }
    });
  }
}
