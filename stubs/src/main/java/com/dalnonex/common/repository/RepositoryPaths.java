// Stand-in for the maker's RepositoryPaths, written from SCommand's callers: RepositoryNames under another name.
package com.dalnonex.common.repository;

public class RepositoryPaths
{
  public static boolean isPathType(String type) { return RepositoryNames.isPathType(type); }

  public static String join(String folderPath, String name) { return RepositoryNames.join(folderPath, name); }

  public static String combine(String folderPath, String name) { return RepositoryNames.join(folderPath, name); }

  public static String getName(String fullName) { return RepositoryNames.getObjectName(fullName); }

  public static String getPath(String fullName) { return RepositoryNames.getFolderPath(fullName); }
}
