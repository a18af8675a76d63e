/*
 * Static helpers that turn boxed and primitive numbers into strings, arrays and other numeric
 * types, parse strings, compare and range-check values, draw random numbers, compute mean and
 * standard deviation, add numbers by kind, and round or measure decimal scale. Most helpers take
 * null as ordinary input and answer with null, "0", "" or false rather than throwing. The
 * statistics methods share the private meanInt, count and squareSum, which skip null elements,
 * cast every other element to Double, and do their arithmetic in BigDecimal under DBL_CTX before
 * returning a double. round also multiplies and divides under DBL_CTX, and toString(Double, int)
 * calls round before formatting. No mutable state is kept; the only fields are the logger and the
 * math context.
 */
package fr.bridavo.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Every method is static, so an instance holds nothing; the public constructor only lets one be
 * created.
 */
public class MISNumberUtils {

    private static final Logger LOG = Logger.getLogger(MISNumberUtils.class);

    /**
     * Sixteen significant digits with half-up rounding, close to a double's precision; it bounds
     * the BigDecimal multiply, divide, power and subtract steps in the statistics methods and in
     * round.
     */
    private static final MathContext DBL_CTX = new MathContext(16, RoundingMode.HALF_UP);

    public MISNumberUtils() {
    }

    // ---------------------------------------------------

    public static final String toString(int inValue) {
        return String.valueOf(inValue);
    }

    public static final String toString(long inValue) {
        return String.valueOf(inValue);
    }

    /**
     * Double.toString switches to E notation for magnitudes of 10^7 and above or below 10^-3, so
     * 12345678.0 gives "1.2345678E7".
     */
    public static final String toString(double inValue) {
        return String.valueOf(inValue);
    }

    public static final String toString(float inValue) {
        return String.valueOf(inValue);
    }

    /**
     * The wrapper overloads map null to "0", unlike the toStringOrEmpty family below, which maps
     * it to the empty string.
     */
    public static final String toString(Integer inValue) {
        if (inValue == null) {
            return "0";
        }

        return inValue.toString();
    }

    public static final String toString(Long inValue) {
        if (inValue == null) {
            return "0";
        }

        return inValue.toString();
    }

    public static final String toString(Double inValue) {
        if (inValue == null) {
            return "0";
        }

        return inValue.toString();
    }

    /**
     * Returns "" for null, not "0" as the other wrapper overloads do.
     */
    public static final String toString(Double num, int decimals) {
        if (num == null) {
            return "";
        }

        // The value is rounded by round first, then formatted with a pattern of one leading 0 and
        // decimals zeros after the point; 3.14159 with 2 decimals rounds to 3.14, the pattern is
        // "0.00", and 0.5 would print as "0.50".
        Double val = round(num, decimals);
        StringBuffer pattern = new StringBuffer("0");
        if (decimals > 0) {
            pattern.append(".");
        }
        for (int i = 0; i < decimals; ++i) {
            pattern.append("0");
        }

        // A DecimalFormat built from a pattern alone uses the default locale's symbols, so the
        // decimal separator may be a comma, as in "3,14"; with decimals 0 or less the pattern is
        // just "0" and no fraction is printed.
        DecimalFormat df = new DecimalFormat(pattern.toString());
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(val);
    }

    public static final String toString(Float inValue) {
        if (inValue == null) {
            return "0";
        }

        return inValue.toString();
    }

    public static final String toStringOrEmpty(Integer inValue) {
        if (inValue == null) {
            return "";
        }

        return inValue.toString();
    }

    public static final String toStringOrEmpty(Long inValue) {
        if (inValue == null) {
            return "";
        }

        return inValue.toString();
    }

    public static final String toStringOrEmpty(Double inValue) {
        if (inValue == null) {
            return "";
        }

        return inValue.toString();
    }

    public static final String toStringOrEmpty(Float inValue) {
        if (inValue == null) {
            return "";
        }

        return inValue.toString();
    }

