// Stand-in for the maker's DateFormatter, written from SCommand's callers: dates in a plain ISO 8601 form.
package com.dalnonex.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter
{
  /** The date as yyyy-MM-dd'T'HH:mm:ss in local time; null gives null. */
  public static String format(Date date)
  {
    return (date == null) ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
  }

  /** The timestamp form used in reports (the JUnit XML "timestamp" attribute): same as format(). */
  public static String formatTimestamp(Date date)
  {
    return format(date);
  }
}
