/*
 * Runs one repository object, either a composition, a playlist or a monitor spec, from command
 * parameters and reports the outcome through a formatter. applyParameter stores each parameter in
 * a field before execute runs. execute derives the folder and object name, opens the output
 * (stdout or a file), builds the formatter, connects, resolves any seed data and then dispatches
 * on type. The composition path loads through Maestro, applies item properties and plays. When
 * waiting, it polls until a final state, collects root and child results and checks threshold
 * rules against aggregates from the results service. Failures set status code 1 only while
 * failOnError is true.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.maestro.constants.TargetSystemProperties;
import com.dalnonex.common.maestro.constants.TargetSystemType;
import com.dalnonex.common.maestro.constants.ValidationConstants;
import com.dalnonex.common.maestro.utilities.MakeConfirmedMaestroCall;
import com.dalnonex.common.maestro.utilities.MaestroCallContext;
import com.dalnonex.common.maestro.utilities.MaestroResponseParser;
import com.dalnonex.common.maestro.webservice.AsyncRequestStatus;
import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.maestro.webservice.ItemProperty;
import com.dalnonex.common.maestro.webservice.ItemPropertyType;
import com.dalnonex.common.maestro.webservice.ItemPropertyValue;
import com.dalnonex.common.maestro.webservice.MaestroFault;
import com.dalnonex.common.maestro.webservice.MaestroPropertyContentType;
import com.dalnonex.common.maestro.webservice.MaestroPropertyValueType;
import com.dalnonex.common.maestro.webservice.PlaceInformation;
import com.dalnonex.common.maestro.webservice.RoutingInformation;
import com.dalnonex.common.maestro.webservice.SeedDataOption;
import com.dalnonex.common.maestro.webservice.SeedDataOptions;
import com.dalnonex.common.maestro.webservice.SetItemPropertiesOutput;
import com.dalnonex.common.maestro.webservice.TargetSystemPropertyOverride;
import com.dalnonex.common.monitor.control.MonitorSpecRunner;
import com.dalnonex.common.repository.RepositoryNames;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultInfo;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.resultsservice.clientaccess.ResultsServiceAccess;
import com.dalnonex.common.resultsservice.utilities.ResultInfoFetcher;
import com.dalnonex.common.resultsservice.utilities.ResultsRequestUtil;
import com.dalnonex.common.resultsservice.utilities.ValidationResult;
import com.dalnonex.common.serverlist.ServerList;
import com.dalnonex.common.ws.RepositoryInformation;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.SCommandException;
import com.dalnonex.tools.scommand.commands.formatters.Formatter;
import com.dalnonex.tools.scommand.commands.formatters.JunitXmlFormatter;
import com.dalnonex.tools.scommand.commands.formatters.PlayMessageFormatter;
import com.dalnonex.tools.scommand.commands.formatters.XmlPlayFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.xfire.XFireRuntimeException;

/**
 * All fields are filled by applyParameter and read by execute and its helpers, so every parameter
 * must be applied before execute is called.
 */
public class PlayCommand extends BaseCommand {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * Repository path of the object to run; execute prefixes it with a slash when it has none and
     * is the only caller that throws when it is missing.
     */
    private String name;
    /**
     * Lower-cased by applyParameter to composition, playlist or monitor; null is treated as
     * composition by both execute and createFormatter.
     */
    private String type;
    /**
     * Lower-cased to text, xml or junitxml; null and text both select the text formatter.
     */
    private String format;
    /**
     * When set, output goes to this file, and execute closes that stream on every exit path.
     */
    private String file;
    /**
     * Decides whether the play methods poll for the final state; it is also passed negated to
     * play, and junitxml output refuses to run without it.
     */
    private boolean wait;
    /**
     * Gates every setStatusCode(1) in this class; when false, failures are still reported but the
     * status code is never set here.
     */
    private boolean failOnError = true;

    /**
     * Milliseconds between status polls, also handed to waitForAsyncResult; applyParameter rejects
     * zero and negative values.
     */
    private int waitInterval = 500;

    /**
     * Full seed data name mapped to its decryption key, filled from seeddatakey[<name>]
     * parameters.
     */
    private Map<String, String> seedDataKeys = new HashMap<String, String>();
    /**
     * Stays null unless loadSeedDataOptions finds at least one named seed data object; load calls
     * accept the null.
     */
    private SeedDataOptions seedDataOptions = null;

    /**
     * Properties grouped by the folder part of each item/property path, so all properties for one
     * item go out in a single setItemProperties call.
     */
    private Map<String, List<ItemProperty>> itemProperties = new HashMap<String, List<ItemProperty>>();
    /**
     * Threshold rules in the order given; each is checked only against aggregate rows whose
     * container name equals its label.
     */
    private List<ThresholdRule> validations = new LinkedList<ThresholdRule>();
    /**
     * Directory for the threshold CSV report; when null no CSV is written.
     */
    private String thresholdCsvDir;
    /**
     * A set, so a container named by several validation parameters appears only once in the SQL IN
     * list.
     */
    private Set<String> validationNames = new HashSet<String>();
    /**
     * folderPath and objectName are derived from name at the start of execute and used for every
     * repository lookup.
     */
    private String folderPath;
    private String objectName;
    /**
     * Result name and description are passed only by the composition play call; the playlist play
     * passes nulls.
     */
    private String resultName;
    private String resultDescription;