    /**
     * Pads the digits of the absolute value with leading zeros up to length characters; the minus
     * sign goes before the zeros and is not counted, so -42 with length 5 gives "-00042". Numbers
     * already at least length digits long are returned whole, never cut.
     */
    public static final String toFixedSizeString(Long val, int length) {
        if (val == null) {
            return "";
        }

        StringBuffer result = new StringBuffer();
        String num = String.valueOf(Math.abs(val));
        if (val < 0) {
            result.append("-");
        }
        for (int i = 0; i < length - num.length(); ++i) {
            result.append("0");
        }
        result.append(num);
        return result.toString();
    }

    // ---------------------------------------------------

    public static final Integer getArrayElementOrNull(Integer[] array, int ind) {
        if (array != null) {
            // The length check turns an index past the end into null instead of an
            // ArrayIndexOutOfBoundsException; a null array or a null slot also gives null.
            if (array.length >= ind + 1) {
                if (array[ind] != null) {
                    return array[ind];
                }
            }
        }

        return null;
    }

    /**
     * Same rules as the Integer overload: a null array, an index at or past the end, or a null
     * slot all give null.
     */
    public static final Long getArrayElementOrNull(Long[] array, int ind) {
        if (array != null) {
            if (array.length >= ind + 1) {
                if (array[ind] != null) {
                    return array[ind];
                }
            }
        }

        return null;
    }

    // ---------------------------------------------------

    public static final Integer nullToZero(Integer i) {
        if (i == null) {
            return new Integer(0);
        }

        return i;
    }

    public static final Double nullDoubleToZero(Double d) {
        if (d == null) {
            return new Double(0d);
        }

        return d;
    }

    public static final Float nullFloatToZero(Float f) {
        if (f == null) {
            return new Float(0f);
        }

        return f;
    }

    public static final Long nullLongToZero(Long l) {
        if (l == null) {
            return new Long(0);
        }

        return l;
    }

    // ---------------------------------------------------

    public static final Long[] toLongArray(String[] strArray) {
        if (strArray == null) {
            return null;
        }

        Long[] result = new Long[strArray.length];

        // Unlike toLong, each element goes straight to Long.valueOf, so one null or non-numeric
        // string throws NumberFormatException and no partial array is returned.
        for (int i = 0; i < result.length; ++i) {
            result[i] = Long.valueOf(strArray[i]);
        }

        return result;
    }

    public static final Integer[] toIntegerArray(String[] strArray) {
        if (strArray == null) {
            return null;
        }

        Integer[] result = new Integer[strArray.length];

        // Same failure mode as toLongArray: a single unparsable element throws and ends the whole
        // conversion.
        for (int i = 0; i < result.length; ++i) {
            result[i] = Integer.valueOf(strArray[i]);
        }

        return result;
    }

    public static final int[] toIntArray(String[] strArray) {
        if (strArray == null) {
            return null;
        }

        int[] result = new int[strArray.length];

        for (int i = 0; i < result.length; ++i) {
            result[i] = MISStringUtils.toInt(strArray[i]);
        }

        return result;
    }

    /**
     * Null elements stay null in the result rather than becoming zero; a null input gives null and
     * an empty one an empty array.
     */
    public static final Long[] intToLongArray(Integer[] intArray) {
        if (intArray == null) {
            return null;
        }

        if (intArray.length == 0) {
            return new Long[0];
        }

        Long[] result = new Long[intArray.length];

        for (int i = 0; i < intArray.length; ++i) {
            if (intArray[i] != null) {
                result[i] = new Long(intArray[i].longValue());
            }
        }

        return result;
    }    

    public static final Integer[] longToIntArray(Long[] longArray) {
        if (longArray == null) {
            return null;
        }

        if (longArray.length == 0) {
            return new Integer[0];
        }

        Integer[] result = new Integer[longArray.length];

        for (int i = 0; i < longArray.length; ++i) {
            if (longArray[i] != null) {
                // intValue keeps only the low 32 bits, so 4294967297L becomes 1 and any value
                // outside the int range changes without an error.
                result[i] = new Integer(longArray[i].intValue());
            }
        }

        return result;
    }    
    
