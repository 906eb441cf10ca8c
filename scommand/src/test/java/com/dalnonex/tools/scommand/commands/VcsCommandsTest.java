/*
 * Runs the vcsclone, vcsadd and vcscommit commands through the base test case's scommand helper.
 * Each run is expected to exit with 0 on success, or with 1 and a message on bad input. The
 * success test then reads the results back through the verbose list command to check the VCS
 * attributes the commands left on the folder and the composition.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.tools.scommand.ServerTestCase;

/**
 * The VCS commands vcsclone, vcsadd and vcscommit, run against the stand-in server.
 */
public class VcsCommandsTest extends ServerTestCase {

  /**
   * Serves both as the clone source and as the value the verbose folder listing must show as
   * vcsClonedFrom.
   */
  private static final String URL = "https://git.example.com/team/tests.git";

  public void testCloneAddCommit() throws Exception {
    assertEquals(0, scommand("vcsclone", "-cloneurl", URL, "-destpath", "/Tests"));
    // Puts a Checkout composition into the cloned /Tests folder so that vcsadd has an object to
    // add; the exit code of this import is not asserted.
    scommand("import", write("checkout.xml",
        "<RepositoryExport><Object type=\"composition\" path=\"/Tests\" name=\"Checkout\"/></RepositoryExport>"));
    assertEquals(0, scommand("vcsadd", "-type", "composition", "-path", "/Tests/Checkout"));
    assertEquals(0, scommand("vcscommit", "-type", "folder", "-path", "/Tests", "-commitmessage", "Add Checkout"));

    scommand("list", "-type", "folder", "-verbose");
    assertTrue(output(), output().contains("vcsClonedFrom = " + URL));
    // The commit was made on the folder, yet the composition inside it is the object that must
    // report committed with the commit message.
    scommand("list", "-type", "composition", "-path", "/Tests", "-verbose");
    assertTrue(output(), output().contains("vcsState = committed"));
    assertTrue(output(), output().contains("vcsCommitMessage = Add Checkout"));
  }

  public void testCloneIntoAnExistingFolderIsRefused() {
    scommand("vcsclone", "-cloneurl", URL, "-destpath", "/Tests");
    // The first clone already created /Tests, so a second clone to the same destination fails on
    // folder creation whatever URL it is given.
    assertEquals(1, scommand("vcsclone", "-cloneurl", "https://git.example.com/team/other.git", "-destpath", "/Tests"));
    assertTrue(output(), output().startsWith("Cannot create folder Tests in /"));
    assertTrue(output(), output().contains("Usage: scommand vcsclone"));
  }

  public void testMissingOrBadOptionsPrintMessageAndUsage() {
    assertEquals(1, scommand("vcsclone", "-destpath", "/Tests"));
    assertTrue(output(), output().startsWith("Missing repository URL: give -cloneurl."));
    assertTrue(output(), output().contains("Usage: scommand vcsclone"));
    // A path with no leading folder part is rejected on its form alone; the next call has a
    // well-formed path with no object at it.
    assertEquals(1, scommand("vcsadd", "-type", "composition", "-path", "Tests"));
    assertTrue(output(), output().startsWith("The path must be a folder path followed by a name"));
    assertEquals(1, scommand("vcsadd", "-type", "composition", "-path", "/Tests/Nope"));
    assertTrue(output(), output().startsWith("No object of that type was found at that path."));
    assertEquals(1, scommand("vcscommit", "-type", "folder", "-path", "/Tests"));
    assertTrue(output(), output().startsWith("Missing commit message"));
    assertTrue(output(), output().contains("Usage: scommand vcscommit"));
  }
}
