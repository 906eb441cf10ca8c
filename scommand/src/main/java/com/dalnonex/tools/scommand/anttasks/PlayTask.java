package com.dalnonex.tools.scommand.anttasks;

import com.dalnonex.tools.scommand.CommandLine;
import com.dalnonex.tools.scommand.commands.BaseCommand;
import com.dalnonex.tools.scommand.commands.PlayCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Ant task that runs the SCommand play command for a composition,
 * a playlist or a monitor.
 */
public class PlayTask extends SCommandTask
    {

    /**
     * The name of the object to play.
     */
    private String name;

    /**
     * The type of the object to play: composition, playlist or monitor.
     */
    private String type;

    /**
     * Whether to wait for the play to finish.
     */
    private boolean wait;

    /**
     * Whether a play that ends in error fails the build.
     */
    private boolean failOnError = true;

    /**
     * The interval, in milliseconds, at which the play is polled while waiting.
     */
    private String waitInterval;

    /**
     * The output format: text, xml or junitxml.
     */
    private String format;

    /**
     * The file to write the output to.
     */
    private File file;

    /**
     * The name of the result.
     */
    private String resultName;

    /**
     * The description of the result.
     */
    private String resultDescription;

    /**
     * The validation, as &lt;container name&gt;/&lt;threshold name&gt;/&lt;threshold value&gt;.
     */
    private String validation;

    /**
     * The folder to write the threshold CSV report to.
     */
    private File outputThresholdCsvDir;

    /**
     * The device agent to play on.
     */
    private String deviceAgent;

    /**
     * The device cloud to play on.
     */
    private String deviceCloud;

    /**
     * The device agent propagation setting.
     */
    private String deviceAgentPropagate;

    /**
     * The device cloud propagation setting.
     */
    private String deviceCloudPropagate;

    /**
     * The nested collections of system properties.
     */
    private final List<SystemProperties> systemProperties = new ArrayList<SystemProperties>();

    /**
     * Sets the name of the object to play.
     *
     * @param name The name of the object to play.
     */
    public void setName(final String name)
        {
        this.name = name;
        }

    /**
     * Sets the type of the object to play: composition, playlist or monitor.
     *
     * @param type The type of the object to play.
     */
    public void setType(final String type)
        {
        this.type = type;
        }

    /**
     * Sets whether to wait for the play to finish.
     *
     * @param wait True to wait for the play to finish.
     */
    public void setWait(final boolean wait)
        {
        // Defaults to false when the attribute isn't given.
        this.wait = wait;
        }

    /**
     * Sets whether a play that ends in error fails the build.
     *
     * @param failOnError True if a play that ends in error fails the build.
     */
    public void setFailOnError(final boolean failOnError)
        {
        // Failing the build on error is on by default, because the field starts true; only an
        // explicit false turns it off.
        this.failOnError = failOnError;
        }

    /**
     * Sets the interval, in milliseconds, at which the play is polled while waiting.
     *
     * @param waitInterval The interval.
     */
    public void setWaitInterval(final String waitInterval)
        {
        // Kept as a string; no number is parsed here.
        this.waitInterval = waitInterval;
        }

    /**
     * Sets the output format: text, xml or junitxml.
     *
     * @param format The output format.
     */
    public void setFormat(final String format)
        {
        this.format = format;
        }

    /**
     * Sets the file to write the output to.
     *
     * @param file The file to write the output to.
     */
    public void setFile(final File file)
        {
        this.file = file;
        }

    /**
     * Sets the name of the result.
     *
     * @param resultName The name of the result.
     */
    public void setResultName(final String resultName)
        {
        this.resultName = resultName;
        }

    /**
     * Sets the description of the result.
     *
     * @param resultDescription The description of the result.
     */
    public void setResultDescription(final String resultDescription)
        {
        this.resultDescription = resultDescription;
        }

    /**
     * Sets the validation, as &lt;container name&gt;/&lt;threshold name&gt;/&lt;threshold value&gt;.
     *
     * @param validation The validation.
     */
    public void setValidation(final String validation)
        {
        // Passed to the command as given; its parts are not split or checked here.
        this.validation = validation;
        }

    /**
     * Sets the folder to write the threshold CSV report to.
     *
     * @param outputThresholdCsvDir The folder.
     */
    public void setOutputThresholdCsvDir(final File outputThresholdCsvDir)
        {
        this.outputThresholdCsvDir = outputThresholdCsvDir;
        }

    /**
     * Sets the device agent to play on.
     *
     * @param deviceAgent The device agent.
     */
    public void setDeviceAgent(final String deviceAgent)
        {
        this.deviceAgent = deviceAgent;
        }

    /**
     * Sets the device cloud to play on.
     *
     * @param deviceCloud The device cloud.
     */
    public void setDeviceCloud(final String deviceCloud)
        {
        this.deviceCloud = deviceCloud;
        }

    /**
     * Sets the device agent propagation setting.
     *
     * @param deviceAgentPropagate The device agent propagation setting.
     */
    public void setDeviceAgentPropagate(final String deviceAgentPropagate)
        {
        this.deviceAgentPropagate = deviceAgentPropagate;
        }

    /**
     * Sets the device cloud propagation setting.
     *
     * @param deviceCloudPropagate The device cloud propagation setting.
     */
    public void setDeviceCloudPropagate(final String deviceCloudPropagate)
        {
        this.deviceCloudPropagate = deviceCloudPropagate;
        }

    /**
     * Creates a new object for a &lt;systemproperties&gt; nested element.
     * Each of its &lt;systemproperty&gt; elements names the item and the
     * property as &lt;item path&gt;/&lt;property name&gt;, and gives its value.
     *
     * @return The new object.
     */
    public SystemProperties createSystemProperties()
        {
        // Ant calls this once per nested element, so each element gets its own collection and
        // their order is kept.
        SystemProperties properties = new SystemProperties();
        systemProperties.add(properties);
        return properties;
        }

    /**
     * Logs the task settings.
     */
    @Override
    protected void logSettings()
        {
        super.logSettings();

        log("name: "                  + name,                  Project.MSG_VERBOSE);
        log("type: "                  + type,                  Project.MSG_VERBOSE);
        log("wait: "                  + wait,                  Project.MSG_VERBOSE);
        log("failOnError: "           + failOnError,           Project.MSG_VERBOSE);
        log("waitInterval: "          + waitInterval,          Project.MSG_VERBOSE);
        log("format: "                + format,                Project.MSG_VERBOSE);
        log("file: "                  + file,                  Project.MSG_VERBOSE);
        log("resultName: "            + resultName,            Project.MSG_VERBOSE);
        log("resultDescription: "     + resultDescription,     Project.MSG_VERBOSE);
        log("validation: "            + validation,            Project.MSG_VERBOSE);
        log("outputThresholdCsvDir: " + outputThresholdCsvDir, Project.MSG_VERBOSE);
        log("deviceAgent: "           + deviceAgent,           Project.MSG_VERBOSE);
        log("deviceCloud: "           + deviceCloud,           Project.MSG_VERBOSE);
        log("deviceAgentPropagate: "  + deviceAgentPropagate,  Project.MSG_VERBOSE);
        log("deviceCloudPropagate: "  + deviceCloudPropagate,  Project.MSG_VERBOSE);
        // Each system property is logged as name=value; this is verbose output only.
        for (SystemProperties properties : systemProperties)
            for (SystemProperty property : properties.getProperties())
                log("systemProperty: " + property.getName() + "=" + property.getValue(), Project.MSG_VERBOSE);
        }

    /**
     * Validates the task settings.  The type itself is checked by
     * the command, before it connects.
     *
     * @throws BuildException  if the task settings aren't valid.
     */
    @Override
    protected void validateSettings() throws BuildException
        {
        super.validateSettings();

        // A blank name counts as missing.
        if (name == null || name.trim().length() == 0)
            throw new BuildException("name attribute is required.");

        // Only presence is checked here; the command checks whether the type is valid.
        if (type == null || type.trim().length() == 0)
            throw new BuildException("type attribute is required.");

        // Every nested system property needs a name that isn't blank and a value that isn't null;
        // an empty value is allowed.
        for (SystemProperties properties : systemProperties)
            for (SystemProperty property : properties.getProperties())
                {
                if (property.getName() == null || property.getName().trim().length() == 0)
                    throw new BuildException("systemproperty name attribute is required.");
                if (property.getValue() == null)
                    throw new BuildException("systemproperty value attribute is required.");
                }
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
        PlayCommand playCommand = new PlayCommand();
        // The URL is always passed; validateSettings has already ensured it isn't blank.
        CommandLine arguments = new CommandLine()
                .add("url",         getURL());
        // User name, password and tenant are optional; blank ones are left off the command line.
        addIfSet(arguments, "username", getUserName());
        addIfSet(arguments, "password", getPassword());
        addIfSet(arguments, "tenant",   getTenant());

        // the type comes first of the play options, so that it is checked before anything connects
        arguments.add("name",        name)
                .add("type",        type)
                .add("wait",        String.valueOf(wait))
                .add("failonerror", String.valueOf(failOnError));
        // Kept as a string; no number is parsed here.
        addIfSet(arguments, "waitinterval",          waitInterval);
        addIfSet(arguments, "format",                format);
        // File attributes are added only when set; Ant has already resolved them against the
        // project base directory.
        if (file != null)
            arguments.add("file", file.getPath());
        addIfSet(arguments, "resultname",            resultName);
        addIfSet(arguments, "resultdescription",     resultDescription);
        addIfSet(arguments, "validation",            validation);
        if (outputThresholdCsvDir != null)
            arguments.add("outputthresholdcsvdir", outputThresholdCsvDir.getPath());
        // The device settings are optional; blank ones are left off the command line.
        addIfSet(arguments, "deviceagent",           deviceAgent);
        addIfSet(arguments, "devicecloud",           deviceCloud);
        addIfSet(arguments, "deviceagentpropagate",  deviceAgentPropagate);
        addIfSet(arguments, "devicecloudpropagate",  deviceCloudPropagate);

        // each system property as the command reads it: <item path>/<property name>=<value>
        for (SystemProperties properties : systemProperties)
            for (SystemProperty property : properties.getProperties())
                arguments.add("systemproperty", property.getName() + "=" + property.getValue());

        // Duplicate systemproperty parameters are expected: one is added for each nested property.
        playCommand.setParameters(arguments);
        // Command output goes to standard output, not through the Ant log.
        playCommand.setOutput(System.out);

        return playCommand;
        }

    /**
     * Fails the build if the play ended in error and failOnError is set.
     *
     * @param command  The command.
     *
     * @throws BuildException  if the command's status code is not zero.
     */
    @Override
    protected void onCommandDone(final BaseCommand command) throws BuildException
        {
        // This runs from execute's finally block, so it also runs after the command threw.
        super.onCommandDone(command);

        // With failOnError off, a non-zero status leaves the build running. If this throws after a
        // handler has already thrown, this exception replaces the handler's.
        if (failOnError && command.getStatusCode() != 0)
            throw new BuildException("play of " + type + " \"" + name + "\" failed (status code "
                                     + command.getStatusCode() + ").");
        }

    }
