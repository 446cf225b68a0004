package com.ixtetix.flashloanzhdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the server keeps them: seconds since 1970, as text. */
public class TimestampUtils {

    /** "yyyy-M-d" to its seconds; "" when the text is no such date. */
    public static String dateToTimestamp(String date) {
        try {
            return "" + new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return "";
        }
    }

    /** Seconds to the date shown, "yyyy年M月d日". */
    public static String timestampToDate(long seconds) {
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
