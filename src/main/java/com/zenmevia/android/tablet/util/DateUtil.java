/*
 * Compares epoch-millisecond times by local calendar day, in the default time zone captured once
 * when the class loads.
 */
package com.zenmevia.android.tablet.util;

import android.text.format.DateUtils;

import java.util.TimeZone;

public class DateUtil {
  private static TimeZone timezone = TimeZone.getDefault();

  /**
   * Adding the zone offset turns UTC millis into local wall-clock millis before dividing into day
   * numbers. At offset +1 h, 23:30 UTC counts as the next local day.
   */
  public static boolean isSameDay(long firstTime, long secondTime) {
    return (firstTime + timezone.getOffset(firstTime)) / DateUtils.DAY_IN_MILLIS ==
           (secondTime + timezone.getOffset(secondTime)) / DateUtils.DAY_IN_MILLIS;
  }

  public static boolean isToday(long time) {
    return isSameDay(time, System.currentTimeMillis());
  }

  public static boolean isYesterday(long time) {
    long currentTime = System.currentTimeMillis();
    return (currentTime + timezone.getOffset(currentTime)) / DateUtils.DAY_IN_MILLIS ==
           (time + timezone.getOffset(time)) / DateUtils.DAY_IN_MILLIS + 1;
  }
}
