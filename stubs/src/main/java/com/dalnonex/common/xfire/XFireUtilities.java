// Stand-in for the maker's com.dalnonex.common.xfire.XFireUtilities, written from SCommand's callers.
package com.dalnonex.common.xfire;

public class XFireUtilities
{
  /** The innermost cause of an exception thrown by a service call. */
  public static Throwable compressServiceCallException(Throwable e)
  {
    Throwable cause = e;
    while (cause.getCause() != null && cause.getCause() != cause)
      cause = cause.getCause();
    return cause;
  }
}
