/*
 * Checks the exit code and printed text of SCommand.run for a missing command, an unknown command,
 * an unknown option, a failed play and an unknown list type; each test goes through scommand,
 * which appends connection options after the given arguments.
 */
package com.dalnonex.tools.scommand;

/**
 * The start of SCommand: usage, unknown commands, options and types, and a failure that the stand-in reports.
 */
public class SCommandTest extends ServerTestCase {

  public void testNoCommandPrintsUsage() {
    assertEquals(1, scommand());
    assertTrue(output(), output().startsWith("Usage: scommand <command>"));
  }

  public void testUnknownCommandPrintsMessageAndUsage() {
    assertEquals(1, scommand("frob"));
    assertTrue(output(), output().startsWith("Unknown command: frob"));
    assertTrue(output(), output().contains("Usage: scommand <command>"));
  }

  public void testBadOptionPrintsMessageAndCommandUsage() {
    // The option is reported as bogus because CommandLine.parse strips its dashes.
    assertEquals(1, scommand("list", "-type", "composition", "-bogus", "1"));
    assertTrue(output(), output().startsWith("Unknown or invalid option: bogus"));
    assertTrue(output(), output().contains("Usage: scommand list"));
  }

  public void testPlayFailureIsPrintedOnceWithoutUsage() {
    assertEquals(1, scommand("play", "-name", "/No/Such"));
    // Comparing the whole trimmed output shows the message printed once, with no usage after it.
    assertEquals("No composition named /No/Such was found.", output().trim());
  }

  public void testListOfAnUnknownType() {
    assertEquals(1, scommand("list", "-type", "nosuchtype"));
    assertTrue(output(), output().startsWith("Type not recognized: nosuchtype"));
  }
}
