// Stand-in for the maker's bean that InstanceStatusDetails.getResult() gives, written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class InstanceResult implements Serializable
{
  private static final long serialVersionUID = 1L;

  private ResultStatistics statistics;

  public ResultStatistics getStatistics() { return statistics; }
  public void setStatistics(ResultStatistics statistics) { this.statistics = statistics; }
}
