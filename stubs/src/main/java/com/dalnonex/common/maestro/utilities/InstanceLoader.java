// Stand-in for the maker's InstanceLoader, written from SCommand's callers: MaestroResponseParser under another name.
package com.dalnonex.common.maestro.utilities;

import org.apache.commons.logging.Log;

import com.dalnonex.common.maestro.webservice.MaestroFault;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.ws.RepositoryInformation;

public class InstanceLoader
{
  /** MaestroResponseParser.waitForAsyncResult with nothing run between polls. */
  public static String waitForLoad(Log log, MaestroCallContext context, RepositoryService repository,
      RepositoryInformation info, int pollInterval, boolean throwOnFailure, String instanceID, Long timeoutMillis)
    throws MaestroFault
  {
    return MaestroResponseParser.waitForAsyncResult(log, context, repository, info, pollInterval, throwOnFailure,
        instanceID, timeoutMillis, null);
  }
}
