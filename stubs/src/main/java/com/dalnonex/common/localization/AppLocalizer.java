// Stand-in for the maker's AppLocalizer, written from SCommand's callers: Localizer with the application bundle "SCommand".
package com.dalnonex.common.localization;

public class AppLocalizer
{
  private static final String BUNDLE = "SCommand";

  public static String getLocalizedString(String key, Object... args)
  {
    return Localizer.getLocalizedString(BUNDLE, key, args);
  }
}