    /**
     * Null until execute builds it; isFailureReported uses that to tell whether errors were
     * already printed.
     */
    private Formatter formatter;

    /**
     * Device agent wins over device cloud when both are set. The propagate strings go through
     * Boolean.parseBoolean, so anything other than a case-insensitive true means false.
     */
    private String deviceAgent;
    private String deviceCloud;
    private String deviceAgentPropagate;
    private String deviceCloudPropagate;

    @Override
    public void execute() throws Exception {
        if (name == null) {
            throw new SCommandException("SCommandException.MissingName");
        }

        // A bare name is taken as sitting at the root, so Load becomes /Load before being split
        // into folder path and object name.
        if (name.indexOf("/") < 0) {
            name = "/" + name;
        }
        objectName = RepositoryNames.getObjectName(name);
        folderPath = RepositoryNames.getFolderPath(name);

        // The caller's stream is used as is and never closed here; only a stream opened for file
        // is this method's to close.
        PrintStream out = null;
        if (file == null) {
            out = getOut();
        }
        else {
            out = new PrintStream(new FileOutputStream(file));
        }

        // If the formatter cannot be built, the outer try below is never reached, so the file
        // stream has to be closed here before rethrowing.
        try {
            formatter = createFormatter(out);
        }
        catch (SCommandException e) {
            if (file != null) {
                out.close();
            }
            throw e;
        }

        try {
            // Connection must exist before seed data lookups and every repository or Maestro call
            // made by the play methods.
            connectToTenant();

            // Seed data lookups run only when at least one seeddatakey parameter was given.
            if (seedDataKeys.size() > 0) {
                loadSeedDataOptions();
            }

            try {
                // type was already checked in applyParameter, so exactly one branch runs; null
                // falls to composition.
                if (type == null || type.equals("composition")) {
                    playComposition();
                }
                else if (type.equals("playlist")) {
                    playPlaylist();
                }
                else if (type.equals("monitor")) {
                    runMonitor();
                }
            }
            finally {
                // Disconnect runs after the play step whether it succeeded or threw, and before
                // the outer catches report the error.
                disconnect();
            }
        }
        catch (XFireRuntimeException e) {
            formatter.onError(e);
            throw translateException(e);
        }
        catch (Exception e) {
            formatter.onError(e);
            throw e;
        }
        catch (Throwable t) {
            throw new Exception(t);
        }
        finally {
            // Closing only when file is set leaves the stream from getOut open for its owner.
            if (file != null) {
                out.close();
            }
        }
    }

    /**
     * Tells whether a failure of execute was already reported through the formatter.
     *
     * @return true once the formatter is made: it reports every failure after that.
     */
    public boolean isFailureReported() {
        return formatter != null;
    }

    /**
     * For each seed data name, splits folder and object name and looks the object up under type
     * seeddata, pairing its id with the given key. Names that are not found are skipped silently.
     * Any lookup failure aborts with a wrapped exception. The options field is set only when at
     * least one object was found, so it stays null if none match.
     */
    private void loadSeedDataOptions() throws Exception {
        List<SeedDataOption> optionsList = new ArrayList<SeedDataOption>(seedDataKeys.size());

        for (String seedDataFullName : seedDataKeys.keySet()) {
            String seedDataFolder = RepositoryNames.getFolderPath(seedDataFullName);
            String seedDataName = RepositoryNames.getObjectName(seedDataFullName);

            com.dalnonex.common.repository.webservice.Object seedDataObject = null;
            try {
                seedDataObject = getRepositoryAccessor().getObjectByName(getSecurityToken(), "seeddata", seedDataFolder, seedDataName);
            }
            catch (Throwable t) {
                throw new Exception("Look up request to repository for seeddata failed", t);
            }

            if (seedDataObject != null) {
                SeedDataOption seedDataOption = new SeedDataOption();
                seedDataOption.setObjectID(seedDataObject.getId());
                seedDataOption.setDecryptionKey(seedDataKeys.get(seedDataFullName));

                optionsList.add(seedDataOption);
            }
        }

        if (optionsList.size() > 0) {
            seedDataOptions = new SeedDataOptions();
            seedDataOptions.setOptions(optionsList.toArray(new SeedDataOption[0]));
        }
    }

