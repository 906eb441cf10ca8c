/*
 * Gathers status from up to four services (repository session tokens, maestro instances, monitor
 * instances and active results) and writes it to the console or a file, either as localized text
 * or as XML. applyParameter validates and stores the format, service and file options before
 * execute runs. execute first fetches each selected section into a local variable that stays null
 * when the section is not selected. Both renderers then print only the non-null sections, so one
 * set of service tests decides both what is fetched and what is shown. Once connected, disconnect
 * runs in a finally block, and XFire runtime failures are converted by translateServiceException.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.maestro.webservice.GlobalStatus;
import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.monitor.webservice.ServiceStatus;
import com.dalnonex.common.repository.webservice.AttrList;
import com.dalnonex.common.repository.webservice.Filter;
import com.dalnonex.common.repository.webservice.ListFilter;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.repository.webservice.Token;
import com.dalnonex.common.util.DateUtil;
import com.dalnonex.common.util.DelegatingXMLStreamWriter;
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
 * A command implementation for "SCommand status."
 */
public final class StatusCommand extends BaseCommand
{
    /**
     * Null, "text" or "xml", already lower-cased by applyParameter; null falls into the text
     * branch.
     */
    private String format;
    /**
     * Null or one of repository, maestro, monitor, results or all; null selects every section,
     * exactly like "all".
     */
    private String service;
    /**
     * Output path; when null the command writes to getOutput(), otherwise it opens its own stream
     * to this file and closes it after rendering.
     */
    private String file;

    //--------------------------------------------------------------------------

