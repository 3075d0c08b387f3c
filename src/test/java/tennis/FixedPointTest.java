/*
 * Checks that FixedPoint holds numbers as whole hundredths, which it reads from and prints as
 * two-decimal text.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FixedPointTest
{
  @Test
  public void formatAndParseAreEachOthersInverseWithEitherSign()
  {
    // Each value matches the text at its index, in both directions.
    int[] values = {196, 5, 50, 300, -105, -5, -50, -300};
    String[] texts = {"1.96", "0.05", "0.50", "3.00", "-1.05", "-0.05", "-0.50", "-3.00"};
    for (int i = 0; i < values.length; i++)
    {
      assertEquals(texts[i], FixedPoint.format(values[i]));
      assertEquals(values[i], FixedPoint.parse(texts[i]));
    }
    // Fractions of other lengths are read to hundredths: "1.5" gives 150, and "2.345" drops its
    // third digit, giving 234.
    assertEquals(-50, FixedPoint.parse("-0.5"));
    assertEquals(150, FixedPoint.parse("1.5"));
    assertEquals(234, FixedPoint.parse("2.345"));
    assertEquals(-700, FixedPoint.parse("-7"));
    try
    {
      FixedPoint.parse("1.x");
      fail("no NumberFormatException");
    }
    catch (NumberFormatException e)
    {
    }
    // System.out goes to a buffer while main runs and is put back in finally, even if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try
    {
      FixedPoint.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    assertEquals("1.96", printed.toString().trim());
  }
}
