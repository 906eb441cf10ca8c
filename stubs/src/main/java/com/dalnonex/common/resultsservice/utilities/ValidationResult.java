// Stand-in for the maker's ValidationResult bean (the outcome of a validation in a result), written from SCommand's
// callers. ValidationMessage is this under another name.
package com.dalnonex.common.resultsservice.utilities;

import java.io.Serializable;

import com.dalnonex.common.maestro.constants.ValidationConstants.ValidationStatus;

public class ValidationResult implements Serializable
{
  private static final long serialVersionUID = 1L;

  private int level;
  private ValidationStatus status;
  private boolean passed;
  private String message;
  private String name;
  private ValidationResult[] children;
  private String type;
  private String value;
  private String expected;
  private String actual;
  private String description;

  /** level: depth in the tree of validations (0: top); children: null for a validation that has none. */
  public ValidationResult(int level, ValidationStatus status, boolean passed, String message, String name,
      ValidationResult[] children)
  {
    this.level = level;
    this.status = status;
    this.passed = passed;
    this.message = message;
    this.name = name;
    this.children = children;
  }

  protected ValidationResult(ValidationResult other)
  {
    this(other.level, other.status, other.passed, other.message, other.name, other.children);
    this.type = other.type;
    this.value = other.value;
    this.expected = other.expected;
    this.actual = other.actual;
    this.description = other.description;
  }

  /** Whether the status is VPASS. */
  public boolean isValid() { return status == ValidationStatus.VPASS; }

  public boolean isPassed() { return passed; }

  public String getMessage() { return message; }

  public String getName() { return name; }

  public ValidationResult[] getChildren() { return children; }

  public String getType() { return type; }

  public String getValue() { return value; }

  public String getExpected() { return expected; }

  /** The value met; null when the validated item was not reached. */
  public String getActual() { return actual; }

  public String getDescription() { return description; }
}
