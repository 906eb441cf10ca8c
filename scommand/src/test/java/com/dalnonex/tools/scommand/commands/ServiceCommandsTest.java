/*
 * Tests the service commands stop, status and drain. Before each test it imports a composition
 * with a playTime of 10000, long enough for it to still be playing when it is acted on, plus a
 * playlist of that composition and a monitor spec. The play helper starts an instance without
 * waiting and pulls the instance ID from play's output. The stop and status checks then use that
 * ID. The tests check messages, the final status of results, and that the status listings drop
 * instances once they are stopped.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.tools.scommand.ServerTestCase;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The service commands stop, status and drain, run against the stand-in server.
 */
public class ServiceCommandsTest extends ServerTestCase {

  /** A composition that plays long enough to be stopped, a playlist of it and a monitor spec. */
  private static final String OBJECTS = "<RepositoryExport>\n"
      + "  <Object type=\"folder\" path=\"/\" name=\"Demo\"/>\n"
      + "  <Object type=\"composition\" path=\"/Demo\" name=\"Login\"><Body><![CDATA["
      + "<Composition playTime=\"10000\"><Container name=\"Login\"/></Composition>]]></Body></Object>\n"
      + "  <Object type=\"playlist\" path=\"/Demo\" name=\"Nightly\"><Body><![CDATA["
      + "<Playlist><Composition name=\"/Demo/Login\"/></Playlist>]]></Body></Object>\n"
      + "  <Object type=\"monitorspec\" path=\"/Demo\" name=\"LoginMonitor\"/>\n"
      + "</RepositoryExport>\n";

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Every test starts with these objects imported, and stops here if the import fails.
    assertEquals(0, scommand("import", write("objects.xml", OBJECTS)));
  }

  public void testStopAndAbortByInstanceId() {
    String id = play("composition", "/Demo/Login");
    // Stop assumes a composition when no -type is given. A plain stop and -abort lead to different
    // messages and different result states.
    assertEquals(0, scommand("stop", "-instance", id));
    assertEquals("Composition instance stopped.", output().trim());
    String aborted = play("composition", "/Demo/Login");
    assertEquals(0, scommand("stop", "-instance", aborted, "-abort"));
    assertEquals("Composition instance aborted.", output().trim());
    String playlist = play("playlist", "/Demo/Nightly");
    // A playlist instance needs -type playlist.
    assertEquals(0, scommand("stop", "-type", "playlist", "-instance", playlist));
    assertEquals("Playlist instance stopped.", output().trim());

    scommand("list", "-type", "result", "-path", "/Demo", "-verbose");
    // The result listing records both end states, Stopped and Aborted.
    assertTrue(output(), output().contains("status = Stopped") && output().contains("status = Aborted"));
    scommand("status", "-service", "maestro");
    // Stopped and aborted instances no longer appear in the Maestro status.
    assertFalse(output(), output().contains("/Demo/Login"));

    // Stopping the same instance again fails, because it is no longer loaded.
    assertEquals(1, scommand("stop", "-instance", id));
    assertTrue(output(), output().startsWith("There is no loaded instance with ID " + id));
    // -name without -type monitor is refused. A bare stop is refused as a missing ID, with the
    // usage text.
    assertEquals(1, scommand("stop", "-name", "/Demo/LoginMonitor"));
    assertTrue(output(), output().startsWith("-name is allowed only with -type monitor"));
    assertEquals(1, scommand("stop"));
    assertTrue(output(), output().startsWith("Missing instance ID"));
    assertTrue(output(), output().contains("Usage: scommand stop"));
  }

  public void testStopMonitorByNameAndByInstance() {
    play("monitor", "/Demo/LoginMonitor");
    // A monitor can be stopped by name without its instance ID.
    assertEquals(0, scommand("stop", "-type", "monitor", "-name", "/Demo/LoginMonitor"));
    assertEquals("Monitor stopped.", output().trim());
    String id = play("monitor", "/Demo/LoginMonitor");
    scommand("status", "-service", "monitor");
    // The first monitor's ID, M1, is gone from the listing, and the second play is listed under
    // its own new ID.
    assertFalse(output(), output().contains("M1:"));
    assertTrue(output(), output().contains(id + ": /Demo/LoginMonitor"));
    // Stopping by instance ID also removes the monitor from the listing.
    assertEquals(0, scommand("stop", "-type", "monitor", "-instance", id));
    scommand("status", "-service", "monitor");
    assertFalse(output(), output().contains("/Demo/LoginMonitor"));
  }

  public void testStatusTextAndXml() throws Exception {
    String id = play("composition", "/Demo/Login");
    // Plain status prints the connections, including user u on the default tenant, the loaded
    // instances with who started them and their state, and the active results.
    assertEquals(0, scommand("status"));
    assertTrue(output(), output().contains("Connections:") && output().contains("    u on tenant default, connected "));
    assertTrue(output(), output().contains(id + ": /Demo/Login, started by u, Playing"));
    assertTrue(output(), output().contains("Active results:\n    /Demo/Login/Login "));
    // -service maestro limits the output to Maestro, so the Repository section is absent.
    assertEquals(0, scommand("status", "-service", "maestro"));
    assertTrue(output(), output().contains("/Demo/Login") && !output().contains("Repository"));

    String monitor = play("monitor", "/Demo/LoginMonitor");
    File file = new File(dir, "status.xml");
    // With -file the XML goes only to the file, and the output stays empty.
    assertEquals(0, scommand("status", "-format", "xml", "-file", file.getPath()));
    assertEquals("", output());
    Element status = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    // The running monitor and the playing composition each sit in their own element, and their IDs
    // match what play printed.
    Element running = (Element) status.getElementsByTagName("RunningMonitors").item(0);
    assertEquals(monitor, text(running, "InstanceID"));
    assertEquals("LoginMonitor", text(running, "MonitorName"));
    Element playing = (Element) status.getElementsByTagName("PlayingCompositions").item(0);
    assertEquals(id, text(playing, "InstanceID"));
    assertEquals("Playing", text(playing, "Status"));

    // The csv format is refused for status with exit code 1 and the usage text.
    assertEquals(1, scommand("status", "-format", "csv"));
    assertTrue(output(), output().startsWith("Format not recognized or not allowed here: csv"));
    assertTrue(output(), output().contains("Usage: scommand status"));
  }

  public void testDrainRefusesPlaysUntilTurnedOff() {
    // While Maestro drains, new plays are refused with exit code 1.
    assertEquals(0, scommand("drain", "-service", "maestro", "-mode", "on"));
    assertEquals("Drain mode turned on for Maestro.", output().trim());
    assertEquals(1, scommand("play", "-name", "/Demo/Login"));
    assertTrue(output(), output().startsWith("Cannot load composition /Demo/Login: Maestro is draining"));
    assertEquals(0, scommand("drain", "-service", "maestro", "-mode", "off"));
    // After drain is turned off the play works again, because the helper asserts exit code 0.
    play("composition", "/Demo/Login");

    // A bare drain turns drain mode on for both the repository and Maestro.
    assertEquals(0, scommand("drain"));
    assertTrue(output(), output().contains("turned on for the repository.") && output().contains("on for Maestro."));
    // The repository can be turned off alone, and the message names only the repository.
    assertEquals(0, scommand("drain", "-service", "repository", "-mode", "off"));
    assertEquals("Drain mode turned off for the repository.", output().trim());
    // An unknown mode is refused with the usage text.
    assertEquals(1, scommand("drain", "-mode", "maybe"));
    assertTrue(output(), output().startsWith("Mode not recognized: maybe"));
    assertTrue(output(), output().contains("Usage: scommand drain"));
  }

  /** Plays without waiting and returns the instance ID that play printed. */
  private String play(String type, String name) {
    assertEquals(0, scommand("play", "-type", type, "-name", name, "-waitinterval", "50"));
    // The greedy match backs off to the last period, so "instance ID M1." gives the ID M1.
    Matcher id = Pattern.compile("instance ID (\\S+)\\.").matcher(output());
    assertTrue(output(), id.find());
    return id.group(1);
  }
}
