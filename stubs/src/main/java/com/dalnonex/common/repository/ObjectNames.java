// Stand-in for the maker's ObjectNames, written from SCommand's callers: RepositoryObjects under another name.
package com.dalnonex.common.repository;

import com.dalnonex.common.repository.webservice.Object;

public class ObjectNames
{
  public static String getDisplayName(Object object, String objectType)
  {
    return RepositoryObjects.getDisplayName(object, objectType);
  }
}
