// Stand-in for the maker's ResultsServiceClientFactory, written from SCommand's callers: hands on to ClientFactory.
package com.dalnonex.common.resultsservice;

import com.dalnonex.common.xfire.ClientFactory;

public class ResultsServiceClientFactory
{
  /**
   * A client of the results service at url, signing in to HTTP with user and password (null: none). The stand-in
   * keeps Hessian's own timeouts, so requestTimeout (-1: the default) and connectTimeout (0: the default) are not
   * applied.
   */
  public static ResultsServiceBinding getResultsServiceClient(String url, String user, String password,
      int requestTimeout, int connectTimeout)
  {
    return ClientFactory.create(ResultsServiceBinding.class, url, user, password);
  }
}
