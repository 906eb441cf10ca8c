package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;

/**
  The <code>vcscommit</code> command commits changes in a VCS repository.

  @see AbstractRepositoryCommand
  @see BaseCommand
*/
public class VcsCommitCommand extends AbstractRepositoryCommand {

  // private data members for command parameter values
  private String commitMessage;
  /**
   * Set only by the folder lookup inside execute.
   */
  private long[] commitPaths;

  /**
   * Executes the <code>vcscommit</code> command.
   * <p/>
   * @throws Exception The exception raised while executing the command.
   */
  @Override
  public void execute() throws Exception {

    // validate the input parameters

    if ((folderPath == null) ||(objectName == null) || objectName.equals("")) {
      // Parameters are checked before connecting, so a missing path or message fails without
      // contacting the server.
      throw new SCommandException("SCommandException.MissingDestPath");
    }

    if (commitMessage == null) {
      throw new SCommandException("SCommandException.MissingCommitMessage");
    }

    try {

      // connect to Concerto on the specified host and use the supplied credentials (if any) for this command
      connectToTenant();

      try {

        // look up the IDs of the paths to commit
        
        commitPaths = findFolderId();

        // perform the VCS commit using the supplied parameters
        getRepositoryService().vcsCommit(getSecurityToken(), objectType, commitPaths, commitMessage);

      } finally {
        // Runs even if the lookup or commit throws, so the connection is released on failure too.
        disconnect();
      }
    }
    catch (XFireRuntimeException e) {
      // Only failures from connect, lookup or commit are translated; the validation errors above
      // propagate unchanged.
      throw translateException(e);
    }
  }

  /**
   * Outputs the usage overview string for this command.
   */
  @Override
  public void printUsage() {
    printMessage("SCommand.Usage.VCSCommit", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
  }



  //
  //helper methods
  //


  /**
   * Processes a single command parameter.
   *
   * @param name The command parameter name.
   * @param value The command parameter value.
   * @return <code>true</code> if the command parameter is valid and was accepted by this command, otherwise <code>false</code>.
   */
  @Override
  protected boolean applyParameter(String name, String value) {

    boolean isOK = true;

    // apply the parameter based on the parameter name
    if (name.equals("type")) {
      // The type is validated before it is stored.
      this.validateObjectType(value);
      objectType = value;
    }
    else if (name.equals("path")) {
      super.setDestinationPath(value);
    }
    else if (name.equals("commitmessage")) {
      commitMessage = value;
    }
    else {
      // Unrecognised names go to the base class, whose result decides acceptance.
      isOK = super.applyParameter(name, value);
    }

    return isOK;
  }
}
