// Stand-in for the maker's Maestro InstanceStatus bean (a loaded composition or playlist instance), written from
// SCommand's callers. The current state is one of Loading, Loaded, Playing, Stopped, Aborted, Completed, Failed,
// Unloaded; resultID is -1 while the instance has no result.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class InstanceStatus implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String instanceID;
  private String name;
  private String currentState;
  private String summary;
  private String statusText;
  private long resultID = -1L;
  private String resultName;
  private String startingUserName;
  private String startingPlaylistName;
  private InstanceStatusDetails details;

  public String getInstanceID() { return instanceID; }
  public void setInstanceID(String instanceID) { this.instanceID = instanceID; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getCurrentState() { return currentState; }
  public void setCurrentState(String currentState) { this.currentState = currentState; }

  public String getSummary() { return summary; }
  public void setSummary(String summary) { this.summary = summary; }

  public String getStatusText() { return statusText; }
  public void setStatusText(String statusText) { this.statusText = statusText; }

  public long getResultID() { return resultID; }
  public void setResultID(long resultID) { this.resultID = resultID; }

  public String getResultName() { return resultName; }
  public void setResultName(String resultName) { this.resultName = resultName; }

  public String getStartingUserName() { return startingUserName; }
  public void setStartingUserName(String startingUserName) { this.startingUserName = startingUserName; }

  public String getStartingPlaylistName() { return startingPlaylistName; }
  public void setStartingPlaylistName(String startingPlaylistName) { this.startingPlaylistName = startingPlaylistName; }

  public InstanceStatusDetails getDetails() { return details; }
  public void setDetails(InstanceStatusDetails details) { this.details = details; }
}
