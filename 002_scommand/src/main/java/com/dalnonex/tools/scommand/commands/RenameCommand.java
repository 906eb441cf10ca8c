package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.repository.RepositoryPaths;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Renames objects in the repository service.  For path-based object types
 * and results, the name of an object may include the path of the folder
 * containing the object; a leading slash (<tt>"/"</tt>) is added if the
 * name contains none.
 */

public class RenameCommand extends TypedCommand {

    /**
     * The type of the object to rename.
     */
    
    private String        objectType;
    
    /**
     * The name of the object to rename.
     */    
   
    private String        objectName;
    
    /**
     * The new name for the object to rename.
     */
    
    private String        newName;
    
    /**
     * Runs the Rename command:  renames the specified object.
     * 
     * @exception SCommandException if the rename fails.
     */
    
    @Override
    public void run() throws Exception {
        if (objectType == null)
            throw new SCommandException("SCommandException.MissingType");
        if (objectName == null)
            throw new SCommandException("SCommandException.MissingName");
        if (newName == null)
            throw new SCommandException("SCommandException.MissingName");
        
        // connect to the repository
        try {
            connect();
            try {
                // get the object given the type and name
                String parentPath = null;
                String leafName = null;
                if (RepositoryPaths.isPathType(objectType) || objectType.equals("result")) {
                    if (objectName.indexOf("/") < 0)
                        objectName = '/' + objectName;
                    leafName = RepositoryPaths.getName(objectName);
                    parentPath = RepositoryPaths.getParentPath(objectName);
                }
                else
                  leafName = objectName;
                Object obj = getRepositoryService().getObjectByName(getSecurityToken(), objectType, parentPath, leafName);
                
                // if the object doesn't exist, print an error message
                if (obj == null)
                    printMessage("SCommand.ObjectNotFound", objectType,
                                objectName);
                
                // otherwise, rename the object
                else {
                  getRepositoryService().renameObjectByName(getSecurityToken(), objectType, parentPath, leafName, newName);
                  printMessage("SCommand.Rename.Successful", objectType,
                      objectName, newName);
                }
            }
            finally {
              // disconnect from the repository
                disconnect();
            }
        }
        catch (XFireRuntimeException exception) {
            throw translateServiceException(exception);
        }
    }
    
    /**
     * Parses command line parameters and options.
     * 
     * @param opt The name of the option with the leading dash or dashes
     * removed. For example, "n" or "name."
     * @param val The value associated with the option. For example: "-f
     * goober.xml," the filename is the value. If no value appears on the
     * command line, this argument will be <code>null</code>.
     */
    
    @Override
    protected boolean setParameter(String opt, String val) {
        boolean recognized = true;
        
        if (opt.equals("type"))
            this.objectType = normalizeType(val);
        
        else if (opt.equals("name")) {
            if (val == null)
                throw new SCommandException("SCommandException.MissingParameterValue", opt);
            this.objectName = val;
        }
        
        else if (opt.equals("newname")) {
            if (val == null)
                throw new SCommandException("SCommandException.MissingParameterValue", opt);
            this.newName = val;
        }
        
        else
            recognized = super.setParameter(opt, val);
        
        return recognized;
    }
    
    /**
     * Prints usage information for this command.
     */
    
    @Override
    public void printUsage() {
        printMessage("SCommand.Usage.Rename");
    }
}
