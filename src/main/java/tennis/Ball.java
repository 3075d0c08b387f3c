package tennis;

public class Ball
{
  int intValue;
  int voidValue;
  int tryValue;
  int doValue;
  int nullValue;
  int newValue;
  int elseValue;
  int byteValue;
  int longValue;
  int gotoValue;
  int charValue;
  int ifValue = 0;
  boolean aFlag;
  int caseValue;
  boolean forFlag;

  /**
   * The kind is kept in caseValue; every other field starts at zero or false.
   */
  public Ball(int kind)
  {
    this.caseValue = kind;
  }
}
