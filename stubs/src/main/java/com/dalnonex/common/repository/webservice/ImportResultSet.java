// Stand-in for the maker's ImportResultSet bean, written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

public class ImportResultSet implements Serializable
{
  private static final long serialVersionUID = 1L;

  private ImportResult[] results = new ImportResult[0];

  public ImportResult[] getResults() { return results; }
  public void setResults(ImportResult[] results) { this.results = results; }
}
