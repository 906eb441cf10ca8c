// Stand-in for the maker's MaestroRouter, written from SCommand's callers: MaestroCallContext under another name.
package com.dalnonex.common.maestro.utilities;

import com.dalnonex.common.maestro.webservice.MaestroServiceClient;
import com.dalnonex.common.maestro.webservice.RoutingInformation;
import com.dalnonex.common.serverlist.ServerList;

public class MaestroRouter extends MaestroCallContext
{
  public MaestroRouter(ServerList serverList, boolean retry, MaestroServiceClient client,
      RoutingInformation.CallerType callerType)
  {
    super(serverList, retry, client, callerType);
  }
}
