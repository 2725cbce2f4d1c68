/*
 * Decides whether a date separator belongs between chat messages. Each timestamp, in milliseconds
 * since the epoch, is shifted by the default time zone's offset at that instant, so integer
 * division by 86,400,000 yields local day numbers. shouldDisplaySeparator combines checks for just
 * now, today or yesterday, within the past week, and same day, all measured against the current
 * time.
 */
package com.zenmevia.android.theme.util;

import java.util.TimeZone;

public class MessageDateSeparatorDetector
{
    /**
     * Captured once when the class loads, so a later change of the device time zone is not picked
     * up.
     */
    private static TimeZone timezone = TimeZone.getDefault();

    private static boolean canBeGrouped(long timeMessage, long timeLastMessage)
    {
        long currentMessage = timeMessage + timezone.getOffset(timeMessage);
        long lastMessage = timeLastMessage + timezone.getOffset(timeLastMessage);

        // Messages less than 15 minutes apart group together. A negative difference, where the
        // current message is earlier, also counts as groupable.
        if((currentMessage - lastMessage) < 15 * 60000L)
            return true;

        return false;
    }

    private static long getElapsedWeekdayCount(long timeMessage, long now)
    {
        long time = now + timezone.getOffset(now);
        long messageTime = timeMessage + timezone.getOffset(timeMessage);

        // Counts local calendar days, not elapsed 24-hour spans. For example, a message at 23:50
        // and "now" at 00:10 the next day give 1.
        return ((time / 86400000L) - (messageTime / 86400000L));
    }

    private static boolean isNow(long timeMessage, long now)
    {
        long time = now + timezone.getOffset(now);
        long messageTime = timeMessage + timezone.getOffset(timeMessage);

        // True for messages less than one minute old, and also for messages timestamped in the
        // future.
        return (time - messageTime < 60000L);
    }

    private static boolean isSameDay(long timeMessage, long timeCompare)
    {
        long compare = timeCompare + timezone.getOffset(timeCompare);
        long messageTime = timeMessage + timezone.getOffset(timeMessage);

        long compareDay = compare / 86400000L;
        long messageDay = messageTime / 86400000L;

        return compareDay == messageDay;
    }

    private static boolean isToday(final long timeMessage, final long now)
    {
        long time = now + timezone.getOffset(now);
        long messageTime = timeMessage + timezone.getOffset(timeMessage);

        long currentDay = time / 86400000L;
        long queryDay = messageTime / 86400000L;

        return currentDay == queryDay;
    }

    private static boolean isYesterday(final long timeMessage, final long now)
    {
        long time = now + timezone.getOffset(now);
        long messageTime = timeMessage + timezone.getOffset(timeMessage);

        long currentDay = time / 86400000L;
        long queryDay = messageTime / 86400000L;

        return currentDay == queryDay + 1;
    }

    public static boolean shouldDisplaySeparator(final long timeLastMessageFormerSide, final long timeNextMessage, final long timeLastMessage)
    {
        final long now = System.currentTimeMillis();

        // When the last message is under a minute old but the former side's is not, the only
        // deciding factor is whether the next message is 15 minutes or more away.
        if(isNow(timeLastMessage, now) && !isNow(timeLastMessageFormerSide, now))
            return !canBeGrouped(timeLastMessage, timeNextMessage);

        // last message was sent today or yesterday
        if (isToday(timeLastMessage, now) || isYesterday(timeLastMessage, now))
        {
            if(!isSameDay(timeLastMessage, timeNextMessage))
                return true;

            if(!canBeGrouped(timeLastMessage, timeNextMessage))
                return true;
        }

        // last message was sent this week but before yesterday
        final long elapsedWeekdays = getElapsedWeekdayCount(timeLastMessage, now);

        // A separator is shown when the last message is 2 to 6 local days old and lies on a
        // different day than the former side's last message.
        if (getElapsedWeekdayCount(timeLastMessageFormerSide, now) != elapsedWeekdays && elapsedWeekdays > 1 && elapsedWeekdays < 7)
            return true;

        // Otherwise, a separator appears only when the day changes between the two sides.
        return !isSameDay(timeLastMessage, timeLastMessageFormerSide);
    }
}