    // ---------------------------------------------------

    public static final Long toLong(String longStr) {
        // A null or unparsable string is logged at warn level and yields null instead of throwing,
        // so callers test the result for null.
        if (longStr == null) {
            LOG.warn("toLong: number string is null");
            return null;
        }

        Long result;
        try {
            result = Long.valueOf(longStr);
        } catch (NumberFormatException e) {
            LOG.warn("toLong: could not parse number string=" + longStr, e);
            return null;
        }

        return result;
    }

    /**
     * Same contract as toLong; a value past the int range, such as "3000000000", also fails to
     * parse and gives null.
     */
    public static final Integer toInteger(String intStr) {
        if (intStr == null) {
            LOG.warn("toInteger: number string is null");
            return null;
        }

        Integer result;
        try {
            result = Integer.valueOf(intStr);
        } catch (NumberFormatException e) {
            LOG.warn("toInteger: could not parse number string=" + intStr, e);
            return null;
        }

        return result;
    }

    /**
     * Null counts as false here and yields 0, whereas bool2NumberOrNull keeps null as null.
     */
    public static final Integer changeBool2Number(Boolean val) {
        if (val != null && val.booleanValue()) {
            return new Integer(1);
        }

        return new Integer(0);
    }

    public static final Integer bool2NumberOrNull(Boolean val) {
        if (val == null) {
            return null;
        }

        if (val.booleanValue() == false) {
            return new Integer(0);
        } else {
            return new Integer(1);
        }
    }

