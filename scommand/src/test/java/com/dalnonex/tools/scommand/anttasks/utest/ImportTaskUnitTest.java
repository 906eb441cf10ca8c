package com.dalnonex.tools.scommand.anttasks.utest;

import com.dalnonex.tools.scommand.anttasks.ImportTask;
import com.dalnonex.tools.scommand.anttasks.SCommandTask;

/**
 * Unit tests for ImportTask.
 */
public class ImportTaskUnitTest extends SCommandTaskUnitTest
    {

    /**
     * Creates the task to test.
     *
     * @return The task.
     */
    @Override
    protected SCommandTask createTask()
        {
        // Only the inherited getter, setter and missing-URL tests run for ImportTask.
        return new ImportTask();
        }

    }
