/*
 * Adds a required name attribute to the inherited connection settings, logs it at verbose level,
 * rejects a blank one, and builds a PlayCommand whose parameters fix the type to monitor.
 */
package com.dalnonex.tools.scommand.anttasks;

import com.dalnonex.tools.scommand.CommandLine;
import com.dalnonex.tools.scommand.commands.BaseCommand;
import com.dalnonex.tools.scommand.commands.PlayCommand;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Provides ant access to the com.dalnonex.tools.scommand.commands.PlayCommand class for starting a monitor.
 */
public class StartMonitorTask extends SCommandTask {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void logSettings() {
        super.logSettings();
        log("name: " + name, Project.MSG_VERBOSE);
    }

    @Override
    protected void validateSettings() throws BuildException {
        super.validateSettings();
        // Null, empty and whitespace-only names all fail; for example "  " trims to length 0.
        if (name == null || name.trim().length() == 0) {
            throw new BuildException("name attribute is required.");
        }
    }

    @Override
    protected BaseCommand createCommand() {
        PlayCommand cmd = new PlayCommand();
        // url, username and password are added exactly as the getters return them; only tenant is
        // filtered below.
        CommandLine cl = new CommandLine()
            .add("url", getURL())
            .add("username", getUserName())
            .add("password", getPassword())
            .add("name", name)
            .add("type", "monitor");

        // Tenant is optional: a null or blank value leaves the parameter out entirely, so no
        // tenant is sent.
        if (getTenant() != null && getTenant().trim().length() > 0) {
            cl.add("tenant", getTenant());
        }

        cmd.setParameters(cl);
        // The command prints to standard output.
        cmd.setOut(System.out);
        return cmd;
    }
}
