// Stand-in for the maker's Token bean (a signed-in session), written from SCommand's callers.
package com.dalnonex.common.repository.webservice;

import java.io.Serializable;
import java.util.Date;

public class Token implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String userName;
  private String tenantName;
  private Date created;
  private Date lastAccessed;

  public String getUserName() { return userName; }
  public void setUserName(String userName) { this.userName = userName; }

  public String getTenantName() { return tenantName; }
  public void setTenantName(String tenantName) { this.tenantName = tenantName; }

  public Date getCreated() { return created; }
  public void setCreated(Date created) { this.created = created; }

  public Date getLastAccessed() { return lastAccessed; }
  public void setLastAccessed(Date lastAccessed) { this.lastAccessed = lastAccessed; }
}
