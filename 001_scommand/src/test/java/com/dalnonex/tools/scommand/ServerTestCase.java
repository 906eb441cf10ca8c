package com.dalnonex.tools.scommand;

import com.dalnonex.stubs.server.ConcertoServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Runs SCommand as a user does, against a stand-in Concerto server started for each test.
 */
public abstract class ServerTestCase extends TestCase {

  protected ConcertoServer server;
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
}
