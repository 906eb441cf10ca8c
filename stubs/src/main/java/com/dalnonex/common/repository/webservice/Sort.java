// Stand-in for the maker's Sort bean (the field getList orders by), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

public class Sort implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String field;

  public Sort(String field)
  {
    this.field = field;
  }

  public String getField() { return field; }
}
