// Stand-in for the maker's TargetSystemProperties, written from SCommand's callers: the target system properties
// that a load can override, each under the item property name it stands for.
package com.dalnonex.common.maestro.constants;

public class TargetSystemProperties
{
  public enum Property
  {
    DEVICE_AGENT("DeviceAgent"), DEVICE_CLOUD("DeviceCloud");

    private final String propertyName;

    Property(String propertyName)
    {
      this.propertyName = propertyName;
    }

    /** The name of the system item property, e.g. "DeviceAgent". */
    public String getPropertyName()
    {
      return propertyName;
    }
  }
}
