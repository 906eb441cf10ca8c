// Stand-in for the maker's Filter bean (a condition on a field of the selected objects), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

public class Filter implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String field;
  private String operator;

  protected Filter(String field, String operator)
  {
    this.field = field;
    this.operator = operator;
  }

  public String getField() { return field; }

  /** The comparison, e.g. "EQ", "LE", "IN". */
  public String getOperator() { return operator; }
}
