package com.dalnonex.tools.scommand.anttasks;

import com.dalnonex.tools.scommand.CommandLine;
import com.dalnonex.tools.scommand.commands.BaseCommand;
import com.dalnonex.tools.scommand.commands.ImportCommand;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Ant task that runs the SCommand import command for a file of
 * repository objects or a mobile app binary.
 */
public class ImportTask extends SCommandTask
    {

    /**
     * The file to import.
     */
    private File file;

    /**
     * The import mode: error, skip, rename or overwrite.
     */
    private String mode;

    /**
     * The name to give the mobile app binary.
     */
    private String mobileAppName;

    /**
     * Whether to print each imported object.
     */
    private boolean verbose;

    /**
     * Sets the file to import.
     *
     * @param file The file to import.
     */
    public void setFile(final File file)
        {
        this.file = file;
        }

    /**
     * Sets the import mode: error, skip, rename or overwrite.
     *
     * @param mode The import mode.
     */
    public void setMode(final String mode)
        {
        // The mode isn't checked here; it is passed on to the command as given.
        this.mode = mode;
        }

    /**
     * Sets the name to give the mobile app binary (required for .ipa and .apk files).
     *
     * @param mobileAppName The name of the mobile app.
     */
    public void setMobileAppName(final String mobileAppName)
        {
        // Not required by validateSettings even for app binaries; the command receives it only
        // when it is set.
        this.mobileAppName = mobileAppName;
        }

    /**
     * Sets whether to print each imported object.
     *
     * @param verbose True to print each imported object.
     */
    public void setVerbose(final boolean verbose)
        {
        this.verbose = verbose;
        }

    /**
     * Logs the task settings.
     */
    @Override
    protected void logSettings()
        {
        super.logSettings();

        log("file: "          + file,          Project.MSG_VERBOSE);
        log("mode: "          + mode,          Project.MSG_VERBOSE);
        log("mobileAppName: " + mobileAppName, Project.MSG_VERBOSE);
        log("verbose: "       + verbose,       Project.MSG_VERBOSE);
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

        // Only presence is checked; whether the file exists is not checked here.
        if (file == null)
            throw new BuildException("file attribute is required.");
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
        ImportCommand importCommand = new ImportCommand();
        CommandLine arguments = new CommandLine()
                .add("url",      getURL());
        addIfSet(arguments, "username", getUserName());
        addIfSet(arguments, "password", getPassword());
        addIfSet(arguments, "tenant",   getTenant());
        // Ant resolves file attributes against the project base directory, so this path is the
        // resolved one.
        arguments.add("file",     file.getPath())
                .add("verbose",  String.valueOf(verbose));
        // Mode and mobile app name are optional; blank values are left off the command line.
        addIfSet(arguments, "mode",          mode);
        addIfSet(arguments, "mobileappname", mobileAppName);

        importCommand.setParameters(arguments);
        // Command output goes to standard output, not through the Ant log.
        importCommand.setOutput(System.out);

        return importCommand;
        }

    }
