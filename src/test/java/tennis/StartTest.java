/*
 * Starts the MIDlet through GameTest and checks what it loads, the menu picture, and each way the
 * MIDlet ends or resumes: '#' in the menu, an Exit command, the host's pause and start, and the
 * host's destroy.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest extends GameTest
{
  @Test(timeout = 60000)
  public void loadsEverythingThenShowsTheMenu()
  {
    assertSame(game, Display.getDisplay(phone.midlet).getCurrent());
    assertEquals(10, game.loadProgress);
    // These are the sprite slots expected to stay null; binarySearch needs the list in ascending
    // order, which it is.
    int[] empty = {42, 43, 44, 45, 46, 47, 48, 49, 50, 82, 83, 84, 85, 86, 87, 88, 89, 91, 92, 93, 96, 97, 98, 99, 116};
    for (int slot = 0; slot < game.sprites.length; slot++)
    {
      // A negative result means the slot is not listed, so its sprite must be loaded.
      boolean loaded = java.util.Arrays.binarySearch(empty, slot) < 0;
      assertEquals("sprite " + slot, loaded, game.sprites[slot] != null);
    }
    for (int glyph = 0; glyph <= 38; glyph++)
    {
      assertNotNull("glyph " + glyph, game.fontImages[glyph]);
    }
    // The menu picture fills the back buffer around the entries.
    assertPixel("the menu", 0x203070, 170, 200);
  }

  @Test(timeout = 60000)
  public void hashInTheMenuEndsTheMidlet()
  {
    phone.press(35);
    phone.waitFor("the MIDlet to end", new Phone.Until()
    {
      public boolean done()
      {
        return phone.destroyed();
      }
    });
  }

  @Test(timeout = 60000)
  public void onlyAnExitCommandEndsTheMidlet()
  {
    // A Back command leaves the MIDlet running; only the Exit command makes the host drop its
    // context.
    phone.midlet.onCommand(new Command("Back", Command.BACK, 1), phone.game);
    assertFalse(phone.destroyed());
    phone.midlet.onCommand(new Command("Exit", Command.EXIT, 1), phone.game);
    assertTrue(phone.destroyed());
  }

  @Test(timeout = 60000)
  public void resumeAfterPauseShowsTheGameAgain() throws Exception
  {
    MIDletAccess host = MIDletBridge.getMIDletAccess(phone.midlet);
    // A pause followed by another screen on the display, as an incoming call would bring; startApp
    // must put the canvas back with the menu still open.
    host.pauseApp();
    final Display display = Display.getDisplay(phone.midlet);
    final Form call = new Form("call");
    display.setCurrent(call);
    phone.waitFor("another screen", new Phone.Until()
    {
      public boolean done()
      {
        return display.getCurrent() == call;
      }
    });
    host.startApp();
    phone.waitFor("the game again", new Phone.Until()
    {
      public boolean done()
      {
        return display.getCurrent() == phone.game;
      }
    });
    assertTrue(phone.game.inMenu);
  }

  @Test(timeout = 60000)
  public void theHostsDestroyGoesThroughDestroyApp() throws Exception
  {
    // Destroying through the host's access, rather than with a key or command, must also leave the
    // MIDlet destroyed.
    MIDletBridge.getMIDletAccess(phone.midlet).destroyApp(true);
    assertTrue(phone.destroyed());
  }
}
