// Stand-in for the maker's InstanceStatusDetails bean, written from SCommand's callers: the instance's folder
// path, its play time in milliseconds and its result.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class InstanceStatusDetails implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String path;
  private long totalTime;
  private InstanceResult result;

  public String getPath() { return path; }
  public void setPath(String path) { this.path = path; }

  public long getTotalTime() { return totalTime; }
  public void setTotalTime(long totalTime) { this.totalTime = totalTime; }

  public InstanceResult getResult() { return result; }
  public void setResult(InstanceResult result) { this.result = result; }
}
