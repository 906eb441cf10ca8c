// Stand-in for the maker's Maestro RoutingInformation bean (server list version and who calls), written from
// SCommand's callers.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class RoutingInformation implements Serializable
{
  private static final long serialVersionUID = 1L;

  /** Who makes the call. */
  public enum CallerType { SCOMMAND }

  private long serverListVersion;
  private CallerType callerType;

  public RoutingInformation(long serverListVersion, CallerType callerType)
  {
    this.serverListVersion = serverListVersion;
    this.callerType = callerType;
  }
}
