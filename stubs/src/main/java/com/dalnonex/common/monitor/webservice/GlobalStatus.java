// Stand-in for the maker's monitor GlobalStatus bean, written from SCommand's callers.
package com.dalnonex.common.monitor.webservice;

import java.io.Serializable;

public class GlobalStatus implements Serializable
{
  private static final long serialVersionUID = 1L;

  private ServiceStatus[] services;

  public ServiceStatus[] getServices() { return services; }
  public void setServices(ServiceStatus[] services) { this.services = services; }
}
