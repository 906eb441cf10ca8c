// Stand-in for the maker's MaestroCallContext, written from SCommand's callers: the Maestro client to call and the
// routing information (server list version, caller) to call it with. MaestroRouter is this under another name.
package com.dalnonex.common.maestro.utilities;

import com.dalnonex.common.maestro.webservice.MaestroServiceClient;
import com.dalnonex.common.maestro.webservice.RoutingInformation;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.serverlist.ServerList;

public class MaestroCallContext
{
  private final boolean retry;
  private final MaestroServiceClient client;
  private final RoutingInformation.CallerType callerType;
  private RoutingInformation routingInformation;

  /** retry: whether calls made through this context are repeated when they fail in transport. */
  public MaestroCallContext(ServerList serverList, boolean retry, MaestroServiceClient client,
      RoutingInformation.CallerType callerType)
  {
    this.retry = retry;
    this.client = client;
    this.callerType = callerType;
    this.routingInformation = new RoutingInformation(serverList.getListVersion(), callerType);
  }

  public RoutingInformation getRoutingInformation()
  {
    return routingInformation;
  }

  MaestroServiceClient getClient()
  {
    return client;
  }

  boolean isRetry()
  {
    return retry;
  }

  /** Reloads the server list version from the repository for the calls that follow (the servers may have changed). */
  void refresh(RepositoryService repository, String securityToken)
  {
    routingInformation = new RoutingInformation(ServerList.loadListVersion(repository, securityToken), callerType);
  }
}
