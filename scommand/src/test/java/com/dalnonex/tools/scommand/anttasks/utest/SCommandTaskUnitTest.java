package com.dalnonex.tools.scommand.anttasks.utest;

import com.dalnonex.tools.scommand.anttasks.SCommandTask;

import junit.framework.TestCase;

import org.apache.tools.ant.BuildException;

/**
 * Unit tests for SCommandTask-inherited tasks.
 * <p/>
 * These tests check the setters/getters and that missing
 * required settings make the task fail.
 */
public abstract class SCommandTaskUnitTest extends TestCase
    {

    /**
     * Creates the task to test.
     *
     * @return The task.
     */
    protected abstract SCommandTask createTask();

    /**
     * Test the getter/setter for URL.
     */
    public void testURL()
        {
        String url = "http://foo";

        // Each test creates its own task, so values set in one test never reach another.
        SCommandTask task = createTask();

        // initially null
        assertNull("Initial URL value should be null.", task.getURL());

        // setter/getter (sanity model test)
        task.setURL(url);

        assertEquals("getURL() should return back what we set it to.",
                     url, task.getURL());
        }

    /**
     * Test the getter/setter for user name.
     */
    public void testUserName()
        {
        String userName = "foo";

        SCommandTask task = createTask();

        // initially null
        assertNull("Initial user name value should be null.", task.getUserName());

        // setter/getter (sanity model test)
        task.setUserName(userName);

        assertEquals("getUserName() should return back what we set it to.",
                     userName, task.getUserName());
        }

    /**
     * Test the getter/setter for password.
     */
    public void testPassword()
        {
        String password = "bar";

        SCommandTask task = createTask();

        // initially null
        assertNull("Initial password value should be null.", task.getPassword());

        // setter/getter (sanity model test)
        task.setPassword(password);

        assertEquals("getPassword() should return back what we set it to.",
                     password, task.getPassword());
        }

    /**
     * Test the getter/setter for tenant.
     */
    public void testTenant()
        {
        String tenant = "baz";

        SCommandTask task = createTask();

        // initially null
        assertNull("Initial tenant value should be null.", task.getTenant());

        // setter/getter (sanity model test)
        task.setTenant(tenant);

        assertEquals("getTenant() should return back what we set it to.",
                     tenant, task.getTenant());
        }

    /**
     * Test that not specifying the URL causes the task to fail.
     */
    public void testMissingURL()
        {
        // Nothing is set on this task, so for tasks with other required settings the failure may
        // come from those rather than from the URL.
        runExpectingFailure(createTask());
        }

    /**
     * Helper to run the task and expect failure.
     *
     * @param task  The task to run.
     *
     * @throws AssertionFailedError  if the task does not fail.
     */
    protected void runExpectingFailure(final SCommandTask task)
        {
        try
            {
            // Only a BuildException counts as the expected failure; any other exception propagates
            // and errors the test.
            task.execute();
            // fail throws an AssertionFailedError, which is not a BuildException, so it escapes
            // the catch below and fails the test.
            fail("Task should have failed.");
            }
        catch (BuildException e)
            {
            // correct behavior
            System.out.println(e.getMessage());
            }
        }

    }
