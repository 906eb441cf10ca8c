// Stand-in for the maker's ItemProperty bean (a system or custom property set on an item of a loaded instance),
// written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class ItemProperty implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String name;
  private ItemPropertyType propertyType;
  private MaestroPropertyContentType propertyContentType;
  private ItemPropertyValue propertyValue;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public ItemPropertyType getPropertyType() { return propertyType; }
  public void setPropertyType(ItemPropertyType propertyType) { this.propertyType = propertyType; }

  public void setPropertyContentType(MaestroPropertyContentType propertyContentType) { this.propertyContentType = propertyContentType; }

  public ItemPropertyValue getPropertyValue() { return propertyValue; }
  public void setPropertyValue(ItemPropertyValue propertyValue) { this.propertyValue = propertyValue; }
}
