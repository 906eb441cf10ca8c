// Stand-in for the maker's ResultsServiceLocator, written from SCommand's callers: ResultsServiceAccess under another
// name.
package com.dalnonex.common.resultsservice.locator;

import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.resultsservice.clientaccess.ResultsServiceAccess;
import com.dalnonex.common.serverlist.ServerList;

public class ResultsServiceLocator
{
  private final ResultsServiceAccess access;

  private ResultsServiceLocator(ResultsServiceAccess access)
  {
    this.access = access;
  }

  /** ResultsServiceAccess.create. */
  public static ResultsServiceLocator locate(RepositoryService repository, ResultsServiceBinding locatingBinding,
      RSRepositoryInformation info, int maxAttempts, int requestTimeout, int retryPauseSeconds, ServerList serverList,
      long resultID, int connectTimeout)
  {
    return new ResultsServiceLocator(ResultsServiceAccess.create(repository, locatingBinding, info, maxAttempts,
        requestTimeout, retryPauseSeconds, serverList, resultID, connectTimeout));
  }

  public ResultsServiceBinding getBinding()
  {
    return access.getBinding();
  }

  public RSRepositoryInformation getServiceInformation()
  {
    return access.getRepositoryInformation();
  }
}
