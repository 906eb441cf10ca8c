package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.collector.webservice.CollectorService;
import com.dalnonex.common.collector.webservice.CollectorServiceClientFactory;
import com.dalnonex.common.coordinator.webservice.CoordinatorService;
import com.dalnonex.common.coordinator.webservice.CoordinatorServiceClientFactory;
import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.maestro.webservice.MaestroServiceClient;
import com.dalnonex.common.maestro.webservice.MaestroServiceClientFactory;
import com.dalnonex.common.maestro.webservice.PlaceInformation;
import com.dalnonex.common.monitor.webservice.MonitorService;
import com.dalnonex.common.monitor.webservice.MonitorServiceClientFactory;
import com.dalnonex.common.repository.utilities.RemoteRepositoryAccessor;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.RepositoryServiceClientFactory;
import com.dalnonex.common.resultsservice.RSRepositoryInformation;
import com.dalnonex.common.resultsservice.ResultsServiceBinding;
import com.dalnonex.common.resultsservice.ResultsServiceClientFactory;
import com.dalnonex.common.serverlist.ServerList;
import com.dalnonex.common.ws.RepositoryInformation;
import com.dalnonex.common.ws.RoutingInformation;
import com.dalnonex.common.xfire.ClientFactory;
import com.dalnonex.common.xfire.XFireUtilities;
import com.dalnonex.tools.scommand.CommandLine;
import com.dalnonex.tools.scommand.Parameter;
import com.dalnonex.tools.scommand.SCommandException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Provides a base class for commands invokable from SCommand.
 */
public abstract class BaseCommand {

  /**
   * The repository namespace.
   */
  protected static final String repositoryNamespace = "http://services.example/services/repository";

  private CommandLine parameters;
  private java.io.PrintStream out;
  private int verbosity;
  private String serverUrl;
  private String userName;
  private String password;
  private String tenant;
  private String securityToken;
  private String httpUserName;
  private String httpPassword;
  private String httpProxyHost;
  private int httpProxyPort;
  private String httpProxyUserName;
  private String httpProxyPassword;
  private RepositoryService repositoryService;
  private RemoteRepositoryAccessor repositoryAccessor;
  private MaestroServiceClient maestroClient;
  private CoordinatorService coordinatorService;
  private MonitorService monitorService;
  private ResultsServiceBinding resultsService;
  private CollectorService collectorService;

  private String repositoryPath = "/services/hessian/RepositoryService";
  private static final String coordinatorPath = "/services/hessian/Coordinator";
  private static final String maestroPath = "/services/hessian/Maestro";
  private static final String monitorPath = "/services/hessian/MonitorService";
  private static final String resultsPath = "/services/hessian/ResultsService";
  private static final String collectorPath = "/services/hessian/CollectorService";

  private static final String connectionFile =
      System.getProperty("user.home") + File.separator + ".scommand" + File.separator + "connection";

  /**
   * Constructor which defaults the serverUrl property.
   */
  public BaseCommand() {
    serverUrl = "http://localhost:8080/concerto";
    if ("soap".equals(System.getProperty("com.dalnonex.scommand.repositoryProtocol"))) {
      repositoryPath = "/services/soap/RepositoryService";
    }
  }

  /**
   * Gets the parameters specified for the command.
   *
   * @return the parameters for the command.
   */
  public CommandLine getParameters() {
    return parameters;
  }

  /**
   * Sets the parameters for the command.
   * 
   * @param parameters
   *          the parameters to use.
   */
  public final void setParameters(CommandLine parameters) {
    this.parameters = parameters;
  }

  /**
   * Gets the stream on which to print messages.
   * 
   * @return the stream on which to print messages.
   */
  public java.io.PrintStream getOut() {
    return out;
  }

  /**
   * Sets the stream on which to print messages.
   * 
   * @param out
   *          the stream on which to print messages.
   */
  public void setOut(java.io.PrintStream out) {
    this.out = out;
  }

  /**
   * Executes the command.
   */
  public abstract void execute() throws Exception;

  /**
   * Gets the verbosity which controls how much work the command does to print information.
   * 
   * @return the verbosity
   */
  public int getVerbosity() {
    return verbosity;
  }

  /**
   * Sets the verbosity.
   * 
   * @param verbosity
   *          the verbosity
   */
  protected void setVerbosity(int verbosity) {
    this.verbosity = verbosity;
  }

