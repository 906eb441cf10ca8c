// Stand-in for the maker's SimpleFilter bean (field, operator, one value), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

public class SimpleFilter extends Filter
{
  private static final long serialVersionUID = 1L;

  private String value;

  public SimpleFilter(String field, String operator, String value)
  {
    super(field, operator);
    this.value = value;
  }

  public String getValue() { return value; }
}
