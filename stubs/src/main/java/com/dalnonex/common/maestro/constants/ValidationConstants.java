// Stand-in for the maker's ValidationConstants, written from SCommand's callers.
package com.dalnonex.common.maestro.constants;

public class ValidationConstants
{
  /** The outcome of a validation: passed or failed. */
  public enum ValidationStatus { VPASS, VFAIL }
}
