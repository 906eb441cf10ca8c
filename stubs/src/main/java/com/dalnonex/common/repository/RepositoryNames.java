// Stand-in for the maker's RepositoryNames, written from SCommand's callers: the repository object types that live in
// folders, and full names "/Folder/Sub/Name" split into folder path "/Folder/Sub" and object name "Name".
package com.dalnonex.common.repository;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RepositoryNames
{
  /** The object types kept in folders (named by a path), as the commands and their usage name them. */
  private static final Set<String> PATH_TYPES = new HashSet<String>(Arrays.asList(
      "alert", "composition", "custommodule", "dashboard", "dashboardwidget", "dashboardwidgetlibrary",
      "externaldatasource", "folder", "grid", "image", "messageclip", "mobileapp", "monitorspec",
      "monitorspecification", "playlist", "recording", "reporttemplate", "reservedipaddress", "seeddata",
      "sessiontemplate", "snapshot", "target", "templatepackage", "testclip", "testenvironment", "transition",
      "volume"));

  /** Whether objects of the type are kept in folders. */
  public static boolean isPathType(String type)
  {
    return type != null && PATH_TYPES.contains(type.toLowerCase());
  }

  /** The last part of a full name: "/A/B/Name" gives "Name"; a name without "/" is returned as is. */
  public static String getObjectName(String fullName)
  {
    return (fullName == null) ? null : fullName.substring(fullName.lastIndexOf('/') + 1);
  }

  /** The folder part of a full name: "/A/B/Name" gives "/A/B", "/Name" gives "/"; null if there is no "/". */
  public static String getFolderPath(String fullName)
  {
    if (fullName == null)
      return null;
    int slash = fullName.lastIndexOf('/');
    if (slash < 0)
      return null;
    return (slash == 0) ? "/" : fullName.substring(0, slash);
  }

  /** The full name of an object in a folder: ("/A", "Name") gives "/A/Name"; a null or empty folder gives the name. */
  public static String join(String folderPath, String name)
  {
    if (folderPath == null || folderPath.isEmpty())
      return name;
    if (name == null || name.isEmpty())
      return folderPath;
    return folderPath.endsWith("/") ? folderPath + name : folderPath + "/" + name;
  }

  /** RepositoryNames' own names for getFolderPath / getObjectName. */
  public static String getParentPath(String fullName)
  {
    return getFolderPath(fullName);
  }

  public static String getName(String fullName)
  {
    return getObjectName(fullName);
  }

  public static boolean isPathBased(String type)
  {
    return isPathType(type);
  }

  public static String extractName(String fullName)
  {
    return getObjectName(fullName);
  }

  public static String extractPath(String fullName)
  {
    return getFolderPath(fullName);
  }
}
