/*
 * Loads a composition or playlist into the Maestro service and plays it, or loads and starts a
 * monitor, reporting progress through a ResultFormatter. Parameters are stored in fields by
 * applyParameter before execute runs. execute splits the name into parent path and object name,
 * opens the output, builds the formatter, connects, turns seed data keys into SeedDataOptions, and
 * then dispatches on type. Compositions and playlists go through load, wait for load, play, and,
 * when wait is set, polling until a terminal state. Properties gathered by addProperty are pushed
 * to a loaded composition before play, and loadSeedData fills seedDataOptions, which both play
 * methods read.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.maestro.utilities.InstanceLoader;
import com.dalnonex.common.maestro.utilities.MaestroRouter;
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
import com.dalnonex.common.monitor.client.MonitorLauncher;
import com.dalnonex.common.repository.RepositoryUtil;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.resultsservice.locator.ResultsServiceLocator;
import com.dalnonex.common.resultsservice.utilities.ResultsUtils;
import com.dalnonex.common.serverlist.ServerList;
import com.dalnonex.common.ws.RepositoryInformation;
import com.dalnonex.tools.scommand.SCommandException;
import com.dalnonex.tools.scommand.ResultXml;
import com.dalnonex.tools.scommand.commands.formatters.EventFormatter;
import com.dalnonex.tools.scommand.commands.formatters.JUnitXMLFormatter;
import com.dalnonex.tools.scommand.commands.formatters.ResultFormatter;
import com.dalnonex.tools.scommand.commands.formatters.XMLFormatter;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.xfire.XFireRuntimeException;

/**
 * Every setting lives in a field filled by applyParameter, so a command instance carries the state
 * of one invocation, and execute relies on all parameters having been applied first.
 */
public class StartCommand extends BaseCommand {

    /**
     * Receives the errors that applyParameter swallows while parsing properties, and the faults
     * raised by setItemProperties.
     */
    private final Log                    log            = LogFactory.getLog(this.getClass());

    private String                       name;
    private String                       type;
    private String                       format;
    private String                       file;
    private boolean                      wait;
    /**
     * When true, waitForCompletion sets status code 1 for a failing terminal state or a result
     * with errors; the flag only matters when wait is set.
     */
    private boolean                      failOnError    = true;
    /**
     * Milliseconds between status polls in waitForCompletion, also passed to
     * InstanceLoader.waitForLoad; applyParameter rejects zero or negative values.
     */
    private int                          waitInterval   = 500;                                                           // default to half a second
    /**
     * Maps a seed data repository path to its decryption key; a repeated seeddatakey parameter for
     * the same path replaces the earlier key.
     */
    private Map<String, String>          seedDataKeys   = new HashMap<String, String>();
    /**
     * Stays null unless loadSeedData resolves at least one key, and is then passed to load or
     * loadPlaylist as is.
     */
    private SeedDataOptions              seedDataOptions = null;
    /**
     * Keyed by item path, each list holds that item's properties in the order given; filled during
     * parameter parsing and read only by applyItemProperties.
     */
    private Map<String, List<ItemProperty>> properties = new HashMap<String, List<ItemProperty>>() ;
    private String                       path;
    private String                       objectName;
    private String                       resultName;
    private String                       resultDescription;
    /**
     * Built once in execute and then called by the play methods in the order onLoad, onStart,
     * onWaiting, onFinish, onEnd, with onError from execute's catch blocks.
     */
    private ResultFormatter              formatter;

