// Stand-in for the maker's CollectorServiceClientFactory, written from SCommand's callers: hands on to Hessian.
package com.dalnonex.common.collector.webservice;

import com.dalnonex.common.xfire.ClientFactory;

public class CollectorServiceClientFactory
{
  /** The timeouts are not used by the Hessian client. */
  public static CollectorService getCollectorServiceClient(String url, String httpUserName, String httpPassword,
      int requestTimeout, int connectTimeout)
  {
    return ClientFactory.create(CollectorService.class, url, httpUserName, httpPassword);
  }
}
