package com.dalnonex.tools.scommand.anttasks.utest;

import com.dalnonex.tools.scommand.ServerTestCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.DemuxOutputStream;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the example build, example/build.xml, with Ant as the ant command
 * runs it, against the stand-in Concerto server.
 */
public class AntBuildTest extends ServerTestCase
    {

    private Project project;
    private PrintStream systemOut;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * Configures the project from the example build file, logging what the
     * ant command prints.
     */
    @Override
    protected void setUp() throws Exception
        {
        // The server must be running first, since its URL becomes the concerto.url property.
        super.setUp();
        DefaultLogger logger = new DefaultLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        logger.setOutputPrintStream(new PrintStream(log, true));
        logger.setErrorPrintStream(new PrintStream(log, true));

        project = new Project();
        project.init();
        project.setBasedir(new File("../example").getAbsolutePath());   // not the basedir of the Maven module
        // A user property takes precedence over a value the build file assigns to concerto.url.
        project.setUserProperty("concerto.url", server.getUrl());
        project.addBuildListener(logger);
        // Both paths resolve against the working directory, so the test must run from a folder
        // with ../example beside it.
        ProjectHelper.configureProject(project, new File("../example/build.xml"));

        // as ant does, the tasks' System.out goes to the build log
        systemOut = System.out;
        System.setOut(new PrintStream(new DemuxOutputStream(project, false), true));
        }

    @Override
    protected void tearDown()
        {
        // Restores the stream saved in setUp, so later output is not routed into this project's
        // log.
        System.setOut(systemOut);
        super.tearDown();
        }

    /**
     * Test that the default target imports, plays and waits, starts and stops
     * the monitor and deletes.
     */
    public void testExample()
        {
        project.executeTarget(project.getDefaultTarget());

        String output = log.toString();
        // Each line is checked on its own with contains, so their order is not checked.
        for (String line : new String[] { "Imported composition /Example/Login", "Imported monitorspec /Example/LoginMonitor",
                                          "Composition finished: Completed, time 1000 ms, 0 error(s).",
                                          "Monitor /Example/LoginMonitor loaded", "Monitor started.", "Monitor stopped.",
                                          "Deleted composition /Example/Login." })
            assertTrue("The build should log \"" + line + "\":\n" + output, output.contains(line));
        }

    }
