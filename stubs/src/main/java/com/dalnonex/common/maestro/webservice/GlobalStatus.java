// Stand-in for the maker's Maestro GlobalStatus bean (the instances Maestro holds), written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class GlobalStatus implements Serializable
{
  private static final long serialVersionUID = 1L;

  private InstanceStatus[] instanceStatusList;

  public InstanceStatus[] getInstanceStatusList() { return instanceStatusList; }
  public void setInstanceStatusList(InstanceStatus[] instanceStatusList) { this.instanceStatusList = instanceStatusList; }
}