    /**
     * Order matters: lookup, load, wait for the load, onLoad, item properties, play, onStart, then
     * the optional wait and result gathering, and finally onComplete. Item properties are set on
     * the loaded instance before play so they are already in place when the run starts. A missing
     * composition throws before anything is loaded.
     */
    private void playComposition() throws Throwable {

        com.dalnonex.common.repository.webservice.Object objectInfo =
                getRepositoryAccessor().getObjectByName(getSecurityToken(), "composition", folderPath, objectName);

        if (objectInfo == null) {
            throw new SCommandException("SCommandException.ObjectNotFound", "composition",
                    name);
        }
        long compositionID = objectInfo.getId();

        // Composition runs load the server list with OPTIONAL identity matching, while playlists
        // and monitors use SUPPRESSED.
        ServerList serverList = ServerList.loadList(getRepositoryAccessor(), getSecurityToken(),
                ServerList.ServerIdentityMatch.OPTIONAL);
        MaestroCallContext callContext =
                new MaestroCallContext(serverList, true, getMaestroClient(), RoutingInformation.CallerType.SCOMMAND);
        PlaceInformation instancePlace = newPlaceInformation();
        RepositoryInformation repositoryInfo = newRepositoryInformation();

        // Null when neither device agent nor device cloud was given, which the load call receives
        // as is.
        TargetSystemPropertyOverride[] targetOverrides = buildPropertyOverrides();

        String compositionAsyncContext = null;
        try {
            String loadAsyncContext =
                    MakeConfirmedMaestroCall.get()
                    .load(null, -1L, callContext, getRepositoryAccessor().getRepositoryBinding(),
                            repositoryInfo, instancePlace, compositionID, null, false, this.seedDataOptions, false, null, targetOverrides);

            // The load's async context is resolved through waitForAsyncResult at waitInterval. The
            // returned context identifies the instance for every later property, play, status and
            // unload call.
            compositionAsyncContext =
                    MaestroResponseParser.waitForAsyncResult(null, callContext,
                            getRepositoryAccessor().getRepositoryBinding(), repositoryInfo,
                            waitInterval, true, loadAsyncContext, null, null);
        }
        catch (MaestroFault fault) {
            throw new SCommandException("SCommandException.CompositionLoadFailure", fault,
                    name, fault.getMessageText());
        }

        formatter.onLoad(compositionAsyncContext);

        applyItemProperties(serverList, callContext, repositoryInfo, compositionAsyncContext);

        // The negated wait flag and the optional result name and description go to play; a -1 is
        // passed as in the other Maestro calls.
        MakeConfirmedMaestroCall.get().play(null, -1L, callContext, getRepositoryAccessor()
                .getRepositoryBinding(), repositoryInfo, compositionAsyncContext, !wait, -1L, resultName, resultDescription);

        formatter.onStart();

        // Everything below runs only with wait; otherwise the method only reports start and
        // completion.
        if (wait) {
            formatter.onWaiting();

            InstanceStatus instanceStatus =
                    waitForInstance(serverList, callContext, repositoryInfo, compositionAsyncContext);

            // combinedResults holds one validation list per result: the root first, then each
            // child in fetch order. Threshold outcomes appended later to validationResults show up
            // there too, because the root list is the same object.
            List combinedResults = new ArrayList();
            List<ResultInfo> resultInfoList = new ArrayList<ResultInfo>();
            List validationResults = null;
            // A result id of -1 means the instance has no result. The lists then stay empty and
            // validationResults stays null, so onFinished reports the instance status instead.
            if (instanceStatus.getResultID() != -1L) {
                long rootResultID = instanceStatus.getResultID();

                ResultsServiceAccess rsAccess =
                        ResultsServiceAccess.create(getRepositoryAccessor().getRepositoryBinding(),
                                getResultsService(), newRSRepositoryInformation(),
                                2, 30000, 1, serverList, rootResultID, 2);

                ResultsServiceBinding useRSBinding = rsAccess.getBinding();
                RSRepositoryInformation useRSRepInfo = rsAccess.getRepositoryInformation();
                // When the access object resolves no binding, the command's own results service
                // binding is used.
                if (useRSBinding == null) {
                    useRSBinding = getResultsService();
                }

                // Get the root result id info
                ResultInfo rootResultInfo =
                        ResultInfoFetcher.getInstance().getResultInfo(log, serverList, useRSBinding, useRSRepInfo, null, rootResultID,
                                false, true, true);

                // Get the child results associated with that root result id
                resultInfoList.addAll(
                        ResultInfoFetcher.getInstance().getChildResultInfos(log, serverList, useRSBinding, useRSRepInfo, null, rootResultID,
                                false, false, true, true));

                // Get the validation results from the root result
                validationResults = ResultsRequestUtil.getValidationResults(useRSBinding, rsAccess.getRepositoryInformation(), rootResultID, serverList);
                // The root list is added by reference; the threshold checks below append to it
                // after it is already in combinedResults.
                combinedResults.add(validationResults);

                // Get the validation results from the children
                for (ResultInfo childRI : resultInfoList) {
                    // Each child gets its own results service access; a child with no resolved
                    // binding falls back to the root's binding.
                    long childResultID = childRI.getResultID();
                    ResultsServiceAccess childRSAccess =
                            ResultsServiceAccess.create(getRepositoryAccessor().getRepositoryBinding(),
                                    getResultsService(), newRSRepositoryInformation(),
                                    2, 30000, 1, serverList, childResultID, 2);

                    ResultsServiceBinding childRSBinding = childRSAccess.getBinding();
                    if (childRSBinding == null)
                        childRSBinding = useRSBinding;

                    combinedResults.add(ResultsRequestUtil.getValidationResults(childRSBinding,
                            childRSAccess.getRepositoryInformation(), childResultID, serverList));
                }

                // Add the root result id info to the beginning of the list so it
                // shows up first.
                resultInfoList.add(0, rootResultInfo);

                // Get aggregated values of the validated containers if there are any validations
                if (!validations.isEmpty()) {
                    RSRepositoryInformation rsRepositoryInfo = newRSRepositoryInformation();

                    // Each returned row is split on '|' and handed whole to rule.evaluate, so the
                    // columns arrive in this SELECT order with Container.Name at index 0.
                    StringBuilder select = new StringBuilder();
                    select
                            .append("SELECT ")
                            .append("Container.Name,")
                            .append("SUM(CA.MinResponseTime), ")
                            .append("SUM(CA.MaxResponseTime), ")
                            .append("SUM(CA.TotalBytesSent), ")
                            .append("SUM(CA.TotalBytesReceived), ")
                            .append("SUM(CA.CountCompleted), ")
                            .append("SUM(CA.TotalResponseTime),")
                            .append("SUM(CA.ResponseCount), ")
                            .append("SUM(CA.CountCompleted), ")
                            .append(
                                    ResultsRequestUtil.percentileColumns("CA.", 90, 0.0, true))
                            .append(",SUM(CA.MinPageEffectiveDuration), ")
                            .append("SUM(CA.MaxPageEffectiveDuration), ")
                            .append("SUM(CA.PageEffectiveDuration), ")
                            .append("SUM(CA.CountStarted) ");

                    String quotedValidationNames = quotedValidationNames();
                    StringBuilder where = new StringBuilder();
                    where.append("WHERE ").append("Container.Name IN ").append(
                            " (" + quotedValidationNames + ")");

                    int hierarchy = 1;
                    String aggregates = ResultInfoFetcher.getInstance().queryAggregates(log, serverList, useRSBinding, rsRepositoryInfo,
                            rootResultID, hierarchy, 15, "CA", select.toString(), where.toString(),
                            "GROUP BY Container.Name", "", "ORDER BY Container.Name", null, null);

                    // A second query sums TotalErrors per container under the CA.ClipElementType=6
                    // filter; findErrorCount reads it as name|count rows.
                    StringBuilder errorWhere = new StringBuilder();
                    errorWhere.append("WHERE").append(" CA.ClipElementType=6")
                            .append(" AND Container.Name IN ").append(" (" + quotedValidationNames + ")");

                    String errorAggregates = ResultInfoFetcher.getInstance().queryAggregates(log, serverList, useRSBinding, rsRepositoryInfo,
                            rootResultID, hierarchy, 5, "CA",
                            "SELECT Container.Name, SUM(TotalErrors)", errorWhere.toString(),
                            "GROUP BY Container.Name", "", "ORDER BY Container.Name", null, null);

                    // Rows are separated by commas and columns by '|'; a row such as
                    // Login|12|340|... has the container name first.
                    String[] rows = aggregates.split(",");
                    String[] exceptionRows = errorAggregates.split(",");

                    CsvReportWriter writer = new CsvReportWriter();

                    // Every rule whose label matches a row's container is checked, so one
                    // container can carry several rules. A rule whose container returns no row is
                    // never checked and adds no result.
                    for (int i = 0; i < rows.length; i++) {
                        String[] cols = rows[i].split("\\|");

                        String validationSpecName = cols[0];

                        for (ThresholdRule rule : validations) {
                            if (rule.getLabel().equals(validationSpecName)) {
                                // Defaults count as a failure, so an unhandled threshold outcome
                                // that falls to the default branch still fails the check.
                                ValidationConstants.ValidationStatus validationStatus = ValidationConstants.ValidationStatus.VFAIL;
                                boolean passed = false;
                                StringBuilder measured = new StringBuilder();
                                String message = "";
                                ThresholdRule.ThresholdResult thresholdStatus =
                                        rule.evaluate(cols, findErrorCount(exceptionRows, validationSpecName), measured);
                                // measured value, threshold and unit, separated by spaces
                                String[] measuredParts = measured.toString().split(" ");
                                ByteArrayOutputStream messageBytes = new ByteArrayOutputStream();
                                PrintStream messageStream = new PrintStream(messageBytes);
                                // The CSV writer records metric, label and threshold for every
                                // rule checked, whatever the outcome.
                                writer.addValue(rule.getMetricName(), rule.getLabel(),
                                        Float.valueOf(rule.getThreshold()));
                                switch (thresholdStatus) {
                                    // Marking the instance statistics as having errors lets the
                                    // formatter show the run as failed even when the instance
                                    // itself completed.
                                    case THRESHOLD_EXCEEDED:
                                        validationStatus = ValidationConstants.ValidationStatus.VFAIL;
                                        passed = false;
                                        instanceStatus.getDetails().getResult().getStatistics().setHasErrors(true);
                                        printMessageTo(messageStream, "SCommand.Play.Validation.Failed", rule.getMetricName(),
                                                rule.getLabel(), measuredParts[0] + " " + measuredParts[2],
                                                measuredParts[1] + " " + measuredParts[2]);
                                        message = messageBytes.toString("UTF8");
                                        break;
                                    // An unknown metric fails the check with a fixed English
                                    // message rather than a localized one.
                                    case THRESHOLD_ERROR:
                                        validationStatus = ValidationConstants.ValidationStatus.VFAIL;
                                        passed = false;
                                        instanceStatus.getDetails().getResult().getStatistics().setHasErrors(true);
                                        message = "Threshold '" + rule.getMetricName() + "' doesn't exist";
                                        break;
                                    case THRESHOLD_MET:
                                        validationStatus = ValidationConstants.ValidationStatus.VPASS;
                                        passed = true;
                                        printMessageTo(messageStream, "SCommand.Play.Validation.Passed", rule.getMetricName(),
                                                rule.getLabel(), measuredParts[0] + " " + measuredParts[2],
                                                measuredParts[1] + " " + measuredParts[2]);
                                        message = messageBytes.toString("UTF8");
                                        break;
                                    default:
                                        break;
                                }
                                // Only failures set the code; a passing check never clears a 1 set
                                // earlier.
                                if (failOnError && !passed) {
                                    setStatusCode(1);
                                }
                                // Each outcome is appended to the root's validation list, with the
                                // command's object name as its source.
                                validationResults.add(new ValidationResult(0, validationStatus, passed, message, name, null));
                            }
                        }
                    }

                    // The CSV is written once after all rows are processed, and only when a
                    // directory was given.
                    if (thresholdCsvDir != null) {
                        writer.writeAll(new File(thresholdCsvDir));
                    }
                }
            }

            // Report the result infos if there are any, otherwise the instance status.
            if (resultInfoList.size() > 0) {
                formatter.onResults(resultInfoList, combinedResults);
            }
            else {
                formatter.onFinished(instanceStatus, validationResults);
            }
        }

        // Reached with or without wait, so the formatter always gets a closing call on success.
        formatter.onComplete();
    }

