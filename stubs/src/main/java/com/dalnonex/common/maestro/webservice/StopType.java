// Stand-in for the maker's StopType, written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

public enum StopType
{
  STOP_PLAY
}
