// Stand-in for the maker's ItemPropertyValue bean, written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class ItemPropertyValue implements Serializable
{
  private static final long serialVersionUID = 1L;

  private MaestroPropertyValueType valueType;
  private String valueText;

  public void setValueType(MaestroPropertyValueType valueType) { this.valueType = valueType; }

  public String getValueText() { return valueText; }
  public void setValueText(String valueText) { this.valueText = valueText; }
}