    /**
     * Builds at most one APP target override. The device agent is used when set, else the device
     * cloud, else null. Example: deviceagent=A1 with deviceagentpropagate=true yields one
     * DEVICE_AGENT override with text value A1 and propagation on.
     */
    private TargetSystemPropertyOverride[] buildPropertyOverrides() {
        TargetSystemPropertyOverride[] overrides;
        if (deviceAgent != null) {
            overrides = new TargetSystemPropertyOverride[1];
            ItemPropertyValue value = new ItemPropertyValue();
            value.setValueText(deviceAgent);
            value.setValueType(MaestroPropertyValueType.TEXT);
            overrides[0] = new TargetSystemPropertyOverride(TargetSystemType.APP,
                    TargetSystemProperties.Property.DEVICE_AGENT, value, Boolean.parseBoolean(deviceAgentPropagate));
        }
        else if (deviceCloud != null) {
            overrides = new TargetSystemPropertyOverride[1];
            ItemPropertyValue value = new ItemPropertyValue();
            value.setValueText(deviceCloud);
            value.setValueType(MaestroPropertyValueType.TEXT);
            overrides[0] = new TargetSystemPropertyOverride(TargetSystemType.APP,
                    TargetSystemProperties.Property.DEVICE_CLOUD, value, Boolean.parseBoolean(deviceCloudPropagate));
        }
        else {
            overrides = null;
        }
        return overrides;
    }

