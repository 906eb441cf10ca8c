// Stand-in for the maker's RepositoryServiceClientFactory, written from SCommand's callers: hands on to Hessian.
package com.dalnonex.common.repository.webservice;

import com.dalnonex.common.xfire.ClientFactory;

public class RepositoryServiceClientFactory
{
  public static RepositoryService getRepositoryServiceClient(String url, String httpUserName, String httpPassword)
  {
    return ClientFactory.create(RepositoryService.class, url, httpUserName, httpPassword);
  }
}
