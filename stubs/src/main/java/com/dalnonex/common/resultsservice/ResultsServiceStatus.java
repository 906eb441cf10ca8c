// Stand-in for the maker's bean that ResultsServiceBinding.getResultsServiceStatus() gives, written from SCommand's
// callers.
package com.dalnonex.common.resultsservice;

import java.io.Serializable;

public class ResultsServiceStatus implements Serializable
{
  private static final long serialVersionUID = 1L;

  private long[] listOfActiveResultIDs;

  public long[] getListOfActiveResultIDs() { return listOfActiveResultIDs; }
  public void setListOfActiveResultIDs(long[] listOfActiveResultIDs) { this.listOfActiveResultIDs = listOfActiveResultIDs; }
}
