// Stand-in for the maker's MaestroServiceClientFactory, written from SCommand's callers: hands on to ClientFactory.
package com.dalnonex.common.maestro.webservice;

import com.dalnonex.common.xfire.ClientFactory;

public class MaestroServiceClientFactory
{
  /** A client of the Maestro service at url, signing in to HTTP with user and password (null: none). */
  public static MaestroServiceClient getMaestroServiceClient(String url, String user, String password)
  {
    return ClientFactory.create(MaestroServiceClient.class, url, user, password);
  }
}