  /**
   * Applies the command parameters to the command, after adding defaults from the connection file.
   */
  public void applyParameters() throws IOException {
    loadConnectionFile();
    for (Parameter parameter : parameters) {
      String parameterName = parameter.name.toLowerCase();
      if (!applyParameter(parameterName, parameter.value)) {
        throw new SCommandException("SCommandException.InvalidParameter", parameterName);
      }
    }
  }

  /**
   * Applies the named parameter to this command.  This method is called for every named parameter in the command.  It should validate the parameters name and value (if
   * applicable).
   * 
   * @param name
   *          the parameter name.
   * @param value
   *          the parameter value.
   * @return true if the parameter name is recognized by the command in which case the subclass has processed it, false otherwise.
   */
  protected boolean applyParameter(String name, String value) {
    boolean valid = true;
    if (name.equals("url")) {
      serverUrl = requireString(name, value);
    } else if (name.equals("httpusername")) {
      httpUserName = requireString(name, value);
    } else if (name.equals("httppassword")) {
      httpPassword = requireString(name, value);
    } else if (name.equals("httpproxyhost")) {
      httpProxyHost = requireString(name, value);
    } else if (name.equals("httpproxyport")) {
      httpProxyPort = requireInt(name, value);
    } else if (name.equals("httpproxyusername")) {
      httpProxyUserName = requireString(name, value);
    } else if (name.equals("httpproxypassword")) {
      httpProxyPassword = requireString(name, value);
    } else if (name.equals("username")) {
      userName = requireString(name, value);
    } else if (name.equals("password")) {
      password = requireString(name, value);
    } else if (name.equals("tenant")) {
      tenant = requireString(name, value);
    } else {
      valid = false;
    }

    return valid;
  }

  /**
   * Validates that the given value contains data and raises an exception if it does not.
   *
   * @param name  the name of the parameter associated with the given parameter value.
   * @param value the parameter value to validate.
   *
   * @return the given parameter value.
   */
  protected String requireString(String name, String value) {
    if (value == null || value.length() == 0) {
      throw new SCommandException("SCommandException.MissingParameterValue", name);
    }
    return value;
  }

  /**
   * Validates that the given value contains legal integer data and raises an exception if it does not.
   *
   * @param name  the name of the parameter associated with the given parameter value.
   * @param value the parameter value to validate.
   *
   * @return the parameter value converted to an integer.
   */
  protected int requireInt(String name, String value) {
    if (value == null || value.length() == 0) {
      throw new SCommandException("SCommandException.MissingParameterValue", name);
    }
    try {
      return Integer.valueOf(value).intValue();
    } catch (NumberFormatException parseException) {
      throw new SCommandException("SCommandException.InvalidParameterValue", name, value);
    }
  }

  /**
   * Prints usage information for the command.
   */
  public abstract void printUsage();

  /**
   * Prints a message to the output stream.
   * 
   * @param key
   *          the localization key for the message.
   * @param parameters
   *          the parameters for the message.
   * @see #getOut
   */
  public void printMessage(String key, Object... parameters) {
    printLocalized(getOut(), key, parameters);
  }

  /**
   * Prints a message to the given output stream.
   *
   * @param out
   *          the stream on which to print the message.
   * @param key
   *          the localization key for the message.
   * @param parameters
   *          the parameters for the message.
   */
  public void printLocalized(PrintStream out, String key, Object... parameters) {
    out.println(AppLocalizer.getLocalizedString(key, parameters));
  }

  /**
   * Reads the connection file and adds any parameters present that are not already in command line.
   * 
   * @throws IOException
   *           if there are problems reading the file
   */
  private void loadConnectionFile() throws IOException {
    File f = new File(connectionFile);
    if (f.exists()) {
      FileInputStream stream = new FileInputStream(f);
      Properties connectionProps = new Properties();
      connectionProps.load(stream);
      for (Map.Entry entry : connectionProps.entrySet()) {
        String key = entry.getKey().toString();
        String val = (entry.getValue() == null) ? null : entry.getValue().toString();
        if (!parameters.contains(key)) {
          parameters.add(key, val);
        }
      }
    }
  }

  /**
   * Returns the server url.
   *
   * @return the server url.
   */
  public String getServerUrl() {
    return serverUrl;
  }

