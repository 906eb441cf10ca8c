package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.importexport.ExportFormat;
import com.dalnonex.common.importexport.ExportOptions;
import com.dalnonex.common.importexport.RepositoryExporter;
import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

import org.codehaus.xfire.XFireRuntimeException;

public class ExportCommand extends
    TypedCommand
{
    private String       commandType;

    private ExportFormat format;

    private String       name;

    private String       file;

    private boolean      includeDependencies;

    private boolean      includeChildResults = false;

    private Date         startTime;

    private Date         endTime;

    private Short        resultSource;

    private boolean      includeAnalytics;

    private long         id;

    @Override
    public void execute() throws Exception
    {
        if (this.commandType == null)
            throw new SCommandException("SCommandException.MissingType");

        if (0 != this.id && null != this.name)
        {
            throw new SCommandException("SCommandException.ConflictingParameters", "id", "name");
        }

        if (this.name == null && 0 == this.id)
            throw new SCommandException("SCommandException.MissingName");

        if (this.format == null)
        {
            this.format = ExportFormat.XML;
        }

        if (this.format.equals(ExportFormat.XMLSS))
        {
            if (this.resultSource == null)
            {
                this.resultSource = (short) 8;
            }
        }
        else
        {
            if (this.format.equals(ExportFormat.CSV))
            {
                if (this.resultSource == null)
                {
                    this.resultSource = (short) 8;
                }
            }
        }

        if (this.includeAnalytics && this.startTime == null)
        {
            this.includeAnalytics = false;
        }

        OutputStream out = null;
        if (this.file == null)
            out = this.getOut();
        else
            out = new FileOutputStream(this.file);
        try
        {
            this.connectToTenant();
            try
            {
                ResultsServiceBinding resultsService = this.getResultsService();
                RSRepositoryInformation rsRepositoryInformation = this.newRSRepositoryInformation();

                ExportOptions options = new ExportOptions().setFormat(this.format).setIncludeDependencies(
                    this.includeDependencies).setIncludeChildren(true).setWriteStartDocument(true).setResultSource(
                    this.resultSource).setIncludeAnalytics(this.includeAnalytics).setStartTime(this.startTime)
                    .setEndTime(this.endTime);
                ObjectSet objectSet = null;
                String name = null;

                if (this.commandType != null
                        && (this.commandType.equals("result")))
                {
                    if (null != this.name)
                    {
                        RepositoryExporter.exportResultByName(this.getRepositoryService(), this.getSecurityToken(),
                            resultsService, rsRepositoryInformation, this.name, out,
                            options, this.includeChildResults);
                    }
                    else
                    {
                        objectSet = RepositoryExporter.exportResultByID(this.getRepositoryService(), this.getSecurityToken(),
                            resultsService, rsRepositoryInformation, this.id, out,
                            options, this.includeChildResults);
                    }
                }
                else
                {
                    if (null != this.name)
                    {
                        RepositoryExporter.exportObjectByName(this.getRepositoryService(), this.getSecurityToken(),
                            resultsService, rsRepositoryInformation, this.commandType, this.name, out, options);
                    }
                    else
                    {
                        objectSet = RepositoryExporter.exportObjectByID(this.getRepositoryService(), this.getSecurityToken(),
                            resultsService, rsRepositoryInformation, this.commandType, this.id, out, options);
                    }
                }

                if (null == this.name && (null != objectSet))
                {
                    com.dalnonex.common.repository.webservice.Object[] objects = objectSet.getObjects();

                    name = "";
                    for (com.dalnonex.common.repository.webservice.Object currObject : objects)
                    {
                        name = name + ((name.isEmpty() ? "" : ", ") + currObject.getName());
                    }
                }
                else
                {
                    name = this.name;
                }
                if (this.file == null)
                    this.getOut().println();
                this.printMessage("SCommand.Export.Successful", this.commandType, name);
            }
            finally
            {
                this.disconnect();
            }
        }
        catch (XFireRuntimeException ex)
        {
            throw translateException(ex);
        }
        finally
        {
            if (this.file != null)
                out.close();
        }
    }

    @Override
    protected boolean applyParameter(String key, String value)
    {
        boolean processed = true;

        if (key.equals("type"))
        {
            if ((value != null) && (value.equalsIgnoreCase("monitordata")))
            {
                this.commandType = "monitordata";
            } else
            {
                this.commandType = this.validateType(value);
            }
        }
        else if (key.equals("name"))
        {
            this.name = value;
        }
        else if (key.equals("file"))
            this.file = value;
        else if (key.equals("dependencies"))
        {
            this.includeDependencies = ResultXml.parseFlag(value);
        }
        else if (key.equals("includechildresults"))
        {
            this.includeChildResults = ResultXml.parseFlag(value);
        }
        else if (key.equals("format"))
        {
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            else if (value.equalsIgnoreCase("xml"))
                this.format = ExportFormat.XML;
            else if (value.equalsIgnoreCase("spreadsheet"))
                this.format = ExportFormat.XMLSS;
            else if (value.equalsIgnoreCase("csv"))
                this.format = ExportFormat.CSV;
            else
            {
                throw new SCommandException("SCommandException.FormatNotRecognized", value);
            }
        }
        else if (key.equalsIgnoreCase("resultSource"))
        {
            this.resultSource = this.parseResultSource(value);
        }
        else if (key.equals("analytics"))
        {
            this.includeAnalytics = ResultXml.parseFlag(value);
        }
        else if (key.equals("start"))
        {
            this.startTime = parseDate(value, fromEndOfDay);
        }
        else if (key.equals("end"))
        {
            this.endTime = parseDate(value, toEndOfDay);
        }
        else if (key.equals("id"))
        {
            this.id = Long.parseLong(value);
        }
        else
            processed = super.applyParameter(key, value);
        return processed;
    }

    @Override
    public void printUsage()
    {
        this.printMessage("SCommand.Usage.Export", new Object[] { AppLocalizer.getLocalizedString(
            "Concerto.StandardParams", new Object[0]) });
    }

    private Short parseResultSource(String source)
    {
        Short ret;
        
        if (source.equalsIgnoreCase("resultClipElementDetails") || source.equalsIgnoreCase("Clip Element Details"))
        {
            ret = (short) 8;
        }  else if (source.equalsIgnoreCase("resultClipDetails") || source.equalsIgnoreCase("Clip Details"))
        {
            ret = (short) 40;
        }  else if (source.equalsIgnoreCase("resultEvents") || source.equalsIgnoreCase("Event Details"))
        {
            ret = (short) 9;
        }  else if (source.equalsIgnoreCase("resultTimeAggregates") || source.equalsIgnoreCase("Time Aggregate"))
        {
            ret = (short) 10;
        }  else if (source.equalsIgnoreCase("resultTimeAggregatesErrorsOnly") || source.equalsIgnoreCase("Error Aggregate"))
        {
            ret = (short) 45;
        }  else if (source.equalsIgnoreCase("resultClipElementAggregatesErrorsWithURL") || source.equalsIgnoreCase("Error With URL"))
        {
            ret = (short) 60;
        }  else if (source.equalsIgnoreCase("resultClipElementAggregates") || source.equalsIgnoreCase("Clip Element Aggregate"))
        {
            ret = (short) 11;
        }  else if (source.equalsIgnoreCase("resultCollectionDetails") || source.equalsIgnoreCase("Collection Details"))
        {
            ret = (short) 41;
        }  else if (source.equalsIgnoreCase("resultTrackAggregates") || source.equalsIgnoreCase("Track Aggregate"))
        {
            ret = (short) 44;
        }  else if (source.equalsIgnoreCase("resultClipAggregates") || source.equalsIgnoreCase("Clip Aggregate"))
        {
            ret = (short) 42;
        }  else if (source.equalsIgnoreCase("resultCollectionAggregates") || source.equalsIgnoreCase("Collection Aggregate"))
        {
            ret = (short) 43;
        }  else if (source.equalsIgnoreCase("resultURLAggregates") || source.equalsIgnoreCase("URL Aggregate"))
        {
            ret = (short) 46;
        }  else if (source.equalsIgnoreCase("resultPageCompletions") || source.equalsIgnoreCase("Page Completions"))
        {
            ret = (short) 47;
        }  else if (source.equalsIgnoreCase("resultPageAverageDurations") || source.equalsIgnoreCase("Page Average Durations"))
        {
            ret = (short) 48;
        }  else if (source.equalsIgnoreCase("resultTransactionCompletions") || source.equalsIgnoreCase("Transaction Completions"))
        {
            ret = (short) 49;
        }  else if (source.equalsIgnoreCase("resultTransactionAverageDurations") || source.equalsIgnoreCase("Transaction Average Durations"))
        {
            ret = (short) 50;
        }  else if (source.equalsIgnoreCase("resultClipElementPropertyAggregates") || source.equalsIgnoreCase("Clip Element Properties"))
        {
            ret = (short) 58;
        }  else if (source.equalsIgnoreCase("resultCompositionElementPropertyAggregates") || source.equalsIgnoreCase("Composition Element Properties"))
        {
            ret = (short) 59;
        }  else if (source.equalsIgnoreCase("resultFundamentalSummary") || source.equalsIgnoreCase("Fundamentals Summary"))
        {
            ret = (short) 51;
        }  else if (source.equalsIgnoreCase("resultBasic") || source.equalsIgnoreCase("Basic Information"))
        {
            ret = (short) 57;
        }  else
        {
            throw new SCommandException("SCommandException.InvalidParameterValue", "resultSource", source);
        }
        
        return (ret);
    }
}
