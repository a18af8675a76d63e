/*
 * Tests MISDateUtils against fixed dates. The first test covers parsing and formatting in
 * day/month/year order, rolling by months, days, hours and minutes, and the first and last days of
 * a month. It also covers counts of days, months, years and minutes between two dates. The second
 * test covers week numbering around year ends, where a week's year can differ from its calendar
 * year. The third covers year ranges, range checks and the exception for an inverted range.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

public class MISDateUtilsTest {

    /**
     * Parses through the class under test, so both sides of each date comparison come from the
     * same parser and carry the same time of day.
     */
    private static Date d(String s) throws Exception {
        return MISDateUtils.stringToDate(s);
    }

    @Test
    public void parseFormatRollAndDifferences() throws Exception {
        // The time is parsed too, so date holds 14:30. dateToString drops the time, while the
        // HH:mm pattern recovers it.
        Date date = MISDateUtils.stringToDateAndTime("14:30 31/01/2024");
        assertEquals("31/01/2024", MISDateUtils.dateToString(date));
        assertEquals("14:30", MISDateUtils.formatDate(date, "HH:mm"));
        // Dashes and slashes are both accepted as separators and give equal dates.
        assertEquals(d("15-03-2024"), d("15/03/2024"));
        // Rolling 31 January by one month gives 29 February 2024, the last day of that leap-year
        // month, rather than spilling into March.
        assertEquals("29/02/2024", MISDateUtils.dateToString(MISDateUtils.rollDateByMonth(date, 1)));
        assertEquals("01/02/2024", MISDateUtils.dateToString(MISDateUtils.rollDateByDay(date, 1)));
        // The result is compared as a whole Date, so it must carry the same time of day as a
        // parsed date.
        assertEquals(d("01/01/2024"), MISDateUtils.getFirstDayOfMonth(d("31/01/2024")));
        assertEquals("29/02/2024", MISDateUtils.dateToString(MISDateUtils.getLastDayOfMonth(d("10/02/2024"))));
        // 31 March 2024 is the day clocks go forward in Paris: still one day.
        assertEquals(1, MISDateUtils.calculateDaysBetweenDates(d("30/03/2024"), d("31/03/2024")));
        // From 15 January to 1 March gives 2. That is the difference of the month numbers (3 - 1),
        // even though the span is shorter than two full months.
        assertEquals(2, MISDateUtils.getMonthsBetweenDates(d("15/01/2024"), d("01/03/2024")));
        assertEquals(15, MISDateUtils.getDaysBetweenDates(d("15/07/2003"), d("30/07/2003")));
        assertEquals(20, MISDateUtils.calculateYearsBetweenDates(d("01/01/2000"), d("01/01/2020")));
        // Rolling by 1 hour and 30 minutes must give 60 + 30 = 90 minutes between the two dates.
        assertEquals(90, MISDateUtils.calculateMinutesBetweenDates(date, MISDateUtils.rollDateByHourAndMinute(date, 1, 30)));
    }

    @Test
    public void weeksAcrossAYearEnd() throws Exception {
        // 30/12/2024 is the Monday of week 1 of 2025; 01/01/2021 is in week 53 of 2020.
        assertEquals(1, MISDateUtils.getWeekOfDate(d("30/12/2024")));
        // The year returned is the year the date's week belongs to, not the calendar year of the
        // date.
        assertEquals(2025, MISDateUtils.getCalendarYearForDate(d("30/12/2024")));
        assertEquals(2020, MISDateUtils.getCalendarYearForDate(d("01/01/2021")));
        // Each row holds a week's start and end dates. In 2020 there are 53 rows: the first starts
        // on 30/12/2019 and the last ends on 03/01/2021, outside the calendar year.
        Date[][] weeks = MISDateUtils.getWeeksOfYear(d("15/06/2020"));
        assertEquals(53, weeks.length);
        assertEquals(d("30/12/2019"), weeks[0][0]);
        assertEquals(d("03/01/2021"), weeks[52][1]);
        assertEquals(52, MISDateUtils.getWeeksOfYear(d("15/06/2025")).length);

        // Tuesday 24/12/2024 to Wednesday 08/01/2025 covers weeks 52, 1 and 2. Week 52 starts on
        // Monday 23/12, before the range start, and week 1 runs from 30/12 to 05/01.
        MISDateUtils.Week[] range = MISDateUtils.getWeeksOfRange(d("24/12/2024"), d("08/01/2025"));
        assertEquals(3, range.length);
        assertEquals(52, range[0].getWeek());
        assertEquals(d("23/12/2024"), range[0].getStartDate());
        assertEquals(1, range[1].getWeek());
        assertEquals(d("30/12/2024"), range[1].getStartDate());
        assertEquals(d("05/01/2025"), range[1].getEndDate());
        assertEquals(2, range[2].getWeek());
        // An inverted range gives null, not an empty array.
        assertEquals(null, MISDateUtils.getWeeksOfRange(d("08/01/2025"), d("24/12/2024")));
        // Week 1 of 2026 starts in December; week 53 of 2026 ends in January 2027.
        assertEquals(d("04/01/2026"), MISDateUtils.getWeeksOfYear(d("15/06/2026"))[0][1]);
        // The days 1 to 30 December 2025 fall in five weeks. The last week, which holds 29 and 30
        // December, is week 1 of 2026.
        range = MISDateUtils.getWeeksOfRange(d("01/12/2025"), d("30/12/2025"));
        assertEquals(5, range.length);
        assertEquals(2026, range[4].getYear());
        assertEquals(1, range[4].getWeek());
        // Friday 01/01/2027 falls in week 53 of 2026, and 20/01 falls in week 3, so there are four
        // entries.
        range = MISDateUtils.getWeeksOfRange(d("01/01/2027"), d("20/01/2027"));
        assertEquals(4, range.length);
        assertEquals(2026, range[0].getYear());
        assertEquals(53, range[0].getWeek());
        assertEquals(3, range[3].getWeek());
        assertEquals(2026, MISDateUtils.getWeeksOfRange(d("30/12/2025"), d("10/01/2026"))[0].getYear());
    }

    @Test
    public void yearRangesAndRangeTests() throws Exception {
        // One year before and one after 2024. The boolean chooses ascending or descending order.
        assertArrayEquals(new int[] {2023, 2024, 2025}, MISDateUtils.getYearRange(d("01/06/2024"), 1, 1, true));
        assertArrayEquals(new int[] {2025, 2024, 2023}, MISDateUtils.getYearRange(d("01/06/2024"), 1, 1, false));
        // This overload runs from a start year to the date's year inclusive and returns boxed
        // Integers. A start year after the date's year gives an empty array.
        assertArrayEquals(new Integer[] {2022, 2023, 2024}, MISDateUtils.getYearRange(d("01/06/2024"), 2022));
        assertEquals(0, MISDateUtils.getYearRange(d("01/06/2024"), 2025).length);
        // The start bound counts as inside the range.
        assertTrue(MISDateUtils.isDateInRange(d("01/06/2024"), d("01/06/2024"), d("02/06/2024")));
        assertFalse(MISDateUtils.isDateInRange(d("03/06/2024"), d("01/06/2024"), d("02/06/2024")));
        // With a null first date the result is true when the second date lies in the range. The
        // false case has a first date before the range start.
        assertTrue(MISDateUtils.isExpInRange(null, d("02/06/2024"), d("02/06/2024"), d("09/06/2024")));
        assertFalse(MISDateUtils.isExpInRange(d("01/06/2024"), d("02/06/2024"), d("03/06/2024"), d("09/06/2024")));
        // The bounds are strings. Equal dates pass; a start after the end throws an exception
        // whose message is checked below.
        MISDateUtils.assertRange("01/06/2024", "01/06/2024");
        try {
            MISDateUtils.assertRange("02/06/2024", "01/06/2024");
            fail();
        } catch (Exception e) {
            assertEquals("Bad range of dates!", e.getMessage());
        }
    }
}
