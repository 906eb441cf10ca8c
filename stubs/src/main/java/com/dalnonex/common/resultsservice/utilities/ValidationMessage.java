// Stand-in for the maker's ValidationMessage, written from SCommand's callers: ValidationResult under another name,
// whose event and action are the result's expected and actual values.
package com.dalnonex.common.resultsservice.utilities;

public class ValidationMessage extends ValidationResult
{
  private static final long serialVersionUID = 1L;

  public ValidationMessage(ValidationResult result)
  {
    super(result);
  }

  public String getEvent() { return getExpected(); }

  public String getAction() { return getActual(); }
}
