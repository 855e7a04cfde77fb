/*
 * Static helpers that turn epoch milliseconds, Date and Timestamp values into text, parse text
 * back, validate date strings, and shift or compare moments by calendar fields. Each method builds
 * its own SimpleDateFormat or Calendar, so no formatter state is shared between calls. Most
 * methods use "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss", and parsing uses the default lenient mode. On
 * failure many methods return "", null, false or 0 instead of throwing, so callers must check the
 * value that each one uses.
 */
package com.quasarix.androidpeiyin.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeUtils {
    /**
     * 时间戳转换为日期字符串
     */
    public static String timeStamp2Date(String millis, String format) {
        // A null value, an empty string or the literal text "null" all yield "". Any other
        // non-numeric text makes Long.valueOf throw NumberFormatException, which is not caught.
        if (millis == null || millis.isEmpty() || millis.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // The string is read as milliseconds since the epoch and rendered in the device's default
        // time zone.
        return sdf.format(new Date(Long.valueOf(millis)));
    }

    /**
     * 时间戳转换为日期字符串
     */
    public static String timeStamp2Date2(String millis, String format) {
        if (millis == null || millis.isEmpty() || millis.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            // Same as timeStamp2Date, except that the fallback pattern drops the time of day.
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(millis)));
    }

    public static String getCurrDate() {
        String result = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            result = df.format(new Date());
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * 获取当前时间
     */
    public static String getCurrTime() {
        return formatDateTime(new Date());
    }

    public static String formatDateTime(Date date) {
        String sdate = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Any exception from format is swallowed and "" is returned; formatDateTime(Date,
            // String) below lets errors propagate instead.
            sdate = df.format(date);
        } catch (Exception ex) {
        }
        return sdate;
    }

    public static String getCurrTime_sss() {
        String sdate = "";
        // The ",SSS" suffix appends three digits of milliseconds after a comma.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
        try {
            sdate = df.format(new Date());
        } catch (Exception ex) {
        }
        return sdate;
    }

    public static String formatDateTime(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    public static String getTimestampString(Timestamp timestamp) {
        String sdate = "";
        if (timestamp != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // A Timestamp is a Date, so it is formatted to whole seconds and its fractional
                // part is dropped; a null timestamp gives "".
                sdate = df.format(timestamp);
            } catch (Exception ex) {
            }
        }
        return sdate;
    }

    public static Timestamp strToTimestamp(String strTime) {
        Timestamp resultTS = null;

        // Only text matching the full date-and-time pattern parses; any failure is swallowed and
        // null is returned.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = df.parse(strTime);
            resultTS = new Timestamp(d.getTime());
        } catch (Exception ex) {
        }
        return resultTS;
    }

    public static Timestamp dateToTimestamp(Date date) {
        // Round-tripping through the seconds-only string drops milliseconds, so a Date at
        // 12:00:00.750 becomes a Timestamp at 12:00:00.000. If the formatting step yields "", the
        // result is null.
        return strToTimestamp(formatDateTime(date));
    }

    public static boolean isDate(String StrDate) {
        // Parsing is lenient and ignores trailing text, so out-of-range values such as month 13
        // still count as a date; false comes only when the pattern cannot read the start of the
        // text.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            sdf1.parse(StrDate);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int difference(String data1, String data2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int seconds = 0;
        try {

            Date date1 = simpleDateFormat.parse(data1);
            Date date2 = simpleDateFormat.parse(data2);
            // The difference is made absolute, so argument order does not matter; for example,
            // 12:15:00 and 12:16:30 on the same day give 90000 ms, hence 90 seconds.
            long i = date2.getTime() - date1.getTime();
            if (i <= 0) {
                i = 0 - i;
            }
            // Integer division truncates partial seconds, and the int result holds spans of up to
            // about 68 years.
            seconds = (int) (i / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure returns 0, the same value as two equal times.
            return 0;
        }
        return seconds;
    }

    /**
     * Same absolute-seconds computation as difference, but returned as a boxed Long with no int
     * cast; a parse failure also leaves 0.
     */
    public static Long differenceLong(String data1, String data2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long to = 0;
        try {
            Date date1 = simpleDateFormat.parse(data1);
            long date2t = 0;
            Date date2 = simpleDateFormat.parse(data2);

            date2t = date2.getTime() - date1.getTime();

            if (date2t <= 0) {
                date2t = 0 - date2t;
            }
            to = date2t / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return to;
    }

    public static final void main(String[] args) {
        System.out.println("getNowTime()====>" + TimeUtils.getCurrTime());
        // Prints the current time and the seconds between it and a fixed moment, as a manual check
        // of difference.
        int min = TimeUtils.difference("2020-07-24 12:15:00", TimeUtils.getCurrTime());
        System.out.println("min====>" + min);
    }

    public static String formatDateTimes(String format) {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat(format);
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        return df.format(date);
    }

    public static String getNowTime() {
        // Compact 14-digit form with no separators.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date());
    }

    public static Boolean compare_date(String DATE1, String DATE2, String formatType) {
        Boolean bool = false;
        DateFormat df = new SimpleDateFormat(formatType);
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            // True only when the first date is strictly later; equal, earlier or unparsable inputs
            // leave false.
            if (dt1.getTime() > dt2.getTime()) {
                bool = true;
            } else if (dt1.getTime() < dt2.getTime()) {
            } else {
                bool = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return bool;
    }

    /**
     * 对日期进行加减天操作
     *
     * @param StrDate 日期
     * @return String 操作之后结果
     */
    public static String getBeforeDay(String StrDate, int value) {
        String strDate = "";
        // A negative value moves back. A DAY_OF_MONTH add rolls across months and years, so 1
        // March minus one day gives the last day of February, leap years included.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date strdate = sdf.parse(StrDate);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(strdate);
            cal1.add(Calendar.DAY_OF_MONTH, value);
            strDate = sdf.format(cal1.getTime());
        } catch (Exception ex) {
        }
        // Unparsable input returns "".
        return strDate;
    }
    /**
     * 对日期进行天操作
     *
     * @param StrDate 日期
     * @return String 操作之后结果
     */
    public static String getAfterDay(String StrDate, int value) {
        String strDate = "";
        // Same day shift as getBeforeDay, but the time of day is kept because the pattern includes
        // hours, minutes and seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date strdate = sdf.parse(StrDate);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(strdate);
            cal1.add(Calendar.DAY_OF_MONTH, value);
            strDate = sdf.format(cal1.getTime());
        } catch (Exception ex) {
        }
        return strDate;
    }

    /**
     * 对日期进行加减天操作
     *
     * @param StrDate 日期（format类型）
     * @return String 操作之后结果（format类型）
     */
    public static String getBeforeDay(String format, String StrDate,
                                      int value) {
        String strDate = "";
        // Parses and re-formats with the caller's pattern, so the output keeps the layout of the
        // input.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Date strdate = sdf.parse(StrDate);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(strdate);
            cal1.add(Calendar.DAY_OF_MONTH, value);
            strDate = sdf.format(cal1.getTime());
        } catch (Exception ex) {
        }
        return strDate;
    }

    /**
     * 加月份
     */
    public static String AddMonth(String str, int addMonth) {
        String field = "";
        // The year and month characters are cut out before the try, so input shorter than six
        // characters throws StringIndexOutOfBoundsException instead of returning "".
        field = str.substring(0, 4) + "-";
        field += str.substring(4, 6) + "-01";
        // The day is pinned to 01 before the month is added; month 12 plus 1 gives month 01 of the
        // next year in the "yyyyMM" result.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMM", Locale.US);
        try {
            Date date = df.parse(field);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MONTH, addMonth);
            field = df1.format(cal.getTime());
        } catch (Exception ex) {
            // A parse failure returns "".
            field = "";
        }
        return field;
    }

    public static List getSpanDateMonth(String beginDate, String endDate) {
        List dateMonthList = new ArrayList();
        // Dashes are removed and the first six characters kept, so the bounds become yyyyMM
        // numbers that compare in chronological order.
        endDate = endDate.replaceAll("-", "").substring(0, 6);
        beginDate = beginDate.replaceAll("-", "").substring(0, 6);
        // Steps one month at a time through AddMonth. If AddMonth returned "", Integer.valueOf
        // would throw NumberFormatException. A begin month after the end month gives an empty
        // list.
        while (Integer.valueOf(beginDate).intValue() <= Integer.valueOf(
                endDate).intValue()) {
            // Only the two-digit month is stored and repeats are skipped, so a span from November
            // to the following February gives 11, 12, 01, 02, and a span longer than a year lists
            // each month once.
            if (dateMonthList.indexOf(beginDate.substring(4, 6)) == -1) {
                dateMonthList.add(beginDate.subSequence(4, 6));
            }
            beginDate = AddMonth(beginDate, 1);
        }
        return dateMonthList;
    }

    /**
     * 对日期进行+1天操作
     *
     * @param StrDate 日期
     * @return String 操作之后结果
     */
    public static String nextDay(String StrDate) {
        String strDate = "";
        // One-day case of getBeforeDay, so 31 December yields 1 January of the next year; only
        // ParseException is caught.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date strdate = sdf.parse(StrDate);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(strdate);
            cal1.add(Calendar.DAY_OF_MONTH, 1);
            strDate = sdf.format(cal1.getTime());
        } catch (ParseException e) {
            strDate = "";
        }
        return strDate;
    }

    public static String getFirstDayOfGivenMonth(String sysDate, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            // On a parse failure the stack trace is printed and null is returned.
            date = sdf.parse(sysDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Moves to day 1 of the parsed month; the zero-month add changes nothing.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 0);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFirstDayOfNextMonth(String sysDate, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(sysDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Moves to day 1 and then one month on, so any day of December yields 1 January of the
            // following year.
            calendar.add(Calendar.MONTH, 1);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getNowDateFormat(String format) {
        // A null pattern returns null rather than throwing.
        if (format == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date());
    }

    /**
     * 判断今天的时间是否有效
     */
    public static boolean isEffectiveDate(Date nowTime, Date startTime, Date endTime) {
        // The equality checks make both bounds inclusive. The after/before test below is strict at
        // both ends, so without them a time equal to startTime or endTime would be rejected. A
        // null argument throws NullPointerException here.
        if (nowTime.getTime() == startTime.getTime() || nowTime.getTime() == endTime.getTime()) {
            return true;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(startTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * 判断是否合法日期
     */
    public static boolean isLegalDate(String dateString) {
        // Exactly 10 characters are required, matching "yyyy-MM-dd" with a two-digit month and
        // day.
        if (dateString != null && dateString.length() == 10) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Lenient parsing rolls invalid values over, and the round trip exposes this: 30
                // February re-formats as a March date, differs from the input, and returns false.
                String datenew = sdf.format(sdf.parse(dateString)); //判断字符串是否为时间格式
                return (dateString.equals(datenew)); //判断字符串是否合法
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * 判断是否为合法时间
     *
     * @param dateTimeString
     * @return boolean
     */
    public static boolean isLegalTime(String dateTimeString) {
        // Length 19 matches "yyyy-MM-dd HH:mm:ss" exactly; the same round trip rejects values such
        // as hour 25.
        if (dateTimeString != null && dateTimeString.length() == 19) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                String datenew = sdf.format(sdf.parse(dateTimeString));
                return (dateTimeString.equals(datenew));
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * 判断参数时间是否超过当前系统时间
     *
     * @param asOfDate
     * @return boolean
     */
    public static boolean isNotOverTime(String asOfDate) {
        String currentTime = getTime();
        // True when asOfDate is strictly after the current time; unparsable input gives false.
        return checktime(asOfDate, currentTime);
    }

    public static boolean checktime(String PlanAsOfDate, String currentTime) {
        boolean isoverdue = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt2 = format.parse(currentTime);
            Date dt1 = format.parse(PlanAsOfDate);
            // True only when PlanAsOfDate is later than currentTime; equal times and parse
            // failures leave false.
            if (dt1.getTime() - dt2.getTime() > 0) {
                isoverdue = true;
            }
        } catch (ParseException e) {
        }
        return isoverdue;
    }

    /**
     * 获取当前系统时间
     *
     * @return 当前系统时间
     */
    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * 对时间进行加多少秒等操作，时间单位选择参数field为Calendar中的常量
     *
     * @param StrDate 时间
     * @param field   Calendar中的时间单位常量
     * @param value   增加的数量
     * @return Date 操作之后结果
     */
    public static Date getChangeDate(String StrDate, int field, int value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Surrounding whitespace is trimmed before parsing. For example, field Calendar.SECOND
            // with value 30 adds thirty seconds. A parse failure returns null.
            Date strdate = sdf.parse(StrDate.trim());
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(strdate);
            cal1.add(field, value);
            return cal1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