    @Override
    public void execute() throws Exception {
        PrintStream stream = null;

        // Only name is checked here; type may be null and then means composition.
        if (name == null)
            throw new SCommandException("SCommandException.MissingName");
        // A bare name such as "Smoke" becomes "/Smoke", so RepositoryUtil can split it into a
        // parent path and an object name like any other path.
        if (name.indexOf("/")<0) name = "/" + name;
        objectName = RepositoryUtil.getObjectName(name);
        path = RepositoryUtil.getParentPath(name);

        // Open the output stream (file or stdout)
        if (file == null)
            stream = getOutput();
        else
            stream = new PrintStream(new FileOutputStream(file));

        // Create the formatter.
        try {
            // createFormatter throws for format and type combinations it rejects; a stream opened
            // on a file is closed before rethrowing, while the stream from getOutput is left open.
            formatter = createFormatter(stream);
        } catch (SCommandException e) {
            if (file != null)
                stream.close();
            throw e;
        }

        // The catch blocks below use formatter, which is why it has to be built before connecting.
        try {
            // Log in.
            connect();

            // Grab seed data options, if seed data keys are provided.
            if (seedDataKeys.size() > 0) {
                // Runs after connect because each key is looked up in the repository.
                loadSeedData();
            }

            // The inner finally disconnects even when playback fails, and any error then reaches
            // the outer catch blocks.
            try {
                // Play the object according to its type.
                if (type == null || type.equals("composition"))
                    playComposition();
                else if (type.equals("playlist"))
                    playPlaylist();
                else if (type.equals("monitor"))
                    monitor();
            } finally {

                // Log out.
                disconnect();
            }
        } catch (XFireRuntimeException xre) {

            // Notify the formatter.
            formatter.onError(xre);

            // The formatter sees the raw service exception first, and the caller gets the
            // translated one.
            throw translateServiceException(xre);
        } catch (Exception e) {

            // Notify the formatter.
            formatter.onError(e);

            // Other exceptions, including SCommandException from the play methods, go to the
            // formatter and are rethrown unchanged.
            throw e;
        } catch (Throwable t) {
            // The play methods declare Throwable, so anything that is not an Exception is wrapped
            // to fit execute's signature; the formatter is not notified in this case.
            throw new Exception(t);
        } finally {

            // Close the output stream.
            if (file != null)
                stream.close();
        }
    }

