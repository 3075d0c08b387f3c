/*
 * Application entry point: registers itself with iMidlet on construction, shows the tennis canvas
 * when started, and calls iMidlet.fxEnd on an exit command or on destroy.
 */
package tennis;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.iMidlet;

public class MIDlet1 extends MIDlet
{
  private Display display = Display.getDisplay(this);

  /**
   * Field initializers run before the constructor body, so the canvas gets this MIDlet before
   * iMidlet.midlet is set.
   */
  public TennisCanvas gameCanvas=new TennisCanvas(this);

  public MIDlet1()
  {
    iMidlet.midlet = this;
  }

  public void startApp()
  {
    showGame();
  }

  public void onCommand(Command command, Displayable displayable)
  {
    // Every other command type is ignored here.
    if(command.getCommandType()==Command.EXIT)
    {
      exitGame();
    }
  }

  public void showGame()
  {
    try
    {
      // Any exception from showing the canvas is swallowed, so startApp returns normally.
      display.setCurrent(this.gameCanvas);
    }
    catch(Exception e)
    {
    }
  }

  public void pauseApp()
  {
    notifyPaused();
  }

  public void destroyApp(boolean unconditional)throws MIDletStateChangeException
  {
    iMidlet.fxEnd();
  }

  public static void init()
    {
    }

  public void exitGame()
  {
    iMidlet.fxEnd();
  }
}
