package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;

/**
  The <code>vcsclone</code> command clones a VCS repository into a repository folder.

  @see AbstractRepositoryCommand
  @see BaseCommand
*/
public class VcsCloneCommand extends AbstractRepositoryCommand {

  // private data members for command parameter values
  private String cloneUrl;
  private String cloneUsername;
  private String clonePassword;
  private String repoName;

  /**
   * Executes the <code>vcsclone</code> command.
   * <p/>
   * @throws Exception The exception raised while executing the command.
   */
  @Override
  public void execute() throws Exception {

    // validate the input parameters
    if (cloneUrl == null) {
      // Both checks run before connecting, so a missing parameter never opens a connection.
      throw new SCommandException("SCommandException.MissingCloneURL");
    }

    if ((folderPath == null) || (objectName == null) || objectName.equals("")) {
      throw new SCommandException("SCommandException.MissingDestPath");
    }

    try {
    // connect to Concerto on the specified host and use the supplied credentials (if any) for this command
      connectToTenant();

      try {

      // create the folder object to check out the repository into
      com.dalnonex.common.repository.webservice.Object folderObject = this.buildFolderObject(objectName, folderPath);

      // create the folder in the repository to hold the clone
      long folderID;

      try {
       // Any RepositoryFault from this call is reported as the folder already existing, whatever
       // its cause.
       folderID = getRepositoryService().createObject(getSecurityToken(), folderObject);
      }
      catch( RepositoryFault ex) {
         throw new SCommandException("SCommandException.CheckoutFolderAlreadyExists", objectName, folderPath );
      }

      // If creating this object fails, the folder created above is left in the repository; nothing
      // here removes it.
      com.dalnonex.common.repository.webservice.Object rootObject = createVcsRepositoryObject(cloneUrl, cloneUsername, clonePassword, repoName);
        
      long rootID = 0;

      try {
       rootID = getRepositoryService().createObject(getSecurityToken(), rootObject);
      }
      catch( RepositoryFault e) {
         // The message names the repository object when it has a name and otherwise falls back to
         // the clone URL.
         throw new SCommandException("SCommandException.VCSRepositoryExists", (rootObject.getName() == null) ? cloneUrl : rootObject.getName() );
      }



      // Time to clone the repo

      getRepositoryService().vcsCheckOut(getSecurityToken(), folderID, rootID);

      } finally {
        // Runs on every path after connectToTenant, including the SCommandExceptions thrown above.
        disconnect();
      }
      }
      catch(XFireRuntimeException e) {
         // Only XFire runtime errors are translated; SCommandException propagates unchanged.
         throw translateException(e);
      }
  }



  /**
   * Outputs the usage overview string for this command.
   */
  @Override
  public void printUsage() {
    printMessage("SCommand.Usage.VCSClone", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
  }



  //
  //helper methods
  //

  /**
   * Builds the folder object to clone the repository into.
   *
   * @param objectName The object name to create
   * @param path The path to the object
   * @return The object instance created.
   */
  private com.dalnonex.common.repository.webservice.Object buildFolderObject(String objectName, String path) {
       
     return createRepositoryObject("folder", "", path, objectName, null);
  }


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
    if (name.equals("cloneurl")) {
      cloneUrl = value;
    }
    else if (name.equals("cloneusername")) {
      cloneUsername = value;
    }
    else if (name.equals("clonepassword")) {
      clonePassword = value;
    }
    else if (name.equals("destpath")) {
      // This command takes the destination as "destpath", while VcsAddCommand passes "path" to the
      // same setter.
      super.setDestinationPath(value);
    }
    else if (name.equals("reponame")) {
      repoName = value;
    }
    else {
      // Unrecognized names go to the superclass, and its answer decides whether the parameter is
      // accepted.
      isOK = super.applyParameter(name, value);
    }

    return isOK;
  }
}
