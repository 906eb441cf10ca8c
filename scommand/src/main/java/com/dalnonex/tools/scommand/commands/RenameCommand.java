/*
 * Renames one repository object through the tenant's repository web service. Parameters handled by
 * applyParameter supply the type, the current name and the new name. execute checks all three,
 * connects, looks the object up by type, path and name, renames it if found and prints the
 * outcome. It always disconnects afterwards and rethrows XFire runtime faults as whatever
 * translateException returns.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;

public class RenameCommand extends TypedCommand
{
    private String objectType;
    private String name;
    private String newName;

    @Override
    public void execute() throws Exception
    {
        if (this.objectType == null)
            throw new SCommandException("SCommandException.MissingType");

        if (this.name == null)
            throw new SCommandException("SCommandException.MissingName");

        // A missing new name reports the same message key as a missing current name.
        if (this.newName == null)
            throw new SCommandException("SCommandException.MissingName");
        try
        {
            this.connectToTenant();
            try
            {
                String objectName;
                String objectPath;

                // Path-based types and "result" split the given name into a path and a name. A
                // bare value such as "Sales" has no slash, so it becomes "/Sales" first.
                if (RepositoryNames.isPathBased(this.objectType) || this.objectType.equals("result"))
                {
                    if (this.name.indexOf("/") < 0)
                        this.name = "/" + this.name;
                    objectName = RepositoryNames.extractName(this.name);
                    objectPath = RepositoryNames.extractPath(this.name);
                }
                else
                {
                    // Other types are looked up by plain name with no path.
                    objectName = this.name;
                    objectPath = null;
                }

                com.dalnonex.common.repository.webservice.Object object = this.getRepositoryService()
                    .getObjectByName(this.getSecurityToken(), this.objectType, objectPath, objectName);
                // A missing object only prints a message and nothing is thrown. The printed name
                // may carry the added leading slash.
                if (object == null)
                    this.printMessage("SCommand.ObjectNotFound", this.objectType, name);
                else
                {
                    this.getRepositoryService().renameObjectByName(this.getSecurityToken(), this.objectType,
                        objectPath, objectName, this.newName);
                    this.printMessage("SCommand.Rename.Successful", this.objectType, name, this.newName);
                }
            }
            finally
            {
                // Runs even when the lookup or rename throws, so the connection is never left
                // open.
                this.disconnect();
            }
        }
        catch (XFireRuntimeException ex)
        {
            throw translateException(ex);
        }
    }

    @Override
    protected boolean applyParameter(String key,
                                     String value)
    {
        boolean processed = true;
        // The type goes through validateType before it is stored. Name and newname throw if the
        // key is given without a value. Unknown keys go to the superclass, whose result is
        // returned.
        if (key.equals("type"))
            this.objectType = this.validateType(value);
        else if (key.equals("name"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            this.name = value;
        }
        else if (key.equals("newname"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            this.newName = value;
        }
        else
            processed = super.applyParameter(key, value);
        return processed;
    }

    @Override
    public void printUsage()
    {
        this.printMessage("SCommand.Usage.Rename", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
    }
}
