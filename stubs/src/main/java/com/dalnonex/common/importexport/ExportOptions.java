// Stand-in for the maker's ExportOptions, written from SCommand's callers (setters chain).
package com.dalnonex.common.importexport;

import java.util.Date;

public class ExportOptions
{
  private ExportFormat format = ExportFormat.XML;
  private boolean includeDependencies;
  private boolean includeChildren;
  private boolean writeStartDocument;
  private Short resultSource;
  private Date startTime;
  private Date endTime;

  public ExportFormat getFormat() { return format; }
  public ExportOptions setFormat(ExportFormat format) { this.format = format; return this; }

  /** Also export the objects the exported ones refer to. */
  public boolean isIncludeDependencies() { return includeDependencies; }
  public ExportOptions setIncludeDependencies(boolean includeDependencies) { this.includeDependencies = includeDependencies; return this; }

  /** Also export the contents of an exported folder. */
  public boolean isIncludeChildren() { return includeChildren; }
  public ExportOptions setIncludeChildren(boolean includeChildren) { this.includeChildren = includeChildren; return this; }

  public boolean isWriteStartDocument() { return writeStartDocument; }
  public ExportOptions setWriteStartDocument(boolean writeStartDocument) { this.writeStartDocument = writeStartDocument; return this; }

  /** The result table (results service code) a spreadsheet or CSV export is taken from. */
  public Short getResultSource() { return resultSource; }
  public ExportOptions setResultSource(Short resultSource) { this.resultSource = resultSource; return this; }

  /** The stand-in exports no analytics, so the setting is not kept. */
  public ExportOptions setIncludeAnalytics(boolean includeAnalytics) { return this; }

  /** Start and end of the time range of exported monitor data and results (null: open). */
  public Date getStartTime() { return startTime; }
  public ExportOptions setStartTime(Date startTime) { this.startTime = startTime; return this; }

  public Date getEndTime() { return endTime; }
  public ExportOptions setEndTime(Date endTime) { this.endTime = endTime; return this; }
}
