package app.text;

public abstract class FixedPoint {
  /**
   * Values are longs with 24 fraction bits, so one is 2^24 = 16777216.
   */
  private static int fractionBits = 24;
  private static int decimalDigits = 8; // digits after the decimal point
  private static long one = 1 << fractionBits;
  private static long fractionMask = one - 1;
  private static long decimalScale = 100000000; // 10^8
  private static long pi = 52707178L;
  private static long powersOfE[] = {
      one,
      45605201L,
      123967790L,
      336979391L,
      916004956L
  };

  public static long fromLong(long value) {
      // The result is correct only while the magnitude of value is below 2^39; higher bits shift
      // out.
      return value << fractionBits;
  }

  public static String format(long fixedPt, int scale) {
      if (scale > decimalDigits)
          scale = decimalDigits;
      // The loop ends at 10^(scale+1), so toAdd is half a unit of the last printed digit. With
      // scale 2, it adds 0.005.
      long scaleDigits = 10;
      for (int i = 0; i < scale; ++i)
          scaleDigits *= 10;
      long int0_5 = (long) 5 << fractionBits;
      long toAdd = divide(int0_5, (long) scaleDigits << fractionBits);
      // Giving toAdd the sign of the value makes halves round away from zero.
      if (fixedPt < 0)
          toAdd = -toAdd;
      fixedPt += toAdd;
      boolean neg = false;
      if (fixedPt < 0) {
          neg = true;
          fixedPt = -fixedPt;
      }
      long lv = fixedPt >> fractionBits;
      // The fraction times 10^8 stays below 2^51, so this product cannot overflow. The result is
      // truncated to 8 digits.
      long dv = (fixedPt & fractionMask) * decimalScale >> fractionBits;
      String dvStr = Long.toString(dv);
      while (dvStr.length() < decimalDigits) {
          dvStr = "0" + dvStr;
      }
      dvStr = neg ? "-" + lv + "." + dvStr : lv + "." + dvStr;
      // This trims the 8 digits down to scale. For example, "3.14159265" with scale 2 becomes
      // "3.14", and with scale 0 the point goes too: "3".
      dvStr = dvStr.substring(0, dvStr.length() - decimalDigits + scale - (scale == 0 ? 1 : 0));
      return dvStr;
  }

  private static long divide(long fixedA, long fixedB) {

      // A zero divisor reaches the integer division below and throws ArithmeticException.
      if (fixedB == one)
          return fixedA;

      // if it's evenly divisable, perform the division by removing the fractional
      // portion of fixedB
      if ((fixedB & fractionMask) == 0)
          return fixedA / (fixedB >> fractionBits);

      // if both positive or both negative, results are positive, and if they don't
      // match, the result is negative
      boolean result_neg = ((fixedA < 0 && fixedB > 0) || (fixedA > 0 && fixedB < 0));
      // take absolute value of both values (so all negatives become positive)
      if (fixedA < 0)
          fixedA = -fixedA;
      if (fixedB < 0)
          fixedB = -fixedB;
      // the numerator is scaled up before dividing, so shift both operands down
      // until the larger one leaves enough room to avoid overflow
      int numer_cut = fractionBits;
      // Each halving costs one bit of quotient precision, and the final left shift cannot restore
      // that bit.
      while ((fixedB > fixedA ? fixedB : fixedA) >= (1L << (Long.SIZE - 1 - numer_cut))) {
          fixedA >>= 1;
          fixedB >>= 1;
          numer_cut--;
      }
      // once we have the numbers cut down, simply perform the scaling, division,
      // and restore the scaling that was cut off.
      long output = ((fixedA << numer_cut) / fixedB) << (fractionBits - numer_cut);

      return result_neg ? (-output) : output;
  }

  public static long sqrt(long fixedOperand) {
      if (fixedOperand < 0) {
          throw new ArithmeticException("Bad Input");
      }
      if (fixedOperand == 0) {
          return 0;
      }
      // Newton's method
      long estimate = (fixedOperand + one) >> 1;
      // The start value (operand + 1)/2 is never below the root. Each step then averages the
      // estimate with operand/estimate.
      final int ITERATIONS = 24;
      for (int i = 0; i < ITERATIONS; ++i) {
          long res = divide(fixedOperand, estimate);
          estimate = (estimate + res) >> 1;
      }
      if (estimate < 0) {
          throw new ArithmeticException("Overflow");
      }
      return estimate;
  }
}