    /**
     * Resolves each seed data path to a repository object ID and pairs it with its decryption key,
     * keeping only the paths that were found.
     */
    private void loadSeedData() {
        String seedDataKey;
        String seedDataName;
        String seedDataPath;
        com.dalnonex.common.repository.webservice.Object seedDataObject;
        SeedDataOption seedDataOption;
        // Sized for the case in which every key resolves.
        List<SeedDataOption> seedDataOptionList = new ArrayList<SeedDataOption>(seedDataKeys.size());

        for (String s : seedDataKeys.keySet()) {
            seedDataKey = s;
            // The map key is a full repository path, so it is split the same way execute splits
            // the command name.
            seedDataPath = RepositoryUtil.getParentPath(seedDataKey);
            seedDataName = RepositoryUtil.getObjectName(seedDataKey);

            // Retrieve the actual seed data object.
            seedDataObject = getRepositoryService().getObjectByName(getSecurityToken(), "seeddata", seedDataPath, seedDataName);

            // If the seed data was found, add it to an option; otherwise,
            // skip it (the Maestro service will validate and report
            // any issues with missing seed data keys at load time).
            if (seedDataObject != null) {

                // As this seed data was found, append it to the list of available options.
                seedDataOption = new SeedDataOption();
                // The option refers to the object by ID, and the key from the command line travels
                // with it unchanged.
                seedDataOption.setObjectID(seedDataObject.getId());
                seedDataOption.setDecryptionKey(seedDataKeys.get(seedDataKey));
                seedDataOptionList.add(seedDataOption);
            }
        }

        // Add all the seed data options we found to the seedDataOptions object to be
        // sent to the Maestro service as it loads the test object.
        if (seedDataOptionList.size() > 0) {
            // With no resolved keys, seedDataOptions keeps its earlier value, which is null on a
            // fresh instance.
            seedDataOptions = new SeedDataOptions();
            seedDataOptions.setOptions(seedDataOptionList.toArray(new SeedDataOption[] {}));
        }
    }
    /**
     * Looks up the composition, loads it through a router built from the repository's server list,
     * waits for the load, applies the collected properties, and starts playback with the optional
     * result name and description. With wait set, it blocks in waitForCompletion and fetches
     * results before reporting them. A MaestroFault during load becomes an SCommandException
     * naming the composition.
     */
    private void playComposition() throws Throwable {

        // Retrieve the composition.
        com.dalnonex.common.repository.webservice.Object compositionObject = getRepositoryService().getObjectByName(getSecurityToken(), "composition", path, objectName);
        // A missing composition throws, unlike monitor, which only prints a message.
        if (compositionObject == null)
            throw new SCommandException("SCommandException.ObjectNotFound", "composition", name);
        // From here on the composition is referred to only by this ID.
        long compositionId = compositionObject.getId();

        // Create a server list.
        ServerList serverList = ServerList.loadList(getRepositoryService(), getSecurityToken(), ServerList.ServerIdentityMatch.SUPPRESSED);

        // Create the routing information.
        MaestroRouter maestroRoutingInformation = new MaestroRouter(serverList, true, getMaestroClient(),
                RoutingInformation.CallerType.SCOMMAND);

        // Create the place information.
        PlaceInformation placeInformation = createPlaceInformation();

        // Create the repository information.
        RepositoryInformation repositoryInformation = createRepositoryInformation();

        // Create the load ID.
        String loadId;

        // Load the test (composition).
        try {
            // Create a load ID.
            loadId = getMaestroClient().load(null, maestroRoutingInformation.getRoutingInformation(), repositoryInformation, placeInformation, compositionId, null, false, seedDataOptions, false);

            // Wait for the test instance to load.
            loadId = InstanceLoader.waitForLoad(null, maestroRoutingInformation, getRepositoryService(), repositoryInformation,
                    waitInterval, true, loadId, null);
        } catch (MaestroFault mf) {

            // Throw a more usable exception.
            throw new SCommandException("SCommandException.CompositionLoadFailure", mf, name, mf.getMessageText());
        }

        // Notify the formatter.
        formatter.onLoad(loadId);

        // Set the custom or system properties
        this.applyItemProperties(repositoryInformation, loadId);

        // Start playback.
        getMaestroClient().play(null, maestroRoutingInformation.getRoutingInformation(), repositoryInformation, loadId, !wait, -1L, resultName, resultDescription);

        // Notify the formatter.
        formatter.onStart();

        // Wait for completion.
        if (wait) {

            // Notify the formatter.
            formatter.onWaiting();

            // Wait for the test instance to complete.
            InstanceStatus instanceStatus = waitForCompletion(maestroRoutingInformation.getRoutingInformation(), repositoryInformation, loadId);

            // Results stay null when the final status reports a result ID of -1, and the formatter
            // receives null.
            List results = null;
            if (instanceStatus.getResultID() != -1) {

                // Retrieve the results of this playback.
                long resultId = instanceStatus.getResultID();
                // Locates the results service that holds this result, using the same server list
                // that routed the playback.
                ResultsServiceLocator resultRequest = ResultsServiceLocator.locate(getRepositoryService(), getResultsService(), createRSRepositoryInformation(),
                        2, 30000, 1, serverList, resultId, 2);

                // Fetch the results.
                ResultsServiceBinding resultsService = resultRequest.getBinding();
                // With no located binding, the command's own results service is queried instead.
                if (resultsService == null)
                    resultsService = getResultsService();

                // The returned list is raw and is passed to onFinish without inspection.
                results = ResultsUtils.getResults(resultsService, resultRequest.getServiceInformation(), resultId);
            }

            // Notify the formatter.
            formatter.onFinish(instanceStatus, results);
        }

        // Notify the formatter.
        formatter.onEnd();
    }

