// Stand-in for the maker's RoutingInformation bean (server list version and server list sent with service calls),
// written from SCommand's callers.
package com.dalnonex.common.ws;

import java.io.Serializable;

import com.dalnonex.common.serverlist.ServerList;

public class RoutingInformation implements Serializable
{
  private static final long serialVersionUID = 1L;

  private long serverListVersion;
  private ServerList serializedServerList;

  public RoutingInformation(long serverListVersion)
  {
    this.serverListVersion = serverListVersion;
  }

  public void setSerializedServerList(ServerList serializedServerList) { this.serializedServerList = serializedServerList; }
}
