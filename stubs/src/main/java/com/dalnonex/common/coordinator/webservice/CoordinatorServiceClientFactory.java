// Stand-in for the maker's CoordinatorServiceClientFactory, written from SCommand's callers: hands on to Hessian.
package com.dalnonex.common.coordinator.webservice;

import com.dalnonex.common.xfire.ClientFactory;

public class CoordinatorServiceClientFactory
{
  /** The timeout is not used by the Hessian client. */
  public static CoordinatorService getCoordinatorServiceClient(String url, String httpUserName, String httpPassword,
      int requestTimeout)
  {
    return ClientFactory.create(CoordinatorService.class, url, httpUserName, httpPassword);
  }
}
