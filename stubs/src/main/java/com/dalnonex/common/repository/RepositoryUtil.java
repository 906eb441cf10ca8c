// Stand-in for the maker's RepositoryUtil, written from SCommand's callers: RepositoryNames under another name.
package com.dalnonex.common.repository;

public class RepositoryUtil
{
  /** Whether the type is one of the standard (folder-kept) object types. */
  public static boolean isObjectType(String type) { return RepositoryNames.isPathType(type); }

  public static String getObjectName(String fullName) { return RepositoryNames.getObjectName(fullName); }

  public static String getParentPath(String fullName) { return RepositoryNames.getFolderPath(fullName); }
}