    @Override
    public void execute() throws Exception
    {
        try
        {
            // Must precede every service call below; if connect itself throws, the inner finally
            // is never entered, so disconnect is not called.
            connect();

            // Wraps both fetching and printing so the connection is released even if a service
            // call or a write fails midway.
            try
            {
                // Declare the collection variables.

                Token[] tokens = null;
                // These holders stay null for unselected services, and the printing code tests
                // exactly these nulls to decide which sections appear.
                GlobalStatus maestroStatus = null;
                // Fully qualified because the imported GlobalStatus is the maestro type.
                com.dalnonex.common.monitor.webservice.GlobalStatus monitorStatus = null;
                // Fully qualified so it does not clash with java.lang.Object.
                com.dalnonex.common.repository.webservice.Object[] objects = null;

                // Get the status objects.

                if ((service == null) || service.equals("all") || service.equals("repository"))
                    tokens = getRepositoryService().getStatus(getSecurityToken(), true).getTokens();

                // Each section test accepts null, "all" or its own name; applyParameter has
                // already lower-cased the value, so these case-exact equals calls match mixed-case
                // input too.
                if ((service == null) || service.equals("all") || service.equals("maestro"))
                {
                    maestroStatus =
                        getMaestroClient().getGlobalStatus(
                            null, createMaestroRoutingInformation(), createRepositoryInformation(),
                            createPlaceInformation(), false, false
                        );
                }

                // The monitor query takes only service information, unlike the maestro call, which
                // also needs routing, repository and place information.
                if ((service == null) || service.equals("all") || service.equals("monitor"))
                    monitorStatus = getMonitorService().getGlobalStatus(createServiceInformation());

                // The results service only supplies numeric IDs, so names, paths and creation
                // times are looked up in the repository afterwards.
                if ((service == null) || service.equals("all") || service.equals("results"))
                {
                    // Get the active result IDs and load them for information.

                    long[] listOfActiveResultIDs = getResultsService().getResultsServiceStatus(
                        createRSRepositoryInformation()
                    ).getListOfActiveResultIDs();

                    // A null or empty ID list yields an empty array rather than null, so the
                    // Results header is still printed, just with no entries.
                    if ((listOfActiveResultIDs != null) && (listOfActiveResultIDs.length > 0))
                    {
                        // The list filter takes string values, so each ID is converted; for
                        // example {42, 7} becomes {"42", "7"}.
                        String[] ids = new String[listOfActiveResultIDs.length];

                        for(int i = 0; i < listOfActiveResultIDs.length; i++)
                            ids[i] = Long.toString(listOfActiveResultIDs[i]);

                        // Asks the repository for "result" objects whose id is in the active list,
                        // fetched in a single call instead of one call per ID.
                        Selector selector = new Selector();
                        selector.setObjectType("result");
                        selector.setFilters(new Filter[] { new ListFilter("id", "IN", ids) });

                        AttrList list = new AttrList();
                        // Names are requested because both renderers print each result's name and
                        // path.
                        list.setIncludeName(true);

                        objects = getRepositoryService().getList(getSecurityToken(), selector, list).getObjects();
                    }
                    else
                    {
                        objects = new com.dalnonex.common.repository.webservice.Object[0];
                    }
                }

                // Print it out.

                PrintStream out = null;

                // With no file option, the output goes to the command's normal output stream.
                if (file == null)
                {
                    out = getOutput();
                }
                else
                {
                    // A FileOutputStream created this way truncates an existing file; if opening
                    // fails, the exception is thrown before the inner try, so there is nothing to
                    // close.
                    out = new PrintStream(new FileOutputStream(file));
                }

                // The finally below only closes the stream when this method opened it.
                try
                {
                    // A null format defaults to text; applyParameter allows only "text" or "xml",
                    // so one of the two branches always runs.
                    if ((format == null) || format.equals("text"))
                    {
                        // This default-pattern formatter is applied only to the repository token
                        // dates; the XML branch uses DateUtil.format instead.
                        DateFormat df = new SimpleDateFormat();

                        // Repository

                        if (tokens != null)
                        {
                            // Each text section starts with a blank line, followed by a section
                            // title and a column heading.
                            out.println();
                            printMessageTo(out, "SCommand.Status.Repository");
                            printMessageTo(out, "SCommand.Status.Tokens");

                            // Prints one line per session token, with user, tenant, creation time
                            // and last-access time.
                            for(int i = 0; i < tokens.length; i++)
                            {
                                printMessageTo(
                                    out, "SCommand.Status.Token",
                                    tokens[i].getUserName(), tokens[i].getTenantName(),
                                    df.format(tokens[i].getCreated()), df.format(tokens[i].getLastAccessed())
                                );
                            }
                        }

                        // Maestro

                        if (maestroStatus != null)
                        {
                            // Print it all out!

                            InstanceStatus[] status = maestroStatus.getInstanceStatusList();

                            out.println();
                            printMessageTo(out, "SCommand.Status.Maestro");
                            printMessageTo(out, "SCommand.Status.Maestro.Instances");

                            // A null instance list still prints the Maestro headers, just with no
                            // rows.
                            if (status != null)
                            {
                                for(int i = 0; i < status.length; i++)
                                {
                                    InstanceStatus instance = status[i];
                                    // The text form joins the composition path and name into one
                                    // repository path, while the XML form writes them as separate
                                    // elements.
                                    String composition =
                                        com.dalnonex.common.repository.RepositoryPaths.combine(
                                            instance.getDetails().getPath(), instance.getName()
                                        );

                                    printMessageTo(
                                        out, "SCommand.Status.Maestro.Instance", instance.getInstanceID(), composition,
                                        instance.getStartingUserName(), instance.getCurrentState()
                                    );
                                }
                            }
                        }

                        // Monitor

                        if ((monitorStatus != null) && (monitorStatus.getServices() != null))
                        {
                            // Unlike the Maestro section, nothing is printed when the monitor
                            // service list is null.
                            out.println();
                            printMessageTo(out, "SCommand.Status.Monitor");
                            printMessageTo(out, "SCommand.Status.Monitor.Instances");

                            // Instances are grouped per service, and a service may report a null
                            // instance array, which is skipped.
                            ServiceStatus[] services = monitorStatus.getServices();

                            for(ServiceStatus serviceStatus : services)
                            {
                                com.dalnonex.common.monitor.webservice.InstanceStatus[] instances =
                                    serviceStatus.getInstances();

                                if (instances != null)
                                {
                                    for(com.dalnonex.common.monitor.webservice.InstanceStatus instance : instances)
                                    {
                                        String monitor =
                                            com.dalnonex.common.repository.RepositoryPaths.combine(
                                                instance.getMonitorSpecPath(), instance.getMonitorSpecName()
                                            );
                                        // A missing start time is passed as an empty string so the
                                        // message still gets all three arguments.
                                        printMessageTo(
                                            out, "SCommand.Status.Monitor.Instance", instance.getInstanceID(), monitor,
                                            (instance.getStartTime() == null) ? "" : instance.getStartTime().getTime()
                                        );
                                    }
                                }
                            }
                        }

                        // Results

                        if (objects != null)
                        {
                            out.println();
                            printMessageTo(out, "SCommand.Status.Results");
                            printMessageTo(out, "SCommand.Status.Results.ActiveResults");

                            // The array may be empty but is never null here, since the results
                            // branch above always assigns one.
                            for(int i = 0; i < objects.length; i++)
                            {
                                com.dalnonex.common.repository.webservice.Object object = objects[i];
                                String objectPath = com.dalnonex.common.repository.RepositoryPaths.combine(
                                    object.getPath(), object.getName()
                                );

                                // getCreated() is dereferenced without a null check, unlike the
                                // monitor start time.
                                printMessageTo(
                                    out, "SCommand.Status.Results.ActiveResult", objectPath,
                                    object.getCreated().getTime()
                                );
                            }
                        }

                        // A trailing blank line follows the last printed section.
                        out.println();
                    }
                    else if (format.equals("xml"))
                    {
                        // Open all the elements.

                        XMLStreamWriter writer = new DelegatingXMLStreamWriter(
                            XMLOutputFactory.newInstance().createXMLStreamWriter(out)
                        );
                        // The root Status element wraps the same four sections in the same order
                        // as the text output; each section opens two nested elements, and the
                        // paired end calls must stay matched.
                        writer.writeStartDocument();
                        writer.writeStartElement("Status");

                        // Repository

                        if (tokens != null)
                        {
                            writer.writeStartElement("Repository");
                            writer.writeStartElement("Connections");

                            for(int i = 0; i < tokens.length; i++)
                            {
                                // Write out the elements for each connection.

                                writer.writeStartElement("Connection");
                                // Each connection becomes a Connection element with four simple
                                // children.
                                ResultXml.writeSimpleElement(writer, "UserName", tokens[i].getUserName());
                                ResultXml.writeSimpleElement(writer, "TenantName", tokens[i].getTenantName());
                                // XML timestamps go through DateUtil.format rather than df, so
                                // they can differ in form from the text output.
                                ResultXml.writeSimpleElement(writer, "ConnectionTime", DateUtil.format(tokens[i].getCreated()));
                                ResultXml.writeSimpleElement(
                                    writer, "LastActivityTime", DateUtil.format(tokens[i].getLastAccessed())
                                );
                                // Closes Connection.
                                writer.writeEndElement();
                            }

                            // Close all the elements.

                            writer.writeEndElement();
                            // The first end call closes Connections and this one closes
                            // Repository.
                            writer.writeEndElement();
                        }

                        // Maestro

                        if (maestroStatus != null)
                        {
                            // Open all the elements.

                            InstanceStatus[] status = maestroStatus.getInstanceStatusList();

                            // Unlike the text output, the XML output also includes the starting
                            // playlist name and keeps path and name apart.
                            writer.writeStartElement("Maestro");
                            writer.writeStartElement("PlayingCompositions");

                            // Write out the current test runs.

                            if (status != null)
                            {
                                for(int i = 0; i < status.length; i++)
                                {
                                    writer.writeStartElement("Composition");

                                    InstanceStatus instance = status[i];

                                    // The path comes from the instance details and the name from
                                    // the instance itself, just as in the combined text path.
                                    ResultXml.writeSimpleElement(writer, "InstanceID", instance.getInstanceID());
                                    ResultXml.writeSimpleElement(
                                        writer, "CompositionPath", instance.getDetails().getPath()
                                    );
                                    ResultXml.writeSimpleElement(writer, "CompositionName", instance.getName());
                                    ResultXml.writeSimpleElement(writer, "StartingUser", instance.getStartingUserName());
                                    ResultXml.writeSimpleElement(writer, "PlayList", instance.getStartingPlaylistName());
                                    ResultXml.writeSimpleElement(writer, "Status", instance.getCurrentState());
                                    // Closes this Composition.
                                    writer.writeEndElement();
                                }
                            }

                            // Close all the elements.

                            writer.writeEndElement();
                            // Closes PlayingCompositions, then Maestro.
                            writer.writeEndElement();
                        }

                        // Monitor

                        if ((monitorStatus != null) && (monitorStatus.getServices() != null))
                        {
                            // The outer Monitor element holds RunningMonitors, whose children are
                            // also named Monitor, one per instance.
                            writer.writeStartElement("Monitor");
                            writer.writeStartElement("RunningMonitors");

                            // Write out the monitors.

                            ServiceStatus[] services = monitorStatus.getServices();

                            for(ServiceStatus serviceStatus : services)
                            {
                                com.dalnonex.common.monitor.webservice.InstanceStatus[] instances =
                                    serviceStatus.getInstances();

                                if (instances != null)
                                {
                                    for(com.dalnonex.common.monitor.webservice.InstanceStatus instance : instances)
                                    {
                                        writer.writeStartElement("Monitor");
                                        ResultXml.writeSimpleElement(writer, "InstanceID", instance.getInstanceID());
                                        ResultXml.writeSimpleElement(
                                            writer, "MonitorID", Long.toString(instance.getMonitorSpecID())
                                        );
                                        ResultXml.writeSimpleElement(
                                            writer, "MonitorName", instance.getMonitorSpecName()
                                        );
                                        ResultXml.writeSimpleElement(
                                            writer, "MonitorPath", instance.getMonitorSpecPath()
                                        );
                                        ResultXml.writeSimpleElement(
                                            writer, "StartedBy", instance.getStartingUserName()
                                        );

                                        // The StartTime element is left out entirely when there is
                                        // no start time, whereas the text output prints an empty
                                        // value.
                                        if (instance.getStartTime() != null)
                                        {
                                            ResultXml.writeSimpleElement(
                                                writer, "StartTime", DateUtil.format(instance.getStartTime().getTime())
                                            );
                                        }

                                        // Closes the per-instance Monitor element.
                                        writer.writeEndElement();
                                    }
                                }
                            }

                            // Close all the elements.

                            writer.writeEndElement();
                            // Closes RunningMonitors, then the outer Monitor section.
                            writer.writeEndElement();
                        }

                        // Results

                        if (objects != null)
                        {
                            // Open all the elements.

                            writer.writeStartElement("Results");
                            writer.writeStartElement("ActiveResults");

                            // Print out each active result.

                            for (int i = 0; i < objects.length; i++)
                            {
                                com.dalnonex.common.repository.webservice.Object object = objects[i];

                                // Print out the result data.

                                writer.writeStartElement("ActiveResult");
                                // Name and path are written separately, while the text output
                                // combines them.
                                ResultXml.writeSimpleElement(writer, "ResultName", object.getName());
                                ResultXml.writeSimpleElement(writer, "ResultPath", object.getPath());
                                ResultXml.writeSimpleElement(
                                    writer, "StartTime", DateUtil.format(object.getCreated().getTime())
                                );
                                // Closes ActiveResult.
                                writer.writeEndElement();
                            }

                            // Close all the elements.

                            writer.writeEndElement();
                            // Closes ActiveResults, then Results.
                            writer.writeEndElement();
                        }

                        // Close all the elements.

                        writer.writeEndElement();
                        // The preceding end call closes the root Status element; the writer is
                        // closed before the trailing newline is printed.
                        writer.close();
                        out.println();
                    }
                }
                finally
                {
                    // Only a stream opened by this method is closed, so the shared console output
                    // stays open.
                    if (file != null)
                        out.close();
                }
            }
            finally
            {
                // Runs after both fetching and printing, whether or not they succeeded.
                disconnect();
            }
        }
        catch (XFireRuntimeException e)
        {
            // Converts the web-service runtime failure into the command's own exception type.
            throw translateServiceException(e);
        }
    }

