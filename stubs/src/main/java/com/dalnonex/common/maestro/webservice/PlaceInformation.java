// Stand-in for the maker's PlaceInformation bean (where an instance is placed), written from SCommand's callers,
// which only ever send the default place.
package com.dalnonex.common.maestro.webservice;

import java.io.Serializable;

public class PlaceInformation implements Serializable
{
  private static final long serialVersionUID = 1L;
}
