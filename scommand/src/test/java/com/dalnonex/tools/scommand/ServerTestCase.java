package com.dalnonex.tools.scommand;

import com.dalnonex.stubs.server.ConcertoServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.w3c.dom.Element;

/**
 * Runs SCommand as a user does, against a stand-in Concerto server started for each test, with a temporary folder
 * for the files of the test.
 */
public abstract class ServerTestCase extends TestCase {

  protected ConcertoServer server;
  /** The temporary folder of the test, made before the server starts and deleted after it stops. */
  protected File dir;
  private String output;

  @Override
  protected void setUp() throws Exception {
    // The folder exists before beforeServerStart, so overrides can write files the server reads
    // when it starts.
    dir = Files.createTempDirectory("scommand").toFile();
    beforeServerStart();
    server = ConcertoServer.start(0);
  }

  @Override
  protected void tearDown() {
    // The server stops before the folder goes; finally deletes the folder even if stop throws.
    try {
      server.stop();
    } finally {
      delete(dir);
    }
  }

  /**
   * Called in setUp once the folder is made, before the server starts; does nothing unless overridden.
   *
   * @throws Exception if the preparation fails.
   */
  protected void beforeServerStart() throws Exception {
  }

  /**
   * Runs scommand with the given arguments, adding the connection options when a command is given.
   *
   * @param args the command and its options.
   * @return the exit code.
   */
  protected int scommand(String... args) {
    String[] all = args;
    // Connection options follow the command's own; for example "list -type composition" becomes 9
    // arguments ending in "-password p".
    if (args.length > 0) {
      all = new String[args.length + 6];
      System.arraycopy(args, 0, all, 0, args.length);
      System.arraycopy(new String[] {"-url", server.getUrl(), "-username", "u", "-password", "p"}, 0, all, args.length, 6);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // toString decodes with the platform default charset, whereas write and read use UTF-8.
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

  /**
   * Writes a file into the folder of the test, in UTF-8.
   *
   * @param name the name of the file.
   * @param text its content.
   * @return the path of the file.
   * @throws IOException if the file cannot be written.
   */
  protected String write(String name, String text) throws IOException {
    File file = new File(dir, name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  /**
   * Reads a file as UTF-8.
   *
   * @param file the file.
   * @return its content.
   * @throws IOException if the file cannot be read.
   */
  protected static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Gets the text of the first element with the given name under a parent.
   *
   * @param parent the parent element.
   * @param name the name of the element.
   * @return its text.
   */
  protected static String text(Element parent, String name) {
    // item(0) is null when no element has the name, which makes this throw NullPointerException.
    return parent.getElementsByTagName(name).item(0).getTextContent();
  }

  /** Deletes a file, or a folder with all it holds. */
  private static void delete(File file) {
    File[] children = file.listFiles();
    // listFiles is null for a plain file, so the recursion ends there and only delete runs.
    for (File child : (children == null) ? new File[0] : children) {
      delete(child);
    }
    file.delete();
  }
}
