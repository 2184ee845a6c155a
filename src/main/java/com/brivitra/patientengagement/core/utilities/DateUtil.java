/*
 * Parses server dates into Date values at local midnight, formats them for display in the device
 * locale, and counts calendar days between a date and today.
 */
package com.brivitra.patientengagement.core.utilities;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd", optionally followed by a time, which is ignored)
 * and as the user reads them.
 */
public class DateUtil {

    public enum DateFormatStyle {
        MEDIUM_MONTH_DATE_YEAR(DateFormat.MEDIUM);

        private final int _style;

        DateFormatStyle(int style) {
            _style = style;
        }
    }

    /**
     * @return The day, or null when the text is blank or not a server date.
     */
    public static Date getDateFromServerDateFormat(String serverDate) {
        if (StringUtils.isNullOrWhiteSpace(serverDate)) {
            return null;
        }
        // A new non-lenient formatter per call, since SimpleDateFormat is not thread-safe;
        // non-lenient rejects values such as month 13.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        // Parsing from position 0 reads only the leading date and ignores any time after it;
        // failure returns null instead of throwing.
        return format.parse(serverDate.trim(), new ParsePosition(0));
    }

    public static String getDateString(Date date, DateFormatStyle style) {
        return date == null ? "" : DateFormat.getDateInstance(style._style).format(date);
    }

    /**
     * @return Whole calendar days from the date to today (negative for a future date), 0 for null.
     */
    public static int getDaysSinceDate(Date date) {
        if (date == null) {
            return 0;
        }
        long millis = startOfDay(new Date()) - startOfDay(date);
        // Rounding absorbs daylight-saving days of 23 or 25 hours: 23 hours is 0.96 days and
        // rounds to 1.
        return (int) Math.round(millis / (24 * 60 * 60 * 1000.0));
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