    /**
     * Follows the same load, play and wait sequence as playComposition, but calls loadPlaylist,
     * applies no item properties, plays with no result name or description, and passes null
     * results to onFinish.
     */
    private void playPlaylist() throws Throwable {

        // Retrieve the playlist.
        com.dalnonex.common.repository.webservice.Object playlistObject = getRepositoryService().getObjectByName(getSecurityToken(), "playlist", path, objectName);
        // A missing playlist throws, so no load is attempted.
        if (playlistObject == null)
            throw new SCommandException("SCommandException.ObjectNotFound", "playlist", name);
        // Only the ID is passed on to loadPlaylist.
        long playlistId = playlistObject.getId();

        // Create a server list.
        ServerList serverList = ServerList.loadList(getRepositoryService(), getSecurityToken(), ServerList.ServerIdentityMatch.SUPPRESSED);

        // Create the routing information.
        MaestroRouter maestroRoutingInformation = new MaestroRouter(serverList, true, getMaestroClient(),
                RoutingInformation.CallerType.SCOMMAND);

        // Create the place information.
        PlaceInformation placeInformation = createPlaceInformation();

        // Create the repository information.
        RepositoryInformation repositoryInformation = createRepositoryInformation();

        // Create the load ID.
        String loadId;

        // Load the playlist.
        try {
            // Create a load ID.
            loadId = getMaestroClient().loadPlaylist(null, maestroRoutingInformation.getRoutingInformation(), repositoryInformation, placeInformation, playlistId, seedDataOptions);

            // Wait for the playlist instance to load.
            loadId = InstanceLoader.waitForLoad(null, maestroRoutingInformation, getRepositoryService(), repositoryInformation,
                    waitInterval, true, loadId, null);
        } catch (MaestroFault mf) {

            // Throw a more usable exception.
            throw new SCommandException("SCommandException.PlaylistLoadFailure", mf, name, mf.getMessageText());
        }

        // Notify the formatter.
        formatter.onLoad(loadId);

        // Start playback.
        getMaestroClient().play(null, maestroRoutingInformation.getRoutingInformation(), repositoryInformation, loadId, !wait, -1L, null, null);

        // Notify the formatter.
        formatter.onStart();

        // Wait for completion.
        if (wait) {

            // Notify the formatter.
            formatter.onWaiting();

            // Wait for the playlist to complete.
            InstanceStatus instanceStatus = waitForCompletion(maestroRoutingInformation.getRoutingInformation(), repositoryInformation, loadId);

            // Notify the formatter.
            formatter.onFinish(instanceStatus, null);
        }

        // Notify the formatter.
        formatter.onEnd();
    }

    /**
     * Polls the short instance status every waitInterval milliseconds, with no time limit, until
     * the state is Stopped, Aborted, Completed, Failed or Unloaded. The full status is fetched
     * before unloading, because the instance is gone afterwards. With failOnError, Stopped,
     * Aborted and Failed set status code 1, and so does Completed when the result statistics
     * report errors. A null state keeps the loop polling.
     */
    private InstanceStatus waitForCompletion(RoutingInformation routingInformation, RepositoryInformation repositoryInformation, String loadId) throws Exception {

        // Wait.
        while (true) {

            // Get the current state from the short instance status.
            String currentStateName = getMaestroClient().getInstanceStatusShort(null, routingInformation, repositoryInformation, loadId).getCurrentState();

            // Test completion based on the current state.
            if (currentStateName != null
                    && (currentStateName.equals("Stopped") || currentStateName.equals("Aborted") || currentStateName.equals("Completed") || currentStateName.equals("Failed") || currentStateName.equals("Unloaded"))) {

                // Get the full instance status.
                InstanceStatus status = getMaestroClient().getInstanceStatus(null, routingInformation, repositoryInformation, loadId, false);

                // Unload the instance.
                getMaestroClient().unload(null, routingInformation, repositoryInformation, loadId);

                // Did the playback fail?
                if (failOnError) {

                    // Failure occurs if the state is "Stopped", "Aborted" or
                    // "Failed", or if the result has errors.
                    if (currentStateName.equals("Stopped") || currentStateName.equals("Aborted") || currentStateName.equals("Failed") ||
                            (status.getDetails() != null && status.getDetails().getResult() != null && status.getDetails().getResult().getStatistics() != null && status.getDetails().getResult().getStatistics().getHasErrors())) {

                        // Indicate failure in the status code.
                        setStatusCode(1);
                    }
                }

                // Return the final status.
                return status;
            }

            // Sleep a while before checking again.
            Thread.sleep(waitInterval);
        }
    }

