package tennis;

public class Ball
{
  int prevX;
  int prevY;
  int prevZ;
  int x;
  int y;
  int z;
  int screenX;
  int screenY;
  int speedX;
  int speedY;
  int speedZ;
  int power = 0;
  boolean aFlag;
  int sprite;
  boolean bounced;

  /**
   * The kind, a sprite number, is kept in sprite; every other field starts at zero or false.
   */
  public Ball(int kind)
  {
    this.sprite = kind;
  }
}
