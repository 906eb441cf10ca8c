// Stand-in for the maker's RepositoryInformation bean (the caller's security token, sent with service calls),
// written from SCommand's callers.
package com.dalnonex.common.ws;

import java.io.Serializable;

public class RepositoryInformation implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String securityToken;

  public String getSecurityToken() { return securityToken; }
  public void setSecurityToken(String securityToken) { this.securityToken = securityToken; }
}
