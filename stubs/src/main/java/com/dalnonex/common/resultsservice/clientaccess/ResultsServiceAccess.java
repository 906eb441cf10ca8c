// Stand-in for the maker's ResultsServiceAccess, written from SCommand's callers: finds the results service that
// keeps a result (asking the given one where it is) and binds to it. ResultsServiceLocator is this under another
// name.
package com.dalnonex.common.resultsservice.clientaccess;

import java.util.function.Supplier;

import org.codehaus.xfire.XFireRuntimeException;

import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.resultsservice.ResultsServiceClientFactory;
import com.dalnonex.common.serverlist.ServerList;
import com.dalnonex.common.xfire.ClientFactory;

public class ResultsServiceAccess
{
  private final ResultsServiceBinding binding;
  private final RSRepositoryInformation repositoryInformation;

  private ResultsServiceAccess(ResultsServiceBinding binding, RSRepositoryInformation repositoryInformation)
  {
    this.binding = binding;
    this.repositoryInformation = repositoryInformation;
  }

  /**
   * Asks locatingBinding where the result is kept, up to maxAttempts times when that fails in transport (pausing
   * retryPauseSeconds between attempts), and binds to that service with the given timeouts. The binding is null if the
   * result could not be located; the caller then uses its own. The repository and server list are not needed by the
   * stand-in.
   */
  public static ResultsServiceAccess create(RepositoryService repository, ResultsServiceBinding locatingBinding,
      RSRepositoryInformation info, int maxAttempts, int requestTimeout, int retryPauseSeconds, ServerList serverList,
      long resultID, int connectTimeout)
  {
    try
    {
      return ClientFactory.retry(new Supplier<ResultsServiceAccess>()
      {
        public ResultsServiceAccess get()
        {
          String url = locatingBinding.getResultLocation(info, resultID);
          ResultsServiceBinding binding = (url == null) ? null
              : ResultsServiceClientFactory.getResultsServiceClient(url, null, null, requestTimeout, connectTimeout);
          return new ResultsServiceAccess(binding, info);
        }
      }, maxAttempts, Long.MAX_VALUE, retryPauseSeconds * 1000L, null);
    }
    catch (XFireRuntimeException e)
    {
      return new ResultsServiceAccess(null, info);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      return new ResultsServiceAccess(null, info);
    }
  }

  /** The results service that keeps the result; null if it could not be located. */
  public ResultsServiceBinding getBinding()
  {
    return binding;
  }

  public RSRepositoryInformation getRepositoryInformation()
  {
    return repositoryInformation;
  }
}
