/*
 * Tests the repository commands list, rename, delete, import and export, checking exit codes,
 * object counts and messages. Most tests first import OBJECTS through write, which returns the
 * path of the file it wrote. Login carries a description and a reference to Checkout in /Other, so
 * -verbose details and -dependencies have something to show. One test exports a folder, deletes it
 * and imports the export again to see the objects come back. For refused commands, the tests check
 * exit code 1, the message at the start of the output and, for some, the usage text after it.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.tools.scommand.ServerTestCase;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The repository commands list, delete, rename, import and export, run against the stand-in server.
 */
public class RepositoryCommandsTest extends ServerTestCase {

  /** Two compositions in /Demo, Login depending on a third in /Other. */
  private static final String OBJECTS = "<RepositoryExport>\n"
      + "  <Object type=\"folder\" path=\"/\" name=\"Demo\"/>\n"
      + "  <Object type=\"composition\" path=\"/Demo\" name=\"Login\">\n"
      + "    <Description>v1</Description>\n"
      + "    <Reference type=\"composition\" path=\"/Other\" name=\"Checkout\"/>\n"
      + "  </Object>\n"
      + "  <Object type=\"composition\" path=\"/Demo\" name=\"Search\"/>\n"
      + "  <Object type=\"composition\" path=\"/Other\" name=\"Checkout\"/>\n"
      + "</RepositoryExport>\n";

  public void testImportThenList() throws IOException {
    // The -file form of import. -verbose prints a line for each imported object and then the
    // number of files.
    assertEquals(0, scommand("import", "-file", write("objects.xml", OBJECTS), "-verbose"));
    assertTrue(output(), output().contains("Imported composition /Demo/Login"));
    assertTrue(output(), output().contains("Imported 1 file(s)."));

    // Without -path, all three compositions are listed across both folders.
    assertEquals(0, scommand("list", "-type", "composition"));
    assertTrue(output(), output().contains("/Demo/Login") && output().contains("/Other/Checkout"));
    assertTrue(output(), output().contains("3 object(s) found."));

    File list = new File(dir, "list.txt");
    // -path narrows the list to /Demo, giving 2 objects. With -file the list goes to the file
    // while the count still goes to the output, and the file lacks Checkout.
    assertEquals(0, scommand("list", "-type", "composition", "-path", "/Demo", "-verbose", "-file", list.getPath()));
    assertTrue(output(), output().contains("2 object(s) found."));
    String listed = read(list);
    assertTrue(listed, listed.contains("/Demo/Search") && listed.contains("description: v1"));
    assertFalse(listed, listed.contains("Checkout"));
  }

  public void testImportModesOnAnExistingObject() throws IOException {
    String objects = write("objects.xml", OBJECTS);
    scommand("import", objects);

    // Importing objects that already exist fails by default. -mode skip lets it succeed, and an
    // unknown mode is refused together with the usage text.
    assertEquals(1, scommand("import", objects));
    assertTrue(output(), output().startsWith("Import failed"));
    assertEquals(0, scommand("import", objects, "-mode", "skip"));
    assertEquals(1, scommand("import", objects, "-mode", "merge"));
    assertTrue(output(), output().startsWith("Mode not recognized: merge"));
    assertTrue(output(), output().contains("Usage: scommand import"));
  }

  public void testImportMobileAppBinary() throws IOException {
    // The .apk extension makes import treat the file as a mobile app binary, which is refused
    // without -mobileappname.
    String app = write("shop.apk", "PK");
    assertEquals(1, scommand("import", app));
    assertTrue(output(), output().startsWith("A mobile app binary (.ipa or .apk) needs -mobileappname."));

    // The app is listed under the path given by -mobileappname.
    assertEquals(0, scommand("import", app, "-mobileappname", "/Apps/Shop"));
    scommand("list", "-type", "mobileapp");
    assertTrue(output(), output().contains("/Apps/Shop"));
  }

  public void testRename() throws IOException {
    scommand("import", write("objects.xml", OBJECTS));

    // -newname gives only the new name, and the object stays in its folder.
    assertEquals(0, scommand("rename", "-type", "composition", "-name", "/Demo/Login", "-newname", "SignIn"));
    assertEquals("Renamed composition /Demo/Login to SignIn.", output().trim());
    // Renaming a second object to a name already taken fails with exit code 1.
    assertEquals(1, scommand("rename", "-type", "composition", "-name", "/Demo/Search", "-newname", "SignIn"));
    assertTrue(output(), output().contains("already exists"));

    // The listing shows that the first rename took effect and the refused one changed nothing.
    scommand("list", "-type", "composition", "-path", "/Demo");
    assertTrue(output(), output().contains("/Demo/SignIn") && output().contains("/Demo/Search"));
    assertFalse(output(), output().contains("/Demo/Login"));
  }

