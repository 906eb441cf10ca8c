/*
 * Tests the play command. Before each test it imports two compositions, a playlist of both, a seed
 * data object and a monitor spec, then it plays them and checks exit codes and output. The play
 * helper appends a short -waitinterval to every call, so -wait polls often. The tests cover the
 * finished summary, how errors and failed thresholds set the exit code with or without
 * -failonerror, XML and JUnit XML reports, properties carried into the play, and monitors. One
 * test also drives StartCommand directly to see the exception it throws.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.tools.scommand.CommandLine;
import com.dalnonex.tools.scommand.ServerTestCase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The play command (start), run against the stand-in server: compositions, playlists and monitors.
 */
public class PlayCommandTest extends ServerTestCase {

  /** Login plays cleanly, Search has an error; Nightly plays both; a seed data object and a monitor spec. */
  private static final String OBJECTS = "<RepositoryExport>\n"
      + "  <Object type=\"folder\" path=\"/\" name=\"Demo\"/>\n"
      + "  <Object type=\"composition\" path=\"/Demo\" name=\"Login\"><Body><![CDATA["
      + "<Composition playTime=\"100\"><Container name=\"Login\" count=\"10\" responseTime=\"120\"/></Composition>"
      + "]]></Body></Object>\n"
      + "  <Object type=\"composition\" path=\"/Demo\" name=\"Search\"><Body><![CDATA["
      + "<Composition playTime=\"200\"><Container name=\"Search\" count=\"5\" errors=\"1\"/></Composition>"
      + "]]></Body></Object>\n"
      + "  <Object type=\"playlist\" path=\"/Demo\" name=\"Nightly\"><Body><![CDATA["
      + "<Playlist><Composition name=\"/Demo/Login\"/><Composition name=\"/Demo/Search\"/></Playlist>"
      + "]]></Body></Object>\n"
      + "  <Object type=\"folder\" path=\"/\" name=\"data\"/>\n"
      + "  <Object type=\"seeddata\" path=\"/data\" name=\"users\"/>\n"
      + "  <Object type=\"monitorspec\" path=\"/Demo\" name=\"LoginMonitor\"/>\n"
      + "</RepositoryExport>\n";

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Every test starts with these objects in the repository, and it stops here if the import does
    // not return 0.
    assertEquals(0, scommand("import", write("objects.xml", OBJECTS)));
  }

  public void testPlayAndWait() {
    // Login has no errors attribute, so it finishes with 0 errors, and its reported time of 100 ms
    // is its playTime.
    assertEquals(0, play("-name", "/Demo/Login", "-wait"));
    assertTrue(output(), output().startsWith("Composition /Demo/Login loaded, instance ID "));
    assertTrue(output(), output().contains("Composition finished: Completed, time 100 ms, 0 error(s)."));
  }

  public void testErrorsSetTheExitCodeOnlyWithFailOnError() {
    // Search declares one error, so by default the run exits with 1. With -failonerror false the
    // same run exits with 0.
    assertEquals(1, play("-name", "/Demo/Search", "-wait"));
    assertTrue(output(), output().contains("Composition finished: Completed, time 200 ms, 1 error(s)."));
    assertEquals(0, play("-name", "/Demo/Search", "-wait", "-failonerror", "false"));
  }

  public void testValidationsAndThresholdCsv() throws IOException {
    // Each -validation has the form container/threshold/limit. Login's response time is 120, under
    // 200, so that check passes. Its count is 10, above the limit of 5, so that check fails and
    // the exit code is 1.
    assertEquals(1, play("-name", "/Demo/Login", "-wait", "-validation", "Login/MaxResponseTime/200",
        "-validation", "Login/CountCompleted/5", "-outputthresholdcsvdir", dir.getPath()));
    assertTrue(output(), output().contains("Passed: Threshold MaxResponseTime of Login met: measured 120 ms, limit 200 ms."));
    assertTrue(output(), output().contains("Failed: Threshold CountCompleted of Login not met: measured 10 times, limit 5 times."));
    // Each threshold gets its own CSV file in the given folder. This one holds the quoted
    // container name and the limit written as 200.0, not the measured 120.
    assertEquals("\"Login\"\n\"200.0\"", read(new File(dir, "MaxResponseTime.csv")).trim());
    assertTrue(new File(dir, "CountCompleted.csv").isFile());

    // With -failonerror false the failed threshold is still reported, but the exit code becomes 0.
    assertEquals(0, play("-name", "/Demo/Login", "-wait", "-validation", "Login/CountCompleted/5",
        "-failonerror", "false"));
    assertTrue(output(), output().contains("Failed: Threshold CountCompleted of Login not met"));
  }

  public void testXmlFormatsToScreenAndFile() throws Exception {
    // With no -file the XML goes to the output. The whole output must parse as one document, so
    // nothing else is printed with it.
    assertEquals(0, play("-name", "/Demo/Login", "-wait", "-format", "xml"));
    Element composition = parse(output());
    assertEquals("Composition", composition.getTagName());
    assertEquals("Completed", text(composition, "Status"));

    File junit = new File(dir, "junit.xml");
    // The suite name is the path with slashes turned into dots and the first one dropped, so
    // /Demo/Search becomes Demo.Search. Search's one error becomes one failure element, and the
    // exit code is 1 as in text format.
    assertEquals(1, play("-name", "/Demo/Search", "-wait", "-format", "junitxml", "-file", junit.getPath()));
    Element suite = parse(read(junit));
    assertEquals("Demo.Search", suite.getAttribute("name"));
    assertEquals(1, suite.getElementsByTagName("failure").getLength());

    // junitxml without -wait is refused with exit code 1 and the usage text.
    assertEquals(1, play("-name", "/Demo/Login", "-format", "junitxml"));
    assertTrue(output(), output().startsWith("The junitxml format requires -wait."));
    assertTrue(output(), output().contains("Usage: scommand play"));
  }

  public void testPlaylistPlaysItsCompositions() {
    // The playlist's time is the sum of its compositions, 100 + 200 = 300 ms, and its one error
    // comes from Search. -failonerror false keeps the exit code at 0.
    assertEquals(0, play("-type", "playlist", "-name", "/Demo/Nightly", "-wait", "-failonerror", "false"));
    assertTrue(output(), output().startsWith("Playlist /Demo/Nightly loaded, instance ID "));
    assertTrue(output(), output().contains("Playlist finished: Completed, time 300 ms, 1 error(s)."));
  }

  public void testSeedDataPropertiesAndOverridesReachThePlay() throws Exception {
    // The seed data key is given by the object's path in brackets. System and custom properties
    // take the form item/name=value, and -deviceagent is passed as an override.
    assertEquals(0, play("-name", "/Demo/Login", "-wait", "-resultname", "Run1",
        "-seeddatakey[/data/users]", "secret", "-systemproperty", "Login/Timeout=30",
        "-customproperty", "Login/Env=qa", "-deviceagent", "Pixel"));
    scommand("list", "-type", "result", "-path", "/Demo/Login", "-verbose");
    assertTrue(output(), output().contains("/Demo/Login/Run1"));
    // The verbose result listing reports only that a key was given, never the key itself.
    assertTrue(output(), output().contains("seedData./data/users = decryption key given"));
    assertTrue(output(), output().contains("systemProperty.Login/Timeout = 30"));
    assertTrue(output(), output().contains("customProperty.Login/Env = qa"));
    assertTrue(output(), output().contains("override.DeviceAgent = Pixel"));

    // The first of two system properties names an item the composition lacks. The run fails and
    // the message names that item.
    assertEquals(1, play("-name", "/Demo/Login", "-systemproperty", "Nope/Timeout=30", "-systemproperty", "Login/Timeout=30"));
    assertTrue(output(), output().contains("/Demo/Login has no item named Nope"));

    StartCommand start = new StartCommand();
    start.setOut(new PrintStream(new ByteArrayOutputStream()));
    // play() passes no -url, so the server URL and a user name are given here explicitly. The
    // output is discarded.
    start.setParameters(CommandLine.parse(new String[] {"-url", server.getUrl(), "-username", "u", "-name", "/Demo/Login",
        "-systemproperty", "Nope/Timeout=30", "-systemproperty", "Login/Timeout=30"}));
    start.applyParameters();
    try {
      start.execute();
      // Reached only if execute returns without throwing.
      fail("the fault of the first item is not reported");
    } catch (Exception e) {
      assertTrue(e.toString(), e.getMessage().contains("/Demo/Login has no item named Nope"));
    }
  }

  public void testPlayMonitor() {
    // Without -wait, a monitor play prints only its loaded line, with the instance ID, and the
    // started line.
    assertEquals(0, play("-type", "monitor", "-name", "/Demo/LoginMonitor"));
    assertEquals("Monitor /Demo/LoginMonitor loaded, instance ID M1.\nMonitor started.", output().trim());

    // The xml format is refused for a monitor with exit code 1.
    assertEquals(1, play("-type", "monitor", "-name", "/Demo/LoginMonitor", "-format", "xml"));
    assertTrue(output(), output().startsWith("Format not recognized or not allowed here: xml"));
  }

  /** Runs play with the given options, checking the instance's state often so that the tests run fast. */
  private int play(String... options) {
    // The array holds "play", the options, then "-waitinterval" and "50". For two options it has 5
    // slots: play, o1, o2, -waitinterval, 50.
    String[] args = new String[options.length + 3];
    args[0] = "play";
    System.arraycopy(options, 0, args, 1, options.length);
    args[options.length + 1] = "-waitinterval";
    args[options.length + 2] = "50";
    return scommand(args);
  }

  private static Element parse(String xml) throws Exception {
    // The text is trimmed first, so whitespace around the output does not stop the parser. The
    // document's root element is returned.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
  }
}
