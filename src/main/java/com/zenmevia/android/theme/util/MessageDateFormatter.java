package com.zenmevia.android.theme.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date texts of the lists, in the device's locale and 12/24-hour setting. Today, yesterday and
 * tomorrow come from the platform's relative-date texts.
 */
public class MessageDateFormatter
{
    private static MessageDateFormatter instance;

    private Context context;

    private MessageDateFormatter(Context context)
    {
        this.context = context;
    }

    /**
     * One instance for the process, bound to the application context so no activity is kept.
     */
    public static synchronized MessageDateFormatter getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MessageDateFormatter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Local calendar days from now to the time: 0 today, 1 yesterday, -1 tomorrow.
     */
    private static int getElapsedDays(long time)
    {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();

        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR))
        {
            return now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        }

        // Across a year boundary the days are counted from midnight to midnight.
        clearTime(then);
        clearTime(now);
        return (int) Math.round((now.getTimeInMillis() - then.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
    }

    private static void clearTime(Calendar calendar)
    {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static boolean isThisYear(long time)
    {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    private String formatDate(long time, boolean showWeekday)
    {
        int flags = DateUtils.FORMAT_SHOW_DATE | (isThisYear(time) ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR);
        if (showWeekday)
        {
            flags |= DateUtils.FORMAT_SHOW_WEEKDAY;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * "Today", "Yesterday" or "Tomorrow" for those days, null for any other.
     */
    private String formatRelativeDay(long time)
    {
        int days = getElapsedDays(time);
        if (days < -1 || days > 1)
        {
            return null;
        }

        // With a day as the smallest unit the platform names the day itself.
        Calendar midnight = Calendar.getInstance();
        clearTime(midnight);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        clearTime(day);
        return DateUtils.getRelativeTimeSpanString(day.getTimeInMillis(), midnight.getTimeInMillis(), DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * Compact list date: the time for today, the weekday for the last six days, otherwise the
     * date, with the year only when it is not this year.
     */
    public String format(long time)
    {
        int days = getElapsedDays(time);

        if (days == 0)
        {
            return formatTime(time);
        }

        if (days > 0 && days < 7)
        {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
        }

        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
                | (isThisYear(time) ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR));
    }

    /**
     * Separator headings, matching MessageDateSeparatorDetector: today and yesterday split into
     * time groups, so they carry the time; two to six days back the weekday; older the full date.
     */
    public CharSequence formatHeadings(long time)
    {
        int days = getElapsedDays(time);

        if (days == 0 || days == 1)
        {
            return formatRelativeDay(time) + ", " + formatTime(time);
        }

        if (days > 1 && days < 7)
        {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY);
        }

        return formatDate(time, true);
    }

    /**
     * Date part of a scheduled send: today or tomorrow by name, otherwise the date.
     */
    public String formatScheduling(long time)
    {
        String relativeDay = formatRelativeDay(time);
        if (relativeDay != null)
        {
            return relativeDay;
        }

        return formatDate(time, false);
    }

    public String formatTime(long time)
    {
        return DateFormat.getTimeFormat(context).format(new Date(time));
    }
}
