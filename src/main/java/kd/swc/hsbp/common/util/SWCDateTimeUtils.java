/*
 * Formats, parses and truncates dates with SimpleDateFormat and Calendar. Each one-argument
 * overload fills in a default pattern and delegates to the two-argument form, and day comparisons
 * go through truncateDate so only the calendar day counts.
 */
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 薪酬日期时间工具类
 */
public class SWCDateTimeUtils {

    /** 默认日期格式 */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /** 默认日期时间格式 */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private SWCDateTimeUtils() {
    }

    /**
     * 按格式格式化日期，格式为空时取默认日期时间格式
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads; a null or empty pattern falls back to date and time.
        return new SimpleDateFormat(SWCStringUtils.isEmpty(pattern) ? DATE_TIME_FORMAT : pattern).format(date);
    }

    /**
     * 按默认日期时间格式格式化
     */
    public static String format(Date date) {
        return format(date, DATE_TIME_FORMAT);
    }

    /**
     * 按格式格式化日期，格式为空时取默认日期格式
     */
    public static String formatDate(Date date, String pattern) {
        // Passing DATE_FORMAT down means an empty pattern here gives only the date, whereas in
        // format it gives date and time.
        return format(date, SWCStringUtils.isEmpty(pattern) ? DATE_FORMAT : pattern);
    }

    /**
     * 按格式解析日期
     */
    public static Date parseDate(String text, String pattern) throws ParseException {
        // The pattern must be non-null here because it is not defaulted; parse stops at the end of
        // the match, so text after the date is ignored.
        return new SimpleDateFormat(pattern).parse(text);
    }

    /**
     * 按默认日期时间格式解析
     */
    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, DATE_TIME_FORMAT);
    }

    /**
     * 去除时分秒毫秒
     */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        // The calendar uses the JVM default time zone, so the result is midnight in that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当天日期，不含时分秒
     */
    public static Date getTodayDateWithoutTime() {
        return truncateDate(new Date());
    }

    /**
     * 按天比较：date 是否晚于 compareDate
     */
    public static boolean dayAfter(Date date, Date compareDate) {
        // Neither date may be null, since truncateDate would return null for it. A time at 00:01
        // counts as after one at 23:59 of the previous day, while two times on the same day give
        // false.
        return truncateDate(date).after(truncateDate(compareDate));
    }
}
