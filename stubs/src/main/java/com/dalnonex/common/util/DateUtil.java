// Stand-in for the maker's DateUtil, written from SCommand's callers: DateFormatter under another name.
package com.dalnonex.common.util;

import java.util.Date;

public class DateUtil
{
  public static String format(Date date)
  {
    return DateFormatter.format(date);
  }

  public static String formatDate(Date date)
  {
    return DateFormatter.format(date);
  }
}
