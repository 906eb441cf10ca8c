/*
 * Parses the export command's options into fields, checks them, and then writes one repository
 * object or result to a file or to the command output through RepositoryExporter. applyParameter
 * runs once per option before execute and fills the fields. execute applies defaults, opens the
 * output, connects, and picks one of four exporter calls based on whether the type is "result" and
 * whether a name or an id was given. It then builds the name shown in the success message. A file
 * stream opened by execute is closed by execute; the command output is left open.
 */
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

/**
 * Implements the Export command.
 * 
 * <p>
 * Syntax:
 * <blockquote>
 * <pre>
 * scommand <em>(global options)</em> export [-type objectType] [-name objectName] [-file <em>fileName</em>] [options...]
 * [-dependencies <em>boolean</em>] 
 * [-format <em>formatName</em>] 
 * [-resultSource <em>objects</em>] 
 * [-analytics <em>boolean</em>]
 * [-start <em>date/time</em>]
 * [-end <em>date/time</em>]
 * </pre>
 * </blockquote>
 * </p>
 * 
 * <p>
 * The <tt>type</tt> parameter is interpreted the same way as by the <a href="ListCommand.html">list</a> command.
 * A <tt>type</tt> parameter of <tt>monitordata</tt> is passed on unchanged.
 * </p>
 * 
 * <p>
 * The <tt>format</tt> parameter may have one of the values XML (default), spreadsheet (XMLSS), or CSV.
 * The <tt>format</tt> values are case insensitive.
 * </p>
 * 
 * <p>
 * The <tt>resultSource</tt>  parameter specifies which table of a result to get data from. 
 * Case is ignored in the value. Valid values are:
 * <tt>resultClipDetails</tt>, <tt>resultClipElementDetails</tt>, <tt>resultClipAggregates</tt>, 
 * <tt>resultClipElementPropertyAggregates</tt>, <tt>resultCompositionElementPropertyAggregates</tt>,
 * <tt>resultCollectionDetails</tt>, <tt>resultBasic</tt>, <tt>resultCollectionAggregates</tt>,  
 * <tt>resultPageCompletions</tt>, <tt>resultPageAverageDurations</tt>, <tt>resultTransactionCompletions</tt>, 
 * <tt>resultTransactionAverageDurations</tt>, <tt>resultEvents</tt>, <tt>resultTrackAggregates</tt>, 
 * <tt>resultTimeAggregates</tt>, <tt>resultTimeAggregatesErrorsOnly</tt>, <tt>resultURLAggregates</tt>, 
 * and <tt>resultFundamentalSummary</tt>.
 * </p>
 * 
 * <p>This command exports child objects, if any; dependencies are included only when requested.</p>
 */

public class ExportCommand extends TypedCommand {
    
    private String              objectType;
    private ExportFormat        exportFormat;
    private String              objectName;
    private String              filePath;
    private boolean             includeDependencies;
    private Date                startTime;
    private Date                endTime;
    /**
     * Boxed so that null means no table was requested; execute fills it in only for spreadsheet
     * and CSV exports.
     */
    private Short               resultSource;
    private boolean             includeAnalytics;
    /**
     * Only passed to the exporter when the type is "result".
     */
    private boolean             includeChildResults = false;
    /**
     * Zero means no id was given, so an explicit "-id 0" is treated the same as leaving the option
     * out.
     */
    private long                id;
                
