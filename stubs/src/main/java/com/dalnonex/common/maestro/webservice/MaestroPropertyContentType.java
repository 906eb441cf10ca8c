// Stand-in for the maker's MaestroPropertyContentType, written from SCommand's callers.
package com.dalnonex.common.maestro.webservice;

public enum MaestroPropertyContentType
{
  TEXT
}
