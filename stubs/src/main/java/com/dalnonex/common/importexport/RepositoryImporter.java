// Stand-in for the maker's RepositoryImporter, written from SCommand's callers. Runs client-side through the
// RepositoryService: reads repository export XML (as RepositoryExporter writes it) and creates the objects,
// resolving clashes with existing objects by the import mode; uploads mobile app binaries.
package com.dalnonex.common.importexport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.Attribute;
import com.dalnonex.common.repository.webservice.ImportResult;
import com.dalnonex.common.repository.webservice.ImportResultSet;
import com.dalnonex.common.repository.webservice.Object;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;

public class RepositoryImporter
{
  /**
   * Imports the objects of an export file. Folders are made first; an object that already exists is, by importMode:
   * "error" (also null) a PersistenceException.ConstraintViolation fault, "skip" left alone, "rename" imported under
   * a free name "Name (n)", "overwrite" replaced. Existing folders are reused. New objects are given the owner
   * ownerID (when above 0). The input is closed if closeInput.
   */
  public static ImportResultSet importObjects(RepositoryService service, String securityToken,
      ResultsServiceBinding resultsService, RSRepositoryInformation rsRepositoryInfo, InputStream in,
      boolean closeInput, String importMode, long ownerID) throws IOException
  {
    Element root;
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler());
      root = builder.parse(in).getDocumentElement();
    }
    catch (Exception e)
    {
      throw new RepositoryFault("Import.InvalidFile", "The import file is not well-formed XML: " + e.getMessage());
    }
    finally
    {
      if (closeInput)
        in.close();
    }
    if (!root.getTagName().equals(RepositoryExporter.ROOT))
      throw new RepositoryFault("Import.InvalidFile", "The import file is not a repository export");

    List<Object> objects = new ArrayList<Object>();
    for (Element element : children(root, "Object"))
    {
      Object object = read(element);
      if (ownerID > 0)
        object.setOwnerID(ownerID);
      objects.add(object);
    }
    objects.sort(Comparator.comparing((Object o) -> !"folder".equals(o.getType()))
        .thenComparing(o -> depth(o.getPath())));

    List<ImportResult> results = new ArrayList<ImportResult>();
    for (Object object : objects)
      results.add(importObject(service, securityToken, object, (importMode == null) ? "error" : importMode));
    ImportResultSet set = new ImportResultSet();
    set.setResults(results.toArray(new ImportResult[0]));
    return set;
  }

  /** Uploads a mobile app binary (.ipa, .apk) as a mobileapp object named appName ("/Folder/Name" or "Name"). */
  public static long importMobileAppBinary(RepositoryService service, String securityToken,
      ResultsServiceBinding resultsService, RSRepositoryInformation rsRepositoryInfo, File binary, String appName)
    throws IOException
  {
    String fullName = appName.startsWith("/") ? appName : "/" + appName;
    Object app = new Object();
    app.setType("mobileapp");
    app.setPath(RepositoryNames.getFolderPath(fullName));
    app.setName(RepositoryNames.getObjectName(fullName));
    app.setAttributes(new Attribute[] { new Attribute("fileName", binary.getName()),
        new Attribute("size", Long.toString(binary.length())) });
    app.setBodyString("<MobileApp><FileName>" + RepositoryExporter.escape(binary.getName())
        + "</FileName><Content encoding=\"base64\">"
        + Base64.getEncoder().encodeToString(Files.readAllBytes(binary.toPath())) + "</Content></MobileApp>");
    Object existing = service.getObjectByName(securityToken, "mobileapp", app.getPath(), app.getName());
    if (existing == null)
      return service.createObject(securityToken, app);
    service.updateObject(securityToken, "mobileapp", existing.getId(), app);
    return existing.getId();
  }

  private static ImportResult importObject(RepositoryService service, String securityToken, Object object,
      String importMode)
  {
    String fullName = RepositoryNames.join(object.getPath(), object.getName());
    ImportResult result = new ImportResult();
    result.setType(object.getType());

    Object existing = service.getObjectByName(securityToken, object.getType(), object.getPath(), object.getName());
    if (existing == null)
    {
      service.createObject(securityToken, object);
      result.setMessage("Imported " + object.getType() + " " + fullName);
    }
    else if ("folder".equals(object.getType()) || importMode.equals("skip"))
    {
      result.setMessage("Skipped existing " + object.getType() + " " + fullName);
    }
    else if (importMode.equals("overwrite"))
    {
      service.updateObject(securityToken, object.getType(), existing.getId(), object);
      result.setMessage("Replaced " + object.getType() + " " + fullName);
    }
    else if (importMode.equals("rename"))
    {
      String name = object.getName();
      for (int n = 1; service.getObjectByName(securityToken, object.getType(), object.getPath(), name) != null; n++)
        name = object.getName() + " (" + n + ")";
      object.setName(name);
      service.createObject(securityToken, object);
      result.setMessage("Imported " + object.getType() + " " + fullName + " as "
          + RepositoryNames.join(object.getPath(), name));
    }
    else
    {
      throw new RepositoryFault("PersistenceException.ConstraintViolation",
          "A " + object.getType() + " named " + fullName + " already exists");
    }
    return result;
  }

  private static Object read(Element element)
  {
    Object object = new Object();
    object.setType(element.getAttribute("type"));
    object.setPath(element.getAttribute("path").isEmpty() ? null : element.getAttribute("path"));
    object.setName(element.getAttribute("name"));
    List<Attribute> attributes = new ArrayList<Attribute>();
    List<Object> references = new ArrayList<Object>();
    for (Element child : children(element, null))
    {
      if (child.getTagName().equals("Description"))
        object.setDescription(child.getTextContent());
      else if (child.getTagName().equals("Body"))
        object.setBodyString(child.getTextContent());
      else if (child.getTagName().equals("Attribute"))
        attributes.add(new Attribute(child.getAttribute("name"), child.getAttribute("value")));
      else if (child.getTagName().equals("Reference"))
      {
        Object reference = new Object();
        reference.setType(child.getAttribute("type"));
        reference.setPath(child.getAttribute("path").isEmpty() ? null : child.getAttribute("path"));
        reference.setName(child.getAttribute("name"));
        references.add(reference);
      }
    }
    object.setAttributes(attributes.toArray(new Attribute[0]));
    object.setReferences(references.toArray(new Object[0]));
    return object;
  }

  private static List<Element> children(Element parent, String tagName)
  {
    List<Element> children = new ArrayList<Element>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
      if (child instanceof Element && (tagName == null || ((Element) child).getTagName().equals(tagName)))
        children.add((Element) child);
    return children;
  }

  private static int depth(String path)
  {
    return (path == null) ? 0 : path.split("/").length;
  }
}