    @Override
    public void execute() throws Exception {
        if (objectType == null)
            throw new SCommandException("SCommandException.MissingType");
        // A name and a non-zero id together are rejected, so at most one lookup key reaches the
        // exporter.
        if (0 != this.id && null != objectName)
            throw new SCommandException("SCommandException.ConflictingParameters", "id", "name");
        if (objectName == null && 0 == this.id)
            throw new SCommandException("SCommandException.MissingName");
        
        // The format is only set by "-format", so without that option the export is XML.
        if (exportFormat == null)
            exportFormat = ExportFormat.XML;
        // spreadsheet and CSV exports default to the clip element details table
        if (exportFormat.equals(ExportFormat.XMLSS) && resultSource == null)
            resultSource = (short) 8;
        else if (exportFormat.equals(ExportFormat.CSV) && resultSource == null)
            resultSource = (short) 8;
        // Analytics are requested only when a start time exists; without one the flag is silently
        // cleared rather than rejected.
        if (includeAnalytics && startTime == null)
            includeAnalytics = false;
        
        OutputStream out = null;
        // A file given with "-file" is created or truncated by FileOutputStream here, before the
        // connection is tried, so it can end up empty if connecting fails.
        if (filePath == null)
            out = getOutput();
        else
            out = new FileOutputStream(filePath);
               
        try {
            connect();                
            try {

                // The results service binding and repository information are created after
                // connect(), since both are used only while connected.
                ResultsServiceBinding resultService = getResultsService();
                RSRepositoryInformation rsRepositoryInfo = createRSRepositoryInformation();
            
                // Children are always included and the document start is always written; only the
                // other settings follow the parsed options.
                ExportOptions options = new ExportOptions()
                    .setFormat(exportFormat)
                    .setIncludeDependencies(includeDependencies)
                    .setIncludeChildren(true)
                    .setWriteStartDocument(true)
                    .setResultSource(resultSource)
                    .setIncludeAnalytics(includeAnalytics)
                    .setStartTime(startTime)
                    .setEndTime(endTime);
                ObjectSet objectSet = null;
                String name = null;

                // Results go through the result-specific exporter calls, which also take
                // includeChildResults; every other type uses the generic object calls.
                if (this.objectType != null
                        && (this.objectType.equals("result"))) {
                    // The by-name calls return nothing, so objectSet stays null and the message
                    // later uses objectName.
                    if (null != objectName)
                        RepositoryExporter.exportResultByName(this.getRepositoryService(), this.getSecurityToken(),
                                resultService, rsRepositoryInfo, objectName, out,
                                options, this.includeChildResults);
                    else
                        objectSet = RepositoryExporter.exportResultByID(this.getRepositoryService(), this.getSecurityToken(),
                                resultService, rsRepositoryInfo, this.id, out,
                                options, this.includeChildResults);
                } else if (null != objectName)
                    RepositoryExporter.exportObjectByName(getRepositoryService(), 
                            getSecurityToken(), resultService, rsRepositoryInfo,
                            objectType, objectName, out, options);
                else
                    objectSet = RepositoryExporter.exportObjectByID(this.getRepositoryService(), this.getSecurityToken(),
                            resultService, rsRepositoryInfo, this.objectType, this.id, out, options);

                // Only the by-id paths yield an ObjectSet; their object names are joined because
                // the user supplied only a number.
                if (null == objectName && (null != objectSet)) {
                    com.dalnonex.common.repository.webservice.Object[] objects = objectSet.getObjects();
                    name = "";
                    // The separator is added only once name is non-empty, so objects named A and B
                    // give "A" after the first pass and "A, B" after the second.
                    for (com.dalnonex.common.repository.webservice.Object currObject : objects)
                        name = name + ((name.isEmpty() ? "" : ", ") + currObject.getName());
                } else
                    name = objectName;

                // Export to the command output is followed by a line break, so the success message
                // starts on its own line after the exported data.
                if (filePath == null)
                    getOutput().println();
            
                printMessage("SCommand.Export.Successful", objectType,
                        name);
            } finally {
                // Runs even when the exporter throws, so the repository connection is always
                // released before the exception is translated or rethrown.
                disconnect();
            }
        } catch (XFireRuntimeException exception) {
            // Service runtime failures are turned into the command's own exception type by the
            // inherited translator.
            throw translateServiceException(exception);
        }
        finally {
            // Closing happens in the outermost finally, so a file opened above is closed whether
            // connecting, exporting or disconnecting fails; the shared command output is not
            // closed.
            if (filePath != null)
                out.close();
        }
    }
    
    /**
     * Parses command line parameters and options.
     * 
     * @param opt  The option name with the leading dashes removed.
     *             For example, "-name" gives "name" here.
     * @param val The value associated with the option, e.g. as in "-name <em>val</em>",
     *            or <tt>null</tt> if no value was given.
     */

    @Override
    protected boolean applyParameter(String opt, String val) {
        // The return value tells the caller whether this option belonged to this command or to one
        // of its superclasses.
        boolean recognized = true;
        
        if (opt.equals("type")) {
            // "monitordata" is matched ignoring case and stored in lower case without going
            // through normalizeType.
            if (val != null && val.equalsIgnoreCase("monitordata"))
                this.objectType = "monitordata";
            else
                this.objectType = normalizeType(val);
        }

        else if (opt.equals("name"))
            this.objectName = val;
        
        else if (opt.equals("file"))
            this.filePath = val;
        
        else if (opt.equals("dependencies"))
            this.includeDependencies = ResultXml.parseFlag(val);
        
        else if (opt.equals("includechildresults"))
            this.includeChildResults = ResultXml.parseFlag(val);
        
        else if (opt.equals("format")) {
            // "-format" needs a value; "xml", "spreadsheet" and "csv" are matched ignoring case
            // and anything else is rejected at once.
            if (val == null)
                throw new SCommandException("SCommandException.MissingParameterValue", opt);
            if (val.equalsIgnoreCase("xml"))
                this.exportFormat = ExportFormat.XML;
            else if (val.equalsIgnoreCase("spreadsheet"))
                this.exportFormat = ExportFormat.XMLSS;
            else if (val.equalsIgnoreCase("csv"))
                this.exportFormat = ExportFormat.CSV;
            else
                throw new SCommandException("SCommandException.FormatNotRecognized", val);
        }
        
        else if (opt.equalsIgnoreCase("resultSource")) {
            // Unlike the other options, the option name is compared ignoring case, so
            // "-resultsource" and "-RESULTSOURCE" both match.
            if (val == null)
                throw new SCommandException("SCommandException.MissingParameterValue", opt);
            // Parsing here means an unknown table name fails while options are read, before any
            // connection is made.
            resultSource = parseResultSource(val);
        }
        
        else if (opt.equals("analytics"))
            this.includeAnalytics = ResultXml.parseFlag(val);
        
        else if (opt.equals("start"))
            this.startTime = parseDate(val, this.fromEndOfDay);
        
        else if (opt.equals("end"))
            this.endTime = parseDate(val, this.toEndOfDay);
        
        else if (opt.equals("id"))
            this.id = Long.parseLong(val);
        
        else
            recognized = super.applyParameter(opt, val);
        
        // A missing or non-numeric "-id" value makes Long.parseLong throw NumberFormatException
        // rather than an SCommandException.
        return recognized;
    }

