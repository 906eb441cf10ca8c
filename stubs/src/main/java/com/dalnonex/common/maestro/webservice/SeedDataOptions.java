// Stand-in for the maker's SeedDataOptions bean, written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class SeedDataOptions implements Serializable
{
  private static final long serialVersionUID = 1L;

  private SeedDataOption[] options;

  public SeedDataOption[] getOptions() { return options; }
  public void setOptions(SeedDataOption[] options) { this.options = options; }
}
