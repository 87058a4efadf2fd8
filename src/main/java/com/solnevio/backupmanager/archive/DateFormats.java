/*
 * Holds date pattern strings for SimpleDateFormat and builds a compact timestamp for the current
 * moment.
 */
package com.solnevio.backupmanager.archive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateFormats {
    /**
     * The short patterns use single letters, so fields are not zero-padded: month 3 day 5 prints
     * as 3-5 here but as 03-05 under the padded patterns.
     */
    public static String monthPatternShort = "yyyy-M";
    public static String dayPatternShort = "yyyy-M-d";
    public static String hourPatternShort = "yyyy-M-d H";
    public static String minutePatternShort = "yyyy-M-d H:m";
    public static String secondPatternShort = "yyyy-M-d H:m:s";
    public static String monthPattern = "yyyy-MM";
    public static String dayPattern = "yyyy-MM-dd";
    public static String hourPattern = "yyyy-MM-dd HH";
    public static String minutePattern = "yyyy-MM-dd HH:mm";
    public static String secondPattern = "yyyy-MM-dd HH:mm:ss";
    public static String yearPattern = "yyyy";
    public static String dayPatternAlt = "yyyy-MM-dd";

    /**
     * generate current timestamp
     *
     * @return current system timestamp
     */
    public static String currentTimestamp() {
        // The result is fourteen digits, year through second, with no separators, and it is always
        // in the fixed GMT+8 zone rather than the device's zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String ftime = df.format(new Date());
        return ftime;
    }
}
