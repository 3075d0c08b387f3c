// Stand-in for the phone's Nokia UI API, which no registry serves: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(Graphics g)
  {
    return new DirectGraphics()
    {
    };
  }

  public static Image createImage(byte[] imageData, int imageOffset, int imageLength)
  {
    return Image.createImage(imageData, imageOffset, imageLength);
  }
}
