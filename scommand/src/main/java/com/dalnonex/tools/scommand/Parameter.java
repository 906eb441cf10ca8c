package com.dalnonex.tools.scommand;

/**
 * A named parameter of a command line, such as <code>-type composition</code>.
 */
public class Parameter {

  /**
   * The parameter name, without its dash.
   */
  public final String name;

  /**
   * The parameter value, or null when the parameter was given without one.
   */
  public final String value;

  /**
   * Creates a parameter.
   *
   * @param name the parameter name.
   * @param value the parameter value, possibly null.
   */
  public Parameter(String name, String value) {
    // Both are stored as given, with no checks: the value may be null, and nothing here stops a
    // null or empty name.
    this.name = name;
    this.value = value;
  }
}
