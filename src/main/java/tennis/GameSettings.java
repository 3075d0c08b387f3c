/*
 * Per-player state: court position and its screen projection, serving flags, score counters and
 * labels, and sprite animation timing.
 */
package tennis;

public class GameSettings
{
  int x;
  int y;
  int z;
  int screenX;
  int screenY;
  int prevX;
  int prevZ;
  int serveAttempt;
  boolean serving;
  boolean hitLast;
  int points;
  String pointLabel;
  int sets;
  int games;
  int roundsWon;
  boolean gameOver=false;
  boolean hitting;
  int spinFrames;
  int animState;
  int sprite;
  int frameTimer;
  int frameDelay;
  boolean human;
  String quarter;
  int tiebreakServes;
}
