package com.dalnonex.tools.scommand.anttasks.utest;

import com.dalnonex.tools.scommand.anttasks.PlayTask;
import com.dalnonex.tools.scommand.anttasks.SCommandTask;

import org.apache.tools.ant.Project;

/**
 * Provides unit tests for {@link PlayTask} class.
 */
public class PlayTaskUnitTest extends SCommandTaskUnitTest {

    @Override
    protected SCommandTask createTask() {
        // Supplies the task used by the shared tests of the base class.
        return new PlayTask();
    }

    // Test if "type" attribute is missing.
    public void testMissingType() {
        // Only the type is left unset, so nothing else can cause the failure.
        PlayTask t = new PlayTask();

        t.setURL("http://foo");
        t.setName("name");

        runExpectingFailure(t);
    }

    // Test if "type" attribute is invalid.
    public void testInvalidType() {
        PlayTask t = new PlayTask();

        t.setURL("http://foo");
        t.setName("name");
        t.setType("some invalid type");

        runExpectingFailure(t);
    }

    // Test if "name" attribute is missing.
    public void testMissingName() {
        PlayTask t = new PlayTask();

        t.setURL("http://foo");
        t.setType("type");

        runExpectingFailure(t);
    }

    // Test if the SkipExecute flag is set to true if the 'if' attribute
    // is set on the task (this task is skipped).
    public void testTaskSkippedWithIf() {
        PlayTask t = new PlayTask();

        // Checking the defaults first shows that the later skip comes from setIf.
        assertFalse("Initial SkipExecute value should be false.", t.skipExecute());
        assertNull("Initial IF value should be null.", t.getIf());

        t.setIf("IF");

        assertNotNull("IF value should not be null.", t.getIf());

        t.setURL("http://foo");
        t.setName("name");
        t.setType("composition");
        // The project has no property named IF, so the if condition is not met and execute skips
        // the task.
        t.setProject(new Project());

        t.execute();

        assertTrue("SkipExecute value should be true.", t.skipExecute());
    }

    // Test if the SkipExecute flag is set to true when the 'unless' attribute
    // is set and 'unless' project property is set. (This task is skipped)
    public void testTaskSkippedWithUnless() {
        PlayTask t = new PlayTask();

        assertFalse("Initial SkipExecute value should be false.", t.skipExecute());
        assertNull("Initial UNLESS value should be null.", t.getUnless());

        t.setUnless("UNLESS");

        assertNotNull("UNLESS value should not be null.", t.getUnless());

        t.setURL("http://foo");
        t.setName("name");
        t.setType("composition");

        Project prj = new Project();
        // Setting the property named by unless is what makes execute skip the task.
        prj.setUserProperty("UNLESS", "unless");
        t.setProject(prj);

        t.execute();

        assertTrue("SkipExecute value should be true.", t.skipExecute());
    }
}