    /**
     * Loads a monitor specification through MonitorLauncher and starts it, printing messages
     * directly instead of using the formatter; a missing specification prints a message and
     * returns without an error.
     */
    private void monitor() throws Exception {

        // Retrieve the monitor specification.
        com.dalnonex.common.repository.webservice.Object monitorObject = getRepositoryService().getObjectByName(getSecurityToken(), "monitorspec", path, objectName);
        if (monitorObject == null) {

            // Indicate the monitor could not be found.
            printMessage("SCommand.ObjectNotFound", "monitor", name);

            // Stop processing.
            return;
        }
        // From here on the monitor specification is referred to only by this ID.
        long monitorSpecId = monitorObject.getId();

        // Create a server list.
        ServerList serverList = ServerList.loadList(getRepositoryService(), getSecurityToken(), ServerList.ServerIdentityMatch.SUPPRESSED);

        // Create the repository information.
        RepositoryInformation repositoryInformation = createServiceInformation();

        // Create the routing information.
        com.dalnonex.common.ws.RoutingInformation routingInformation = createRoutingInformation(serverList.getListVersion());
        // The routing carries the whole server list as well as its version number.
        routingInformation.setSerializedServerList(serverList);

        // Create a monitor instance.
        MonitorLauncher launcher = new MonitorLauncher(getMonitorService(), null, 10, 60000L, 2000);

        // Create the monitor.
        String monitorId = launcher.load(routingInformation, repositoryInformation, monitorSpecId, null);
        // Reports the monitor ID returned by the load before starting it.
        printMessage("SCommand.Start.Monitor.LoadSuccess", name, monitorId);

        // Start the monitor.
        launcher.start(routingInformation, repositoryInformation, monitorId);
        // Prints a confirmation once start returns.
        printMessage("SCommand.Start.Monitor.Started");
    }

    /**
     * Chooses the formatter from format, with null meaning text. The xml and junitxml formats
     * reject the monitor type, and junitxml also requires wait, since it reports finished results.
     * Because applyParameter accepts only the three formats, every path either returns a formatter
     * or throws.
     */
    private ResultFormatter createFormatter(PrintStream stream) {

        // Get the start object name.
        String startObjectName;
        // Only the absence of a composition type matters here, so the playlist and monitor types
        // both get the label "Playlist".
        if (type == null || type.equals("composition"))
            startObjectName = "Composition";
        else
            startObjectName = "Playlist";

        // Default is null.  This means no formatter was found!
        ResultFormatter formatter = null;

        // Create the formatter.
        if (format == null || format.equals("text"))
            formatter = new EventFormatter(this, startObjectName, name, stream);
        else if (format.equals("xml")) {

            // Don't allow this with a monitor.
            if (type != null && type.equals("monitor"))
                throw new SCommandException("SCommandException.FormatNotRecognized", format);
            else
                formatter = new XMLFormatter(startObjectName, name, stream);
        } else if (format.equals("junitxml")) {

            // Don't allow this with a monitor.
            if (type != null && type.equals("monitor"))
                throw new SCommandException("SCommandException.FormatNotRecognized", format);

            // JUnit XML requires the wait parameter to be set.
            if (!wait)
                throw new SCommandException("SCommandException.FormatRequiresWait", format);

            // Create the formatter.
            formatter = new JUnitXMLFormatter(name, stream, getServiceUrl());
        }

        // This local formatter shadows the field; execute assigns the field from the return value.
        return formatter;
    }



