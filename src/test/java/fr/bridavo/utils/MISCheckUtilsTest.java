/*
 * Tests a set of argument validators: the assert and check methods throw IllegalArgumentException
 * with exact messages, and the test methods answer a boolean without throwing.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class MISCheckUtilsTest {

    /**
     * The AssertionError from fail is not an IllegalArgumentException, so a check that wrongly
     * passes fails the test instead of being caught.
     */
    private static void assertRefused(Runnable check, String message) {
        try {
            check.run();
            fail(message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * The dates are relative to the current time, so 30 years ago falls well inside an 18 to 65
     * age range.
     */
    private static Date yearsAgo(int years) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -years);
        return cal.getTime();
    }

    @Test
    public void checksPassGoodValuesAndRefuseBadOnes() {
        // A length equal to the minimum of 3 is accepted.
        MISCheckUtils.assertStringParam("abc", 3, "code");
        MISCheckUtils.checkNumRange(Integer.valueOf(5), 1, 10, "n");
        MISCheckUtils.checkAge(yearsAgo(30), 18, 65, "birth");
        // A blank string counts as empty.
        assertRefused(() -> MISCheckUtils.assertStringParam(" ", "code"), "Parameter code is null or empty");
        assertRefused(() -> MISCheckUtils.assertStringParam("ab", 3, "code"), "Parameter code is too short (2 instead of 3)");
        assertRefused(() -> MISCheckUtils.checkNumRange(Integer.valueOf(11), 1, 10, "n"), "Value n is above maximum (11>10)");
        assertRefused(() -> MISCheckUtils.checkNumRange((Integer) null, 1, 10, "n"), "Value n is null");
        // In the array form, the value must be one of the listed values.
        assertRefused(() -> MISCheckUtils.checkNumRange(Integer.valueOf(3), new Integer[] {1, 2}, "n"), "Value n is not in allowed range");
        assertRefused(() -> MISCheckUtils.checkSQLParam("50%", "name"), "Parameter name contains illegal character '%'");
        assertRefused(() -> MISCheckUtils.checkDateOrder(new Date(), yearsAgo(1), "stay"), "Start date is after end date for stay");
        // Born 10 years ago is too late a date for an adult; born 80 years ago too early.
        assertRefused(() -> MISCheckUtils.checkAge(yearsAgo(10), 18, 65, "birth"), "Date is too late for birth");
        assertRefused(() -> MISCheckUtils.checkAge(yearsAgo(80), 18, 65, "birth"), "Date is too early for birth");
    }

    @Test
    public void testsAnswerWithoutThrowing() {
        // "été" takes 5 bytes in UTF-8, since each é takes 2, so a limit of 5 passes and a limit
        // of 4 fails.
        assertTrue(MISCheckUtils.testStringLengthUTF8("été", 5));
        assertFalse(MISCheckUtils.testStringLengthUTF8("été", 4));
        // The third argument makes the match ignore case.
        assertTrue(MISCheckUtils.testStringValues("B", new String[] {"a", "b"}, true));
        assertFalse(MISCheckUtils.testStringValues("B", new String[] {"a", "b"}, false));
        assertTrue(MISCheckUtils.testAge(yearsAgo(30), 18, 65));
        assertFalse(MISCheckUtils.testNumRange(Integer.valueOf(0), 1, 10));
        assertFalse(MISCheckUtils.testArray(new Object[0]));
    }
}
