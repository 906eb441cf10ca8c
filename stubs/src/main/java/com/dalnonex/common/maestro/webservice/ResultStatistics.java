// Stand-in for the maker's bean that InstanceResult.getStatistics() gives, written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class ResultStatistics implements Serializable
{
  private static final long serialVersionUID = 1L;

  private boolean hasErrors;
  private long totalErrors;

  public boolean getHasErrors() { return hasErrors; }
  public void setHasErrors(boolean hasErrors) { this.hasErrors = hasErrors; }

  public long getTotalErrors() { return totalErrors; }
  public void setTotalErrors(long totalErrors) { this.totalErrors = totalErrors; }
}