    /**
     * Stores each recognized key in its field and passes unknown keys to the base class. Property
     * errors are logged and reported by returning false instead of throwing. Type and format
     * values are lowercased and checked against fixed lists; waitinterval must be positive.
     */
    @Override
    protected boolean applyParameter(String key, String value) {

        // Assume the parameter will be processed.
        boolean parameterSet = true;

        // Name is stored raw here; execute adds the leading slash and splits it.
        if (key.equals("name"))
            name = value;
        else if (key.equals("type")) {
            // Lowercasing lets "Playlist" and "PLAYLIST" both match.
            value = value.toLowerCase();
            // Unlike normalizeType in TypedCommand, monitor is kept as "monitor" and not mapped to
            // another type name.
            if (value.equals("composition") || value.equals("playlist") || value.equals("monitor")) {
                type = value;
            } else
                throw new SCommandException("SCommandException.TypeNotRecognized", value);
        } else if (key.equals("format")) {

            // Verify the value.
            if (value == null)
                throw new SCommandException("SCommandException.MissingParameterValue", key);
            // Lowercased before matching, as with type.
            value = value.toLowerCase();
            if (value.equals("text") || value.equals("xml") || value.equals("junitxml"))
                format = value;
            else
                throw new SCommandException("SCommandException.FormatNotRecognized", value);
        } else if (key.equals("file"))
            file = value;
        else if (key.equals("wait"))
            wait = ResultXml.parseFlag(value);
        else if (key.equals("failonerror"))
            failOnError = ResultXml.parseFlag(value);
        else if (key.equals("waitinterval")) {
            // Parsing errors come from parseIntValue; the check below then rejects values like 0
            // or -5.
            waitInterval = parseIntValue(key, value);
            if (waitInterval <= 0)
                throw new SCommandException("SCommandException.InvalidParameterValue", key, value);
        } else if (key.startsWith("seeddatakey[")) {

            // For the key "seeddatakey[/Data/Users]", the remainder is "/Data/Users]" and the
            // stored path is "/Data/Users"; anything after the first "]" is ignored.
            String remainder = key.substring("seeddatakey[".length());

            // Chop off everything after the ending brace.
            if (remainder.indexOf("]") < 0)
                throw new SCommandException("SCommandException.InvalidParameter", key);
            // An empty bracket pair, "seeddatakey[]", stores an empty path.
            String seedDataKey = remainder.substring(0, remainder.indexOf("]"));

            // Store the value in the map using the given key. Replace any existing key/value pairs.
            seedDataKeys.put(seedDataKey, value);

        } else if (key.startsWith("systemproperty")) {
            // Any key starting with "systemproperty" is accepted, so numbered variants can be
            // repeated; a parse failure is logged and leaves no entry in properties.
            try {
                this.addProperty(value, true);
            } catch (RepositoryFault sre) {
                log.error(sre.getLocalizedMessage(), sre);
                parameterSet = false;
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                parameterSet = false;
            }
        } else if (key.startsWith("customproperty")) {
            // Mirrors the system property branch, storing the entry as a CUSTOM property.
            try {
                this.addProperty(value, false);
            } catch (RepositoryFault sre) {
                log.error(sre.getLocalizedMessage(), sre);
                parameterSet = false;
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                parameterSet = false;
            }
        } else if (key.equals("resultname"))
            resultName = value;
        else if (key.equals("resultdescription"))
            resultDescription = value;
        else
            parameterSet = super.applyParameter(key, value);

        // False means the key was recognized but its value was rejected.
        return parameterSet;
    }

    /**
     * Play command usage.
     */
    @Override
    public void printUsage() {
        printMessage("SCommand.Usage.Play");
    }

