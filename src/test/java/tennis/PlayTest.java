/*
 * Plays points by holding keys over counted frames: the serve's charge and faults, player one's
 * movement limits and returns, the opponent's serve and chase, and '#' back to the menu.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameTest
{
  private void waitUntilPointEnds()
  {
    phone.waitFor("the point to end", new Phone.Until()
    {
      public boolean done()
      {
        return game.pointEnded;
      }
    });
  }

  @Test(timeout = 180000)
  public void sevenChargesTheServeAnAceScoresAndTwoFaultsGiveThePointAway()
  {
    phone.press(48);
    // '5' held for 16 frames is the walk that Phone.serve makes before serving.
    phone.hold(53, 16);
    // '7' is held by hand so the charge can be read mid-press: power is at least 2 after three
    // frames, and the meter is at least 4 two frames later.
    game.keyPressed(55);
    phone.frames(3);
    assertTrue("charging", game.ball.power >= 2);
    phone.frames(2);
    game.keyReleased(55);
    assertTrue("the power meter", game.powerLevel >= 4);
    waitUntilPointEnds();
    assertFalse("not returned", game.players[1].hitLast);
    assertEquals("1-0", game.players[0].points + "-" + game.players[1].points);
    phone.nextServe();

    // Twenty frames of '7' serve into the net: one fault only moves to the second serve, and two
    // faults give the point away and reset the attempt to 1.
    phone.serve(20);
    assertEquals("second serve", 2, game.players[0].serveAttempt);
    assertEquals("1-0", game.players[0].points + "-" + game.players[1].points);
    phone.serve(20);
    assertEquals("1-1", game.players[0].points + "-" + game.players[1].points);
    assertEquals("first serve", 1, game.players[0].serveAttempt);

    // fire serves too, and holding it charges the power as '7' does
    phone.hold(-5, 5);
    assertFalse(game.serving);
    assertTrue("the power meter", game.powerLevel >= 4);
    phone.waitFor("the serve", new Phone.Until()
    {
      public boolean done()
      {
        return game.players[0].hitLast;
      }
    });
  }

  @Test(timeout = 180000)
  public void playerOneMovesWithinHisHalfAndOnHisServingSide()
  {
    phone.press(48);
    // Each hold ends at a limit: 4000 at the serving side edge, 500 at the centre mark, -2000 at
    // the net and -5000 at the side; '1' does not move him before the serve.
    assertEquals(3300, game.players[0].x);
    phone.hold(54, 6);
    assertEquals("serving side edge", 4000, game.players[0].x);
    phone.hold(-3, 20);
    assertEquals("centre mark", 500, game.players[0].x);
    phone.hold(49, 4);
    assertEquals("no step while waiting to serve", -11500, game.players[0].z);
    phone.hold(55, 5);
    phone.hold(-1, 40);
    assertEquals("the net", -2000, game.players[0].z);
    phone.hold(52, 2);
    assertTrue("back", game.players[0].z < -2000);
    phone.hold(-4, 4);
    assertTrue("right", game.players[0].x > 500);
    phone.hold(53, 30);
    assertEquals("the side", -5000, game.players[0].x);
  }

  /**
   * Steers player one with '5' and '6' to where the ball will pass him, then stands still, with
   * the shot key held if any, until he has hit it.
   */
  private void meetTheBall(int shotKey)
  {
    int held = 0;
    for (int i = 0; i < 200 && !game.players[0].hitLast; i++)
    {
      int want = 0;
      // The frames until the ball reaches him are distance / -speedZ, rounded down: a distance of
      // 6000, a speedZ of -800 and a speedX of 100 give 7 frames and 700 more in x.
      int distance = game.ball.z - game.players[0].z;
      if (game.ball.speedZ >= 0)
      {
        // not served yet
      }
      else if (distance > 2500)
      {
        int d = game.ball.x + game.ball.speedX * (distance / -game.ball.speedZ)
            - game.players[0].x;
        // When he is more than 300 off, he steps with '6' or '5'; within 2500 he holds the shot
        // key, where 0 means none.
        want = d > 300 ? 54 : (d < -300 ? 53 : 0);
      }
      else
      {
        want = shotKey;
      }
      if (want != held)
      {
        game.keyReleased(held);
        game.keyPressed(want);
        held = want;
      }
      phone.frames(1);
    }
    game.keyReleased(held);
  }

  private boolean crossesTheNet()
  {
    // True once the ball passes z 0, and false if the point ends first.
    while (!game.pointEnded)
    {
      if (game.ball.z > 0)
      {
        return true;
      }
      phone.frames(1);
    }
    return false;
  }

  @Test(timeout = 240000)
  public void theOpponentServesByHimselfAndPlayerOneReturnsFlatOrLob()
  {
    phone.press(48);
    // At 40-0 the won point takes the game, so the opponent serves next.
    game.players[0].points = 3;
    phone.winPoint();
    assertEquals(1, game.server);
    // No key returns the ball at a speedZ of 800, '1' at 1250 and '4' at 300.
    int[] shotKeys = {0, 49, 52};
    int[] speeds = {800, 1250, 300};
    for (int i = 0; i < shotKeys.length; i++)
    {
      // player one walks up to z -7000, from where each shot clears the net
      game.keyPressed(49);
      int frames = 0;
      while (game.players[1].animState != 3)
      {
        phone.frames(1);
        frames++;
        if (game.players[0].z >= -7000)
        {
          game.keyReleased(49);
        }
      }
      // Counted until his animState reaches 3, the opponent's own serve must come within 65 to 85
      // frames.
      assertTrue("served after " + frames + " frames", frames >= 65 && frames <= 85);
      meetTheBall(shotKeys[i]);
      if (shotKeys[i] == 0)
      {
        // with '1' or '4' held he walks on, which shows in place of the stroke
        assertTrue("forehand or backhand", game.players[0].animState == 4 || game.players[0].animState == 5);
      }
      assertEquals(speeds[i], game.ball.speedZ);
      assertTrue("over the net", crossesTheNet());
      phone.nextServe();
    }
  }

  @Test(timeout = 180000)
  public void theOpponentChasesTheServeAndReturnsIt()
  {
    phone.press(48);
    int start = game.players[1].x;
    // The serve is made from the starting spot with no walk, so the opponent can chase it and
    // return it.
    phone.hold(55, 5);
    phone.waitFor("the return", new Phone.Until()
    {
      public boolean done()
      {
        return game.players[1].hitLast || game.pointEnded;
      }
    });
    assertTrue("returned", game.players[1].hitLast);
    assertTrue("toward player one", game.ball.speedZ < 0);
    assertTrue("chased the landing point", game.players[1].x > start + 500);
  }

  @Test(timeout = 120000)
  public void hashDuringPlayGoesBackToTheMenuWithAFreshMatch()
  {
    phone.press(52);
    phone.press(48);
    assertTrue(game.championship);
    phone.hold(54, 4);
    // '#' mid-championship, with play and score changed, resets the whole match: a single match at
    // the first entry, zero points and player one back at 3300.
    game.players[1].points = 2;
    phone.press(35);
    assertTrue(game.inMenu);
    assertFalse(game.championship);
    assertEquals(0, game.menuPosition);
    assertEquals(0, game.players[1].points);
    assertEquals(3300, game.players[0].x);
    phone.press(48);
    assertFalse(game.inMenu);
    assertFalse(game.championship);
  }
}
