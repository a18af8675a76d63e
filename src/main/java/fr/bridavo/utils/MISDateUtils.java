package fr.bridavo.utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * The generic class for date operations. All methods declared as public are static.
 */
public class MISDateUtils
{
    private static final Logger LOG = Logger.getLogger(MISDateUtils.class);

    /**
     * This sentinel is parsed with dd/MM/yyyy by null2initialDate to stand in for a null date.
     */
    public static final String NULL_DATE = "01/01/1900";

    /**
     * This is a plain serializable bean with a no-argument constructor. It holds a week number,
     * its year and the Monday and Sunday at 00:00 bounding it.
     */
    public static class Week implements Serializable
    {
        private int year;
        private int week;
        private Date startDate;
        private Date endDate;

        public Week() {}

        public Week(int year, int week, Date startDate, Date endDate) {
            this.year = year;
            this.week = week;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Date getEndDate() {
            return endDate;
        }
        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }
        public Date getStartDate() {
            return startDate;
        }
        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }
        public int getWeek() {
            return week;
        }
        public void setWeek(int week) {
            this.week = week;
        }
        public int getYear() {
            return year;
        }
        public void setYear(int year) {
            this.year = year;
        }

    }

    /**
     * Only static methods are offered, so no instances are created.
     */
    private MISDateUtils() {
    }

    /**
     * Returns a date converted to a string, using the specified pattern and locale.
     * If there is no locale, it will do the same as <code>dateToString(date, pattern)</code>.
     *
     * @param date the date to convert to a string
     * @param pattern the pattern to use for formatting the date
     * @param loc the locale
     * @return the date formated as a string
     */
    public static final String dateToString(Date date, String pattern, Locale loc) {
        // A null locale falls back to the JVM default locale through the two-argument overload.
        if (loc == null) {
            return dateToString(date, pattern);
        }

        if (date == null) {
			return null;
		}

        if (pattern == null || pattern.length() == 0) {
			pattern = "dd/MM/yyyy";
		}

        SimpleDateFormat formatter = new SimpleDateFormat (pattern, loc);

        return formatter.format(date);
    }

    /**
     * Returns a date converted to a string, using the specified pattern.
     *
     * @param date the date to convert to a string
     * @param pattern the pattern to use for formatting the date
     * @return the date formated as a string
     */
    public static final String dateToString(Date date, String pattern) {
        if (date == null) {
			return null;
		}

        if (pattern == null || pattern.length() == 0) {
			pattern = "dd/MM/yyyy";
		}

        SimpleDateFormat formatter = new SimpleDateFormat (pattern);

        return formatter.format(date);
    }

    /**
     * Returns a date converted to a string, using the "dd/MM/yyyy" pattern.
     *
     * @param date the date to convert to a string
     * @return the date formatted as a string
     */
    public static final String dateToString(Date date) {
        if (date == null) {
			return null;
		}

        SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");

        return formatter.format(date);
    }

    /**
     * Returns a date and time converted to a string, using the "HH:mm:ss,SSS dd/MM/yyyy" pattern.
     *
     * @param date the date to convert to a string
     * @return the date and time formatted as a string
     */
    public static final String dateAndTimeToString(Date date) {
    	return dateAndTimeToString(date, "HH:mm:ss,SSS dd/MM/yyyy");
    }

    /**
     * Returns a date and time converted to a string, using the specified pattern.
     *
     * @param date the date to convert to a string
     * @param pattern the pattern to use for formatting the date
     * @return the date and time formatted as a string
     */
    public static final String dateAndTimeToString(Date date, String pattern) {
        if (date == null) {
			return null;
		}

        // Unlike dateToString, no default pattern is applied here. A null pattern goes straight to
        // SimpleDateFormat, which rejects it.
        SimpleDateFormat formatter = new SimpleDateFormat (pattern);

        return formatter.format(date);
    }

    /**
     * Returns the time portion of a date converted to a string, using the "HH:mm" pattern.
     *
     * @param date the date to extract the time to a string
     * @return the date and time formatted as a string
     */
    public static final String timeToString(Date date) {
        if (date == null) {
			return null;
		}

        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");

        return formatter.format(date);
    }

    /**
     * Returns a date-time string converted to a date, using the "HH:mm dd/MM/yyyy" pattern.
     *
     * @param strDate the date-time string
     * @return the date
     */
    public static final Date stringToDateAndTime(String strDate) throws ParseException {
        if (strDate == null) {
			return null;
		}
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm dd/MM/yyyy");
        return formatter.parse(strDate);
    }

    /**
     * Returns a date string converted to a date, using the "dd/MM/yyyy" pattern.
     * Second attempt "dd-MM-yyyy"
     *
     * @param strDate the date string
     * @return the date
     */
    public static final Date stringToDate(String strDate) throws ParseException {
        if (strDate == null) return null;
        SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
        Date d = null;
        try
        {
            // Any failure of the first pattern triggers the dd-MM-yyyy attempt, and a
            // ParseException from that second attempt propagates. Both parses are lenient, so an
            // impossible day overflows into the next month.
            d = formatter.parse(strDate);
        }
        catch (Exception e)
        {
        	formatter = new SimpleDateFormat ("dd-MM-yyyy");
            d = formatter.parse(strDate);
        }
        return d;
    }

    /**
     * Returns a date-time string converted to an SQL date, using the "HH:mm dd/MM/yyyy" pattern.
     *
     * @param strDate the date-time string
     * @return the date
     */
    public static final java.sql.Date stringToSQLDateAndTime(String strDate) throws ParseException {
        if (strDate == null) return null;

        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm dd/MM/yyyy");
        java.util.Date date = formatter.parse(strDate);
        return convertDate2SQLDate(date);
    }

    /**
     * Returns a date string converted to an SQL date, using only the "dd/MM/yyyy" pattern.
     * Null or blank strings give null.
     * @param strDate the date string
     * @return the date
     */
    public static final java.sql.Date stringToSQLDate(String strDate) throws ParseException {
        // Blank strings give null. Only dd/MM/yyyy is tried here, unlike stringToDate.
        if ((strDate == null) || (strDate.trim().length() == 0)) return null;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        java.util.Date date = formatter.parse(strDate);
        return convertDate2SQLDate (date);
    }

    //========================================================================================
    // Conversion methods
    //========================================================================================

    /**
     * Returns a date with time set to zero.
     *
     * @param date the date to modify
     * @return the same date with time set to zero
     */
    public static final java.sql.Date removeTimeFromDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = getCalendar();

        cal.setTime(date);

        // Midnight here is in the Europe/Paris zone of getCalendar. The result is a java.sql.Date,
        // so equals comparisons elsewhere compare like with like.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return new java.sql.Date(cal.getTimeInMillis());
    }

    /**
     * Return the day of the date without time. If use24hours is true, a time of
     * exactly midnight is counted as the end of the previous day.
     * @param date date with time
     * @param use24hours step back one millisecond before removing the time
     * @return date of day
     */
    public static final java.sql.Date getDayOfDate (Date date, boolean use24hours) {
    	if (use24hours)
    		date = new Date(date.getTime()-1);
    	return removeTimeFromDate(date);
    }

    /**
     * Converts the given util date into an SQL date holding the same timestamp.
     *
     * @param date the java.util.Date to convert
     * @return the equivalent sql date
     */
    public static final java.sql.Date convertDate2SQLDate(Date date) {
        if (date == null) {
			return null;
		}

        // The full timestamp is kept, including the time of day. Nothing is truncated to midnight.
        return new java.sql.Date(date.getTime());
    }

    /**
     * This method converts the two date representations from java.sql.Date to java.util.Date
     *
     * @param date the java.sql.Date
     * @return the equivalent java.util.Date
     */
    public static final Date convertSQLDate2Date(java.sql.Date date) {
        if (date == null) {
			return null;
		}

        return new Date(date.getTime());
    }

    /**
     * Rolls a calendar object by the specified number of months. This method takes into consideration
     * the leap years, so a roll of +1 month for a date 30/01/2000, will result in 29/02/2000 (as
     * 02/30/2000 is not a valid date).
     *
     * @param cal the calendar object to roll
     * @param months the number of months to roll the calendar. If positive, we roll forward. If negative,
     * we roll backward.
     * @return the modified calendar object
     */
    public static Calendar rollCalendarByMonth(Calendar cal, int months) {
        if (months == 0 || cal == null) { // nothing to do here
            return cal;
        }

        // Java's % and / truncate toward zero, so a negative count splits consistently. For
        // example, -14 gives deltaMonths -2 and deltaYears -1.
        int deltaMonths = months % 12;
        int deltaYears = months / 12;

        // now rolling.....

        cal.setLenient(true);

        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        month += deltaMonths;
        year += deltaYears;

        // After adding deltaMonths, month lies in -11..22, so a single wrap in either direction
        // brings it back to 0..11. For example, month 2 plus -5 is -3, which becomes month 9 of
        // the previous year.
        if (month < 0) {
            year--;
            month = (12 + month);
        }

        if (month > 11) {
            year++;
            month = (month - 12);
        }

        cal.set(year, month, day);

        // Only days above the smallest month length (28) can overflow. Day 30 rolled into February
        // first lands on 1 or 2 March. The loop lowers the day until the calendar reports the same
        // day, which ends at 29 in a leap year and 28 otherwise. The hour fields are never
        // touched, so the time of day is kept.
        if (day > cal.getLeastMaximum(Calendar.DAY_OF_MONTH)) {
            // trying to roll backward until the dates are identical
            while (day != cal.get(Calendar.DAY_OF_MONTH)) {
                day -= 1;
                cal.set(year, month, day);
            }
        }

        return cal;
    }

    /**
     * Roles a calendar object with the specified number of days. If days is positive, it rolls
     * forward and if it is negative, it rolls backward.
     *
     * @param cal the Calendar to modify
     * @param days the number of days to roll the calendar object
     *
     * @return the modified calendar
     */
    public static Calendar rollCalendarDay(Calendar cal, int days) {
        if (days == 0 || cal == null) { // nothing to do here
            return cal;
        }

        int delta = ((days > 0) ? 1 : (-1));

        for (int i = 0; i < Math.abs(days); i++) {
            if ((delta == 1) && (cal.get(Calendar.DAY_OF_MONTH) == 31) && (cal.get(Calendar.MONTH) == 11)) {
            	// trying to roll forward past 31/12/x --> need to change year.
    	    	cal.set(cal.get(Calendar.YEAR) + 1, 0, 1);
            }
            else if ((delta == -1) && (cal.get(Calendar.DAY_OF_MONTH) == 1) && (cal.get(Calendar.MONTH) == 0)) {
            	// trying to roll backward past 1/1/x --> need to change year.
            	cal.set(cal.get(Calendar.YEAR) - 1, 11, 31);
            }
            else {
            	// Each iteration moves exactly one day, so the cost grows with |days|.
            	cal.add(Calendar.DAY_OF_YEAR, delta);
            }
        }

        return cal;
    }


    /**
     * Rolls a date object by the specified number of days, changing the year when needed.
     * To shift by hours or minutes use rollDateByHourAndMinute.
     *
     * @param date the date to roll
     * @param days the number of days to roll the date by. If positive, we roll forward. If negative,
     * we roll backward.
     * @return the modified date object
     */
    public static Date rollDateByDay(Date date, int days) {
        if ((date == null) || (days == 0)) { // nothing to do here!
    	    return date;
    	}

        Calendar cal = getCalendar();

        cal.clear();
    	cal.setTime(date);
        // The time of day is kept, because the year-boundary branches set only year, month and
        // day.
        cal = rollCalendarDay(cal, days);

    	return cal.getTime();
    }

    /**
     * Roll a date of a given number of hours and minutes with automatic daylight saving correction.
     * It should be considered to use rollDateByDay for a larger numbe of hours to avoid extra
     * correction loop.
     *
     * @param date the date to roll
     * @param hours the number of hours to roll the date by. If positive, we roll forward. If negative,
     * we roll backward.
     * @param minutes the number of minutes to roll the date by
     * @return the modified date object
     */
    public static Date rollDateByHourAndMinute(Date date, int hours, int minutes) {
        if ((date == null) || ((hours == 0) && (minutes == 0))) { // nothing to do here!
    	    return date;
    	}

        Calendar cal = getCalendar();

        cal.clear();
    	cal.setTime(date);
        cal.add(Calendar.HOUR_OF_DAY, hours);
        cal.add(Calendar.MINUTE, minutes);
        // Calendar.add on HOUR_OF_DAY and MINUTE shifts elapsed time, not wall-clock time. When
        // the start and end fall on different sides of a daylight saving change, one hour is taken
        // back or added, so the wall-clock difference equals hours and minutes. For example, in
        // Paris, 01:00 before the spring change plus 3 hours gives 05:00 in elapsed time, and the
        // -1 correction brings it to 04:00.
        if (cal.getTimeZone().inDaylightTime(date) != cal.getTimeZone().inDaylightTime(cal.getTime())){
            if (cal.getTimeZone().inDaylightTime(cal.getTime()))
            {
            	cal.add(Calendar.HOUR_OF_DAY, -1);
            }
            else
            {
            	cal.add(Calendar.HOUR_OF_DAY, 1);
            }
        }
        return cal.getTime();
    }

    public static java.sql.Date rollSQLDateByHourAndMinute(Date date, int hours, int minutes) {
        if (date == null) { // nothing to do here!
    	    return null;
    	}

        date = rollDateByHourAndMinute(date, hours, minutes);

    	return convertDate2SQLDate(date);
    }

    /**
     * Rolls a date object by the specified number of months. This method takes into consideration
     * the leap years, so a roll of +1 month for a date 30/01/2000, will result in 29/02/2000 (as
     * 02/30/2000 is not a valid date).
     *
     * @param date the date to roll
     * @param months the number of months to roll the date by. If positive, we roll forward. If negative,
     * we roll backward.
     * @return the modified date object
     */
    public static Date rollDateByMonth(Date date, int months) {
        if ((date == null) || (months == 0)) { // nothing to do here!
    	    return date;
    	}

        Calendar cal = getCalendar();

        cal.clear();
    	cal.setTime(date);
        // This returns a new Date, and the input date is not changed.
        cal = rollCalendarByMonth(cal, months);

    	
    	return cal.getTime();
    }

    //========================================================================================
    // Month/week related methods
    //========================================================================================

    /**
     * Returns the modified calendar object having the day of month set on 1 (first day of month)
     *
     * @param cal the Calendar object to modify
     * @return the modified Calendar object
     */
    public static Calendar setFirstDayOfMonth(Calendar cal) {
        if (cal == null) {
			return cal;
		}

        cal.set(Calendar.DAY_OF_MONTH, 1);

        return cal;
    }

    /**
     * Returns the first day of the month for the given date.
     *
     * @param cal the calendar object with the date
     * @return the first day of the month for the given date
     */
    public static Date getFirstDayOfMonth(Calendar cal) {
        if (cal == null) {
			return null;
		}
        // This mutates the calendar passed in, not a copy.
        setFirstDayOfMonth(cal);        
        return cal.getTime();
    }

    /**
     * Returns the first day of the month for the given date.
     *
     * @param date the date
     * @return the first day of the month for the given date
     */
    public static Date getFirstDayOfMonth(Date date) {
        if (date == null) {
			return null;
		}

        Calendar cal = getCalendar();

        cal.setTime(date);
        setFirstDayOfMonth(cal);

        return cal.getTime();
	}

    /**
     * Returns the last day of the month for the given date.
     *
     * @param date the date
     * @return the last day of the month for the given date
     */
    public static Date getLastDayOfMonth(Date date) {
        if (date == null) {
			return null;
		}

        Calendar cal = getCalendar();

        cal.setTime(date);
        setLastDayOfMonth(cal);

        return cal.getTime();
    }

    /**
     * Returns the modified calendar object having the day of month set to the last day of the month.
     * Thsi method takes into consideration the leap years (eg - if the only date in Feb is 29, then
     * the date object will have 29, not 30).
     *
     * @param cal the Calendar object to modify
     * @return the modified Calendar object
     */
    public static Calendar setLastDayOfMonth(Calendar cal) {
        if (cal == null) {
			return cal;
		}

        // trying to get the maximum day of the month....as we're getting the maximum day, we can go
        // decrementing until we reach the limit. This will assure consistency regarding the leap
        // years (as the last day of a month is not constant).

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // getMaximum gives 31 for every month. Setting it in a shorter month overflows into the
        // next month, for example 31 in a leap-year February reads back as 2 March. Each pass then
        // retries with one day less, using the saved year and month so the overflow never moves
        // the base month: 31, then 30, then 29, which matches.
        int day = cal.getMaximum(Calendar.DAY_OF_MONTH);

        cal.setLenient(true);
        cal.set(Calendar.DAY_OF_MONTH, day);

        while (day != cal.get(Calendar.DAY_OF_MONTH)) {
            day -= 1;
            cal.set(year, month, day);
        }

        return cal;
    }

    /**
     * Returns the first day of the week for the specified date. In order to give reliable results,
     * Calendar.MONDAY is considered as the first day of the week (regardless of the locale).
     *
     * @param date the date
     * @return the first day of the week for the specified date
     */
    public static Date getFirstDayOfWeek(Date date) {
        MISCheckUtils.assertParam (date, "date");
        
        Calendar cal = getCalendar();
        cal.setTime(date);
        // Since weeks start on Monday, a Sunday maps to the Monday six days before it, not the
        // following one.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Returns the first day of the specified week of the specified year.
     *
     * @param week the week for which you want to get the first day of the week
     * @param date the date
     * @return the first day of the specified week of the specified year
     */
    public static Date getFirstDayOfWeek(int week, Date date) {
        Calendar cal = getCalendar();

        cal.setTime(date);
        // The year comes from the date, and the week number follows the getCalendar rules.
        cal.set(Calendar.WEEK_OF_YEAR, week);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Returns the first day of the specified week of the specified year.
     *
     * @param week the week for which you want to get the first day of the week
     * @param year the year
     * @return the first day of the specified week of the specified year
     */
    public static Date getFirstDayOfWeek(int week, int year) {
        Calendar cal = getCalendar();

        cal.set(Calendar.YEAR, year);
        // YEAR, WEEK_OF_YEAR and DAY_OF_WEEK are set last, so the calendar resolves the date from
        // them. The week 1 Monday may fall in December of the previous year. Fields not set here
        // start from the current time.
        cal.set(Calendar.WEEK_OF_YEAR, week);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Returns the last day of the week for the specified date. In order to give reliable results,
     * Calendar.SUNDAY is considered as the last day of the week (regardless of the locale).
     *
     * @param date the date
     * @return the last day of the week for the specified date
     */
    public static Date getLastDayOfWeek(Date date) {
        MISCheckUtils.assertParam (date, "date");
        
        Calendar cal = getCalendar();

        cal.setTime(date);
        // This is the Sunday of the same Monday-based week, at 00:00. Times later on that Sunday
        // lie after the returned value.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Returns the last day of the specified week of the specified year.
     *
     * @param week the week for which you want to get the last day of the week
     * @param date the date
     * @return the last day of the specified week of the specified year
     */
    public static Date getLastDayOfWeek(int week, Date date) {
        Calendar cal = getCalendar();

        cal.setTime(date);
        cal.set(Calendar.WEEK_OF_YEAR, week);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Returns the last day of the specified week of the specified year.
     *
     * @param week the week for which you want to get the last day of the week
     * @param year the year
     * @return the last day of the specified week of the specified year
     */
    public static Date getLastDayOfWeek(int week, int year) {
        Calendar cal = getCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.WEEK_OF_YEAR, week);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static boolean isDayOnWeekend (Date date) {
		Calendar cal = getCalendar();
        cal.setTime(date);    
        int dayOfWeek = cal.get (Calendar.DAY_OF_WEEK);
    	return ((dayOfWeek == Calendar.SATURDAY) || (dayOfWeek == Calendar.SUNDAY));
    }

	//========================================================================================
    // Day-related methods
    //========================================================================================

    /**
     * Returns the number of whole days in the specified duration, which is divided as milliseconds.
     *
     * @param minutes the duration
     * @return the number of days
     */
    public static int getDaysFromMinutes(long minutes) {
        // The input is divided as milliseconds despite its name: 86,400,000 ms per day, so
        // 172,800,000 gives 2. The cast to int truncates.
        return ((int)(minutes/(60 * 24 * 60 * 1000)));
    }

    /**
     * Returns the number of whole hours in the specified duration, which is divided as milliseconds.
     *
     * @param minutes the duration
     * @return the number of hours
     */
    public static int getHoursFromMinutes(long minutes) {
        // The input is milliseconds, 3,600,000 per hour, and any partial hour is dropped.
        return ((int)(minutes/(60 * 60 * 1000)));
    }

    //========================================================================================
    // Other
    //========================================================================================

    /**
     * Calculates the number of minutes between the two dates.
     * @param startDateAndTime start time and date
     * @param endDateAndTime end time and date
     * @return the number of minutes between the two dates
     */
    public static long calculateMinutesBetweenDates(Date startDateAndTime, Date endDateAndTime){

        MISCheckUtils.assertParam(startDateAndTime, "startDateAndTime");

        MISCheckUtils.assertParam(endDateAndTime, "endDateAndTime");

        long diff = endDateAndTime.getTime() - startDateAndTime.getTime();
        if (diff == 0L)
        {
            return 0L;
        }
        else
        {
            // Integer division truncates toward zero, so +90 s gives 1 and −90 s gives −1.
            return (diff / (60 * 1000));
        }
    }

    /**
     * Calculates the number of hours between the two dates.
     * @param startDateAndTime start time and date
     * @param endDateAndTime end time and date
     * @return the number of hours between the two dates
     */
    public static int calculateHoursBetweenDates(Date startDateAndTime, Date endDateAndTime){

        MISCheckUtils.assertParam(startDateAndTime, "startDateAndTime");

        MISCheckUtils.assertParam(endDateAndTime, "endDateAndTime");

        long diff = endDateAndTime.getTime() - startDateAndTime.getTime();
        if (diff == 0L)
        {
            return 0;
        }
        else
        {
            // This truncates toward zero. The cast to int assumes the span fits in int hours.
            return (int)(diff / (60 * 60 * 1000));
        }
    }

    /**
     * Calculates the number of days between the two dates.
     *
     * @param startDate the 1-st date
     * @param endDate the 2-nd date
     * @return the number of days between the two dates, rounded so that daylight saving shifts
     * do not affect the result
     */
    public static int calculateDaysBetweenDates(Date startDate, Date endDate) {
        MISCheckUtils.assertParam (startDate, "startDate");
        MISCheckUtils.assertParam (endDate, "endDate");
        
        startDate = removeTimeFromDate(startDate);
        endDate = removeTimeFromDate(endDate);

        long diff = endDate.getTime() - startDate.getTime();

        if (diff == 0L) {
            return 0;
        }
        else {
            // A span across a daylight saving change is 23 or 25 hours per day instead of 24, so
            // dividing by 86,400,000 ms gives a fraction. Rounding makes 23h/24h = 0.958 count as
            // 1 day. The result is negative when endDate is before startDate.
            return ((int)Math.round((double) diff / (24 * 60 * 60 * 1000)));
        }
    }

    /**
     * Calculates the number of years between the two dates, counting 365 days per year.
     *
     * @param startDate the 1-st date
     * @param endDate the 2-nd date
     * @return the rounded number of years between the two dates
     */
    public static int calculateYearsBetweenDates(Date startDate, Date endDate) {
        MISCheckUtils.assertParam (startDate, "startDate");
        MISCheckUtils.assertParam (endDate, "endDate");
        
        startDate = removeTimeFromDate(startDate);
        endDate = removeTimeFromDate(endDate);

        long diff = endDate.getTime() - startDate.getTime();

        if (diff == 0L) {
            return 0;
        }
        else {
            // The 365L keeps the product in long arithmetic, since 365 days in ms is
            // 31,536,000,000, which is beyond int. Leap days are not counted, and rounding makes
            // 183 days (0.501) count as 1 year.
            return ((int)Math.round((double) diff / (365L * 24 * 60 * 60 * 1000)));
        }
    }

    /**
     * Sets the date portion of a date with a given time portion
     * @param day the date whose time needs to be modified
     * @param time the time users wants that the date to have (default time pattern is "HH:mm:ss,SSS"
     *      or 24 houres, 60 minutes, 60 seconds, up to 1000 miliseconds)
     * @return the new date with the new date and the specified time
     * @throws a ParseException, if the user entered wrong time string
     */
    public static Date setTimeOfDate(Date day, String time) throws ParseException {
        return setTimeOfDate(day, time, "HH:mm:ss,SSS");
    }

    /**
     * Sets the date portion of a date with a given time portion
     * @param day the date whose time needs to be modified
     * @param time the time users wants that the date to have
     * @param timePattern the pattern (like "HH:mm") time portion of the date (in case the user wants to enter
     * the time in other format (like the usual Windows time pattern)
     * @return the new date with the new date and the specified time
     * @throws a ParseException, if the user entered wrong time string
     */
    public static Date setTimeOfDate(Date day, String time, String timePattern) throws ParseException {
        MISCheckUtils.assertParam (day, "day");
        MISCheckUtils.assertStringParam (time, "time");
        MISCheckUtils.assertStringParam (timePattern, "timePattern");

        // The day is formatted as text and re-parsed together with the time, which drops the day's
        // old time of day. Because the SimpleDateFormat is lenient, out-of-range times roll into
        // neighbouring days.
        SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
        String dateTime = formatter.format(day) + " " + time;

        formatter.applyPattern("dd/MM/yyyy " + timePattern);
        return formatter.parse(dateTime);
    }

    /**
     * Sets the date portion of a date with a given time portion
     * @param day the date whose time needs to be modified
     * @param time the time users wants that the date to have
     * @param dayCorrection if true, and the time of the day is "24:00:00", than the day is moved forward with 1
     * and time will be "0:00:00"
     * @return the new date with the new date and the specified time
     * @throws a ParseException, if the user entered wrong time string
     */
    public static Date setTimeOfDay(Date day, String time, boolean dayCorrection) throws ParseException {
        return setTimeOfDay(day, time, "HH:mm:ss,SSS", dayCorrection);
    }

    /**
     * Sets the date portion of a date with a given time portion
     * @param day the date whose time needs to be modified
     * @param time the time users wants that the date to have
     * @param timePattern the pattern (like "HH:mm") time portion of the date (in case the user wants to enter
     * the time in other format (like the usual Windows time pattern)
     * @param dayCorrection if true, and the time of the day is "24:00:00", than the day is moved forward with 1
     * and time will be "0:00:00"
     * @return the new date with the new date and the specified time
     * @throws a ParseException, if the user entered wrong time string
     */
    public static Date setTimeOfDay(Date day, String time, String timePattern, boolean dayCorrection) throws ParseException {
        // The time pattern is parsed leniently, so "24:00:00,000" lands on 00:00 of the following
        // day. With dayCorrection true, that rollover is returned as is.
        Date date = setTimeOfDate(day, time, timePattern);
        if (dayCorrection)
        {
            return date;
        }
        else
        {
            // Without dayCorrection, the parsed time is formatted back to HH:mm:ss,SSS and applied
            // again to the original day. A rollover time therefore becomes 00:00 of the same day.
            // The second call uses the default pattern because getTimeOfDate produces exactly that
            // pattern.
            String correctedTime = getTimeOfDate(date);
            return setTimeOfDate(day, correctedTime);
        }
    }

    /**
     * Returns true if the time string will change the day, when setting it to a date
     * @param time the time we want the date to have
     * @return true if the day will change after time string is set to the date
     * @throws a ParseException if the user entered wrong format of the time string
     */
    public static boolean isTimeChangingDay(String time) throws ParseException
    {
        return isTimeChangingDay(time, "HH:mm:ss,SSS");
    }

    /**
     * Returns true if the time string will change the day, when setting it to a date
     * @param time the time we want the date to have
     * @param timePattern the pattern (like "HH:mm") time portion of the date (in case the user wants to enter
     * the time in other format (like the usual Windows time pattern)
     * @return true if the day will change after time string is set to the date
     * @throws a ParseException if the user entered wrong format of the time string
     */
    public static boolean isTimeChangingDay(String time, String timePattern) throws ParseException
    {
        Date day = removeTimeFromDate(new Date());
        // This is true when the parsed time overflowed into another day, as "24:00:00,000" does.
        // It compares today's midnight with the midnight of the result.
        return !(removeTimeFromDate(setTimeOfDate(day, time, timePattern)).equals(day));
    }

    /**
     * Returns the time portion of a date
     * @param date the date which time portion needs to be returned
     * @return the time portion of a date
     */
    public static final String getTimeOfDate(Date date) {
        return formatDate(date, "HH:mm:ss,SSS");
    }

    /**
     * Return the date formatted with the specified date pattern
     * @param date the date to be formatted
     * @param  datePattern the date pattern that will be used to format the date
     * @return the date formatted with the specified date pattern
     */
    public static final String formatDate(Date date, String datePattern) {
        MISCheckUtils.assertParam (date, "date");
        MISCheckUtils.assertStringParam (datePattern, "datePattern");

        SimpleDateFormat formatter = new SimpleDateFormat (datePattern);
        return formatter.format(date);
    }

    /**
     * Checks if the time portion of a date is zeroed
     * @param date the date which time portion needs to be checked
     * @return true if the time portion of the date is zeroed
     */

    public static final boolean isTimePartEmpty(Date date) {
        MISCheckUtils.assertParam (date, "date");

        Calendar cal = getCalendar();
        cal.setTime(date);

        if ((cal.get(Calendar.HOUR_OF_DAY) == 0) &&
            (cal.get(Calendar.MINUTE) == 0) &&
            (cal.get(Calendar.SECOND) == 0) &&
            (cal.get(Calendar.MILLISECOND) == 0))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the value of the hour field in the specified date
     * @param date the date in which the hour needs to be extracted
     * @return the value of the hour field
     */
    public static final int getHourOfDate(Date date) {
        MISCheckUtils.assertParam (date, "date");

        Calendar cal = getCalendar();
        cal.setTime(date);

        int result;
        result = cal.get(Calendar.HOUR_OF_DAY);
        return result;
    }

    /**
     * Returns the value of the minutes field in the specified date
     * @param date the date in which the minutes field needs to be extracted
     * @return the value of the minutes field
     */
    public static final int getMinutesOfDate(Date date) {
        MISCheckUtils.assertParam (date, "date");

        Calendar cal = getCalendar();
        cal.setTime(date);

        int result;
        result = cal.get(Calendar.MINUTE);
        return result;
    }

    /**
     * Returns the value of the year field in the specified date
     * @param date the date in which the year needs to be extracted
     * @return the value of the year field
     */
    public static final int getYearOfDate(Date date) {
        MISCheckUtils.assertParam (date, "date");

        Calendar cal = getCalendar();
        cal.setTime(date);

        int result;
        result = cal.get(Calendar.YEAR);
        return result;
    }

    /**
     * Returns the specified date with its year field set to the given year
     * @param year the year to set
     * @param date the date in which the year needs to be modified
     * @return the modified date
     */
    public static final Date setYearOfDate(int year, Date date) {
        MISCheckUtils.assertParam (date, "date");

        Calendar cal = getCalendar();
        cal.setTime(date);
        // The calendar is lenient by default, so 29 February moved into a non-leap year becomes 1
        // March.
        cal.set(Calendar.YEAR, year);

        return cal.getTime();
    }

    /**
     * Returns a date range built from a given date (usually the now date, or the selected date
     * somewhere during a period). The range is build considering the number of years back and
     * forth in time, to fit a minimum time back limit (as it is pointless to report periods from
     * a point in time already out of scope).
     *
     * @param date usually the now date (or the selected date somewhere during a period)
     * @param yearsBefore number of years in the past to be included in the range, starting from the current date
     * @param minYear minimum time back limit of the range
     * @param yearsAfter number of years in the future to be included in the range
     * @param orderAscending the order in which the range years will be returned (true: ascending, false: descending)
     * @return a sequential year-range of a certain fixed length (as the only date-dependent parameter is the
     * minimum date limit of the range)
     */
    public static final int[] getYearRange(Date date, int yearsBefore, int minYear, int yearsAfter, boolean orderAscending) {
        MISCheckUtils.assertParam (date, "date");
        MISCheckUtils.checkNumMin (yearsBefore, 0, "yearsBefore");
        
		int year = getYearOfDate (date);        
        MISCheckUtils.checkNumRange (minYear, 1990, year, "minYear");
        
		// The start is clamped so the range never begins before minYear. For example, year 2010,
		// yearsBefore 30 and minYear 2000 give yearsBefore 10, so the range starts at 2000.
		if ((year - yearsBefore) < minYear) {
			yearsBefore = year - minYear;
		}
        return getYearRange (date, yearsBefore, yearsAfter, orderAscending);
    }

    /**
     * Returns a range of years with the specified number of years before the year of the given date, and the specified number of years after.
     *
     * @param date the date from where the years range will be generated
     * @param yearsBefore the number of years to include in the range before the year of the supplied date
     * @param yearsAfter the number of years to include in the range after the year of the supplied date
     * @param orderAscending the order in which the range years will be returned (true: ascending, false: descending)
     */
    public static final int[] getYearRange(Date date, int yearsBefore, int yearsAfter, boolean orderAscending) {
        MISCheckUtils.assertParam (date, "date");
        MISCheckUtils.checkNumMin (yearsBefore, 0, "yearsBefore");
        MISCheckUtils.checkNumMin (yearsAfter, 0, "yearsAfter");
        
        // => numbre of elements in array = yearsBefore + yearsAfter + 1
        int result[] = new int[yearsBefore + yearsAfter + 1];

        int year = getYearOfDate (date);

        int i = 0;

        for (int j = yearsBefore; j > 0; j--) {
        	result[i++] = year - j;
        }

        result[i++] = year;

        for (int j = 1; j <= yearsAfter; j++) {
        	result[i++] = year + j;
        }

        if (!orderAscending) {
        	// The reversed order is written into a new array, not into result itself.
        	int[] reversedResults = new int[result.length];
            MISArrayUtils.reverseElements (result, reversedResults);
            result = reversedResults;
        }

        return result;
    }

    /**
     * Returns a range of years from startYear to the year derived from endDate.
     * It the end year is less than the start year, the array will be empty.
     * 
     * @param endDate the end date
     * @param startYear the year which will be the first element in the list
     * @return the list of years from startYear to the year derived from endDate
     */
    public static final Integer[] getYearRange(Date endDate, int startYear) {
        MISCheckUtils.assertParam (endDate, "endDate");
        
		int endYear = getYearOfDate (endDate);
        // When endYear is below startYear the array is empty, and when they are equal it holds one
        // element.
        if (endYear < startYear) {
        	return new Integer[0];
        }

        Integer result[] = new Integer[endYear - startYear + 1];
        for (int y = startYear; y <= endYear; y++) {
        	result[y - startYear] = y;
        }

        return result;
    }

    /**
     * Returns a range of years from startYear to the year of the current date.
     * If the current year is less than the start year, the array will be empty.
     *
     * @param startYear the year which will be the first element in the list
     * @return the list of years from startYear to the current year
     */
    public static final Integer[] getYearRange(int startYear) {
        return getYearRange(new Date(), startYear);
    }

    /**
     * Returns the number of months between two dates, counting only the year and month fields
     * (the days are ignored).<br />
     * For example:<br ><br />
     * Jan 01, 2000 and Feb 01, 2000, then 1<br />
     * Jan 01, 2000 and Jan 15, 2000, then 0<br />
     * Jan 15, 2000 and Mar 01, 2000, then 2<br />
     * Jan 31, 2000 and Feb 01, 2000, then 1<br />
     */
    public static final int getMonthsBetweenDates(Date startDate, Date endDate) {
        MISCheckUtils.assertParam (startDate, "startDate");
        MISCheckUtils.assertParam (endDate, "endDate");

        Calendar cal = getCalendar();

        cal.setTime(startDate);
        int startYear = cal.get(Calendar.YEAR);
        int startMonth = cal.get(Calendar.MONTH);

        cal.setTime(endDate);
        int endYear = cal.get(Calendar.YEAR);
        int endMonth = cal.get(Calendar.MONTH);

        // Days are ignored, so the last day of one month to the first of the next counts as 1.
        // December to the following January gives 12 × 1 + (0 - 11) = 1.
        return (((endYear - startYear) * 12) + (endMonth - startMonth));
    }

    /**
     * Returns the difference between the days of the year of two dates (the years are ignored).<br />
     * For example:<br ><br />
     * For 15 July 2003 and 30 July 2003 it should return 15<br />
     */
    public static final int getDaysBetweenDates(Date startDate, Date endDate) {
        MISCheckUtils.assertParam (startDate, "startDate");
        MISCheckUtils.assertParam (endDate, "endDate");

        Calendar cal = getCalendar();

        cal.setTime(startDate);
        int startDay = cal.get(Calendar.DAY_OF_YEAR);

        cal.setTime(endDate);
        int endDay = cal.get(Calendar.DAY_OF_YEAR);

        // Only day-of-year numbers are subtracted. A span crossing New Year gives a large negative
        // value, for example 2 − 364 = −362.
        return (endDay - startDay);
    }

    /**
     * Returns all the weeks of the calendar year which is primarily represented
     * by the specified date. The calendar year is determined by getCalendarYearForDate, and the
     * weeks follow the calendar returned by getCalendar (weeks start on Monday, the first week
     * has at least 4 days), so a year has 52 or 53 weeks.
     *
     * @param date the date to determine the year and week for
     * @return a two-dimensional array representing the weeks of the year represented by the parameter date.
     * The first-level dimension of the array is the number of weeks in the year (a value between 52 and 53),
     * and the second level contain the first and the last date in the respective week, that is,
     * result[i][0] represents the first day of the i-th week of teh year and result[i][1] represents
     * the last day of the i-th week of the year.
     */
    public static final Date[][] getWeeksOfYear(Date date) {
        MISCheckUtils.assertParam (date, "date");
        
        int year  = getCalendarYearForDate (date);

        Calendar cal = getCalendar();

        cal.set(year, Calendar.JANUARY, 1, 0, 0, 0);

        // The number of weeks, 52 or 53, comes from the getCalendar rules for the year of 1
        // January, so the array length follows the week-numbering year.
        int lastWeek = cal.getActualMaximum(Calendar.WEEK_OF_YEAR);

        Date[][] result = new Date[lastWeek][2];

        for (int i = 0; i < lastWeek; i++) {
            // The year is set again on each pass because the previous Sunday, or a week 1 Monday
            // in late December, may have moved the calendar's YEAR field.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.WEEK_OF_YEAR, (i + 1));
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            result[i][0] = cal.getTime();

            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            result[i][1] = cal.getTime();
        }

        return result;
    }

    /**
     * Returns an array of weeks generated between the given dates of a range.
     * The date can have any time stamp.
     * @param startDate the starting date of range work demand for which we want to generate the weeks
     * @param endDate the end date of range work demand for which we want to generate the weeks
     * @return an array of <code>Week</code> objects, each representing
     * a week in which the given range is overlapped
     */
    public static final Week[] getWeeksOfRange(Date startDate, Date endDate) {
        MISCheckUtils.assertParam (startDate, "startDate");
        MISCheckUtils.assertParam (endDate, "endDate");
        
        // When the start is after the end, the method returns null rather than an empty array. An
        // empty result list also gives null.
        if (startDate.after(endDate)) {
            return null;
        }

        Calendar cal = getCalendar();

        cal.setTime(endDate);
        int endWeek = cal.get(Calendar.WEEK_OF_YEAR);
        int endYear = cal.getWeekYear();

        cal.setTime(startDate);
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        int year = cal.getWeekYear();

        ArrayList results = new ArrayList();

        while ((year < endYear) ||
               ((year == endYear) && (week <= endWeek))) {
            // set hour, minute, second and millisecond to 0 so the week bounds start at midnight

            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Date monday = cal.getTime();

            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Date sunday = cal.getTime();

            // Each Week holds Monday 00:00 and Sunday 00:00, not Sunday's end. A range that ends
            // during a Sunday still includes that week through the week number test.
            results.add(new Week(year, week, monday, sunday));

            // rolling the calendar by one week
            cal = rollCalendarDay(cal, 7);

            // resetting the values
            week = cal.get(Calendar.WEEK_OF_YEAR);
            year = cal.getWeekYear();
        }

        if (results.size() == 0) {
            return null;
        }

        Week[] tmpArray = new Week[results.size()];
        return (Week[]) results.toArray(tmpArray);
    }

    /**
     * Retuns the calendar object, with the default locael, time zone and other optioons set.
     *
     * @return a calendar object with the default locale and options set.
     */
    public static Calendar getCalendar()
    {
    	// Every Calendar-based helper in this class goes through here. Week numbers follow this
    	// setup: weeks start on Monday, and week 1 is the first week with at least 4 days in the
    	// new year. Fields are read in the Europe/Paris zone whatever the JVM zone is. The
    	// SimpleDateFormat instances in this class use the JVM default zone instead, so formatted
    	// text and Calendar fields agree only when the JVM runs in this zone.
    	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"), Locale.FRANCE);
    	cal.setFirstDayOfWeek(Calendar.MONDAY);
    	cal.setMinimalDaysInFirstWeek(4);
    	return cal;
    }

    /**
     * Returns the calendar year to which the week of a given date belongs. This method can be used
     * to get the calendar week of a work demand range, for example. Days at the end of December
     * that belong to week 1 give the next year, and days at the start of January that belong to
     * week 52 or 53 give the previous year.
     */
    public static final int getCalendarYearForDate(Date date) {
        MISCheckUtils.assertParam (date, "date");
        
		Calendar cal = getCalendar();
        cal.setTime(date);
        int result = cal.get(Calendar.YEAR);

        // The getCalendar rules let the last days of December belong to week 1 of the next year,
        // and the first days of January belong to week 52 or 53 of the previous year. These two
        // checks return the year the week belongs to rather than the year of the date.
        if ((cal.get(Calendar.MONTH) == Calendar.DECEMBER) && (getWeekOfDate(date) == 1)) {
            // cannot be. there could not be a "week 1" of a year in December. Indicates a reference
            // to the first week of the next year
            return (result + 1);
        }

        if ((cal.get(Calendar.MONTH) == Calendar.JANUARY) && (getWeekOfDate(date) >= 52)) {
            // cannot be. there could not be weeks >= 52 in January, as those start in Dec (previous year)
            return (result - 1);
        }

        return result;
    }

    /**
     * Returns the week of a date.
     *
     * @param date parameter representing a certain date in a certain week
     * @return the week the specified date belongs to
     */
    public static final int getWeekOfDate(Date date) {
        MISCheckUtils.assertParam (date, "date");
        
        Calendar cal = getCalendar();
        cal.setTime(date);
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Check if the <code>date</code> parameter belongs to a range defined by <code>startRange</code> and
     * <code>endRange</code> parameters.
     *
     * @param date the date that will be checked to see if it belongs to the range
     * @param startRange starting date of the dates range
     * @param endRange ending date of the dates range
     * @return true if the date belongs to the range, false otherwise
     */
    public static final boolean isDateInRange(Date  date, Date startRange, Date endRange) {
        MISCheckUtils.assertParam (date, "date");
        MISCheckUtils.assertParam (startRange, "startRange");
        MISCheckUtils.assertParam (endRange, "endRange");
        
        // Both bounds are inclusive, compared to the millisecond.
        if ((startRange.getTime() <= date.getTime()) && (date.getTime() <= endRange.getTime()))
            return true;

        return false;
    }


    /**
     * Checks if startDateStr is not after endDateStr; otherwise throws an exception.
     *
     * @param startDateStr the first date string
     * @param endDateStr the second date string
     * @throws Exception if startDateStr is after endDateStr, or in case of parsing error
     */
    public static final void assertRange(String startDateStr, String endDateStr) throws Exception {
        // Both strings go through stringToDate's two patterns. Equal dates pass the check.
        if (MISDateUtils.stringToDate(startDateStr).after(MISDateUtils.stringToDate(endDateStr))) {
        	throw new Exception("Bad range of dates!");
        }
    }


    //========================================================================================
    // Date-related methods
    //========================================================================================

    /**
     * Returns the month name, in the specified locale, from the specified date.
     *
     * @param date parameter representing the date from which we take the month
     * @param locale the locale to return month name
     * @return the month name
     */
    public static final String getMonthName(Date date, Locale locale) {
        SimpleDateFormat formatter = new SimpleDateFormat ("MMM", locale);
        return formatter.format(date);
    }

    /**
     * Returns the month number, from 1 (Jan)-12 (Dec).
     */
    public static final int getMonthOfYear(Date date) {
    	Calendar cal = getCalendar();
    	cal.setTime(date);
    	// Calendar.MONTH is 0-based with JANUARY equal to 0, so adding 1 gives 1..12.
    	return (cal.get(Calendar.MONTH) - Calendar.JANUARY + 1);
    }

    /**
     * Retrieves the day of the month.
     *
     * @param day the date to get the day of the month
     * @return the day of the month
     */
    public static final int getDayOfMonth(Date day) {
        Calendar cal = getCalendar();
        cal.setTime(day);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the week in the month for the specified date.
     *
     * @param day parameter representing a certain date in a certain week of the month
     * @return the week the specified date belongs in the month
     */
    public static final int getWeekOfMonth(Date day) {
        Calendar cal = getCalendar();
        cal.setTime(day);
        // Under getCalendar rules this can be 0 for the first days of a month, in which case
        // isFirstWeekOfMonth is false.
        return cal.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * Checks if the specified date belongs to the first week of the month (to which it belongs, from
     * the specified date), with the default locale.
     *
     * @param day parameter representing a certain date in a certain month
     *
     * @return true if the specified date is in the first week of the month
     */
    public static final boolean isFirstWeekOfMonth(Date day) {
        return (getWeekOfMonth(day) == 1);
    }

    /**
     * Checks if the specified date belongs to the last week of the month (to which it belongs, from
     * the specified date), with the default locale.
     *
     * @param day parameter representing a certain date in a certain month
     *
     * @return true if the specified date is in the last week of the month
     */
    public static final boolean isLastWeekOfMonth(Date day) {
        Calendar cal = getCalendar();
        cal.setTime(day);

        // With a minimum of 4 days in the first week, the first days of a month can be in week 0
        // of the month.
        return (cal.getActualMaximum(Calendar.WEEK_OF_MONTH) == cal.get(Calendar.WEEK_OF_MONTH));
    }

    /**
     * Returns the number of the day in the current year.
     *
     * @param day the date to determine the day of the year.
     *
     * @return the number of the day in the current year
     */
    public static final int getDayOfYear(Date day) {
        Calendar cal = getCalendar();
        cal.setTime(day);
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns a textual representation of the day of the week from the specified date.
     * The text is returned in English, regardless of how we set the locale.
     * The returning string starts uppercase (eg - Wednesday)
     *
     * @param day the date to represent
     *
     * @return the name of day of the week
     */
    public static final String getDayOfWeekAsText(Date day) {
        // The day name is in English whatever the locale, but it is computed in the JVM default
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);

        return formatter.format(day);
    }

    /**
     * Returns the current date and time as an sql date
     */
    public static final java.sql.Date getTodayAsSQLDate() {
        // The current time of day is kept. It is not cut to midnight.
        return convertDate2SQLDate(new Date());
	}
	
	public static final Date getMiddleDate(Date startDate, Date endDate) {
		MISCheckUtils.checkDateOrder(startDate, endDate, "startDate");
		// Integer halving truncates, so a 5-day span places the middle 2 days after the start. The
		// time of day of startDate is kept.
		int days = calculateDaysBetweenDates(startDate, endDate) / 2;
		return rollDateByDay(startDate, days);
	}
	
	public static final Date null2initialDate(Date date) {
		if (date != null) {
			return date;
		}
		try {
			return stringToDate(NULL_DATE);
		} catch (ParseException e) {
			// If the sentinel string fails to parse, the epoch is returned instead.
			LOG.error("Could not parse the null date=" + NULL_DATE, e);
			return new Date(0L);
		}
	}

	public static final Date getEndOfYear(Date date, int rollYears) {
		int year = getYearOfDate(date) + rollYears;
		Calendar cal = getCalendar();
		// Only year, month and day are set, so the result keeps the current time of day rather
		// than midnight or the end of day.
		cal.set(year, 11, 31);
		return cal.getTime();
	}
	
	public static final Date getEndOfYear(Date date) {
		return getEndOfYear(date, 0);
	}

	/**
	* Returns true all non-null dates are valid and: rangeStartDate or expStartDate <= rangeEndDate and rangeEndDate or expEndDate >= rangeStartDate
	*/
	public static final boolean isExpInRange(Date rangeStartDate, Date rangeEndDate, Date expStartDate, Date expEndDate) {
		MISCheckUtils.assertParam (expStartDate, "expStartDate");
		MISCheckUtils.assertParam (expEndDate, "expEndDate");
		MISCheckUtils.assertParam(rangeStartDate, "rangeStartDate", rangeEndDate, "rangeEndDate");
		// A null range bound leaves that side open. An expedition touching a bound exactly, such
		// as starting on rangeEndDate, still counts as in range.
		if ((rangeEndDate != null && expStartDate.after(rangeEndDate)) ||
			(rangeStartDate != null && expEndDate.before(rangeStartDate))) {
			return false;
		}
		return true;
	}
}
