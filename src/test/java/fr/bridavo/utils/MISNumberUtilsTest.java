/*
 * Pins the results of MISNumberUtils and MISBooleanUtils on ordinary and edge inputs: rounding to
 * a scale, comma-decimal formatting, lenient parsing, means and deviations that skip nulls, range
 * and scale checks, and null-aware comparisons and boolean conversions. No state is shared between
 * assertions.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MISNumberUtilsTest {

    @Test
    public void roundsAndFormats() {
        assertEquals(Double.valueOf(0.57), MISNumberUtils.round(0.567, 2));
        // 0.00567 becomes 0.01, not 0.0, so rounding at the second decimal looks at the digits
        // beyond it rather than cutting them off.
        assertEquals(Double.valueOf(0.01), MISNumberUtils.round(0.00567, 2));
        assertEquals(Double.valueOf(123.46), MISNumberUtils.round(123.456, 2));
        // The double nearest 1.005 lies slightly below it, so a plain multiply by 100 and round
        // would give 1.0; expecting 1.01 pins a rounding that keeps the decimal value as written.
        assertEquals(Double.valueOf(1.01), MISNumberUtils.round(1.005, 2));
        assertEquals(Double.valueOf(-0.57), MISNumberUtils.round(-0.567, 2));
        assertEquals(Double.valueOf(0.0), MISNumberUtils.round(0.0, 2));
        assertNull(MISNumberUtils.round(null, 2));
        // Formatting uses a comma as decimal separator and always prints the given number of
        // decimals, as "2,00" shows; a null Double gives an empty string.
        assertEquals("0,57", MISNumberUtils.toString(0.567, 2));
        assertEquals("2,00", MISNumberUtils.toString(Double.valueOf(2), 2));
        assertEquals("", MISNumberUtils.toString((Double) null, 2));
    }

    @Test
    public void convertsAndComputes() {
        // Blanks around " 3 " are ignored and the unparsable "x" becomes 0 instead of failing the
        // whole array.
        assertArrayEquals(new int[] {1, 0, 3}, MISNumberUtils.toIntArray(new String[] {"1", "x", " 3 "}));
        assertEquals(Long.valueOf(12), MISNumberUtils.toLong("12"));
        // The null entry is skipped: (1.0 + 2.0) / 2 = 1.5.
        assertEquals(Double.valueOf(1.5), MISNumberUtils.mean(Arrays.asList(new Double[] {1.0, null, 2.0})));
        // Population deviation: mean 3, deviations -1 and +1, variance (1 + 1) / 2 = 1, root 1.0;
        // dividing by n - 1 would give about 1.414.
        assertEquals(Double.valueOf(1.0), MISNumberUtils.stdDeviation(new Double[] {2.0, 4.0}));
        assertNull(MISNumberUtils.mean(Arrays.asList(new Double[0])));
        assertNull(MISNumberUtils.stdDeviation(new Double[] {null}));
        assertEquals(Long.valueOf(3), MISNumberUtils.noEmptyFraction(3.0));
        assertNull(MISNumberUtils.noZeroNoEmptyFraction(0.0));
        // A string that is not a whole number comes back unchanged.
        assertEquals("12abc", MISNumberUtils.toNumber("12abc"));
        // The upper bound is inclusive: 5 is within 1 to 5.
        assertTrue(MISNumberUtils.isInRange(Integer.valueOf(5), 1, 5));
        assertFalse(MISNumberUtils.checkScale(2.0, 0));
        // A null Long sorts before any value.
        assertEquals(-1, MISNumberUtils.compare((Long) null, Long.valueOf(1)));
    }

    @Test
    public void booleans() {
        // A null Boolean counts as false in booleanVal and toYesNoWord, while toYesNoWordOrNull
        // keeps it null.
        assertFalse(MISBooleanUtils.booleanVal(null));
        assertEquals("Y", MISBooleanUtils.toYesNo(Boolean.TRUE));
        assertNull(MISBooleanUtils.toYesNoWordOrNull(null));
        assertEquals("No", MISBooleanUtils.toYesNoWord(null));
        assertEquals(1, MISBooleanUtils.toInt(Boolean.TRUE));
        assertTrue(MISBooleanUtils.equal(null, null));
        assertFalse(MISBooleanUtils.equal(Boolean.TRUE, null));
    }
}
