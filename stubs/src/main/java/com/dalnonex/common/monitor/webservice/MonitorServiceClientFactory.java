// Stand-in for the maker's MonitorServiceClientFactory, written from SCommand's callers: hands on to ClientFactory.
package com.dalnonex.common.monitor.webservice;

import com.dalnonex.common.xfire.ClientFactory;

public class MonitorServiceClientFactory
{
  /**
   * A client of the monitor service at url, signing in to HTTP with user and password (null: none). The stand-in
   * keeps Hessian's own timeouts, so requestTimeout (-1: the default) is not applied.
   */
  public static MonitorService getMonitorServiceClient(String url, String user, String password, int requestTimeout)
  {
    return ClientFactory.create(MonitorService.class, url, user, password);
  }
}
