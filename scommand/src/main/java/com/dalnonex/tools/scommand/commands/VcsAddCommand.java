/*
 * Adds a repository object to version control: applyParameter stores the validated type and splits
 * the path into folder and name, then execute checks that path, connects, looks up the object's id
 * and passes it to vcsAdd.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Implements the VCS add command.
 *
 */
public class VcsAddCommand extends AbstractRepositoryCommand {
  /**
   * Filled by findFolderId with the one id of the destination object.
   */
  long[] objectIds;

  /**
   * Performs the VCS add command.
   */
  public void execute() throws Exception {
    // Missing required input parameters
    if (folderPath == null || objectName == null || objectName.equals("")) throw new SCommandException(
        "SCommandException.MissingDestPath");

    try {
      connectToTenant();
      try {
        objectIds = findFolderId();

        getRepositoryService().vcsAdd(getSecurityToken(), objectType, objectIds);
      } finally {
        // Runs in finally so the connection closes even if the lookup or vcsAdd throws.
        disconnect();
      }
    } catch (XFireRuntimeException x) {
      throw translateException(x);
    }
  }

  /**
   * Prints usage information about this command.
   */
  public void printUsage() {
    printMessage("SCommand.Usage.VCSAdd", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
  }

  protected boolean applyParameter(String parameter, String value) {
    boolean found = true;

    if (parameter.equals("type")) {
      // Throws for any unlisted type, so objectType is set only after validation passes.
      validateObjectType(value);
      objectType = value;
    } else if (parameter.equals("path")) {
      // For example "/a/b" gives folder "/a" and name "b".
      setDestinationPath(value);
    } else {
      found = super.applyParameter(parameter, value);
    }

    return found;
  }
}
