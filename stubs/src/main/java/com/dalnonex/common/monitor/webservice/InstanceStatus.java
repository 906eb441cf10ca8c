// Stand-in for the maker's monitor InstanceStatus bean (a running monitor instance), written from SCommand's callers.
package com.dalnonex.common.monitor.webservice;

import java.io.Serializable;
import java.util.Calendar;

public class InstanceStatus implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String instanceID;
  private long monitorSpecID;
  private String monitorSpecPath;
  private String monitorSpecName;
  private String startingUserName;
  private Calendar startTime;

  public String getInstanceID() { return instanceID; }
  public void setInstanceID(String instanceID) { this.instanceID = instanceID; }

  public long getMonitorSpecID() { return monitorSpecID; }
  public void setMonitorSpecID(long monitorSpecID) { this.monitorSpecID = monitorSpecID; }

  public String getMonitorSpecPath() { return monitorSpecPath; }
  public void setMonitorSpecPath(String monitorSpecPath) { this.monitorSpecPath = monitorSpecPath; }

  public String getMonitorSpecName() { return monitorSpecName; }
  public void setMonitorSpecName(String monitorSpecName) { this.monitorSpecName = monitorSpecName; }

  public String getStartingUserName() { return startingUserName; }
  public void setStartingUserName(String startingUserName) { this.startingUserName = startingUserName; }

  /** When the instance started; null if it has not. */
  public Calendar getStartTime() { return startTime; }
  public void setStartTime(Calendar startTime) { this.startTime = startTime; }
}
