// Stand-in for the maker's repository attribute bean, written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

public class Attribute implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String name;
  private String value;

  public Attribute(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName() { return name; }

  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
}
