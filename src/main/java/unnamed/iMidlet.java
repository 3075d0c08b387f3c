package unnamed;

import javax.microedition.midlet.MIDlet;

public class iMidlet
{
  /**
   * The running MIDlet, handed in by MIDlet1.
   */
  public static MIDlet midlet;

  public static void fxEnd()
  {
    midlet.notifyDestroyed();
  }
}
