// Stand-in for the maker's RepositoryExporter, written from SCommand's callers. Runs client-side through the
// RepositoryService: writes the named object (with its folder contents, dependencies and child results when asked) as
// repository export XML (read back by RepositoryImporter), or as a table with a row per object (CSV, XML Spreadsheet).
package com.dalnonex.common.importexport;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.Attribute;
import com.dalnonex.common.repository.webservice.Filter;
import com.dalnonex.common.repository.webservice.ListFilter;
import com.dalnonex.common.repository.webservice.Object;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.util.DateFormatter;
import com.dalnonex.common.util.FormattingXMLStreamWriter;

public class RepositoryExporter
{
  /** Root element of the export XML. */
  static final String ROOT = "RepositoryExport";

  /**
   * Exports the object of the given type and name ("/Folder/Name" for folder-kept types and results). Type
   * "monitordata" exports the results kept under the named monitor, created within the options' time range.
   */
  public static ObjectSet exportObjectByName(RepositoryService service, String securityToken,
      ResultsServiceBinding resultsService, RSRepositoryInformation rsRepositoryInfo, String objectType,
      String objectName, OutputStream out, ExportOptions options) throws IOException, XMLStreamException
  {
    List<Object> roots = new ArrayList<Object>();
    if (objectType.equals("monitordata"))
    {
      Selector selector = new Selector();
      selector.setObjectType("result");
      selector.setPath(objectName.startsWith("/") ? objectName : "/" + objectName);
      for (Object result : service.getList(securityToken, selector, null).getObjects())
        if (inRange(result, options.getStartTime(), options.getEndTime()))
          roots.add(result);
    }
    else
      roots.add(findByName(service, securityToken, objectType, objectName));
    return export(service, securityToken, resultsService, rsRepositoryInfo, roots, out, options, false);
  }

  /** Exports the object of the given type and id. */
  public static ObjectSet exportObjectByID(RepositoryService service, String securityToken,
      ResultsServiceBinding resultsService, RSRepositoryInformation rsRepositoryInfo, String objectType, long id,
      OutputStream out, ExportOptions options) throws IOException, XMLStreamException
  {
    List<Object> roots = List.of(findByID(service, securityToken, objectType, id));
    return export(service, securityToken, resultsService, rsRepositoryInfo, roots, out, options, false);
  }

  /** Exports the result named "/Folder/Name", and its child results (from the results service) if asked. */
  public static ObjectSet exportResultByName(RepositoryService service, String securityToken,
      ResultsServiceBinding resultsService, RSRepositoryInformation rsRepositoryInfo, String resultName,
      OutputStream out, ExportOptions options, boolean includeChildResults) throws IOException, XMLStreamException
  {
    List<Object> roots = List.of(findByName(service, securityToken, "result", resultName));
    return export(service, securityToken, resultsService, rsRepositoryInfo, roots, out, options, includeChildResults);
  }

  /** Exports the result with the given id, and its child results (from the results service) if asked. */
  public static ObjectSet exportResultByID(RepositoryService service, String securityToken,
      ResultsServiceBinding resultsService, RSRepositoryInformation rsRepositoryInfo, long id, OutputStream out,
      ExportOptions options, boolean includeChildResults) throws IOException, XMLStreamException
  {
    List<Object> roots = List.of(findByID(service, securityToken, "result", id));
    return export(service, securityToken, resultsService, rsRepositoryInfo, roots, out, options, includeChildResults);
  }

  private static Object findByName(RepositoryService service, String securityToken, String objectType,
      String objectName)
  {
    String path = null;
    String name = objectName;
    if (RepositoryNames.isPathType(objectType) || objectType.equals("result"))
    {
      String fullName = objectName.startsWith("/") ? objectName : "/" + objectName;
      path = RepositoryNames.getFolderPath(fullName);
      name = RepositoryNames.getObjectName(fullName);
    }
    Object object = service.getObjectByName(securityToken, objectType, path, name);
    if (object == null)
      throw new RepositoryFault("Repository.ObjectNotFound", "No " + objectType + " named " + objectName);
    return object;
  }

