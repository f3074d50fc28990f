/*
 * Gives each thread its own lazily created "yyyy-MM-dd HH:mm:ss" DateFormat, because
 * SimpleDateFormat is not thread-safe, and parses date strings with it.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadLocalDateFormat {

    private static ThreadLocal<DateFormat> formatHolder = new ThreadLocal<DateFormat>();

    public static DateFormat getDateFormat() {
        DateFormat format = formatHolder.get();
        // The first call on a thread creates and stores the format, and later calls on that thread
        // reuse it.
        if(format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatHolder.set(format);
        }
        return format;
    }

    public static Date parseDate(String dateStr) throws ParseException {
        // Throws ParseException when the start of the text does not match the pattern.
        return getDateFormat().parse(dateStr);

    }
}
