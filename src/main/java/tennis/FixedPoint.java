/*
 * Converts between integers counting hundredths and decimal strings, so 196 formats as 1.96 and
 * "1.5" parses to 150.
 */
package tennis;

// Numbers kept as integers in hundredths
public class FixedPoint
{
  public static void main(String[] args)
  {
    System.out.println(format(196));
  }

  public static String format(int value)
  {
    StringBuffer s = new StringBuffer();
    if (value < 0)
    {
      s.append('-');
    }
    s.append(Math.abs(value) / 100);
    s.append('.');
    // The sign is written once and the remainder is taken from the absolute value, so -5 becomes
    // -0.05.
    int v = Math.abs(value) % 100;
    if (v < 10)
    {
      s.append('0');
    }
    s.append(v);
    return s.toString();
  }

  public static int parse(String s)throws NumberFormatException
  {
    int i = s.indexOf('.');
    if (i == -1)
    {
      return 100 * Integer.parseInt(s);
    }
    int value = 100 * Math.abs(Integer.parseInt(s.substring(0, i)));
    // The sign is read from the text, because "-0.5" parses its whole part as 0 and would lose it;
    // the result is -50.
    boolean negative = s.startsWith("-");
    s = s.substring(i + 1);
    int dec = s.length();
    // Digits past two are cut, not rounded: "2.345" gives 234.
    if (dec > 2)
    {
      s = s.substring(0, 2);
      dec = 2;
    }
    if (dec != 0)
    {
      int fraction = Integer.parseInt(s);
      if (dec == 2)
      {
        value += fraction;
      }
      else if (dec == 1)
      {
        value += 10 * fraction;
      }
    }
    return negative ? -value : value;
  }
}
