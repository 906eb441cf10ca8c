// Stand-in for the maker's ListFilter bean (field, operator, list of values), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

public class ListFilter extends Filter
{
  private static final long serialVersionUID = 1L;

  private String[] values;

  public ListFilter(String field, String operator, String[] values)
  {
    super(field, operator);
    this.values = values;
  }

  public String[] getValues() { return values; }
}