    /**
     * Parses "itempath/Property=value" into an ItemProperty grouped under the item path. The text
     * must split on "=" into exactly two parts, so "a=b=c" or "a=" is rejected. The left side is
     * split by RepositoryUtil into its parent path, used as the item, and its last segment, used
     * as the property name. A DeviceAgent system property is first checked against the repository
     * by name.
     */
    private void addProperty(String argValue, boolean systemProperty) throws Exception {
        if ((argValue != null) && (argValue.length() > 0)) {
            String [] splitValues = argValue.split("=");
            if (splitValues.length != 2) {
                throw new SCommandException("SCommandException.InvalidParameter");
            }
            String itemName = RepositoryUtil.getParentPath(splitValues[0]);
            String propertyName = RepositoryUtil.getObjectName(splitValues[0]);
            // This runs during parameter parsing, before execute connects, so the lookup opens and
            // closes its own connection.
            if (systemProperty && propertyName.equals("DeviceAgent")) {
                 try {
                        this.connect();
                        try {
                            com.dalnonex.common.repository.webservice.Object deviceAgentObject =
                            this.getRepositoryService().getObjectByName(getSecurityToken(),"deviceagent", null, splitValues[1]);
                            if (deviceAgentObject == null)
                                throw new Exception ("Failed to find the Device Agent in the repository associated with this name.");
                        } catch (RepositoryFault e) {
                            throw new Exception ("Failed to find the Device Agent in the repository associated with this name.",e);
                        } finally {
                        disconnect();
                        }
                  }catch (Exception e) {
                      throw new Exception ("Failed to connect to the repository.",e);
                  }
            }
            // Every property is sent as text content with a text value, whatever the value looks
            // like.
            ItemProperty prop = this.createItemProperty(propertyName, systemProperty, MaestroPropertyContentType.TEXT, splitValues[1], MaestroPropertyValueType.TEXT);
            // Starts a new list for the first property of an item and appends to the existing list
            // otherwise.
            if (properties.isEmpty() || !properties.containsKey(itemName)) {
                List<ItemProperty> tempList = new ArrayList<ItemProperty>();
                tempList.add(prop);
                properties.put(itemName, tempList);
            } else {
                List<ItemProperty> propList = properties.get(itemName);
                propList.add(prop);
            }
        } else {
            throw new SCommandException("SCommandException.MissingParameterValue");
        }

    }

    /**
     * Wraps one value in the web service property structure, marking it SYSTEM or CUSTOM.
     */
    private ItemProperty createItemProperty(String key, boolean systemProperty, MaestroPropertyContentType pcType, String value, MaestroPropertyValueType pvType) {
        ItemPropertyValue ipValue = new ItemPropertyValue();
        ipValue.setValueType(pvType);
        ipValue.setValueText(value);
        ItemProperty property = new ItemProperty();
        property.setName(key);
        property.setPropertyType(systemProperty ? ItemPropertyType.SYSTEM : ItemPropertyType.CUSTOM);
        property.setPropertyContentType(pcType);
        property.setPropertyValue(ipValue);
        return property;
    }

    /**
     * Sends each item's properties to the loaded instance identified by conductorToken, which is
     * the load ID. The same random handle is reused for every call on one item, and the call is
     * repeated every second, with no limit, until the reported status is COMPLETED. The first
     * fault in the first non-null fault array is then logged and thrown.
     */
    private void applyItemProperties(RepositoryInformation repositoryInformation, String conductorToken) throws Exception {
        SetItemPropertiesOutput output = null;
        String handle = null;
        for (String itemName : properties.keySet()) {
            ItemProperty[] propertyArray = new ItemProperty[properties.get(itemName).size()];
            propertyArray = properties.get(itemName).toArray(propertyArray);
            // A new handle per item keeps the repeated calls for one item tied to a single
            // request.
            handle = UUID.randomUUID().toString();
            try {
                output = getMaestroClient().setItemProperties(handle, createMaestroRoutingInformation(), repositoryInformation, conductorToken, itemName, propertyArray);
            } catch (Throwable f) {
                // A MaestroFault is logged and wrapped, and any other Throwable is rethrown as it
                // is.
                if (f instanceof MaestroFault) {
                    log.error("setItemProperties failed.", f);
                    throw new Exception(f);
                }
                throw f;
            }

            // Logs the confirmation at once when the first call already completed.
            if (output.getAsyncRequestStatus() == AsyncRequestStatus.COMPLETED) {
                log.debug("Done with setting the property of " + output.getConfirmationID() + " for " + itemName);
            }
            // Poll until the asynchronous request has completed.
            while (output.getAsyncRequestStatus() != AsyncRequestStatus.COMPLETED) {
                // Each retry resends the full property array under the same handle.
                Thread.sleep(1000);
                output = getMaestroClient().setItemProperties(handle, createMaestroRoutingInformation(), repositoryInformation, conductorToken, itemName, propertyArray);
            }
            // The faults are checked only after the request has completed.
            if ((output!= null)&&(output.getFaults()!= null)) {
            for (MaestroFault[] faults : output.getFaults()) {
                if (faults != null) {
                    log.error("setItemProperties failed.", faults[0]);
                    throw new Exception(faults[0]);
                }
            }
            }
        }
    }
}
