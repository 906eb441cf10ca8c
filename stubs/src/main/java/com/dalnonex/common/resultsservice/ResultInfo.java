// Stand-in for the maker's ResultInfo bean (a recorded result: what played, how it ended, its counts), written
// from SCommand's callers. totalTime is in milliseconds.
package com.dalnonex.common.resultsservice;

import java.io.Serializable;

public class ResultInfo implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long resultID;
  private String name;
  private String compositionPath;
  private String status;
  private String summary;
  private long totalTime;
  private ResultCounts counts = new ResultCounts();

  public Long getResultID() { return resultID; }
  public void setResultID(Long resultID) { this.resultID = resultID; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  /** The full name ("/Folder/Name") of the composition that made the result. */
  public String getCompositionPath() { return compositionPath; }
  public void setCompositionPath(String compositionPath) { this.compositionPath = compositionPath; }

  /** The state the play ended in: Completed, Stopped, Aborted, Failed. */
  public String getStatus() { return status; }
  public void setStatus(String status) { this.status = status; }

  public String getSummary() { return summary; }
  public void setSummary(String summary) { this.summary = summary; }

  public long getTotalTime() { return totalTime; }
  public void setTotalTime(long totalTime) { this.totalTime = totalTime; }

  public ResultCounts getCounts() { return counts; }
  public void setCounts(ResultCounts counts) { this.counts = counts; }
}
