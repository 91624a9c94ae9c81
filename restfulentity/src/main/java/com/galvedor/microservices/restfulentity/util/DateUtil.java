package com.galvedor.microservices.restfulentity.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date formatting helpers; a new SimpleDateFormat is made per call, since it is not thread-safe.
 */
public final class DateUtil {
    private static final String SINGAPORE_TIMEZONE = "Asia/Singapore";

    private DateUtil() {
    }

    public static TimeZone getSingaporeTimezone() {
        // An unknown ID would quietly give GMT, so this constant must stay a valid zone ID.
        return TimeZone.getTimeZone(SINGAPORE_TIMEZONE);
    }

    /**
     * Formats the date in the Singapore time zone.
     */
    public static String getDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(getSingaporeTimezone());
        return format.format(date);
    }

    /**
     * Formats the date in the JVM's default time zone.
     */
    public static String dateToStr(Date date, String pattern) {
        // GenerateRefno calls this method, so reference timestamps follow the JVM zone rather than
        // Singapore time.
        return new SimpleDateFormat(pattern).format(date);
    }
}
