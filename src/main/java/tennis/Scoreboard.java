/*
 * Position, screen coordinates and animation frame timing for the scoreboard.
 */
package tennis;

public class Scoreboard
{
  int x;
  int y;
  int z;
  int screenX;
  int screenY;
  int animating;
  int frame;
  int frameTimer;
  int frameDelay;
}
