package com.dalnonex.tools.scommand;

import com.dalnonex.stubs.server.ConcertoServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Runs SCommand as a user does, against the stand-in Concerto server.
 */
public class SCommandTest extends TestCase {

  private ConcertoServer server;
  private String output;

  @Override
  protected void setUp() throws Exception {
    server = ConcertoServer.start(0);
  }

  @Override
  protected void tearDown() {
    server.stop();
  }

  /**
   * Runs scommand with the given arguments, adding the connection options when a command is given.
   *
   * @param args the command and its options.
   * @return the exit code.
   */
  protected int scommand(String... args) {
    String[] all = args;
    if (args.length > 0) {
      all = new String[args.length + 6];
      System.arraycopy(args, 0, all, 0, args.length);
      System.arraycopy(new String[] {"-url", server.getUrl(), "-username", "u", "-password", "p"}, 0, all, args.length, 6);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int code = SCommand.run(all, new PrintStream(bytes, true));
    output = bytes.toString();
    return code;
  }

  /**
   * Gets what the last run printed.
   *
   * @return the output.
   */
  protected String output() {
    return output;
  }

  public void testNoCommandPrintsUsage() {
    assertEquals(1, scommand());
    assertTrue(output, output.startsWith("Usage: scommand <command>"));
  }

  public void testUnknownCommandPrintsMessageAndUsage() {
    assertEquals(1, scommand("frob"));
    assertTrue(output, output.startsWith("Unknown command: frob"));
    assertTrue(output, output.contains("Usage: scommand <command>"));
  }

  public void testBadOptionPrintsMessageAndCommandUsage() {
    assertEquals(1, scommand("list", "-type", "composition", "-bogus", "1"));
    assertTrue(output, output.startsWith("Unknown or invalid option: bogus"));
    assertTrue(output, output.contains("Usage: scommand list"));
  }

  public void testListOfAnEmptyRepository() {
    assertEquals(0, scommand("list", "-type", "composition"));
    assertEquals("0 object(s) found.", output.trim());
  }

  public void testListOfAnUnknownType() {
    assertEquals(1, scommand("list", "-type", "nosuchtype"));
    assertTrue(output, output.startsWith("Type not recognized: nosuchtype"));
  }
}
