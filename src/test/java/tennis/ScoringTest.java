/*
 * Sets scores directly in both players' fields, plays one point through Phone, and checks points,
 * labels, games, sets, tie-breaks, faults, the server and the end of matches and championships.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoringTest extends GameTest
{
  /**
   * Sets the score, player one's first, while the game waits for a serve.
   */
  private void score(int sets0, int sets1, int games0, int games1, int points0, int points1)
  {
    game.players[0].sets = sets0;
    game.players[1].sets = sets1;
    game.players[0].games = games0;
    game.players[1].games = games1;
    game.players[0].points = points0;
    game.players[1].points = points1;
    // Two frames let the game take up the new score, for example by starting the tie-break.
    phone.frames(2);
  }

  private void assertScore(int sets0, int sets1, int games0, int games1, int points0, int points1)
  {
    assertEquals("sets", sets0 + "-" + sets1, game.players[0].sets + "-" + game.players[1].sets);
    assertEquals("games", games0 + "-" + games1, game.players[0].games + "-" + game.players[1].games);
    assertEquals("points", points0 + "-" + points1, game.players[0].points + "-" + game.players[1].points);
  }

  private void assertLabels(String player, String opponent)
  {
    assertEquals(player + " - " + opponent, game.players[0].pointLabel + " - " + game.players[1].pointLabel);
  }

  @Test(timeout = 180000)
  public void pointsDeuceAdvantageAndGameWithTheServerChanging()
  {
    phone.press(48);
    assertLabels("0", "0");
    phone.winPoint();
    assertLabels("15", "0");
    phone.losePoint();
    score(0, 0, 0, 0, 3, 3);
    assertLabels("40", "40");
    phone.winPoint();
    assertLabels("adv", "40");
    // Points keep counting past 3: after advantage and a lost point the labels read 40-40 while
    // the counts are 4-4.
    phone.losePoint();
    assertLabels("40", "40");
    assertScore(0, 0, 0, 0, 4, 4);
    assertEquals(0, game.server);
    // At 4-3 a won point takes the game, resets the points and passes the serve.
    score(0, 0, 0, 0, 4, 3);
    phone.winPoint();
    assertScore(0, 0, 1, 0, 0, 0);
    assertEquals(1, game.server);
  }

  @Test(timeout = 180000)
  public void setsAreWonSixFourAndSevenFive()
  {
    phone.press(48);
    // 6-4 takes a set and resets the games; 6-5 does not, and 7-5 does.
    score(0, 0, 5, 4, 3, 0);
    phone.winPoint();
    assertScore(1, 0, 0, 0, 0, 0);
    score(1, 0, 5, 5, 3, 0);
    phone.winPoint();
    assertScore(1, 0, 6, 5, 0, 0);
    score(1, 0, 6, 5, 3, 0);
    phone.winPoint();
    assertScore(2, 0, 0, 0, 0, 0);
  }

  @Test(timeout = 180000)
  public void aWonTieBreakWinsTheSetSevenSix()
  {
    phone.press(48);
    // 6-6 starts the tie-break, whose labels show the raw points; winning at 7-5 takes the set and
    // ends the tie-break.
    score(0, 0, 6, 6, 0, 0);
    assertTrue(game.tiebreak);
    score(0, 0, 6, 6, 6, 5);
    assertLabels("6", "5");
    phone.winPoint();
    assertScore(1, 0, 0, 0, 0, 0);
    assertFalse(game.tiebreak);
  }

  @Test(timeout = 180000)
  public void theOpponentsNetFaultGivesASecondServeAndOnlyTheDoubleFaultScores()
  {
    phone.press(48);
    score(0, 0, 0, 0, 3, 0);
    // The won game passes the serve; the opponent's first net fault only brings his second serve,
    // and his second fault scores for player one.
    phone.winPoint();
    assertEquals(1, game.server);
    phone.opponentFault();
    assertScore(0, 0, 1, 0, 0, 0);
    assertEquals("second serve", 2, game.players[1].serveAttempt);
    phone.opponentFault();
    assertScore(0, 0, 1, 0, 1, 0);
  }

  @Test(timeout = 240000)
  public void aMatchEndsAtThreeSetsEitherWayAndGoesBackToTheMenu()
  {
    phone.press(48);
    // A lost point at two sets down, 0-5 and 0-40, ends the match in the menu; the next match
    // starts from zero.
    score(0, 2, 0, 5, 0, 3);
    phone.losePoint();
    assertTrue("lost", game.inMenu);
    phone.press(48);
    assertFalse(game.inMenu);
    assertScore(0, 0, 0, 0, 0, 0);
    // A won match also ends in the menu, with the round back at "quarti".
    score(2, 0, 5, 0, 3, 0);
    phone.winPoint();
    assertTrue("won", game.inMenu);
    assertScore(0, 0, 0, 0, 0, 0);
    assertEquals("quarti", game.round);
  }

  @Test(timeout = 240000)
  public void aChampionshipGoesThroughThreeRoundsThenShowsTheCup()
  {
    phone.press(52);
    phone.press(48);
    String[] rounds = {"semi", "fin", "vinto"};
    for (int i = 0; i < rounds.length; i++)
    {
      // Each round is forced to match point at two sets up; after the third round the cup shows
      // before the menu returns.
      score(2, 0, 5, 0, 3, 0);
      phone.winPoint();
      assertEquals(rounds[i], game.round);
      assertEquals("rounds won", i + 1, game.players[0].roundsWon);
      assertScore(0, 0, 0, 0, 0, 0);
      assertPixel("the bracket", 0xe0e0c0, 20, 20);
    }
    assertPixel("the cup", 0xd4af37, 130, 80);
    phone.waitFor("the menu", new Phone.Until()
    {
      public boolean done()
      {
        return game.inMenu;
      }
    });
    assertFalse(game.championship);
    assertEquals("quarti", game.round);
  }
}