    // Looks up the error count of a container in the "name|count" rows; "0" when absent.
    private String findErrorCount(String[] errorRows, String containerName) {
        // Returns 0 when the rows are null or no row names the container. Example: rows Login|3
        // and Search|0 give 3 for Login.
        String errorCount = "0";
        if (errorRows == null) {
            return errorCount;
        }
        for (String row : errorRows) {
            String[] cols = row.split("\\|");
            if (cols.length > 0 && cols[0].equals(containerName)) {
                errorCount = cols[1];
                break;
            }
        }
        return errorCount;
    }

    /**
     * Follows the same lookup, load, wait, play and optional poll sequence as compositions. It
     * sends no item properties, target overrides or result name, and fetches no results or
     * validations. The finished report therefore gets a null validation list.
     */
    private void playPlaylist() throws Throwable {
        com.dalnonex.common.repository.webservice.Object objectInfo =
                getRepositoryAccessor().getObjectByName(getSecurityToken(), "playlist", folderPath, objectName);
        if (objectInfo == null) {
            throw new SCommandException("SCommandException.ObjectNotFound", "playlist", name);
        }
        long playlistID = objectInfo.getId();

        ServerList serverList = ServerList.loadList(getRepositoryAccessor(), getSecurityToken(),
                ServerList.ServerIdentityMatch.SUPPRESSED);
        MaestroCallContext callContext =
                new MaestroCallContext(serverList, true, getMaestroClient(), RoutingInformation.CallerType.SCOMMAND);
        PlaceInformation instancePlace = newPlaceInformation();
        RepositoryInformation repositoryInfo = newRepositoryInformation();

        String playlistAsyncContext;
        try {
            String loadAsyncContext = MakeConfirmedMaestroCall.get()
                    .loadPlaylist(null, -1L, callContext, getRepositoryAccessor().getRepositoryBinding(), repositoryInfo,
                            instancePlace, playlistID, seedDataOptions);
            playlistAsyncContext = MaestroResponseParser.waitForAsyncResult(null, callContext,
                    getRepositoryAccessor().getRepositoryBinding(), repositoryInfo, waitInterval, true, loadAsyncContext,
                    null, null);
        }
        catch (MaestroFault fault) {
            throw new SCommandException("SCommandException.PlaylistLoadFailure", fault,
                    name, fault.getMessageText());
        }

        formatter.onLoad(playlistAsyncContext);

        MakeConfirmedMaestroCall.get()
                .play(null, -1L, callContext, getRepositoryAccessor().getRepositoryBinding(), repositoryInfo,
                        playlistAsyncContext, !wait, -1L, null, null);

        formatter.onStart();

        if (wait) {
            formatter.onWaiting();
            InstanceStatus instanceStatus = waitForInstance(serverList, callContext, repositoryInfo, playlistAsyncContext);
            formatter.onFinished(instanceStatus, null);
        }

        formatter.onComplete();
    }

