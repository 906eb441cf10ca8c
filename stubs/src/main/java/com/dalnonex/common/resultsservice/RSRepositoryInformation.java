// Stand-in for the maker's RSRepositoryInformation bean (the caller's security token, sent with results service
// calls), written from SCommand's callers.
package com.dalnonex.common.resultsservice;

import java.io.Serializable;

public class RSRepositoryInformation implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String securityToken;

  public String getSecurityToken() { return securityToken; }
  public void setSecurityToken(String securityToken) { this.securityToken = securityToken; }
}
