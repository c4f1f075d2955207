package ftp;

import java.util.Calendar;
import java.util.Date;

public class FtpDateFormat {


    private static final String[] MONTHS = {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };


    private static void appendTwoDigits(StringBuffer sb, int oneOrTwoDigits) {
        // Pads to two digits, so 7 becomes "07"; values from 0 to 99 keep a width of two.
        if (oneOrTwoDigits <=9)
            sb.append("0");
        sb.append(oneOrTwoDigits);
    }


    /**
     * Get a date / time stamp as a string in the form that's typical for a
     * directory listing.
     * @param date - the date to format
     * @return the formatted string
     */
    public static String formatListing(Date date) {
        long dateTime = date.getTime();
        // Dates before the epoch get a fixed placeholder of the same 12-character width.
        if (dateTime<0) {
            return "------------";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, which matches the array index.
        String dateString = MONTHS[calendar.get(Calendar.MONTH)] + " ";
        String dayAsNum = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Single-digit days are padded with a space, so the 5th reads " 5".
        dateString += dayAsNum.length()==1 ? " "+dayAsNum : dayAsNum;
        dateString += " ";

        // older than about six months: show the year instead of the time
        if (Math.abs(System.currentTimeMillis() - dateTime) > 15811200000L) {
            // The extra space keeps the year field as wide as "hh:mm".
            dateString += " " + String.valueOf(calendar.get(Calendar.YEAR));
        } else {
            int hr = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            dateString += hr < 10 ? "0" + String.valueOf(hr) : String.valueOf(hr);
            dateString += ":" + (min < 10 ? "0" + String.valueOf(min) : String.valueOf(min));
        }
        return dateString;
    }


    /**
     * Format a date/time stamp as a string with sufficient precision to find
     * files or directories that have been modified.
     * @param date - the date to format
     * @return the formatted string
     */
    public static String formatTimestamp(Date date) {
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added for the 01 to 12 form.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Gives 14 digits plus ".000", for example 20240305091530.000; the year is not padded.
        sb.append(year);
        appendTwoDigits(sb, month);
        appendTwoDigits(sb, day);
        appendTwoDigits(sb, hour);
        appendTwoDigits(sb, minute);
        appendTwoDigits(sb, second);
        return sb.append(".000").toString();
    }

}
