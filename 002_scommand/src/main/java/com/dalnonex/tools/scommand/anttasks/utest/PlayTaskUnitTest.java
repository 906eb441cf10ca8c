package com.dalnonex.tools.scommand.anttasks.utest;

import com.dalnonex.tools.scommand.anttasks.PlayTask;
import com.dalnonex.tools.scommand.anttasks.SCommandTask;

/**
 * Unit tests for PlayTask.
 */
public class PlayTaskUnitTest extends SCommandTaskUnitTest
    {

    /**
     * Creates the task to test.
     *
     * @return The task.
     */
    @Override
    protected SCommandTask createTask()
        {
        return new PlayTask();
        }

    /**
     * Test that not specifying the type of object to play
     * causes the task to fail.
     */
    public void testMissingType()
        {
        PlayTask task = new PlayTask();
        task.setURL("http://foo");
        task.setName("name");

        runExpectingFailure(task);
        }

    /**
     * Test that specifying an invalid object type
     * causes the task to fail.
     */
    public void testInvalidType()
        {
        PlayTask task = new PlayTask();
        task.setURL("http://foo");
        task.setName("name");
        task.setType("some invalid type");

        runExpectingFailure(task);
        }

    /**
     * Test that not specifying the name of the object to play
     * causes the task to fail.
     */
    public void testMissingName()
        {
        PlayTask task = new PlayTask();
        task.setURL("http://foo");
        task.setType("type");

        runExpectingFailure(task);
        }

    }