  private static Object findByID(RepositoryService service, String securityToken, String objectType, long id)
  {
    Selector selector = new Selector();
    selector.setObjectType(objectType);
    selector.setFilters(new Filter[] { new ListFilter("id", "IN", new String[] { Long.toString(id) }) });
    Object[] found = service.getList(securityToken, selector, null).getObjects();
    if (found.length == 0)
      throw new RepositoryFault("Repository.ObjectNotFound", "No " + objectType + " with id " + id);
    return found[0];
  }

  /** Writes the roots with what the options (and includeChildResults) add to them; returns the roots. */
  private static ObjectSet export(RepositoryService service, String securityToken,
      ResultsServiceBinding resultsService, RSRepositoryInformation rsRepositoryInfo, List<Object> roots,
      OutputStream out, ExportOptions options, boolean includeChildResults) throws IOException, XMLStreamException
  {
    Map<Long, Object> objects = new LinkedHashMap<Long, Object>();
    for (Object root : roots)
    {
      add(service, securityToken, root, options, objects);
      if (includeChildResults)
        addChildResults(service, securityToken, resultsService, rsRepositoryInfo, root.getId(), objects);
    }
    List<Object> exported = new ArrayList<Object>(objects.values());
    if (options.getFormat() == ExportFormat.XML)
      writeXml(exported, out, options);
    else
      writeTable(exported, out, options);
    ObjectSet set = new ObjectSet();
    set.setObjects(roots.toArray(new Object[0]));
    return set;
  }

  private static void addChildResults(RepositoryService service, String securityToken,
      ResultsServiceBinding resultsService, RSRepositoryInformation rsRepositoryInfo, long resultID,
      Map<Long, Object> objects)
  {
    long[] childIDs = resultsService.getChildResultIDs(rsRepositoryInfo, resultID);
    for (long childID : (childIDs == null) ? new long[0] : childIDs)
    {
      if (objects.containsKey(childID))
        continue;
      objects.put(childID, findByID(service, securityToken, "result", childID));
      addChildResults(service, securityToken, resultsService, rsRepositoryInfo, childID, objects);
    }
  }

  private static void add(RepositoryService service, String securityToken, Object object, ExportOptions options,
      Map<Long, Object> objects)
  {
    if (objects.containsKey(object.getId()))
      return;
    objects.put(object.getId(), object);
    if (options.isIncludeChildren() && "folder".equals(object.getType()))
    {
      Selector selector = new Selector();
      selector.setPath(RepositoryNames.join(object.getPath(), object.getName()));
      for (Object child : service.getList(securityToken, selector, null).getObjects())
        add(service, securityToken, child, options, objects);
    }
    if (options.isIncludeDependencies() && object.getReferences() != null)
    {
      for (Object reference : object.getReferences())
      {
        Object dependency = service.getObjectByName(securityToken, reference.getType(), reference.getPath(),
            reference.getName());
        if (dependency != null)
          add(service, securityToken, dependency, options, objects);
      }
    }
  }

  private static boolean inRange(Object object, Date start, Date end)
  {
    if (object.getCreated() == null)
      return start == null && end == null;
    Date created = object.getCreated().getTime();
    return (start == null || !created.before(start)) && (end == null || !created.after(end));
  }

