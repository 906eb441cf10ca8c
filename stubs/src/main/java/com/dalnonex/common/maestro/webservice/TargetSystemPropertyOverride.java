// Stand-in for the maker's TargetSystemPropertyOverride bean (a target system property given at load time, e.g.
// the device agent of an app), written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

import com.dalnonex.common.maestro.constants.TargetSystemProperties;
import com.dalnonex.common.maestro.constants.TargetSystemType;

public class TargetSystemPropertyOverride implements Serializable
{
  private static final long serialVersionUID = 1L;

  private TargetSystemType targetSystemType;
  private TargetSystemProperties.Property property;
  private ItemPropertyValue value;
  private boolean propagate;

  /** propagate: whether the override also applies to the compositions the loaded one plays. */
  public TargetSystemPropertyOverride(TargetSystemType targetSystemType, TargetSystemProperties.Property property,
      ItemPropertyValue value, boolean propagate)
  {
    this.targetSystemType = targetSystemType;
    this.property = property;
    this.value = value;
    this.propagate = propagate;
  }

  public TargetSystemProperties.Property getProperty() { return property; }

  public ItemPropertyValue getValue() { return value; }

  public boolean isPropagate() { return propagate; }
}
