package com.dalnonex.tools.scommand.anttasks;

import com.dalnonex.tools.scommand.CommandLine;
import com.dalnonex.tools.scommand.SCommandException;
import com.dalnonex.tools.scommand.commands.BaseCommand;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task that provides the base implementation for tasks
 * that run SCommands.
 */
public abstract class SCommandTask extends Task
    {

    /**
     * The URL to the repository.
     */
    private String url;

    /**
     * The user name.
     */
    private String userName;

    /**
     * The password.
     */
    private String password;

    /**
     * The name of the tenant to log into.
     */
    private String tenant;

    /**
     * The name of the property that controls whether the task
     * will run or not.
     */
    private String ifProperty;

    /**
     * The name of the property that controls whether the task
     * will run or not (but in the negative).
     */
    private String unlessProperty;

    /**
     * Whether the last execution was skipped by the if or unless property.
     */
    private boolean skipped;

    /**
     * Gets the URL for the repository.
     *
     * @return The URL for the repository.
     */
    public String getURL()
        {
        return url;
        }

    /**
     * Sets the URL for the repository.
     *
     * @param url The URL for the repository.
     */
    public void setURL(final String url)
        {
        this.url = url;
        }

    /**
     * Gets the user name.
     *
     * @return The user name.
     */
    public String getUserName()
        {
        return userName;
        }

    /**
     * Sets the user name.
     *
     * @param userName The user name.
     */
    public void setUserName(final String userName)
        {
        this.userName = userName;
        }

    /**
     * Gets the password.
     *
     * @return The password
     */
    public String getPassword()
        {
        return password;
        }

    /**
     * Sets the password.
     *
     * @param password The password.
     */
    public void setPassword(final String password)
        {
        this.password = password;
        }

    /**
     * Gets the name of the tenant.
     *
     * @return The name of the tenant.
     */
    public String getTenant()
        {
        return tenant;
        }

    /**
     * Sets the name of the tenant.
     *
     * @param tenant The name of the tenant.
     */
    public void setTenant(final String tenant)
        {
        this.tenant = tenant;
        }

    /**
     * Gets the name of the property that controls whether the task
     * will run or not.
     *
     * @return The name of the property.
     */
    public String getIf()
        {
        return ifProperty ;
        }

    /**
     * Sets the name of the property that controls whether the task
     * will run or not.
     *
     * @param ifProperty The name of the property.
     */
    public void setIf(final String ifProperty)
        {
        this.ifProperty = ifProperty;
        }

    /**
     * Gets the name of the property that controls whether the task
     * will run or not (but in the negative).
     *
     * @return The name of the property.
     */
    public String getUnless()
        {
        return unlessProperty;
        }

    /**
     * Sets the name of the property that controls whether the task
     * will run or not (but in the negative).
     *
     * @param unless The name of the property.
     */
    public void setUnless(final String unless)
        {
        this.unlessProperty = unless;
        }

    /**
     * Executes the task.
     *
     * @throws BuildException  if the task fails.
     */
    public void execute() throws BuildException
        {
        // Settings are logged before validation, so the verbose log shows them even when they are
        // invalid.
        logSettings();
        // Validation runs before the if/unless test, so a task that is then skipped still needs
        // valid attributes.
        validateSettings();
        // Reset on each run, because one task instance may run more than once.
        skipped = false;

        // if (and then unless) short-circuit the command run execution
        if (ifProperty != null && ifProperty.trim().length() > 0 &&
            getProject().getProperty(ifProperty) == null)
            {
            // Any defined property counts as set, whatever its value, so "false" does not make the
            // task run.
            log("The \"if\" property \"" + ifProperty + "\" is not set; skipping.", Project.MSG_VERBOSE);
            skipped = true;
            return;
            }

        // Tested only after the if property has passed; a blank property name is ignored, as for
        // if.
        if (unlessProperty != null && unlessProperty.trim().length() > 0 &&
            getProject().getProperty(unlessProperty) != null)
            {
            log("The \"unless\" property \"" + unlessProperty + "\" is set; skipping.", Project.MSG_VERBOSE);
            skipped = true;
            return;
            }

        // create and run the command
        BaseCommand command = createCommand();

        try
            {
            // Parameters are applied inside the try, so errors they raise are converted like
            // errors from execute.
            command.applyParameters();
            command.execute();
            }
        catch (SCommandException e)
            {
            // Only the localized message reaches the build; the original exception is not attached
            // as the cause.
            handleCommandException(e);
            }
        catch (Exception e)
            {
            // Any other exception is kept as the cause of the BuildException.
            handleException(e);
            }
        finally
            {
            // Runs whether the command succeeded or failed; an exception thrown here replaces any
            // exception from the handlers.
            onCommandDone(command);
            }
        }

    /**
     * Tells whether the last execution was skipped by the if or unless property.
     *
     * @return True if the command was not run.
     */
    public boolean skipExecute()
        {
        // False before the first run and after any run that reached the command.
        return skipped;
        }

    /**
     * Adds a parameter to the command line if its value is set.
     *
     * @param arguments  The command line.
     * @param name       The parameter name.
     * @param value      The parameter value.
     */
    protected static void addIfSet(final CommandLine arguments, final String name, final String value)
        {
        // Whitespace-only values count as unset; values that are set are added untrimmed.
        if (value != null && value.trim().length() > 0)
            arguments.add(name, value);
        }

    /**
     * Logs the task settings.
     */
    protected void logSettings()
        {
        // The password is never written to the log.
        log("url: "          + url,      Project.MSG_VERBOSE);
        log("userName: "     + userName, Project.MSG_VERBOSE);
        log("tenant: "       + tenant,   Project.MSG_VERBOSE);
        log("if: "           + ifProperty,     Project.MSG_VERBOSE);
        log("unless: "       + unlessProperty, Project.MSG_VERBOSE);
        }

    /**
     * Validates the task settings.  Default implementation verifies
     * only that the URL was specified.
     *
     * @throws BuildException  if the task settings aren't valid.
     */
    protected void validateSettings() throws BuildException
        {
        // Only the URL is required here; user name, password and tenant may be left out.
        if (url == null || url.trim().length() == 0)
            throw new BuildException("url attribute is required.");
        }

    /**
     * Creates the command.
     *
     * @return The command to run.
     *
     * @throws BuildException  if there's a problem creating the command.
     */
    protected abstract BaseCommand createCommand() throws BuildException ;

     /**
     * Handles an exception that occurs while running the command.
     *
     * @param e  The exception that occurred.
     *
     * @throws BuildException  after converting the exception.
     */
    protected void handleCommandException(final SCommandException e) throws BuildException
        {
        // Always throws; a subclass that overrides this to return lets execution go on to
        // onCommandDone.
        throw new BuildException(e.getMessage());
        }

    /**
     * Handles an exception that occurs while running the command.
     *
     * @param e  The exception that occurred.
     *
     * @throws BuildException  after converting the exception.
     */
    protected void handleException(final Exception e) throws BuildException
        {
        // Always throws, wrapping the exception so its stack trace is kept.
        throw new BuildException(e);
        }

    /**
     * Called when the command is done.  Override this method for any
     * logic that needs to run on command complete, success or fail.
     *
     * @param command  The command.
     *
     * @throws BuildException  if there's an error evaluating the results
     *                         of the command.
     */
    protected void onCommandDone(final BaseCommand command) throws BuildException
        {
        }

    }
