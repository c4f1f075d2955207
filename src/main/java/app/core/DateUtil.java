/*
 * Builds, parses and formats java.util.Date values through Calendar. buildDate starts from the
 * current moment and overwrites only the fields given as non-negative, optionally switching to a
 * fixed GMT offset. dateOf and parseIsoDate both feed into it. The formatters read Calendar fields
 * in the default time zone, except formatDate and formatTime, which read them in GMT.
 */
package app.core;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    public static Date dateOf(int year, int month, int day, int hour, int minute, int second, int millis) {
        // Passing 999 keeps the default time zone. Millisecond and other fields passed as -1 keep
        // the current time's values.
        return buildDate(year, month, day, hour, minute, second, millis, 999);
    }

    // Negative field values leave the current value; 999 as offset keeps the default time zone.
    public static Date buildDate(int year, int month, int day, int hour, int minute, int second, int millis, int gmtOffset) {
        TimeZone timeZone;
        // Calendar.getInstance starts at the current time in the default zone and locale, which is
        // where unset fields get their values. The numeric field codes are Calendar constants: 1
        // YEAR, 2 MONTH (zero-based), 5 DAY_OF_MONTH, 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND, 14
        // MILLISECOND.
        Calendar calendar = Calendar.getInstance();
        if (year >= 0) {
            calendar.set(1, year);
        }
        if (!(gmtOffset == 999 || gmtOffset == 999)) {
            try {
                // Builds a zone ID from the offset. For example, 2 gives "GMT+2", and -5 gives
                // "GMT-5", because the minus sign comes from the number itself.
                if (gmtOffset >= 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("GMT+");
                    sb.append(gmtOffset);
                    timeZone = TimeZone.getTimeZone(sb.toString());
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("GMT");
                    sb2.append(gmtOffset);
                    timeZone = TimeZone.getTimeZone(sb2.toString());
                }
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise instead of
                // throwing. Any exception here leaves the default zone in place.
                calendar.setTimeZone(timeZone);
            } catch (Exception unused) {
            }
        }
        if (month >= 0) {
            calendar.set(2, month);
        }
        if (day >= 0) {
            calendar.set(5, day);
        }
        if (hour >= 0) {
            calendar.set(11, hour);
        }
        if (minute >= 0) {
            calendar.set(12, minute);
        }
        if (second >= 0) {
            calendar.set(13, second);
        }
        if (millis >= 0) {
            calendar.set(14, millis);
        }
        return calendar.getTime();
    }

    public static Date parseIsoDate(String text) {
        // Requires at least 19 characters with 'T' at index 10, as in yyyy-MM-ddTHH:mm:ss.
        // Otherwise it returns null. The separator positions are not checked, and characters past
        // index 18 are ignored.
        if (text.length() < 19 || text.charAt(10) != 'T') {
            return null;
        }
        // Subtracts 1 because Calendar months are zero-based, so "03" becomes 2. Offset 0 reads
        // the time as GMT+0, and milliseconds are forced to 0.
        return buildDate(parseDigits(text, 0, 4), parseDigits(text, 5, 2) - 1, parseDigits(text, 8, 2), parseDigits(text, 11, 2), parseDigits(text, 14, 2), parseDigits(text, 17, 2), 0, 0);
    }

    public static int monthOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The result is zero-based, from 0 to 11, and uses the default time zone.
        return calendar.get(2);
    }

    public static String monthName(Date date) {
        // The zero-based month indexes the month names of the default locale, so index 0 is the
        // first month's name.
        return new DateFormatSymbols().getMonths()[monthOf(date)];
    }

    public static int weekOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Field 3 is WEEK_OF_YEAR, whose numbering follows the default locale's week rules.
        return calendar.get(3);
    }

    public static int yearOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(1);
    }

    public static String formatDate(Date date, String separator) {
        Calendar calendar = Calendar.getInstance();
        // Reads the fields in GMT, so a date built with offset 0 (as parseIsoDate does) formats
        // back to the same calendar day whatever the default zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        int year = calendar.get(1);
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(TextUtils2.padWithZeros(year, 4));
        stringBuffer.append(separator);
        stringBuffer.append(TextUtils2.padWithZeros(month, 2));
        stringBuffer.append(separator);
        stringBuffer.append(TextUtils2.padWithZeros(day, 2));
        return stringBuffer.toString();
    }

    public static String formatDateTimeDotted(Date date) {
        Calendar calendar = Calendar.getInstance();
        // The output is day.month.year hour:minute:second in the default zone. For example, day 5
        // and month index 2 start as "05.03.".
        calendar.setTime(date);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(padTwo(calendar.get(5)));
        stringBuffer.append(".");
        stringBuffer.append(padTwo(calendar.get(2) + 1));
        stringBuffer.append(".");
        stringBuffer.append(padTwo(calendar.get(1)));
        stringBuffer.append(" ");
        stringBuffer.append(padTwo(calendar.get(11)));
        stringBuffer.append(":");
        stringBuffer.append(padTwo(calendar.get(12)));
        stringBuffer.append(":");
        stringBuffer.append(padTwo(calendar.get(13)));
        return stringBuffer.toString();
    }

    public static String formatDateTimeIso(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuffer stringBuffer = new StringBuffer();
        // padTwo leaves a four-digit year unchanged; only values up to 9 gain a leading zero.
        stringBuffer.append(padTwo(calendar.get(1)));
        stringBuffer.append("-");
        stringBuffer.append(padTwo(calendar.get(2) + 1));
        stringBuffer.append("-");
        stringBuffer.append(padTwo(calendar.get(5)));
        stringBuffer.append(" ");
        stringBuffer.append(padTwo(calendar.get(11)));
        stringBuffer.append(":");
        stringBuffer.append(padTwo(calendar.get(12)));
        stringBuffer.append(":");
        stringBuffer.append(padTwo(calendar.get(13)));
        return stringBuffer.toString();
    }

    public static String formatDateDotted(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(padTwo(calendar.get(5)));
        stringBuffer.append(".");
        stringBuffer.append(padTwo(calendar.get(2) + 1));
        stringBuffer.append(".");
        stringBuffer.append(padTwo(calendar.get(1)));
        return stringBuffer.toString();
    }

    public static String formatDateDottedPrefix(Date date) {
        // Gives the same text as formatDateDotted, followed by one trailing space.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(padTwo(calendar.get(5)));
        stringBuffer.append(".");
        stringBuffer.append(padTwo(calendar.get(2) + 1));
        stringBuffer.append(".");
        stringBuffer.append(padTwo(calendar.get(1)));
        stringBuffer.append(" ");
        return stringBuffer.toString();
    }

    private static int parseDigits(String text, int start, int length) {
        int factor = 1;
        int value = 0;
        // Reads digits right to left with growing powers of ten. For example, "0315" from 0 with
        // length 4 gives 5 + 10 + 300 + 0 = 315. Characters are not checked, and each one
        // contributes its code minus '0'.
        for (int pos = (start + length) - 1; pos >= start; pos--) {
            value += (text.charAt(pos) - '0') * factor;
            factor *= 10;
        }
        return value;
    }

    private static String padTwo(int value) {
        // Only values up to 9 get a zero: 7 gives "07", while 12 and 123 stay as they are.
        if (value <= 9) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    public static String formatTime(Date date, String separator) {
        Calendar calendar = Calendar.getInstance();
        // Reads the time in GMT, matching formatDate, so the hour does not depend on the default
        // zone.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        int second = calendar.get(13);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(TextUtils2.padWithZeros(hour, 2));
        stringBuffer.append(separator);
        stringBuffer.append(TextUtils2.padWithZeros(minute, 2));
        stringBuffer.append(separator);
        stringBuffer.append(TextUtils2.padWithZeros(second, 2));
        return stringBuffer.toString();
    }
}
