package tennis;

/**
 * Until set elsewhere, fields hold Java defaults: zero, false, or null strings.
 */
public class GameSettings
{
  int nullValue;
  int gValue;
  int forValue;
  int dValue;
  int longValue;
  int cValue;
  int bValue;
  int newValue;
  boolean doFlag;
  boolean caseFlag;
  int fValue;
  String eText;
  int aValue;
  int byteValue;
  int gotoValue;
  boolean tryFlag=false;
  boolean hFlag;
  int voidValue;
  int charValue;
  int ifValue;
  int iValue;
  int kValue;
  boolean intFlag;
  String jText;
  int elseValue;
}
