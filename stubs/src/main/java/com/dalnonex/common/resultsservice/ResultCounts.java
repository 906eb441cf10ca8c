// Stand-in for the maker's bean that ResultInfo.getCounts() gives, written from SCommand's callers.
package com.dalnonex.common.resultsservice;

import java.io.Serializable;

public class ResultCounts implements Serializable
{
  private static final long serialVersionUID = 1L;

  private long totalErrors;

  public long getTotalErrors() { return totalErrors; }
  public void setTotalErrors(long totalErrors) { this.totalErrors = totalErrors; }
}
