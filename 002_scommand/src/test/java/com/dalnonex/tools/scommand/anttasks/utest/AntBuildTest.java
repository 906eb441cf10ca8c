package com.dalnonex.tools.scommand.anttasks.utest;

import com.dalnonex.stubs.server.ConcertoServer;
import com.dalnonex.tools.scommand.anttasks.SCommandTask;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.DemuxOutputStream;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the example build, example/build.xml, with Ant as the ant command
 * runs it, against the stand-in Concerto server.
 */
public class AntBuildTest extends TestCase implements BuildListener
    {

    private ConcertoServer server;
    private Project project;
    private PrintStream systemOut;
    private final StringBuilder output = new StringBuilder();
    private final Map<String, SCommandTask> tasks = new HashMap<String, SCommandTask>();

    /**
     * Starts the server and configures the project from the example build file.
     */
    @Override
    protected void setUp() throws Exception
        {
        server = ConcertoServer.start(0);
        project = new Project();
        project.init();
        project.setBasedir(new File("../example").getAbsolutePath());   // not the basedir of the Maven module
        project.setUserProperty("concerto.url", server.getUrl());
        project.setUserProperty("scommand.classpath", "");   // the tasks are on the test class path
        project.addBuildListener(this);
        ProjectHelper.configureProject(project, new File("../example/build.xml"));

        // as ant does, the tasks' System.out goes to the build log
        systemOut = System.out;
        System.setOut(new PrintStream(new DemuxOutputStream(project, false), true));
        }

    /**
     * Stops the server.
     */
    @Override
    protected void tearDown()
        {
        System.setOut(systemOut);
        server.stop();
        }

    /**
     * Test that the default target imports, plays and waits, starts and stops
     * the monitor and deletes, and that the if and unless targets are skipped.
     */
    public void testExample()
        {
        project.executeTarget(project.getDefaultTarget());

        String log = output.toString();
        for (String line : new String[] { "Imported composition /Example/Login", "Imported monitorspec /Example/LoginMonitor",
                                          "Composition finished: Completed, time 1000 ms, 0 error(s).",
                                          "Monitor /Example/LoginMonitor loaded", "Monitor started.", "Monitor stopped.",
                                          "Deleted composition /Example/Login." })
            assertTrue("The build should log \"" + line + "\":\n" + log, log.contains(line));

        for (String target : new String[] { "import", "play", "startmonitor", "stopmonitor", "delete" })
            assertFalse(target + " should run.", tasks.get(target).skipExecute());
        assertTrue("replay should be skipped by if.", tasks.get("replay").skipExecute());
        assertTrue("keep should be skipped by unless.", tasks.get("keep").skipExecute());
        }

    /**
     * Test that a task missing its name fails the build with its message.
     */
    public void testMissingName()
        {
        try
            {
            project.executeTarget("noname");
            fail("The build should fail.");
            }
        catch (BuildException e)
            {
            assertEquals("name attribute is required.", e.getMessage());
            }
        }

    /**
     * Records what the build logs, and the tasks that log (each logs its settings).
     *
     * @param event  The message event.
     */
    public void messageLogged(final BuildEvent event)
        {
        if (event.getPriority() <= Project.MSG_INFO)
            output.append(event.getMessage()).append('\n');
        if (event.getTask() instanceof SCommandTask)
            tasks.put(event.getTarget().getName(), (SCommandTask) event.getTask());
        }

    public void taskFinished(final BuildEvent event)
        {
        }

    public void buildStarted(final BuildEvent event)
        {
        }

    public void buildFinished(final BuildEvent event)
        {
        }

    public void targetStarted(final BuildEvent event)
        {
        }

    public void targetFinished(final BuildEvent event)
        {
        }

    public void taskStarted(final BuildEvent event)
        {
        }

    }