    //--------------------------------------------------------------------------

    @Override
    protected boolean applyParameter(String parameter, String value)
    {
        // The only allowed parameters to status are:
        //
        // format       : the format for the command line output, text or xml
        // service      : a switch to specify which service should be queried
        // file         : a file to write the output to, rather than the console

        boolean set = true;

        // The format option requires a value; a missing one raises MissingParameterValue.
        if (parameter.equals("format"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", parameter);

            // Check that it's a valid format.

            value = value.toLowerCase();

            // The value is lower-cased first, so "XML" is accepted and stored as "xml"; any other
            // value raises FormatNotRecognized.
            if (value.equals("text") || value.equals("xml"))
                format = value;
            else
                throw new SCommandException("SCommandException.FormatNotRecognized", value);
        }
        else if (parameter.equals("service"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", parameter);

            // Check that it's a valid service.

            value = value.toLowerCase();

            // The service value is also lower-cased, and anything outside the five accepted names
            // raises ServiceNotRecognized.
            if (
                value.equals("repository") ||
                value.equals("maestro") ||
                value.equals("monitor") ||
                value.equals("results") ||
                value.equals("all")
            )
            {
                service = value;
            }
            else
            {
                throw new SCommandException("SCommandException.ServiceNotRecognized", value);
            }
        }
        else if (parameter.equals("file"))
            file = value;
        else
            set = super.applyParameter(parameter, value);

        // True when this class handled the parameter; unknown parameters return whatever the base
        // class decides.
        return set;
    }

    //--------------------------------------------------------------------------

    @Override
    public void printUsage()
    {
        // Appends the localized standard-parameter text to the status usage message.
        printMessage("SCommand.Usage.Status", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
    }

}
