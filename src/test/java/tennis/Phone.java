package tennis;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts tennis.MIDlet1 in MicroEmulator's headless host, in this JVM, and plays it through the
 * canvas's own key handlers.
 */
public class Phone
{
  public MIDlet1 midlet;
  public TennisCanvas game;
  private Thread thread;

  public abstract static class Until
  {
    public abstract boolean done();
  }

  public static Phone start() throws Exception
  {
    // As the README's start does, but headless, and with the system class loader so that the
    // tests share the MIDlet's classes.
    Headless.main(new String[] {"--appclassloader", "system", "tennis.MIDlet1"});
    final Phone phone = new Phone();
    phone.midlet = (MIDlet1) MIDletBridge.getCurrentMIDlet();
    phone.game = phone.midlet.gameCanvas;
    phone.thread = phone.game.gameThread;
    phone.waitFor("the menu", new Until()
    {
      public boolean done()
      {
        return phone.game.initialized && phone.game.loadProgress == 10 && phone.game.inMenu;
      }
    });
    phone.frames(3);
    return phone;
  }

  public void waitFor(String what, Until until)
  {
    long end = System.currentTimeMillis() + 20000;
    while (!until.done())
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("timed out waiting for " + what);
      }
      sleep(5);
    }
  }

  /**
   * Waits until the game loop has ended n more frames.
   */
  public void frames(int n)
  {
    for (int i = 0; i < n; i++)
    {
      final long last = game.lastFrameTime;
      waitFor("a frame", new Until()
      {
        public boolean done()
        {
          return game.lastFrameTime != last || !thread.isAlive();
        }
      });
    }
  }

  /**
   * Holds a key in play for the given number of frames.
   */
  public void hold(int keyCode, int frameCount)
  {
    game.keyPressed(keyCode);
    frames(frameCount);
    game.keyReleased(keyCode);
    frames(2);
  }

  /**
   * A short press, timed rather than counted in frames: the menu keys and '#' stop the game loop
   * until they are released.
   */
  public void press(int keyCode)
  {
    tap(keyCode);
    frames(2);
  }

  /**
   * A press that waits for no frame, for when the game waits for a key.
   */
  public void tap(int keyCode)
  {
    game.keyPressed(keyCode);
    sleep(180);
    game.keyReleased(keyCode);
  }

  /**
   * Player one's serve from the centre mark, with '7' held for the given frames: 20 frames serve
   * into the net, and 5 frames from side 1 wide into the box, beyond the opponent's reach. From
   * side 0 he reaches it.
   */
  public void serve(int frames)
  {
    hold(game.serveSide == 1 ? 53 : 54, 16);
    hold(55, frames);
    nextServe();
  }

  /**
   * '7' pressed while the opponent waits to serve makes him serve at once, into the net.
   */
  public void opponentFault()
  {
    hold(55, 3);
    nextServe();
  }

  public void winPoint()
  {
    if (game.server == 0)
    {
      serve(5);
    }
    else
    {
      opponentFault();
      opponentFault();
    }
  }

  public void losePoint()
  {
    if (game.server == 0)
    {
      serve(20);
      serve(20);
    }
    else
    {
      // player one stands still and the opponent's serve is an ace
      nextServe();
    }
  }

  /**
   * Waits for the point to end and the next serve to be set up.
   */
  public void nextServe()
  {
    waitFor("the point to end", new Until()
    {
      public boolean done()
      {
        return game.pointEnded || game.inMenu;
      }
    });
    waitFor("the next serve", new Until()
    {
      public boolean done()
      {
        return !game.pointEnded && game.serving;
      }
    });
    frames(2);
  }

  public boolean destroyed()
  {
    return MIDletBridge.getMIDletContext(midlet) == null;
  }

  /**
   * Ends the game thread the way a player does: '#' leaves a match, and '#' in the menu exits.
   */
  public void stop() throws InterruptedException
  {
    for (int i = 0; i < 8 && thread.isAlive(); i++)
    {
      hash(true);
      wake();
      hash(false);
      wake();
    }
    if (thread.isAlive())
    {
      throw new AssertionError("the game thread did not end");
    }
  }

  private void hash(boolean down)
  {
    try
    {
      if (down)
      {
        game.keyPressed(35);
      }
      else
      {
        game.keyReleased(35);
      }
    }
    catch (NullPointerException e)
    {
      // the thread has released its keys on the way out
    }
  }

  /**
   * Once the host has destroyed the MIDlet its repaints are never served, and the game thread
   * waits in serviceRepaints until it is interrupted.
   */
  private void wake() throws InterruptedException
  {
    for (int i = 0; i < 5 && thread.isAlive(); i++)
    {
      thread.interrupt();
      thread.join(60);
    }
  }

  public static void sleep(long ms)
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException e)
    {
      throw new AssertionError(e);
    }
  }
}
