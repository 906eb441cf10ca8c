// Stand-in for the maker's MaestroPropertyValueType, written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

public enum MaestroPropertyValueType
{
  TEXT
}
