package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.maestro.webservice.GlobalStatus;
import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.monitor.webservice.ServiceStatus;
import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.AttrList;
import com.dalnonex.common.repository.webservice.Filter;
import com.dalnonex.common.repository.webservice.ListFilter;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.repository.webservice.Token;
import com.dalnonex.common.xml.FormattingXmlStreamWriter;
import com.dalnonex.common.xml.XmlUtils;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Implements the <code>status</code> command.
 *
 * @see #printUsage()
 * @see #applyParameter
 */
public final class StatusCommand extends BaseCommand {

  private String format;
  private String service;
  private String outputFile;

  /**
   * Performs the <code>status</code> command.
   */

  public void execute() throws Exception {
    try {
      connectToTenant();
      try {
        Token[] tokens = null;
        if (service == null || service.equals("all") || service.equals("repository")) {
          tokens = getRepositoryService().getStatus(getSecurityToken(), true).getTokens();
        }

        GlobalStatus maestroStatus = null;
        if (service == null || service.equals("all") || service.equals("maestro")) {
          maestroStatus = getMaestroClient().getGlobalStatus(null, newMaestroRoutingInformation(),
              newRepositoryInformation(), newPlaceInformation(), false, false);
        }

        com.dalnonex.common.monitor.webservice.GlobalStatus monitorStatus = null;
        if (service == null || service.equals("all") || service.equals("monitor")) {
          monitorStatus = getMonitorService().getGlobalStatus(newRepositoryInfo());
        }

        com.dalnonex.common.repository.webservice.Object[] activeResults = null;
        if (service == null || service.equals("all") || service.equals("results")) {
          long[] ids = getResultsService().getResultsServiceStatus(newRSRepositoryInformation())
              .getListOfActiveResultIDs();
          if (ids != null && ids.length > 0) {
            String[] idStrings = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
              idStrings[i] = Long.toString(ids[i]);
            }

            Selector selector = new Selector();
            selector.setObjectType("result");

            Filter filter = new ListFilter("id", "IN", idStrings);
            selector.setFilters(new Filter[] { filter });

            AttrList attrList = new AttrList();
            attrList.setIncludeName(true);

            activeResults = getRepositoryService().getList(getSecurityToken(), selector, attrList).getObjects();
          } else {
            activeResults = new com.dalnonex.common.repository.webservice.Object[0];
          }
        }

        PrintStream out = null;
        if (outputFile == null) {
          out = getOut();
        } else {
          out = new PrintStream(new FileOutputStream(outputFile));
        }

        try {
          if (format == null || format.equals("text")) {
            final DateFormat dateFormat = new SimpleDateFormat();

            if (tokens != null) {
              out.println();
              printLocalized(out, "SCommand.Status.Repository");
              printLocalized(out, "SCommand.Status.Tokens");
              for (int i = 0; i < tokens.length; i++) {
                printLocalized(out, "SCommand.Status.Token", tokens[i].getUserName(), tokens[i].getTenantName(),
                    dateFormat.format(tokens[i].getCreated()), dateFormat.format(tokens[i].getLastAccessed()));
              }
            }

            if (maestroStatus != null) {
              InstanceStatus[] iss = maestroStatus.getInstanceStatusList();

              out.println();
              printLocalized(out, "SCommand.Status.Maestro");
              printLocalized(out, "SCommand.Status.Maestro.Instances");
              if (iss != null) {
                for (int i = 0; i < iss.length; i++) {
                  InstanceStatus status = iss[i];
                  String path = RepositoryNames.joinPath(status.getDetails().getPath(), status.getName());

                  printLocalized(out, "SCommand.Status.Maestro.Instance", new Object[] { status.getInstanceID(),
                      path, status.getStartingUserName(), status.getCurrentState() });
                }
              }
            }

            if (monitorStatus != null && monitorStatus.getServices() != null) {
              out.println();
              printLocalized(out, "SCommand.Status.Monitor");
              printLocalized(out, "SCommand.Status.Monitor.Instances");

              ServiceStatus[] serviceStatuses = monitorStatus.getServices();

              for (int sIndex = 0; sIndex < serviceStatuses.length; sIndex++) {
                Object[] objs = serviceStatuses[sIndex].getInstances();
                if (objs != null) {
                  for (int i = 0; i < objs.length; i++) {
                    com.dalnonex.common.monitor.webservice.InstanceStatus istat = (com.dalnonex.common.monitor.webservice.InstanceStatus) objs[i];

                    String monitorPath = RepositoryNames.joinPath(istat.getMonitorSpecPath(),
                        istat.getMonitorSpecName());
                    printLocalized(out, "SCommand.Status.Monitor.Instance", new Object[] {
                        istat.getInstanceID(),
                        monitorPath,
                        (istat.getStartTime() == null) ? "" : (Object) istat.getStartTime().getTime() });
                  }
                }
              }
            }

            if (activeResults != null) {
              out.println();
              printLocalized(out, "SCommand.Status.Results");
              printLocalized(out, "SCommand.Status.Results.ActiveResults");
              for (int i = 0; i < activeResults.length; i++) {
                com.dalnonex.common.repository.webservice.Object object = activeResults[i];
                String path = RepositoryNames.joinPath(object.getPath(), object.getName());
                printLocalized(out, "SCommand.Status.Results.ActiveResult",
                    new Object[] { path, object.getCreated().getTime() });
              }
            }

            out.println();
          } else if (format.equals("xml")) {
            XMLStreamWriter xmlWriter = new FormattingXmlStreamWriter(XMLOutputFactory.newInstance()
                .createXMLStreamWriter(out));

            xmlWriter.writeStartDocument();
            xmlWriter.writeStartElement("Status");
            if (tokens != null) {
              xmlWriter.writeStartElement("Repository");
              xmlWriter.writeStartElement("Connections");
              for (int i = 0; i < tokens.length; i++) {
                xmlWriter.writeStartElement("Connection");
                ResultXml.writeSimpleElement(xmlWriter, "UserName", tokens[i].getUserName());
                ResultXml.writeSimpleElement(xmlWriter, "TenantName", tokens[i].getTenantName());
                ResultXml.writeSimpleElement(xmlWriter, "ConnectionTime", XmlUtils.formatDate(tokens[i].getCreated()));
                ResultXml.writeSimpleElement(xmlWriter, "LastActivityTime",
                    XmlUtils.formatDate(tokens[i].getLastAccessed()));
                xmlWriter.writeEndElement();
              }

              xmlWriter.writeEndElement();
              xmlWriter.writeEndElement();
            }

            if (maestroStatus != null) {
              InstanceStatus[] iss = maestroStatus.getInstanceStatusList();

              xmlWriter.writeStartElement("Maestro");
              xmlWriter.writeStartElement("PlayingCompositions");
              if (iss != null) {
                for (int i = 0; i < iss.length; i++) {
                  xmlWriter.writeStartElement("Composition");

                  InstanceStatus status = iss[i];

                  ResultXml.writeSimpleElement(xmlWriter, "InstanceID", status.getInstanceID());
                  ResultXml.writeSimpleElement(xmlWriter, "CompositionPath", status.getDetails().getPath());
                  ResultXml.writeSimpleElement(xmlWriter, "CompositionName", status.getName());
                  ResultXml.writeSimpleElement(xmlWriter, "StartingUser", status.getStartingUserName());
                  ResultXml.writeSimpleElement(xmlWriter, "PlayList", status.getStartingPlaylistName());
                  ResultXml.writeSimpleElement(xmlWriter, "Status", status.getCurrentState());

                  xmlWriter.writeEndElement();
                }
              }

              xmlWriter.writeEndElement();
              xmlWriter.writeEndElement();
            }

            if (monitorStatus != null && monitorStatus.getServices() != null) {
              xmlWriter.writeStartElement("Monitor");
              xmlWriter.writeStartElement("RunningMonitors");

              ServiceStatus[] serviceStatuses = monitorStatus.getServices();

              for (int sIndex = 0; sIndex < serviceStatuses.length; sIndex++) {
                Object[] objs = serviceStatuses[sIndex].getInstances();
                if (objs != null) {
                  for (int i = 0; i < objs.length; i++) {
                    xmlWriter.writeStartElement("Monitor");

                    com.dalnonex.common.monitor.webservice.InstanceStatus istat = (com.dalnonex.common.monitor.webservice.InstanceStatus) objs[i];

                    ResultXml.writeSimpleElement(xmlWriter, "InstanceID", istat.getInstanceID());
                    ResultXml.writeSimpleElement(xmlWriter, "MonitorID",
                        Long.toString(istat.getMonitorSpecID()));
                    ResultXml.writeSimpleElement(xmlWriter, "MonitorName", istat.getMonitorSpecName());
                    ResultXml.writeSimpleElement(xmlWriter, "MonitorPath", istat.getMonitorSpecPath());
                    ResultXml.writeSimpleElement(xmlWriter, "StartedBy", istat.getStartingUserName());
                    if (istat.getStartTime() != null) {
                      ResultXml.writeSimpleElement(xmlWriter, "StartTime", XmlUtils.formatDate(istat
                          .getStartTime().getTime()));
                    }

                    xmlWriter.writeEndElement();
                  }
                }
              }

              xmlWriter.writeEndElement();
              xmlWriter.writeEndElement();
            }

            if (activeResults != null) {
              xmlWriter.writeStartElement("Results");
              xmlWriter.writeStartElement("ActiveResults");
              for (int i = 0; i < activeResults.length; i++) {
                com.dalnonex.common.repository.webservice.Object object = activeResults[i];
                xmlWriter.writeStartElement("ActiveResult");
                ResultXml.writeSimpleElement(xmlWriter, "ResultName", object.getName());
                ResultXml.writeSimpleElement(xmlWriter, "ResultPath", object.getPath());
                ResultXml.writeSimpleElement(xmlWriter, "StartTime", XmlUtils.formatDate(object.getCreated()
                    .getTime()));
                xmlWriter.writeEndElement();
              }

              xmlWriter.writeEndElement();
              xmlWriter.writeEndElement();
            }

            xmlWriter.writeEndElement();
            xmlWriter.close();
            out.println();
          }
        } finally {
          if (outputFile != null) out.close();
        }
      } finally {
        disconnect();
      }
    } catch (XFireRuntimeException x) {
      throw translateException(x);
    }
  }

  /**
   * Apply the given parameter.
   *
   * @param parameter a command parameter
   * @param value a command parameter value
   * @return whether the given parameter is supported
   */

  protected boolean applyParameter(String parameter, String value) {
    boolean found = true;

    if (parameter.equals("format")) {
      if (value == null) throw new SCommandException("SCommandException.MissingParameterValue", parameter);
      value = value.toLowerCase();
      if (!(value.equals("text") || value.equals("xml"))) {
        throw new SCommandException("SCommandException.FormatNotRecognized", value);
      }
      format = value;
    } else if (parameter.equals("service")) {
      if (value == null) throw new SCommandException("SCommandException.MissingParameterValue", parameter);
      value = value.toLowerCase();
      if (!(value.equals("repository") || value.equals("maestro") || value.equals("monitor")
          || value.equals("results") || value.equals("all"))) {
        throw new SCommandException("SCommandException.ServiceNotRecognized", value);
      }
      service = value;
    } else if (parameter.equals("file")) {
      outputFile = value;
    } else {
      found = super.applyParameter(parameter, value);
    }

    return found;
  }

  /**
   * Prints usage information about this command.
   */

  public void printUsage() {
    printMessage("SCommand.Usage.Status", new Object[] { AppLocalizer.getLocalizedString(
        "Concerto.StandardParams", new Object[0]) });
  }
}
