// Stand-in for the maker's monitor ServiceStatus bean (the instances one monitor service runs), written from
// SCommand's callers.
package com.dalnonex.common.monitor.webservice;

import java.io.Serializable;

public class ServiceStatus implements Serializable
{
  private static final long serialVersionUID = 1L;

  private InstanceStatus[] instances;

  public InstanceStatus[] getInstances() { return instances; }
  public void setInstances(InstanceStatus[] instances) { this.instances = instances; }
}