    /**
     * Only exactly 1 maps to TRUE; 0, 2, -1 and null all give FALSE, so other non-zero values are
     * not read as true.
     */
    public static final Boolean toBooleanObj(Integer val) {
        if (val != null && val.intValue() == 1) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    // -------------------------------------------------

    public static final boolean areEqual(Number val1, Number val2) {
        // Equality goes through Number.equals, which also compares the boxed type, so Integer 1
        // and Long 1 are unequal; two nulls count as equal.
        if (val1 == null && val2 == null) {
            return true;
        } else {
            if (val1 != null && val2 != null) {
                return val1.equals(val2);
            } else {
                return false;
            }
        }
    }

    // -------------------------------------------------

    public static final boolean isInRange(Integer inVal, int low, int high) {
        // Both bounds are inclusive, so 5 is in [5, 10]; a low above high rejects every value, and
        // null is never in range.
        if (inVal == null) {
            return false;
        }

        try {
            int val = inVal.intValue();

            if (low > val || val > high) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean isInRange(Long inVal, long low, long high) {
        if (inVal == null) {
            return false;
        }

        try {
            long val = inVal.longValue();

            if (low > val || val > high) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean isInRange(Float inVal, float low, float high) {
        if (inVal == null) {
            return false;
        }

        try {
            float val = inVal.floatValue();

            // Written as negated <= tests so a NaN value, for which every comparison is false, is
            // reported out of range.
            if (!(low <= val) || !(val <= high)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean isInRange(Double inVal, double low, double high) {
        if (inVal == null) {
            return false;
        }

        try {
            double val = inVal.doubleValue();

            // As in the float overload, a NaN value fails both comparisons and is rejected, and a
            // NaN bound rejects every value.
            if (!(low <= val) || !(val <= high)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    // -------------------------------------------------

    public static final Integer randomInt() {
        Integer result;
        try {
            // A fresh Random seeded by the JDK is built on every call, so no generator is shared
            // between calls; any int may come back, negatives included.
            Random generator = new Random();
            result = new Integer(generator.nextInt());
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    public static final Long randomLong() {
        Long result;
        try {
            Random generator = new Random();
            result = new Long(generator.nextLong());
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    public static final Double randomDouble() {
        Double result;
        try {
            // nextDouble gives a value in [0, 1).
            Random generator = new Random();
            result = new Double(generator.nextDouble());
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    // -------------------------------------------------

    /**
     * Return an integer < 0 if long1 < long2, 0 if long1 = long2, > 0 otherwise, where nulls are considered to be lower than non-nulls.
     */
    public static final int compare(Long long1, Long long2) {
        if (long1 == null) {
            if (long2 != null) {
                return -1;
            }

            return 0;
        }

        if (long2 == null) {
            return 1;
        }

        return long1.compareTo(long2);
    }

    /**
     * Same ordering as the Long overload: null sorts before any value and two nulls compare equal.
     */
    public static final int compare(Integer integer1, Integer integer2) {
        if (integer1 == null) {
            if (integer2 != null) {
                return -1;
            }

            return 0;
        }

        if (integer2 == null) {
            return 1;
        }

        return integer1.compareTo(integer2);
    }

    // -------------------------------------------------

    public static final Double avg(Collection numbers) {
        // Only delegates to mean, so the same null-skipping rules apply.
        return mean(numbers);
    }

    public static final Double avg(Double[] numbers) {
        return mean(numbers);
    }

    /**
     * Sums the non-null elements as BigDecimal and divides by their count, giving null when there
     * are none; {2.0, null, 4.0} sums to 6 over a count of 2, for a mean of 3. Each non-null
     * element is cast to Double, so any other element type throws ClassCastException.
     */
    private static final BigDecimal meanInt(Collection numbers) {
        int count = count(numbers);
        if (count == 0) {
            return null;
        }
        BigDecimal sum = new BigDecimal(0d);
        for (Iterator it = numbers.iterator(); it.hasNext();) {
            Double num = (Double) it.next();
            if (num == null) {
                continue;
            }
            // Each double is converted under DBL_CTX, so it is held to 16 significant digits
            // before it is added.
            sum = sum.add(new BigDecimal(num.doubleValue(), DBL_CTX));
        }
        sum = sum.divide(new BigDecimal(count), DBL_CTX);
        return sum;
    }

    /** mean is also called average; null elements are ignored */
    public static final Double mean(Collection numbers) {
        BigDecimal result = meanInt(numbers);
        if (result == null) {
            return null;
        }
        return result.doubleValue();
    }

    public static final Double mean(Double[] numbers) {
        // Arrays.asList wraps the array without copying, and null slots are skipped just like null
        // elements of a collection.
        return mean(Arrays.asList(numbers));
    }

    /**
     * Population deviation, dividing by the count of non-null elements; for {1.0, 3.0} the mean of
     * squares is 10 / 2 = 5 and the squared mean is 4, so the result is sqrt(1) = 1.
     */
    public static final Double stdDeviation(Collection numbers) {
        /**
         * E is expected value, sigma is standard deviation
         * 
         * sigma^2 = E(X^2) - (E(X))^2.
         * 
         * E(x) is arithmetic mean
         * 
         * sigma = sqrt(sigma^2)
         * 
         */

        BigDecimal mean = meanInt(numbers);
        // An empty or all-null collection has no mean, and so no deviation.
        if (mean == null) {
            return null;
        }
        // squareSum and count walk the collection again and skip nulls the same way meanInt does,
        // so all three agree on n.
        BigDecimal result = (squareSum(numbers).divide(new BigDecimal(count(numbers)), DBL_CTX)).subtract(mean.pow(2, DBL_CTX), DBL_CTX);
        return new Double(Math.sqrt(result.doubleValue()));
    }

    public static final Double stdDeviation(Double[] numbers) {
        return stdDeviation(Arrays.asList(numbers));
    }

    /**
     * Sample deviation with the n - 1 divisor; for {1.0, 3.0} the deviations from mean 2 are -1
     * and 1, their squares sum to 2, and 2 / (2 - 1) = 2 gives about 1.414.
     */
    public static final Double stdDeviationEstimation(Collection numbers) {
        /**
         *  Estimator of standardDeviation:
         *  
         *   sigma^2 = 1/(n-1) * sum[(x - E(x))^2]
         */

        BigDecimal mean = meanInt(numbers);
        BigDecimal squareSum = new BigDecimal(0);
        // The loop runs before the count check; when no element is non-null, mean is null but
        // every element is skipped, so subtract is never reached with it.
        if (!MISArrayUtils.isNull(numbers)) {
            for (Iterator it = numbers.iterator(); it.hasNext();) {
                Double num = (Double) it.next();
                if (num == null) {
                    continue;
                }
                BigDecimal factor = new BigDecimal(num.doubleValue()).subtract(mean, DBL_CTX);
                squareSum = squareSum.add(factor.pow(2, DBL_CTX), DBL_CTX);
            }
        }

        int count = count(numbers);
        // Fewer than two non-null values would leave the n - 1 divisor at zero or below, so null
        // is returned instead.
        if (count <= 1) {
            return null;
        }
        BigDecimal result = squareSum.divide(new BigDecimal(count - 1), DBL_CTX);
        return new Double(Math.sqrt(result.doubleValue()));
    }

    public static final Double stdDeviationEstimation(Double[] numbers) {
        return stdDeviationEstimation(Arrays.asList(numbers));
    }

    /**
     * Adds the squares of the non-null elements; each double is taken at its exact binary value
     * and rounded only when squared under DBL_CTX, so {1.0, 3.0} gives 10.
     */
    private static final BigDecimal squareSum(Collection numbers) {
        /**
         * sum(x^2)
         */
        BigDecimal result = new BigDecimal(0);
        if (!MISArrayUtils.isNull(numbers)) {
            for (Iterator it = numbers.iterator(); it.hasNext();) {
                Double num = (Double) it.next();
                if (num == null) {
                    continue;
                }
                result = result.add(new BigDecimal(num.doubleValue()).pow(2, DBL_CTX), DBL_CTX);
            }
        }
        return result;
    }

    /** Number of non-null elements */
    private static final int count(Collection numbers) {
        // A collection that MISArrayUtils.isNull reports as null counts as zero, which makes
        // meanInt and stdDeviationEstimation return null.
        if (MISArrayUtils.isNull(numbers)) {
            return 0;
        }

        int count = 0;
        for (Iterator it = numbers.iterator(); it.hasNext();) {
            if (it.next() == null) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Both null gives the Integer 0, and one null returns the other argument unchanged, type
     * included. Two integral kinds add as long, anything else as double, so Integer 2 plus Short 3
     * is Long 5 and Integer 2 plus Double 0.5 is Double 2.5.
     */
    public static final Number sum(Number n1, Number n2) {
        if (n1 == null) {
            if (n2 == null) {
                return 0;
            }
            return n2;
        }

        if (n2 == null) {
            return n1;
        }

        if (isIntNumber(n1) && isIntNumber(n2)) {
            return sumLong(n1, n2);
        }

        return sumDouble(n1, n2);
    }

    public static final Long sumLong(Number n1, Number n2) {
        // Long addition wraps on overflow, and a floating argument loses its fraction through
        // longValue.
        return (n1 == null ? 0L : n1.longValue()) + (n2 == null ? 0L : n2.longValue());
    }

    public static final Double sumDouble(Number n1, Number n2) {
        return (n1 == null ? 0d : n1.doubleValue()) + (n2 == null ? 0d : n2.doubleValue());
    }

    /**
     * Only Byte, Short, Integer and Long count; BigInteger, BigDecimal, AtomicLong and the like
     * give false, so sum adds them as doubles.
     */
    public static final boolean isIntNumber(Number n) {
        MISCheckUtils.assertParam(n, "n");
        if (n instanceof Byte || n instanceof Integer || n instanceof Short || n instanceof Long) {
            return true;
        }
        return false;
    }

    // -------------------------------------------------

    public static final Object toNumber(String numStr) {
        // Empty input comes back as given, and on failure the original untrimmed string is
        // returned, so the caller receives either a Number or a String.
        if (MISStringUtils.isEmpty(numStr)) {
            return numStr;
        }
        String parseStr = numStr.trim();
        ParsePosition pp = new ParsePosition(0);
        // The default-locale NumberFormat is used, so separators follow the platform locale; parse
        // stops at the first character it cannot use, and requiring the position to reach the end
        // rejects input such as "12abc" that merely starts with a number.
        Number result = NumberFormat.getInstance().parse(parseStr, pp);
        if (result != null && pp.getIndex() >= parseStr.length()) {
            return result;
        } else {
            return numStr;
        }
    }

    // -------------------------------------------------

    public static final Number zeroNumber2Null(Number num) {
        // intValue truncates toward zero, so not only 0 but any value strictly between -1 and 1,
        // such as 0.5 or -0.5, is mapped to null.
        if (num == null) {
            return null;
        }
        if (num.intValue() == 0) {
            return null;
        }
        return num;
    }

    /**
     * Turns a Double or Float with no fractional part into a Long or Integer: 3.0 becomes Long 3,
     * 2.0f becomes Integer 2, and 2.5 is returned as is.
     */
    public static final Number noEmptyFraction(Number num) {
        if (num == null) {
            return num;
        }
        // Integral types pass straight through; any other type, such as BigDecimal, throws
        // IllegalArgumentException.
        if (!isIntNumber(num)) {
            if (num instanceof Double) {
                // Math.rint gives the nearest whole double, boxed to Double so equals compares
                // like with like; only an exact match leads to conversion.
                if (num.equals(Math.rint(((Double) num).doubleValue()))) {
                    return new Long(Math.round(((Double) num).doubleValue()));
                }
            } else if (num instanceof Float) {
                if (num.equals((float) Math.rint(((Float) num).floatValue()))) {
                    return new Integer(Math.round(((Float) num).floatValue()));
                }
            } else {
                throw new IllegalArgumentException("Unknown number type: " + num.getClass().getName() + " for value " + num.toString());
            }
        }
        return num;
    }

    public static final Number noZeroNoEmptyFraction(Number num) {
        // noEmptyFraction runs first so a whole result keeps its integral type; then anything
        // whose int value is 0, such as 0.0 or 0.5, becomes null.
        num = noEmptyFraction(num);
        num = zeroNumber2Null(num);
        return num;
    }

    // -------------------------------------------------

    public static final int getScale(double d) {
        // parse the printed form so the scale matches the digits as shown
        return new BigDecimal(String.valueOf(d)).scale();
    }

    /**
     * Both overloads go through the shortest decimal string, so 1.0 has scale 1 and 0.25 scale 2,
     * while 1.0E10 prints in E notation and gets scale -9.
     */
    public static final int getScale(float f) {
        // parse the printed form so the scale matches the digits as shown
        return new BigDecimal(String.valueOf(f)).scale();
    }

    /**
     * True when the printed form has no more than scale fraction digits; 2.5 passes for scale 2,
     * while 2.555 fails.
     */
    public static final boolean checkScale(double d, int scale) {
        return getScale(d) <= scale;
    }

    public static final boolean checkScale(float f, int scale) {
        return getScale(f) <= scale;
    }

    /**
     * Rounds double value to given scale (digits after decimal point).
     */
    public static final Double round(Double val , int scale){
        if( val==null )
            return null ;
        
        // With 123.456 and scale 2, 12345.6 rounds to 12346 and divides back to 123.46; 0.567
        // gives 56.7, 57 and 0.57. NaN or an infinite value throws NumberFormatException in this
        // constructor.
        BigDecimal tornd = new BigDecimal( val ) ;
        // A negative scale makes the factor a fraction and rounds to the left of the point: 1234
        // with scale -2 becomes 12.34, then 12, then 1200.
        BigDecimal factor = new BigDecimal(10).pow( scale, DBL_CTX ) ;
        tornd = tornd.multiply( factor , DBL_CTX ) ;
        // HALF_UP sends ties away from zero, so a scaled value of -2.5 becomes -3, not -2.
        tornd = tornd.setScale( 0, RoundingMode.HALF_UP ) ;
        tornd = tornd.divide( factor, DBL_CTX ) ;

        return tornd.doubleValue() ;
    }

}
