/*
 * Formats epoch milliseconds as 12-hour "hh:mm" in the default time zone, with no date or AM/PM
 * marker.
 */
package com.pelrano.Utility;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class TimestampToDate {
    public static String getDate(long timestamp) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timestamp);
        return DateFormat.format("hh:mm", cal).toString();
    }
}