  private static void writeXml(List<Object> objects, OutputStream out, ExportOptions options)
    throws XMLStreamException
  {
    XMLStreamWriter xml = new FormattingXMLStreamWriter(XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8"));
    if (options.isWriteStartDocument())
      xml.writeStartDocument("UTF-8", "1.0");
    xml.writeStartElement(ROOT);
    for (Object object : objects)
    {
      xml.writeStartElement("Object");
      xml.writeAttribute("type", object.getType());
      xml.writeAttribute("path", (object.getPath() == null) ? "" : object.getPath());
      xml.writeAttribute("name", object.getName());
      xml.writeAttribute("id", Long.toString(object.getId()));
      if (object.getDescription() != null)
        element(xml, "Description", object.getDescription());
      if (object.getCreated() != null)
        element(xml, "Created", DateFormatter.format(object.getCreated().getTime()));
      if (object.getLastModified() != null)
        element(xml, "LastModified", DateFormatter.format(object.getLastModified().getTime()));
      for (Attribute attribute : nonNull(object.getAttributes(), new Attribute[0]))
      {
        xml.writeEmptyElement("Attribute");
        xml.writeAttribute("name", attribute.getName());
        xml.writeAttribute("value", (attribute.getValue() == null) ? "" : attribute.getValue());
      }
      for (Object reference : nonNull(object.getReferences(), new Object[0]))
      {
        xml.writeEmptyElement("Reference");
        xml.writeAttribute("type", reference.getType());
        xml.writeAttribute("path", (reference.getPath() == null) ? "" : reference.getPath());
        xml.writeAttribute("name", reference.getName());
      }
      if (object.getBodyString() != null)
        element(xml, "Body", object.getBodyString());
      xml.writeEndElement();
    }
    xml.writeEndElement();
    xml.writeEndDocument();
    xml.flush();
  }

  private static void element(XMLStreamWriter xml, String name, String text) throws XMLStreamException
  {
    xml.writeStartElement(name);
    xml.writeCharacters(text);
    xml.writeEndElement();
  }

  private static <T> T[] nonNull(T[] array, T[] empty)
  {
    return (array == null) ? empty : array;
  }

  /** A header row and a row per object: its fields, then a column per attribute name. */
  private static void writeTable(List<Object> objects, OutputStream out, ExportOptions options) throws IOException
  {
    Set<String> attributeNames = new LinkedHashSet<String>();
    for (Object object : objects)
      for (Attribute attribute : nonNull(object.getAttributes(), new Attribute[0]))
        attributeNames.add(attribute.getName());

    List<String[]> rows = new ArrayList<String[]>();
    List<String> header = new ArrayList<String>(List.of("Type", "Path", "Name", "ID", "Description", "Created",
        "LastModified"));
    header.addAll(attributeNames);
    rows.add(header.toArray(new String[0]));
    for (Object object : objects)
    {
      List<String> row = new ArrayList<String>(List.of(text(object.getType()), text(object.getPath()),
          text(object.getName()), Long.toString(object.getId()), text(object.getDescription()),
          (object.getCreated() == null) ? "" : DateFormatter.format(object.getCreated().getTime()),
          (object.getLastModified() == null) ? "" : DateFormatter.format(object.getLastModified().getTime())));
      for (String attributeName : attributeNames)
      {
        String value = "";
        for (Attribute attribute : nonNull(object.getAttributes(), new Attribute[0]))
          if (attributeName.equals(attribute.getName()))
            value = text(attribute.getValue());
        row.add(value);
      }
      rows.add(row.toArray(new String[0]));
    }

    Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    if (options.getFormat() == ExportFormat.CSV)
    {
      for (String[] row : rows)
      {
        for (int i = 0; i < row.length; i++)
        {
          String cell = row[i];
          boolean quote = cell.indexOf(',') >= 0 || cell.indexOf('"') >= 0 || cell.indexOf('\n') >= 0
              || cell.indexOf('\r') >= 0;
          writer.write((i > 0 ? "," : "") + (quote ? '"' + cell.replace("\"", "\"\"") + '"' : cell));
        }
        writer.write("\r\n");
      }
    }
    else
    {
      if (options.isWriteStartDocument())
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      writer.write("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
          + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n");
      String sheet = (options.getResultSource() == null) ? "Export" : "Export " + options.getResultSource();
      writer.write(" <Worksheet ss:Name=\"" + escape(sheet) + "\">\n  <Table>\n");
      for (String[] row : rows)
      {
        writer.write("   <Row>");
        for (String cell : row)
          writer.write("<Cell><Data ss:Type=\"String\">" + escape(cell) + "</Data></Cell>");
        writer.write("</Row>\n");
      }
      writer.write("  </Table>\n </Worksheet>\n</Workbook>\n");
    }
    writer.flush();
  }

  private static String text(String value)
  {
    return (value == null) ? "" : value;
  }

  static String escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