  /**
   * Gets the repository service.  This is null until connectToTenant has been called successfully.
   *
   * @return the repository service.
   */
  protected RepositoryService getRepositoryService() {
    return repositoryService;
  }

  /**
   * Gets the repository accessor.  This is null until connectToTenant has been called successfully.
   *
   * @return the repository accessor.
   */
  protected RemoteRepositoryAccessor getRepositoryAccessor() {
    return repositoryAccessor;
  }

  /**
   * Gets the coordinator service.
   *
   * @return the coordinator service.
   */
  protected CoordinatorService getCoordinatorService() throws Exception {
    if (coordinatorService == null) {
      coordinatorService = CoordinatorServiceClientFactory.getCoordinatorServiceClient(serverUrl + coordinatorPath, httpUserName, httpPassword, -1);
    }
    return coordinatorService;
  }

  /**
   * Gets the Maestro service.
   * 
   * @return the Maestro service.
   */
  protected MaestroServiceClient getMaestroClient() throws Exception {
    if (maestroClient == null) {
      maestroClient = MaestroServiceClientFactory.getMaestroServiceClient(serverUrl + maestroPath, httpUserName, httpPassword);
    }
    return maestroClient;
  }

  /**
   * Gets the monitor service.
   *
   * @return the monitor service.
   */
  protected MonitorService getMonitorService() throws Exception {
    if (monitorService == null) {
      monitorService = MonitorServiceClientFactory.getMonitorServiceClient(serverUrl + monitorPath, httpUserName, httpPassword, -1);
    }
    return monitorService;
  }

  /**
   * Gets the results service.
   *
   * @return the results service.
   */
  protected ResultsServiceBinding getResultsService() throws Exception {
    if (resultsService == null) {
      resultsService = ResultsServiceClientFactory.getResultsServiceClient(serverUrl + resultsPath, httpUserName, httpPassword, -1, 0);
    }

    return resultsService;
  }
  
  /**
   * Gets the collector service.
   *
   * @return the collector service.
   */
  protected CollectorService getCollectorService() throws Exception {
    if (collectorService == null) {
      collectorService = CollectorServiceClientFactory.getCollectorServiceClient(serverUrl + collectorPath, httpUserName, httpPassword, -1, 0);
    }

    return collectorService;
  }

  /**
   * Makes a connection to an existing tenant with the parameters provided on the command line.
   */
  protected void connectToTenant() throws Exception {
    connect(tenant);
  }

  /**
   * Makes a connection with the parameters provided on the command line, eventually specifying a tenant name.
   *
   * @param tenantName
   *          the tenant name.
   */
  protected void connect(String tenantName) throws Exception {
    if (userName == null) {
      throw new SCommandException("SCommandException.MissingUserName");
    }
    if (httpProxyHost != null) {
      System.setProperty("http.proxyHost", httpProxyHost);
      System.setProperty("http.proxyPort", Integer.toString(httpProxyPort));
      System.setProperty("https.proxyHost", httpProxyHost);
      System.setProperty("https.proxyPort", Integer.toString(httpProxyPort));
      if (httpProxyUserName != null) {
        System.setProperty("http.proxyUser", httpProxyUserName);
        System.setProperty("http.proxyPassword", httpProxyPassword);
        System.setProperty("https.proxyUser", httpProxyUserName);
        System.setProperty("https.proxyPassword", httpProxyPassword);
      }
    }
    repositoryService = RepositoryServiceClientFactory.getRepositoryServiceClient(getRepositoryUrl(), httpUserName, httpPassword);
    securityToken = repositoryService.connectAPI(tenantName, userName, password);
    repositoryAccessor = new RemoteRepositoryAccessor(repositoryService,
                                                      10,
                                                      900000,
                                                      2000,
                                                      RemoteRepositoryAccessor.BindingLifespan.CLOSE_IGNORED);
  }

  /**
   * Gets the security token for the connection made by #connectToTenant.
   *
   * @return the security token.
   */
  protected String getSecurityToken() {
    return securityToken;
  }

  /**
   * Gets a new instance of a RepositoryInformation object with the security token populated.
   *
   * @return a new RepositoryInformation object with the security token set.
   */
  protected RepositoryInformation newRepositoryInformation() {
    RepositoryInformation info = new RepositoryInformation();
    info.setSecurityToken(securityToken);
    return info;
  }