    // Polls the instance until it reaches a final state, then unloads it.
    private InstanceStatus waitForInstance(ServerList serverList, MaestroCallContext callContext,
            RepositoryInformation repositoryInfo, String asyncContext) throws Throwable {
        // Start time for the token keep-alive check, reset whenever the token is refreshed.
        long lastRefreshTime = System.currentTimeMillis();
        while (true) {
            // Only the short status is fetched on each cycle; the full status is read once, after
            // a final state is seen.
            String currentState = MakeConfirmedMaestroCall.get()
                    .getInstanceStatusShort(null, -1L, callContext, getRepositoryAccessor().getRepositoryBinding(), repositoryInfo, asyncContext)
                    .getCurrentState();
            // A null state or any other state keeps the loop going.
            if (currentState != null && (currentState.equals("Stopped") || currentState.equals("Aborted")
                    || currentState.equals("Completed") || currentState.equals("Failed")
                    || currentState.equals("Unloaded"))) {
                // The full status is read before the instance is unloaded, and it is what gets
                // returned.
                InstanceStatus instanceStatus = MakeConfirmedMaestroCall.get()
                        .getInstanceStatus(null, -1L, callContext, getRepositoryAccessor().getRepositoryBinding(),
                                repositoryInfo, asyncContext, false);
                MakeConfirmedMaestroCall.get().unload(null, -1L, callContext,
                        getRepositoryAccessor().getRepositoryBinding(), repositoryInfo, asyncContext);
                // Stopped, Aborted and Failed always count as failures. Completed and Unloaded
                // count only when the result statistics report errors; the null checks let missing
                // details pass as no error.
                if (failOnError && (currentState.equals("Stopped") || currentState.equals("Aborted")
                        || currentState.equals("Failed") || instanceStatus.getDetails() != null
                        && instanceStatus.getDetails().getResult() != null
                        && instanceStatus.getDetails().getResult().getStatistics() != null
                        && instanceStatus.getDetails().getResult().getStatistics().getHasErrors())) {
                    setStatusCode(1);
                }
                return instanceStatus;
            }
            // Long waits must keep the security token alive between polls.
            if (refreshTokenIfNeeded(lastRefreshTime)) {
                lastRefreshTime = System.currentTimeMillis();
            }
            Thread.sleep(waitInterval);
        }
    }

    /**
     * Refreshes once more than 300000 ms (five minutes) have passed. Example: last refresh at 0
     * and now at 300001 refreshes and returns true, so the caller resets its timer.
     */
    private boolean refreshTokenIfNeeded(long lastRefreshTime) throws Throwable {
        long keepAliveInterval = 300000L;
        if (System.currentTimeMillis() > lastRefreshTime + keepAliveInterval) {
            keepTokenAlive();
            return true;
        }
        return false;
    }

    /**
     * Asks the repository for the token using the current one, which the log message describes as
     * keeping it alive.
     */
    private void keepTokenAlive() throws Throwable {
        log.debug("Need to send a request to Repository Service to keep the token alive.");
        getRepositoryAccessor().getToken(getSecurityToken());
    }

    /**
     * Loads the named monitor spec and starts it without waiting, printing progress messages
     * rather than using the formatter. Unlike the other types, a missing object prints a message
     * and returns normally instead of throwing. A failed lookup is wrapped in an Exception.
     */
    private void runMonitor() throws Exception {
        com.dalnonex.common.repository.webservice.Object monitorObject = null;
        try {
            monitorObject = getRepositoryAccessor().getObjectByName(getSecurityToken(), "monitorspec", folderPath, objectName);
        }
        catch (Throwable t) {
            throw new Exception("Look up request to repository for monitorspec failed", t);
        }
        if (monitorObject == null) {
            printMessage("SCommand.ObjectNotFound", "monitor", name);
            return;
        }
        long monitorID = monitorObject.getId();

        ServerList serverList = ServerList.loadList(getRepositoryAccessor(), getSecurityToken(),
                ServerList.ServerIdentityMatch.SUPPRESSED);

        // The routing information carries the server list and its version for the monitor service
        // calls.
        RepositoryInformation repositoryInfo = newRepositoryInfo();
        com.dalnonex.common.ws.RoutingInformation routingInfo = createRoutingInformation(serverList.getListVersion());
        routingInfo.setSerializedServerList(serverList);

        MonitorSpecRunner monitorSpecRunner = new MonitorSpecRunner(getMonitorService(), null, 10, 60000L, 2000);
        String monitorInstanceID = monitorSpecRunner.load(routingInfo, repositoryInfo, monitorID, null);
        printMessage("SCommand.Start.Monitor.LoadSuccess", name, monitorInstanceID);
        monitorSpecRunner.start(routingInfo, repositoryInfo, monitorInstanceID);
        printMessage("SCommand.Start.Monitor.Started");
    }

    /**
     * Any non-composition type, monitor included, is labelled Playlist. xml and junitxml are
     * refused for monitors, and junitxml also needs wait because it reports finished results. text
     * and null give the message formatter, which receives this command.
     */
    private Formatter createFormatter(PrintStream out) {
        String objectLabel;
        if (type != null && !type.equals("composition")) {
            objectLabel = "Playlist";
        }
        else {
            objectLabel = "Composition";
        }
        if (format != null && !format.equals("text")) {
            if (format.equals("xml")) {
                if (type != null && type.equals("monitor")) {
                    throw new SCommandException("SCommandException.FormatNotRecognized", format);
                }
                return new XmlPlayFormatter(objectLabel, name, out);
            }
            if (format.equals("junitxml")) {
                if (type != null && type.equals("monitor")) {
                    throw new SCommandException("SCommandException.FormatNotRecognized", format);
                }
                if (!wait) {
                    throw new SCommandException("SCommandException.FormatRequiresWait", format);
                }
                return new JunitXmlFormatter(name, out, getServerUrl());
            }
            return null;
        }
        return new PlayMessageFormatter(this, objectLabel, name, out);
    }

