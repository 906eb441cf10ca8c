package com.dalnonex.tools.scommand.anttasks;

import com.dalnonex.tools.scommand.CommandLine;
import com.dalnonex.tools.scommand.commands.BaseCommand;
import com.dalnonex.tools.scommand.commands.DeleteCommand;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Ant task that runs the SCommand delete command, for an object given
 * by name or for the objects selected by path, owner or age.
 */
public class DeleteTask extends SCommandTask
    {

    /**
     * The type of the objects to delete.
     */
    private String type;

    /**
     * The name of the object to delete.
     */
    private String name;

    /**
     * The path of the objects to delete.
     */
    private String path;

    /**
     * The name of the owner of the objects to delete.
     */
    private String owner;

    /**
     * The age, in days, beyond which the objects are deleted.
     */
    private String maxAge;

    /**
     * Sets the type of the objects to delete.
     *
     * @param type The type of the objects to delete.
     */
    public void setType(final String type)
        {
        // Required, but its value is not checked here; it is passed on to the command as given.
        this.type = type;
        }

    /**
     * Sets the name of the object to delete.
     *
     * @param name The name of the object to delete.
     */
    public void setName(final String name)
        {
        this.name = name;
        }

    /**
     * Sets the path of the objects to delete.
     *
     * @param path The path of the objects to delete.
     */
    public void setPath(final String path)
        {
        this.path = path;
        }

    /**
     * Sets the name of the owner of the objects to delete.
     *
     * @param owner The name of the owner.
     */
    public void setOwner(final String owner)
        {
        this.owner = owner;
        }

    /**
     * Sets the age, in days, beyond which the objects are deleted.
     *
     * @param maxAge The age in days.
     */
    public void setMaxAge(final String maxAge)
        {
        // Kept as a string; no number is parsed here.
        this.maxAge = maxAge;
        }

    /**
     * Logs the task settings.
     */
    @Override
    protected void logSettings()
        {
        super.logSettings();

        log("type: "   + type,   Project.MSG_VERBOSE);
        log("name: "   + name,   Project.MSG_VERBOSE);
        log("path: "   + path,   Project.MSG_VERBOSE);
        log("owner: "  + owner,  Project.MSG_VERBOSE);
        log("maxAge: " + maxAge, Project.MSG_VERBOSE);
        }

    /**
     * Validates the task settings.  As for the command, a name is
     * required unless the objects are selected by path, owner or age.
     *
     * @throws BuildException  if the task settings aren't valid.
     */
    @Override
    protected void validateSettings() throws BuildException
        {
        super.validateSettings();

        // A blank type counts as missing.
        if (type == null || type.trim().length() == 0)
            throw new BuildException("type attribute is required.");

        // A blank name is accepted only when path, owner or maxAge is non-null, since then the
        // objects are selected without a name.
        if ((name == null || name.trim().length() == 0) && path == null && owner == null && maxAge == null)
            throw new BuildException("name attribute is required.");
        }

    /**
     * Creates and configures the command.
     *
     * @return The command to run.
     */
    @Override
    protected BaseCommand createCommand()
        {
        // configure the command
        DeleteCommand deleteCommand = new DeleteCommand();
        // The URL is always passed; validateSettings has already ensured it isn't blank.
        CommandLine arguments = new CommandLine()
                .add("url",      getURL());
        // User name, password and tenant are optional; blank ones are left off the command line.
        addIfSet(arguments, "username", getUserName());
        addIfSet(arguments, "password", getPassword());
        addIfSet(arguments, "tenant",   getTenant());
        // Added directly rather than through addIfSet, since validation guarantees a type that
        // isn't blank.
        arguments.add("type",     type);
        addIfSet(arguments, "name",     name);
        addIfSet(arguments, "path",     path);
        addIfSet(arguments, "owner",    owner);
        // The parameter names on the command line are lower case, unlike the task attribute name
        // maxAge.
        addIfSet(arguments, "maxage",   maxAge);

        deleteCommand.setParameters(arguments);
        // Command output goes to standard output, not through the Ant log.
        deleteCommand.setOutput(System.out);

        return deleteCommand;
        }

    }
