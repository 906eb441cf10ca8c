// Stand-in for the maker's Localizer, written from SCommand's callers: messages from a ResourceBundle on the
// classpath, formatted with MessageFormat.
package com.dalnonex.common.localization;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Localizer
{
  /**
   * The message for key in bundle bundleName, formatted with args (MessageFormat, so a literal quote is written '').
   * A missing bundle or key gives the key followed by its arguments.
   */
  public static String getLocalizedString(String bundleName, String key, Object... args)
  {
    String pattern = null;
    try
    {
      pattern = load(bundleName).getString(key);
    }
    catch (MissingResourceException e)
    {
      StringBuilder text = new StringBuilder(key);
      if (args != null)
        for (Object arg : args)
          text.append(' ').append(arg);
      return text.toString();
    }
    return new MessageFormat(pattern, Locale.getDefault()).format((args == null) ? new Object[0] : args);
  }

  private static ResourceBundle load(String bundleName)
  {
    ClassLoader context = Thread.currentThread().getContextClassLoader();
    if (context != null)
    {
      try
      {
        return ResourceBundle.getBundle(bundleName, Locale.getDefault(), context);
      }
      catch (MissingResourceException e)
      {
        // try the class loader that loaded this class
      }
    }
    return ResourceBundle.getBundle(bundleName, Locale.getDefault(), Localizer.class.getClassLoader());
  }
}
