package info.renmeren.bdbmember.util;

import android.content.Context;
import android.widget.Toast;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time text for the screens and the server. The server reads and writes date-times in
 * UTC as yyyy-MM-dd'T'HH:mm:ss; the screens show and take local time as "dd MMM yyyy" and
 * "hh:mm a". Month names are English, so that every text made here can be read back.
 */
public class DateTimeUtil {

    /**
     * The server's date-time pattern (always UTC).
     */
    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String UI_DATE_FORMAT = "dd MMM yyyy";
    private static final String UI_TIME_FORMAT = "hh:mm a";
    private static final String UI_DATE_TIME_FORMAT = "dd MMM yyyy - hh:mm a";

    public static final SimpleDateFormat ONLY_DATE_FORMAT = new SimpleDateFormat(UI_DATE_FORMAT, Locale.ENGLISH);

    private static SimpleDateFormat localFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Reads value with inPattern and writes it with outPattern; "" when value cannot be read. A
     * value in the server's pattern is a UTC time and comes out in local time, as the screens
     * send it back through getUTCDateFromDate.
     */
    public static String convertDate(String value, String inPattern, String outPattern) {
        if (value == null) {
            return "";
        }
        try {
            SimpleDateFormat in = SERVER_DATE_TIME_FORMAT.equals(inPattern) ? utcFormat(inPattern) : localFormat(inPattern);
            return localFormat(outPattern).format(in.parse(value.trim()));
        } catch (ParseException | IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * The end time that goes with a start time: value read with inPattern, plus the usual length
     * of an appointment (the gap between the default start and end), written with outPattern.
     */
    public static String convertIncrementerDate(String value, String inPattern, String outPattern) {
        if (value == null) {
            return "";
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(localFormat(inPattern).parse(value.trim()));
            calendar.add(Calendar.MINUTE, AppConstant.END_TIME_MINIMUM_GAP_IN_MINS - AppConstant.START_TIME_MINIMUM_GAP_IN_MINS);
            return localFormat(outPattern).format(calendar.getTime());
        } catch (ParseException | IllegalArgumentException e) {
            return "";
        }
    }

    public static String getCurrentDateTimeInUTC() {
        return utcFormat(SERVER_DATE_TIME_FORMAT).format(new Date());
    }

    /**
     * A local date-time written with pattern, as the server's UTC text; "" when it cannot be
     * read.
     */
    public static String getUTCDateFromDate(String localDateTime, String pattern) {
        Date date = parse(localDateTime, pattern);
        return date == null ? "" : utcFormat(SERVER_DATE_TIME_FORMAT).format(date);
    }

    /**
     * A server UTC date-time as local "dd MMM yyyy - hh:mm a"; "" when it cannot be read.
     */
    public static String getLocalDateFromUTC(String utcDateTime) {
        if (utcDateTime == null) {
            return "";
        }
        try {
            return localFormat(UI_DATE_TIME_FORMAT).format(utcFormat(SERVER_DATE_TIME_FORMAT).parse(utcDateTime.trim()));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Now, as shown with a received notification.
     */
    public static String getCurrentDateTimeInUIFormat() {
        return localFormat(UI_DATE_TIME_FORMAT).format(new Date());
    }

    /**
     * The date, "dd MMM yyyy", minutes from now.
     */
    public static String getIncrementedDateInUIFormat(int minutes) {
        return localFormat(UI_DATE_FORMAT).format(addToNow(Calendar.MINUTE, minutes));
    }

    /**
     * The time, "hh:mm a", minutes from now.
     */
    public static String getIncrementedTimeInUIFormat(int minutes) {
        return localFormat(UI_TIME_FORMAT).format(addToNow(Calendar.MINUTE, minutes));
    }

    /**
     * The date, "dd MMM yyyy", days from today.
     */
    public static String getIncrementedDateInUIFormatInMeetingHistory(int days) {
        return localFormat(UI_DATE_FORMAT).format(addToNow(Calendar.DATE, days));
    }

    /**
     * True when end is later than start (both written with pattern).
     */
    public static boolean endDateTimeIsAfterStartTime(String start, String end, String pattern) {
        Date startDate = parse(start, pattern);
        Date endDate = parse(end, pattern);
        return startDate != null && endDate != null && endDate.after(startDate);
    }

    /**
     * True when value (written with pattern) is later than now.
     */
    public static boolean isFutureDateTime(String value, String pattern) {
        Date date = parse(value, pattern);
        return date != null && date.after(new Date());
    }

    /**
     * True when end is no more than days after start (both written with pattern).
     */
    public static Boolean isDateDifferenceValid(String start, String end, int days, String pattern) {
        Date startDate = parse(start, pattern);
        Date endDate = parse(end, pattern);
        if (startDate == null || endDate == null) {
            return false;
        }
        Calendar limit = Calendar.getInstance();
        limit.setTime(startDate);
        limit.add(Calendar.DATE, days);
        return !endDate.after(limit.getTime());
    }

    /**
     * True when start is not after end and end is at most one month after start (both written
     * with pattern); otherwise the member is told so and the answer is false.
     */
    public static boolean oneMonthDifference(Context context, String start, String end, String pattern) {
        Date startDate = parse(start, pattern);
        Date endDate = parse(end, pattern);
        boolean valid = false;
        if (startDate != null && endDate != null && !endDate.before(startDate)) {
            Calendar limit = Calendar.getInstance();
            limit.setTime(startDate);
            limit.add(Calendar.MONTH, 1);
            valid = !endDate.after(limit.getTime());
        }
        if (!valid && context != null) {
            Toast.makeText(context, context.getString(R.string.error_date_range_within_one_month), Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    public static String convertMillisecondsToDateString(long milliseconds, String pattern) {
        return localFormat(pattern).format(new Date(milliseconds));
    }

    private static Date addToNow(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar.getTime();
    }

    private static Date parse(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            return localFormat(pattern).parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
