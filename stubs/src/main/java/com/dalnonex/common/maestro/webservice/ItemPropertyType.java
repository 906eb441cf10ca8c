// Stand-in for the maker's ItemPropertyType, written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

public enum ItemPropertyType
{
  SYSTEM, CUSTOM
}
