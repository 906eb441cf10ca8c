// Stand-in for the maker's RepositoryPath, written from SCommand's callers: RepositoryNames under another name.
package com.dalnonex.common.repository;

public class RepositoryPath
{
  public static String getName(String fullName) { return RepositoryNames.getObjectName(fullName); }

  public static String getParentPath(String fullName) { return RepositoryNames.getFolderPath(fullName); }
}
