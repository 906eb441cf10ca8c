package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.repository.webservice.Attribute;
import com.dalnonex.tools.scommand.SCommandException;

import java.io.File;

/**
 * Base class for the <code>VCS</code> repository commands.
 */
public abstract class AbstractRepositoryCommand extends BaseCommand {
  /**
   * The folder that holds the destination object.
   */
  protected String folderPath;

  /**
   * The name of the destination object.
   */
  protected String objectName;

  /**
   * The repository object type of the destination object.
   */
  protected String objectType;

  /**
   * destinationPath is the full path to destination folder
   * Need to split into folderPath and objectName.  
   *
   * @param destinationPath the destinationPath as obtained from the -path command line parameter
   * 
   * @throws SCommandException if the path has no separator or no object name
   */
  protected void setDestinationPath(String destinationPath) {

    // split off the object name part
    int index = destinationPath.lastIndexOf(File.separator);

    // The split uses the platform's File.separator, so on a system whose separator is not "/" a
    // "/"-style path has no separator and is rejected. For example, "/a/b/c" gives folder "/a/b"
    // and name "c", and "/c" gives folder "/" and name "c".
    if (index != -1) {
      if (destinationPath.substring(0, index).equals("")) {
        folderPath = "/";
      } else {
        folderPath = destinationPath.substring(0, index);
      }
      objectName = destinationPath.substring(index + 1);

      // A trailing separator, as in "/a/b/", leaves an empty name and is rejected. A null path
      // fails earlier, at lastIndexOf.
      if (objectName.equals("")) throw new SCommandException(
          "SCommandException.InvalidDestFolderPath");
    } else {
      throw new SCommandException("SCommandException.InvalidDestFolderPath");
    }
  }

  /**
   * Checks that the string represents a valid VCS repository object type.
   *
   * @param s the object type
   * @return true; an invalid type throws an SCommandException
   */
  protected boolean validateObjectType(String s) {
    // Matching is exact and case-sensitive, so "Alert" is rejected. The method never returns
    // false; an unknown type always throws.
    if (s.equals("alert") || s.equals("custommodule") || s.equals("dashboard")
        || s.equals("dashboardwidget")
        || s.equals("dashboardwidgetlibrary")
        || s.equals("externaldatasource") || s.equals("folder")
        || s.equals("grid")
        || s.equals("image") || s.equals("mobileapp")
        || s.equals("monitorspecification")
        || s.equals("playlist") || s.equals("recording")
        || s.equals("reporttemplate")
        || s.equals("reservedipaddress") || s.equals("seeddata")
        || s.equals("sessiontemplate")
        || s.equals("snapshot") || s.equals("templatepackage")
        || s.equals("testenvironment")
        || s.equals("composition") || s.equals("messageclip")
        || s.equals("target")
        || s.equals("transition") || s.equals("volume")) return true;

    throw new SCommandException("SCommandException.InvalidRepositoryType");
  }

  /**
   * Builds a repository object with the given type, body, path, name and attributes.
   *
   * @return the new object - will not be null
   */
  protected com.dalnonex.common.repository.webservice.Object createRepositoryObject(String type, String body,
      String path, String objName, Attribute[] attr) {
    com.dalnonex.common.repository.webservice.Object rObject = new com.dalnonex.common.repository.webservice.Object();
    
    rObject.setBodyString(body);
    
    // set values for destination name, path, type
    rObject.setName(objName);
    rObject.setPath(path);
    rObject.setType(type);
    
    rObject.setAttributes(attr);
    
    return rObject;
  }
  
  protected com.dalnonex.common.repository.webservice.Object createVcsRepositoryObject(String urlString,
                                             String userName, String password, String localRepoName) {
    // Null credentials become empty strings, so every attribute below always carries a string
    // value.
    if (userName == null) {
      userName = "";
    }
    if (password == null) {
      password = "";
    }
    // The body, the path and "localRepositoryPath" are always empty, and the type is always "Git".
    return createRepositoryObject("vcsrepository", "", "", localRepoName, new Attribute[] {
        new Attribute("type", "Git"),
        new Attribute("remoteUrl", urlString),
        new Attribute("userName", userName),
        new Attribute("password", password),
        new Attribute("localRepositoryPath", "") });
  }
  
  /**
   * Looks up the destination object by type, folder and name.
   *
   * @return an array holding the id of the destination object
   */
  protected long[] findFolderId() {

    // This needs objectType, folderPath and objectName to be set first (setDestinationPath for the
    // last two) and a live connection for the security token.
    com.dalnonex.common.repository.webservice.Object elem = getRepositoryService().getObjectByName(
        getSecurityToken(), objectType, folderPath, objectName);

    if (elem == null) throw new SCommandException("SCommandException.InvalidFolderPathForVCSAction");

    // The result always holds exactly one id; a missing object throws instead of returning an
    // empty array.
    return new long[] { elem.getId() };
  }
}