    /**
     * Returns true when the parameter was taken. It returns false when a property parameter fails,
     * after logging the cause. Unknown names go to the base class. Bad type, format or wait
     * interval values throw SCommandException.
     */
    @Override
    protected boolean applyParameter(String parameter, String value) {
        boolean handled = true;
        if (parameter.equals("name")) {
            name = value;
        }
        else if (parameter.equals("type")) {
            String lowerValue = value.toLowerCase();
            if (!lowerValue.equals("composition") && !lowerValue.equals("playlist") && !lowerValue.equals("monitor")) {
                throw new SCommandException("SCommandException.TypeNotRecognized", lowerValue);
            }
            type = lowerValue;
        }
        else if (parameter.equals("format")) {
            if (value == null) {
                throw new SCommandException("SCommandException.MissingParameterValue", parameter);
            }
            String lowerValue = value.toLowerCase();
            if (!lowerValue.equals("text") && !lowerValue.equals("xml") && !lowerValue.equals("junitxml")) {
                throw new SCommandException("SCommandException.FormatNotRecognized", lowerValue);
            }
            format = lowerValue;
        }
        else if (parameter.equals("file")) {
            file = value;
        }
        else if (parameter.equals("wait")) {
            wait = ResultXml.parseFlag(value);
        }
        else if (parameter.equals("failonerror")) {
            failOnError = ResultXml.parseFlag(value);
        }
        else if (parameter.equals("waitinterval")) {
            // requireInt parses the value; a positive result is then required.
            waitInterval = requireInt(parameter, value);
            if (waitInterval <= 0) {
                throw new SCommandException("SCommandException.InvalidParameterValue", parameter, value);
            }
        }
        else if (parameter.startsWith("seeddatakey[")) {
            // seeddatakey[<seed data name>]=<key>
            String remainder = parameter.substring("seeddatakey[".length());
            if (remainder.indexOf("]") < 0) {
                throw new SCommandException("SCommandException.InvalidParameter", parameter);
            }
            String seedDataName = remainder.substring(0, remainder.indexOf("]"));
            seedDataKeys.put(seedDataName, value);
        }
        else if (parameter.startsWith("systemproperty")) {
            try {
                addProperty(value, true, true);
            }
            catch (RepositoryFault fault) {
                log.error(fault.getLocalizedMessage(), fault);
                return false;
            }
            catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                return false;
            }
        }
        else if (parameter.startsWith("customproperty")) {
            try {
                addProperty(value, false, true);
            }
            catch (RepositoryFault fault) {
                log.error(fault.getLocalizedMessage(), fault);
                return false;
            }
            catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                return false;
            }
        }
        else if (parameter.equals("resultname")) {
            resultName = value;
        }
        else if (parameter.equals("resultdescription")) {
            resultDescription = value;
        }
        else if (parameter.equals("validation")) {
            // <container name>/<threshold name>/<threshold value>
            Scanner scanner = new Scanner(value);
            scanner.useDelimiter("/");
            String containerName = scanner.next();
            String thresholdName = scanner.next();
            float thresholdValue = scanner.nextFloat();
            scanner.close();
            validationNames.add(containerName);
            ThresholdRule rule = new ThresholdRule(containerName, thresholdName, thresholdValue);
            validations.add(rule);
        }
        else if (parameter.equals("outputthresholdcsvdir")) {
            thresholdCsvDir = value;
        }
        else if (parameter.equals("deviceagent")) {
            deviceAgent = value;
        }
        else if (parameter.equals("devicecloud")) {
            deviceCloud = value;
        }
        else if (parameter.equals("deviceagentpropagate")) {
            deviceAgentPropagate = value;
        }
        else if (parameter.equals("devicecloudpropagate")) {
            deviceCloudPropagate = value;
        }
        else {
            handled = super.applyParameter(parameter, value);
        }
        return handled;
    }

    @Override
    public void printUsage() {
        printMessage("SCommand.Usage.Play",
                AppLocalizer.getLocalizedString("Concerto.StandardParams"));
    }

    // Parses "<item>/<property>=<value>".
    private void addProperty(String propertySpec, boolean systemProperty, boolean connect) throws Exception {
        if (propertySpec != null && propertySpec.length() > 0) {
            // Splitting on = means a value that itself contains = yields more than two parts and
            // is rejected.
            String[] parts = propertySpec.split("=");
            if (parts.length != 2) {
                throw new SCommandException("SCommandException.InvalidParameter");
            }
            // The item name comes from the folder part of the left side and the property name from
            // its object part.
            addItemProperty(systemProperty, RepositoryNames.getFolderPath(parts[0]),
                    RepositoryNames.getObjectName(parts[0]), parts[1], connect);
            return;
        }
        // A null or empty spec is reported as a missing value.
        throw new SCommandException("SCommandException.MissingParameterValue");
    }

    /**
     * A DeviceAgent system property must name a deviceagent object in the repository before it is
     * stored. When connect is true, a connection is opened just for that lookup and closed
     * afterwards. Every failure in the check leaves wrapped as a repository connection failure,
     * and a not-found agent is wrapped twice on the way out.
     */
    private void addItemProperty(boolean systemProperty, String itemName, String propertyName, String propertyValue,
            boolean connect) throws Exception {
        if (systemProperty && propertyName.equals("DeviceAgent")) {
            try {
                if (connect) {
                    connectToTenant();
                }
                try {
                    com.dalnonex.common.repository.webservice.Object deviceAgentObject =
                    getRepositoryAccessor().getObjectByName(getSecurityToken(), "deviceagent", null, propertyValue);
                    if (deviceAgentObject == null) {
                        throw new Exception("Failed to find the Device Agent in the repository associated with this name.");
                    }
                }
                catch (RepositoryFault fault) {
                    throw new Exception("Failed to find the Device Agent in the repository associated with this name.",
                            fault);
                }
                catch (Throwable t) {
                    throw new Exception("Failed to find the Device Agent in the repository associated with this name",
                            t);
                }
                finally {
                    if (connect) {
                        disconnect();
                    }
                }
            }
            catch (Exception e) {
                throw new Exception("Failed to connect to the repository.", e);
            }
        }
        ItemProperty itemProperty = createItemProperty(propertyName, systemProperty, MaestroPropertyContentType.TEXT,
                propertyValue, MaestroPropertyValueType.TEXT);
        // Properties for an item already seen join its list, so they are sent together.
        if (!itemProperties.isEmpty() && itemProperties.containsKey(itemName)) {
            itemProperties.get(itemName).add(itemProperty);
        }
        else {
            List<ItemProperty> propertyList = new ArrayList<ItemProperty>();
            propertyList.add(itemProperty);
            itemProperties.put(itemName, propertyList);
        }
    }

    /**
     * The systemProperty flag picks SYSTEM or CUSTOM as the property type; value type and content
     * type are taken as given.
     */
    private ItemProperty createItemProperty(String propertyName, boolean systemProperty,
            MaestroPropertyContentType contentType, String propertyValue, MaestroPropertyValueType valueType) {
        ItemPropertyValue value = new ItemPropertyValue();
        value.setValueType(valueType);
        value.setValueText(propertyValue);
        ItemProperty itemProperty = new ItemProperty();
        itemProperty.setName(propertyName);
        itemProperty.setPropertyType(systemProperty ? ItemPropertyType.SYSTEM : ItemPropertyType.CUSTOM);
        itemProperty.setPropertyContentType(contentType);
        itemProperty.setPropertyValue(value);
        return itemProperty;
    }

    /**
     * Sends one setItemProperties request per item, with a fresh request id. The same id and
     * properties are resent every second until the status is COMPLETED. After that, the first
     * non-null fault array aborts the run with its first fault.
     */
    private void applyItemProperties(ServerList serverList, MaestroCallContext callContext,
            RepositoryInformation repositoryInfo, String asyncContext) throws Throwable {
        SetItemPropertiesOutput output = null;
        for (String itemName : itemProperties.keySet()) {
            ItemProperty[] propertyArray = new ItemProperty[itemProperties.get(itemName).size()];
            ItemProperty[] properties = itemProperties.get(itemName).toArray(propertyArray);
            String requestID = UUID.randomUUID().toString();
            try {
                output = MakeConfirmedMaestroCall.get()
                        .setItemProperties(null, -1L, callContext, getRepositoryAccessor().getRepositoryBinding(),
                                repositoryInfo, requestID, asyncContext, itemName, properties);
            }
            catch (Throwable t) {
                // A Maestro fault is logged and wrapped; any other throwable is rethrown
                // unchanged.
                if (t instanceof MaestroFault) {
                    log.error("setItemProperties failed.", t);
                    throw new Exception(t);
                }
                throw t;
            }
            // Only logs when the first request already completed; later completions are not
            // logged.
            if (output.getAsyncRequestStatus() == AsyncRequestStatus.COMPLETED) {
                log.debug("Done with setting the property of " + output.getConfirmationID() + " for " + itemName);
            }
            // Repeat the request until it is reported as completed
            while (output.getAsyncRequestStatus() != AsyncRequestStatus.COMPLETED) {
                Thread.sleep(1000L);
                output = MakeConfirmedMaestroCall.get()
                        .setItemProperties(null, -1L, callContext, getRepositoryAccessor().getRepositoryBinding(),
                                repositoryInfo, requestID, asyncContext, itemName, properties);
            }
            if (output != null && output.getFaults() != null) {
                for (MaestroFault[] faults : output.getFaults()) {
                    if (faults != null) {
                        log.error("setItemProperties failed.", faults[0]);
                        throw new Exception(faults[0]);
                    }
                }
            }
        }
    }

    // Comma separated list of the quoted container names; quotes within a name are doubled.
    private String quotedValidationNames() {
        // Example: names O'Brien and Login give 'O''Brien','Login', in HashSet iteration order.
        String quotedNames = "";
        boolean first = true;
        for (String validationName : validationNames) {
            String quotedName = "'" + validationName.replace("'", "''") + "'";
            if (first) {
                quotedNames = quotedNames + quotedName;
                first = false;
                continue;
            }
            quotedNames = quotedNames + "," + quotedName;
        }
        return quotedNames;
    }
}
