package com.dalnonex.tools.scommand.anttasks;

import com.dalnonex.tools.scommand.CommandLine;
import com.dalnonex.tools.scommand.commands.BaseCommand;
import com.dalnonex.tools.scommand.commands.StopCommand;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Ant task that runs the SCommand stop server command for a monitor.
 */
public class StopMonitorTask extends SCommandTask
    {

    /**
     * The name of the monitor to stop.
     */
    private String name;

    /**
     * Gets the name of the monitor to stop.
     *
     * @return The name of the monitor to stop.
     */
    public String getName()
        {
        return name;
        }

    /**
     * Sets the name of the monitor to stop.
     *
     * @param name The name of the monitor to stop.
     */
    public void setName(final String name)
        {
        this.name = name;
        }

    /**
     * Logs the task settings.
     */
    @Override
    protected void logSettings()
        {
        super.logSettings();

        log("name: " + name, Project.MSG_VERBOSE);
        }

    /**
     * Validates the task settings.
     *
     * @throws BuildException  if the task settings aren't valid.
     */
    @Override
    protected void validateSettings() throws BuildException
        {
        super.validateSettings();

        // Whitespace-only names are rejected, the same as an unset attribute.
        if (name == null || name.trim().length() == 0)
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
        StopCommand stopCommand = new StopCommand();
        // These are the same arguments StartMonitorTask builds; only the command class differs.
        // The type is always "monitor" and cannot be set from the build file.
        CommandLine arguments = new CommandLine()
                .add("url",      getURL())
                .add("username", getUserName())
                .add("password", getPassword())
                .add("name",     name)
                .add("type",     "monitor");
        // Left out when blank, because an empty tenant value would be rejected as a missing
        // parameter value.
        if (getTenant() != null && getTenant().trim().length() > 0)
            arguments.add("tenant", getTenant());

        stopCommand.setParameters(arguments);
        // setOutput and setOut write the same field, so either one satisfies printMessage.
        stopCommand.setOutput(System.out);

        return stopCommand;
        }

    }