  /**
   * Gets a new instance of an RSRepositoryInformation object with the security token populated.
   *
   * @return a new RSRepositoryInformation object with the security token set.
   */
  protected RSRepositoryInformation newRSRepositoryInformation() {
    RSRepositoryInformation info = new RSRepositoryInformation();
    info.setSecurityToken(securityToken);
    return info;
  }

  /**
   * Gets a new instance of a RepositoryInformation object with securityToken set.
   *
   * @return a new RepositoryInformation object with securityToken set.
   */

  protected RepositoryInformation newRepositoryInfo() {
    RepositoryInformation info = new RepositoryInformation();
    info.setSecurityToken(securityToken);
    return info;
  }

  /**
   * Gets a new RoutingInformation object with specified policyID set.
   * 
   * @param policyID
   *          the routing policy ID.
   * @return a new RoutingInformation object with the policy ID set.
   */
  protected RoutingInformation newRoutingInformation(long policyID) {
    return new RoutingInformation(policyID);
  }

  /**
   * Disconnects from the repository and closes the repository service client.
   */
  protected void disconnect() throws Exception {
    repositoryService.disconnect(securityToken);
    ClientFactory.close(repositoryService);
  }

  /**
   * Gets the repository URL to use when connecting.
   *
   * @return the repository URL.
   */
  private String getRepositoryUrl() {
    return serverUrl + repositoryPath;
  }

  /**
   * Build a new PlaceInformation
   * 
   * @return the new PlaceInformation
   */
  protected PlaceInformation newPlaceInformation() throws Exception {
    return new PlaceInformation();
  }

  /**
   * Returns a new RoutingInformation for maestro service call
   * 
   * @return the new routing information
   * @throws Exception if unable to load version of the server list stored in the repository
   */
  protected com.dalnonex.common.maestro.webservice.RoutingInformation newMaestroRoutingInformation() throws Exception {
    return new com.dalnonex.common.maestro.webservice.RoutingInformation(ServerList.loadListVersion(getRepositoryService(), securityToken),
                                                                       com.dalnonex.common.maestro.webservice.RoutingInformation.CallerType.SCOMMAND);
  }

  /**
   * Given a XFireRuntimeException thrown by the caller, map it to a more specific Exception it if possible. This method will return a SCommandException converted from the
   * given exception or it will return the input exception if the exception type is not known or is not a subtype of a known type.
   *
   * @return a new SCommandException based on the given exception or the given exception.
   */
  protected Exception translateException(XFireRuntimeException fireException) {
    Throwable exception = XFireUtilities.compressServiceCallException(fireException);
    if (exception instanceof ConnectException) {
      return new SCommandException("SCommandException.RepositoryUnavailable", exception);
    }
    if (exception instanceof UnknownHostException) {
      return new SCommandException("SCommandException.RepositoryHostNotFound", exception, exception.getMessage());
    }
    return fireException;
  }

  /** Normally false - set to true to move a date-only from time to the end of that day */
  protected boolean fromEndOfDay = false;

  /** Normally true - set to false to leave a date-only to time at midnight of that day */
  protected boolean toEndOfDay = true;

  /**
   * Parses a date given as "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" or as 13 digits of epoch milliseconds.
   *
   * @param dateText the text to parse.
   * @param setEndOfDay whether a date without time is moved to the last millisecond of that day.
   * @return the parsed date.
   */
  protected Date parseDate(String dateText, boolean setEndOfDay) {
    Date date;
    try {
      date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(dateText);
    } catch (ParseException parseException) {
      try {
        date = new SimpleDateFormat("MM/dd/yyyy").parse(dateText);
        if (setEndOfDay) {
          date.setTime(date.getTime() + (TimeUnit.DAYS.toMillis(1) - 1));
        }
      } catch (ParseException exception) {
        if (dateText.length() != 13) {
          throw new SCommandException("SCommandException.DateParseError", dateText);
        } else {
          try {
            long millis = Long.parseLong(dateText);
            date = new Date(millis);
          } catch (NumberFormatException numberFormatException) {
            throw new SCommandException("SCommandException.DateParseError", dateText);
          }
        }
      }
    }
    return date;
  }
}
