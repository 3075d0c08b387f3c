package tennis;

/**
 * All counters start at zero, and nothing in this class changes them.
 */
public class Scoreboard
{
  int aValue;
  int caseValue;
  int forValue;
  int tryValue;
  int newValue;
  int ifValue;
  int byteValue;
  int intValue;
  int doValue;
}