    /**
     * Prints usage information for this command.
     */

    @Override
    public void printUsage() {
        // The localized text of the standard parameters is passed as an argument to the export
        // usage message.
        this.printMessage("SCommand.Usage.Export", AppLocalizer.getLocalizedString("Concerto.StandardParams"));
    }
    
    /**
     * Returns the result source code corresponding to a name.
     * @param val  One of the enumeration names, or corresponding value.
     * @return  A result source code.
     * @throws SCommandException if the name isn't recognized.
     */
    
    private Short parseResultSource(String val) {
        // Each table is accepted by its programmatic name or its display label, both ignoring
        // case, so "clip element details" and "RESULTCLIPELEMENTDETAILS" both return 8, the same
        // code execute uses as the default for spreadsheet and CSV.
        if (val.equalsIgnoreCase("resultClipElementDetails") || 
                val.equalsIgnoreCase("Clip Element Details")) 
            return (short) 8;
        if (val.equalsIgnoreCase("resultClipDetails") || 
                val.equalsIgnoreCase("Clip Details"))
            return (short) 40;
        if (val.equalsIgnoreCase("resultEvents") || 
                val.equalsIgnoreCase("Event Details")) 
            return (short) 9;
        if (val.equalsIgnoreCase("resultTimeAggregates") || 
                val.equalsIgnoreCase("Time Aggregate")) 
            return (short) 10;
        if (val.equalsIgnoreCase("resultTimeAggregatesErrorsOnly") || 
                val.equalsIgnoreCase("Error Aggregate"))
            return (short) 45;
        if (val.equalsIgnoreCase("resultClipElementAggregatesErrorsWithURL") || 
                val.equalsIgnoreCase("Error With URL"))
            return (short) 60;
        if (val.equalsIgnoreCase("resultClipElementAggregates") || 
                val.equalsIgnoreCase("Clip Element Aggregate"))
            return (short) 11;
        if (val.equalsIgnoreCase("resultCollectionDetails") || 
                val.equalsIgnoreCase("Collection Details"))
            return (short) 41;
        if (val.equalsIgnoreCase("resultTrackAggregates") || 
                val.equalsIgnoreCase("Track Aggregate"))
            return (short) 44;
        if (val.equalsIgnoreCase("resultClipAggregates") || 
                val.equalsIgnoreCase("Clip Aggregate"))
            return (short) 42;
        if (val.equalsIgnoreCase("resultCollectionAggregates") || 
                val.equalsIgnoreCase("Collection Aggregate"))
            return (short) 43;
        if (val.equalsIgnoreCase("resultURLAggregates") || 
                val.equalsIgnoreCase("URL Aggregate"))
            return (short) 46;
        if (val.equalsIgnoreCase("resultPageCompletions") || 
                val.equalsIgnoreCase("Page Completions"))
            return (short) 47;
        if (val.equalsIgnoreCase("resultPageAverageDurations") || 
                val.equalsIgnoreCase("Page Average Durations"))
            return (short) 48;
        if (val.equalsIgnoreCase("resultTransactionCompletions") || 
                val.equalsIgnoreCase("Transaction Completions"))
            return (short) 49;
        if (val.equalsIgnoreCase("resultTransactionAverageDurations") || 
                val.equalsIgnoreCase("Transaction Average Durations"))
            return (short) 50;
        if (val.equalsIgnoreCase("resultClipElementPropertyAggregates") || 
                val.equalsIgnoreCase("Clip Element Properties"))
            return (short) 58;
        if (val.equalsIgnoreCase("resultCompositionElementPropertyAggregates") || 
                val.equalsIgnoreCase("Composition Element Properties"))
            return (short) 59;

        if (val.equalsIgnoreCase("resultFundamentalSummary") || 
                val.equalsIgnoreCase("Fundamentals Summary"))
            return (short) 51;
        if (val.equalsIgnoreCase("resultBasic") || 
                val.equalsIgnoreCase("Basic Information"))
            return (short) 57;
        
        // Reached only when no name or label matched; the error reports the rejected value for the
        // resultSource option.
        throw new SCommandException("SCommandException.InvalidParameterValue", "resultSource", val);
    }
}