  public void testDeleteByName() throws IOException {
    scommand("import", write("objects.xml", OBJECTS));

    // -name may repeat, and each named object is deleted in turn.
    assertEquals(0, scommand("delete", "-type", "composition", "-name", "/Demo/Login", "-name", "/Demo/Search"));
    assertTrue(output(), output().contains("Deleted composition /Demo/Search."));
    // A -name that matches nothing is an error. A selection that matches nothing, shown further
    // down, is not.
    assertEquals(1, scommand("delete", "-type", "composition", "-name", "/Demo/Login"));
    assertTrue(output(), output().startsWith("No composition named /Demo/Login"));

    scommand("list", "-type", "composition");
    assertTrue(output(), output().contains("/Other/Checkout") && output().contains("1 object(s) found."));
  }

  public void testDeleteBySelection() throws IOException {
    scommand("import", write("objects.xml", OBJECTS));

    // -path deletes every composition in the folder and prints the count.
    assertEquals(0, scommand("delete", "-type", "composition", "-path", "/Demo"));
    assertTrue(output(), output().contains("Deleted 2 composition object(s)."));
    // The objects were just imported, so -maxage 1 matches none of them and the command still
    // exits with 0. -maxage 0 matches Checkout, the one left.
    assertEquals(0, scommand("delete", "-type", "composition", "-maxage", "1"));
    assertEquals("No composition objects matched.", output().trim());
    assertEquals(0, scommand("delete", "-type", "composition", "-maxage", "0"));
    assertTrue(output(), output().contains("Deleted composition Checkout."));

    // An unknown owner is refused. Giving no name or selector at all is refused with "Missing
    // name" and the usage text.
    assertEquals(1, scommand("delete", "-type", "composition", "-owner", "nobody"));
    assertTrue(output(), output().startsWith("No user named nobody was found."));
    assertEquals(1, scommand("delete", "-type", "composition"));
    assertTrue(output(), output().startsWith("Missing name"));
    assertTrue(output(), output().contains("Usage: scommand delete"));
  }

  public void testExportThenImportRoundTrip() throws IOException {
    scommand("import", write("objects.xml", OBJECTS));

    File export = new File(dir, "export.xml");
    // Exporting the folder carries its compositions and their descriptions, so importing the
    // export after the delete restores both objects.
    assertEquals(0, scommand("export", "-type", "folder", "-name", "/Demo", "-file", export.getPath()));
    assertEquals("Exported folder /Demo.", output().trim());
    scommand("delete", "-type", "folder", "-name", "/Demo");
    assertEquals(0, scommand("import", export.getPath()));

    scommand("list", "-type", "composition", "-path", "/Demo", "-verbose");
    // Login and Search come back in /Demo. Checkout lives in /Other, so the count is 2.
    assertTrue(output(), output().contains("/Demo/Search") && output().contains("description: v1"));
    assertTrue(output(), output().contains("2 object(s) found."));
  }

  public void testExportDependenciesFormatsAndId() throws IOException {
    scommand("import", write("objects.xml", OBJECTS));

    String checkout = "<Object type=\"composition\" path=\"/Other\" name=\"Checkout\"";
    // Without -dependencies the referenced Checkout is left out of the export. With it, Checkout
    // is included.
    scommand("export", "-type", "composition", "-name", "/Demo/Login");
    assertFalse(output(), output().contains(checkout));
    scommand("export", "-type", "composition", "-name", "/Demo/Login", "-dependencies");
    assertTrue(output(), output().contains(checkout));

    // The CSV starts with a header row. Login's row begins with its type, folder and name, and its
    // ID follows.
    assertEquals(0, scommand("export", "-type", "composition", "-name", "/Demo/Login", "-format", "csv"));
    assertTrue(output(), output().startsWith("Type,Path,Name,ID,Description"));
    assertTrue(output(), output().contains("composition,/Demo,Login,"));
    scommand("export", "-type", "composition", "-name", "/Demo/Login", "-format", "spreadsheet");
    assertTrue(output(), output().contains("<Workbook"));

    scommand("list", "-type", "composition", "-path", "/Other", "-verbose");
    // Checkout is the only composition in /Other, so the first "id:" match in the verbose listing
    // is its ID.
    Matcher id = Pattern.compile("id: (\\d+)").matcher(output());
    assertTrue(output(), id.find());
    // Exporting by ID prints the object's name without its folder.
    assertEquals(0, scommand("export", "-type", "composition", "-id", id.group(1)));
    assertTrue(output(), output().contains(checkout) && output().contains("Exported composition Checkout."));
    // -id and -name together are refused.
    assertEquals(1, scommand("export", "-type", "composition", "-id", id.group(1), "-name", "/Other/Checkout"));
    assertTrue(output(), output().startsWith("Options -id and -name cannot be used together."));
  }
}
