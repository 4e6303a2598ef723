package com.calvonex.photo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between epoch milliseconds and local date text.
 */
public class DateFormatUtil {

    /**
     * The day of ms as "yyyy-MM-dd", the form of the server's day lists.
     */
    public static String transForDay(long ms) {
        return transForDate(ms, "yyyy-MM-dd");
    }

    /**
     * ms formatted with the given pattern in the device's zone.
     */
    public static String transForDate(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /**
     * The text parsed with the given pattern in the device's zone, as epoch ms; 0 if it does not
     * parse.
     */
    public static long transForMilliSecond(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
