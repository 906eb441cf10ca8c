package com.dalnonex.tools.scommand.anttasks.utest;

import com.dalnonex.tools.scommand.anttasks.DeleteTask;
import com.dalnonex.tools.scommand.anttasks.SCommandTask;

/**
 * Unit tests for DeleteTask.
 */
public class DeleteTaskUnitTest extends SCommandTaskUnitTest
    {

    /**
     * Creates the task to test.
     *
     * @return The task.
     */
    @Override
    protected SCommandTask createTask()
        {
        // The inherited tests in SCommandTaskUnitTest run against the task returned here.
        return new DeleteTask();
        }

    /**
     * Test that not specifying the type of object to delete
     * causes the task to fail.
     */
    public void testMissingType()
        {
        DeleteTask task = new DeleteTask();
        // URL and name are set so that the missing type is the only possible cause of the failure.
        task.setURL("http://foo");
        task.setName("name");

        runExpectingFailure(task);
        }

    /**
     * Test that not specifying the name of the object to delete
     * causes the task to fail.
     */
    public void testMissingName()
        {
        DeleteTask task = new DeleteTask();
        // URL and type are set so that the missing name is the only possible cause of the failure.
        task.setURL("http://foo");
        task.setType("type");

        runExpectingFailure(task);
        }

    }
