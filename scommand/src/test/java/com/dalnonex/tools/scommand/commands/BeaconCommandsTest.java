/*
 * Tests the beacon commands through scommand, checking exit codes, printed text and the files
 * written. Before the server starts, beforeServerStart writes a beacon log for the API key k1 into
 * the test folder and points the concerto.beacons system property at that folder. tearDown clears
 * the property after the base teardown has run. The replay tests check which log lines fall inside
 * a date range and that one output file is written per day. The suspend tests first import domain
 * objects, then read each domain's Suspended attribute back through export.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.tools.scommand.ServerTestCase;

import java.io.File;
import java.io.IOException;

/**
 * The beacon commands replaybeacons, suspenddomain and unsuspenddomain, run against the stand-in server.
 */
public class BeaconCommandsTest extends ServerTestCase {

  /** The server reads its beacons when it starts, from the folder named by concerto.beacons. */
  @Override
  protected void beforeServerStart() throws IOException {
    // The file name k1 matches the -apikey value the tests pass. Of the four lines, three fall on
    // the first two days and the fourth comes days later, so only the fourth lies outside the
    // range used below.
    write("k1.log", "2024-03-01T10:00:00 GET /a\n2024-03-01T11:30:00 GET /b\n2024-03-02T09:00:00 GET /c\n"
        + "2024-03-05T09:00:00 GET /d\n");
    // Set only after the log exists, so the folder already holds it when the server reads it.
    System.setProperty("concerto.beacons", dir.getPath());
  }

  @Override
  protected void tearDown() {
    super.tearDown();
    // Cleared so that tests run later in the same JVM do not start a server that reads this
    // folder.
    System.clearProperty("concerto.beacons");
  }

  public void testReplayBeacons() {
    // The range covers two days, and the -to day is included: two lines on the first day plus one
    // on the second give 3 beacons in 2 files. The fourth line is left out.
    assertEquals(0, scommand("replaybeacons", "-apikey", "k1", "-from", "03/01/2024", "-to", "03/02/2024"));
    assertTrue(output(), output().startsWith("Replayed 3 beacon(s) into 2 file(s)."));
    // Each replayed day gets its own file under replayed/<apikey>/, named after that day.
    assertTrue(output(), output().contains("replayed/k1/2024-03-01.log"));
    assertTrue(output(), output().contains("replayed/k1/2024-03-02.log"));
  }

  public void testReplayBeaconsRefusesABadRange() {
    // A range whose -from comes after its -to is refused with exit code 1, and the message is
    // followed by the usage text.
    assertEquals(1, scommand("replaybeacons", "-apikey", "k1", "-from", "03/02/2024", "-to", "03/01/2024"));
    assertTrue(output(), output().startsWith("The -from date must come before the -to date."));
    assertTrue(output(), output().contains("Usage: scommand replaybeacons"));
    // Leaving out -to is also refused with exit code 1.
    assertEquals(1, scommand("replaybeacons", "-apikey", "k1", "-from", "03/01/2024"));
    assertTrue(output(), output().startsWith("Missing end date"));
    // Neither refused run created the replayed folder, so both checks happen before anything is
    // written.
    assertFalse(new File(dir, "replayed").exists());
  }

  public void testSuspendAndUnsuspendDomains() throws IOException {
    // Import takes the file path as a plain argument here, with no -file. Two domains are imported
    // so that the later -all has more than one domain to act on.
    scommand("import", write("domains.xml", "<RepositoryExport><Object type=\"domain\" name=\"shop.example.com\"/>"
        + "<Object type=\"domain\" name=\"blog.example.com\"/></RepositoryExport>"));

    assertEquals(0, scommand("suspenddomain", "-domain", "shop.example.com"));
    // The trimmed output is exactly one line, so only the named domain was suspended.
    assertEquals("Beacons suspended for domain shop.example.com.", output().trim());
    scommand("export", "-type", "domain", "-name", "shop.example.com");
    assertTrue(output(), output().contains("<Attribute name=\"Suspended\" value=\"true\"/>"));
    scommand("export", "-type", "domain", "-name", "blog.example.com");
    // The other domain keeps the value false, which shows that -domain did not touch it.
    assertTrue(output(), output().contains("<Attribute name=\"Suspended\" value=\"false\"/>"));

    assertEquals(0, scommand("unsuspenddomain", "-all"));
    // The blog domain was never suspended, yet -all still prints a resumed line for it.
    assertTrue(output(), output().contains("Beacons resumed for domain blog.example.com."));
    scommand("export", "-type", "domain", "-name", "shop.example.com");
    assertTrue(output(), output().contains("<Attribute name=\"Suspended\" value=\"false\"/>"));
  }

  public void testSuspendDomainsOfATenantFolder() throws IOException {
    // The first file creates tenant acme in folder /Customers, plus a domain outside that tenant.
    // The second file imports a domain into acme through -tenant.
    scommand("import", write("tenant.xml", "<RepositoryExport><Object type=\"tenant\" path=\"/Customers\" name=\"acme\"/>"
        + "<Object type=\"domain\" name=\"home.example.com\"/></RepositoryExport>"));
    scommand("import", write("acme.xml", "<RepositoryExport><Object type=\"domain\" name=\"acme.example.com\"/>"
        + "</RepositoryExport>"), "-tenant", "acme");

    // The folder is given without a leading slash. The single output line shows that only the
    // domain in acme is suspended, not the one imported without -tenant.
    assertEquals(0, scommand("suspenddomain", "-tenantfolder", "Customers"));
    assertEquals("Beacons suspended for domain acme.example.com.", output().trim());
    assertEquals(0, scommand("unsuspenddomain", "-tenantfolder", "Customers"));
    assertEquals("Beacons resumed for domain acme.example.com.", output().trim());
  }

  public void testSuspendDomainRefusals() {
    // Without a selector the command is refused with exit code 1 and the usage text.
    assertEquals(1, scommand("suspenddomain"));
    assertTrue(output(), output().startsWith("Give -domain, -tenantfolder or -all."));
    assertTrue(output(), output().contains("Usage: scommand suspenddomain"));
    // An unknown domain also gives exit code 1, with a message that names it.
    assertEquals(1, scommand("unsuspenddomain", "-domain", "nope"));
    assertTrue(output(), output().startsWith("No domain named nope was found."));
  }
}
