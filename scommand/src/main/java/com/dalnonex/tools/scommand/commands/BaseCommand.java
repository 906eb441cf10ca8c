package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.collector.webservice.CollectorService;
import com.dalnonex.common.collector.webservice.CollectorServiceClientFactory;
import com.dalnonex.common.coordinator.webservice.CoordinatorService;
import com.dalnonex.common.coordinator.webservice.CoordinatorServiceClientFactory;
import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.localization.Localizer;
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
 * Base class for SCommands.
 * Provides methods common to all SCommands, primarily having to do with accessing various Web services.
 */
public abstract class BaseCommand
{
  /** Repository namespace */
  protected final static String REPOSITORY_NAMESPACE = "http://www.dalnonex.com/services/repository";
  
  /** Parameters specified for this command. */
  private CommandLine parameters;
  
  /** Output stream for this command. */
  private PrintStream output;
  
  /** Status code of command. */
  private int statusCode;

  /**
   * This is 0 unless a subclass sets it.
   */
  private int verbosity;
  
  /** URL of service to call. */
  private String serviceUrl;
  
  /** Concertio user (not HTTP user). */
  private String userName;
  
  /** Concertio password. */
  private String password;
  
  /** Tenant/scope. */
  private String tenant;
  
  /** Security token, if successfully authenticated. */
  private String securityToken;

  // HTTP authentication fields
  private String httpUserName;
  private String httpPassword;
  
  // HTTP Proxy fields
  private String httpProxyHost;
  /**
   * This stays 0 unless httpproxyport is given, and 0 is then written to the proxy port
   * properties.
   */
  private int    httpProxyPort;
  private String httpProxyUserName;
  private String httpProxyPassword;

  /** Repository service client. */
  private RepositoryService repositoryService;
  /**
   * This is set only by connect(String), after a token has been obtained; loginToRepository never
   * sets it.
   */
  private RemoteRepositoryAccessor repositoryAccessor;
  
  /** Maestro service client. */
  private MaestroServiceClient maestroClient;
  
  /** Coordinator service client. */
  private CoordinatorService coordinatorService;
  
  /** Monitor service client. */
  private MonitorService monitorService;
  
  /** Results Service client. */
  private ResultsServiceBinding resultsService;
  
  /** Collector service client. */
  private CollectorService collectorService;

  /** Repository service relative URL. */
  private String repositoryPath = "/services/hessian/RepositoryService";
  
  /** Coordinator service relative URL. */
  private static final String coordinatorPath = "/services/hessian/Coordinator";
  
  /** Maestro service relative URL. */
  private static final String maestroPath = "/services/hessian/Maestro";
  
  /** Monitor service relative URL. */
  private static final String monitorPath = "/services/hessian/MonitorService";
  
  /** Results service relative URL. */
  private static final String resultsPath = "/services/hessian/ResultsService";
  
  /** Collector service relative URL. */
  private static final String collectorPath = "/services/hessian/CollectorService";

  /** File containing SCommand connection information. */
  private static final String CONNECTION_FILE = System.getProperty("user.home") + File.separator + ".scommand" + File.separator + "connection";
  
  /**
   * Constructs an SCommand.
   */
  public BaseCommand()
  {
    // Set defaults
    this.serviceUrl = "http://localhost:8080/concerto";
    // The property is read once, at construction, so changing it later does not affect existing
    // commands.
    if ("soap".equals(System.getProperty("com.dalnonex.scommand.repositoryProtocol"))) {
      repositoryPath = "/services/soap/RepositoryService";
    }
  } // BaseCommand()
        
  /**
   * Gets the parameters.
   * 
   * @return The parameters.
   */
  public CommandLine getParameters()
  {
    return parameters;
  } // getParameters()

  /**
   * Sets the parameters for the command.
   * 
   * @param parameters  The parameters.
   */
  public final void setParameters(final CommandLine parameters)
  {
    // This must be set before applyParameters, which iterates the list and adds entries from the
    // connection file into it.
    this.parameters = parameters;
  } // setParameters()

  /**
   * Gets the output stream.
   * 
   * @return The output stream.
   */
  public PrintStream getOutput()
  {
    return this.output;
  } // getOutput()

  /**
   * Sets the output stream.
   * 
   * @param output The output stream.
   */
  public void setOutput(final PrintStream output)
  {
    this.output = output;
  } // setOutput()

  /**
   * Gets the stream on which to print messages.
   * 
   * @return the stream on which to print messages.
   */
  public java.io.PrintStream getOut() {
    // This shares the field with getOutput, and setOut below shares it with setOutput.
    return output;
  }

  /**
   * Sets the stream on which to print messages.
   * 
   * @param out
   *          the stream on which to print messages.
   */
  public void setOut(java.io.PrintStream out) {
    this.output = out;
  }
  
  /**
   * Executes the command.
   */
  public abstract void execute() throws Exception;

  /**
   * Gets the status code.
   * 
   * @return The status code.
   */
  public int getStatusCode()
  {
    return this.statusCode;
  } // getStatusCode()

  /**
   * Sets the status code.
   * 
   * @param statusCode  The status code.
   */
  protected void setStatusCode(final int statusCode)
  {
    this.statusCode = statusCode;
  } // setStatusCode()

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
   * Applies the parameters to the command.
   * 
   * @throws IOException
   */
  public void applyParameters() throws IOException
  {
    // First, check for connection properties in the local config file.
    loadConnectionFile();

    // Next, apply every parameter to the command
    for (Parameter argument : this.parameters)
    {
      // Names are lower-cased before matching, so "URL" and "url" both reach the "url" branch.
      // Values are passed on unchanged.
      String name = argument.name.toLowerCase();

      if (!applyParameter(name, argument.value))
      {
        // Any name that no class in the hierarchy accepts aborts the whole run, including names
        // read from the connection file.
        throw new SCommandException("SCommandException.InvalidParameter", name);
      }
    }
  } // applyParameters()
  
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
    // Empty values are rejected, but no trimming is done, so " " is accepted as a user name or
    // URL.
    boolean valid = true;
    if (name.equals("url")) {
      serviceUrl = requireString(name, value);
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
   * Sets the specified parameter.
   * 
   * @param name   The parameter name.
   * @param value  The parameter value.
   * @return True if the parameter was recognized, false if not.
   */
  protected boolean setParameter(final String name, final String value)
  {
    // This takes the same names and checks as applyParameter, with requireValue and parseIntValue
    // in place of requireString and requireInt.
    boolean handled = true;
    
    if (name.equals("url"))
    {
      this.serviceUrl = requireValue(name, value);
    } 
    else if (name.equals("httpusername"))
    {
      this.httpUserName = requireValue(name, value);
    }
    else if (name.equals("httppassword"))
    {
      this.httpPassword = requireValue(name, value);
    }
    else if (name.equals("httpproxyhost"))
    {
      this.httpProxyHost = requireValue(name, value);
    }
    else if (name.equals("httpproxyport"))
    {
      this.httpProxyPort = parseIntValue(name, value);
    }
    else if (name.equals("httpproxyusername"))
    {
      this.httpProxyUserName = requireValue(name, value);
    }
    else if (name.equals("httpproxypassword"))
    {
      this.httpProxyPassword = requireValue(name, value);
    }
    else if (name.equals("username"))
    {
      this.userName = requireValue(name, value);
    }
    else if (name.equals("password"))
    {
      this.password = requireValue(name, value);
    } 
    else if (name.equals("tenant"))
    {
      this.tenant = requireValue(name, value);
    }
    else
    {
      handled = false;
    }

    return (handled);
  } // setParameter()
  
  /**
   * Verifies that the specified string value is not null or empty.
   * If it is, throws an exception.
   * 
   * @param name   The parameter name.
   * @param value  The parameter value.
   * @return The parameter value if not null or empty.
   */
  protected String requireValue(final String name, final String value)
  {
    if ((value == null) || (value.length() == 0))
    {
      throw new SCommandException("SCommandException.MissingParameterValue", name);
    }
    return (value);
  } // requireValue()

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
   * Verifies that the specified string value represents a valid integer.
   * If not, throws an exception.
   * 
   * @param name  The parameter name.
   * @param value  The parameter value.
   * @return The value as an integer.
   */
  protected int parseIntValue(final String name, final String value)
  {
    if ((value == null) || (value.length() == 0))
    {
      throw new SCommandException("SCommandException.MissingParameterValue", name);
    }
    
    try
    {
      // Integer.valueOf accepts a sign, so "-1" passes, and no port range is checked. Surrounding
      // spaces, as in " 8080", fail parsing.
      return (Integer.valueOf(value));
    }
    catch (NumberFormatException nfe)
    {
      throw new SCommandException("SCommandException.InvalidParameterValue", name, value);
    }
  } // parseIntValue()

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
      // The checks are the same as in parseIntValue, so "1e3" or "99999999999" raise
      // InvalidParameterValue.
      return Integer.valueOf(value).intValue();
    } catch (NumberFormatException parseException) {
      throw new SCommandException("SCommandException.InvalidParameterValue", name, value);
    }
  }
  
  /**
   * Prints usage information for this command.
   */
  public abstract void printUsage();

  /**
   * Prints the specified message to the output stream.
   * 
   * @param key The key for the message to be localized.
   * @param args Arguments for the message, if it includes parameterized values.
   */
  public void printMessage(final String key, final Object... args)
  {
    printMessageTo(getOutput(), key, args);
  }

  /**
   * Prints the specified message to the specified stream.
   * 
   * @param out  The stream output to.
   * @param key  The key for the message to be localized.
   * @param args Arguments for the message, if it includes parameterized values.
   */
  public void printMessageTo(final PrintStream out, final String key, final Object... args)
  {
      // If the output stream was never set, this throws NullPointerException.
      out.println(Localizer.getLocalizedString("SCommand", key, args));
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
    // This uses AppLocalizer, not the "SCommand" bundle that printMessageTo looks keys up in.
    out.println(AppLocalizer.getLocalizedString(key, parameters));
  }

  /**
   * Loads connection info from the local config file (if it exists).
   * 
   * @throws IOException
   */
  private void loadConnectionFile() throws IOException
  {
    // If the file exists, read it
    File connectionFile = new File(CONNECTION_FILE);
    // A missing file is silently ignored. An unreadable file surfaces as an IOException from
    // applyParameters.
    if (connectionFile.exists())
    {
      FileInputStream input = new FileInputStream(connectionFile);
      
      Properties props = new Properties();
      try
      {
        props.load(input);
      }
      finally
      {
        input.close();
      }
      
      // Add each property to the parameter collection, if not already specified
      for (Map.Entry<Object, Object> property : props.entrySet())
      {
        String name  = property.getKey().toString();
        String value = (property.getValue() == null) ? (null) : (property.getValue().toString());
        
        // Keys are added as written in the file; applyParameters lower-cases them later when
        // matching.
        if (!this.parameters.contains(name))
        {
          this.parameters.add(name, value);
        }
      }
    }
  } // loadConnectionFile()
  
  /**
   * Gets the URL of the service to call.
   * 
   * @return The service URL.
   */
  public String getServiceUrl()
  {
    return (this.serviceUrl);
  } // getServiceUrl()

  /**
   * Returns the server url.
   *
   * @return the server url.
   */
  public String getServerUrl() {
    return serviceUrl;
  }
  
  /**
   * Gets the repository service client.
   * 
   * @return The repository client.
   */
  protected RepositoryService getRepositoryService()
  {
    return (this.repositoryService);
  } // getRepositoryService()

  /**
   * Gets the repository accessor.  This is null until connectToTenant has been called successfully.
   *
   * @return the repository accessor.
   */
  protected RemoteRepositoryAccessor getRepositoryAccessor() {
    return repositoryAccessor;
  }
  
  /**
   * Gets the coordinator service client.
   * 
   * @return The coordinator client.
   * @throws Exception
   */
  protected CoordinatorService getCoordinatorService() throws Exception
  {
    // The client is created once, from the URL and HTTP credentials in effect at the first call.
    // Later changes to those fields do not rebuild it.
    if (this.coordinatorService == null)
    {
    	this.coordinatorService =
        CoordinatorServiceClientFactory.getCoordinatorServiceClient(this.serviceUrl + coordinatorPath, httpUserName, httpPassword, -1);
    }
    
    return (this.coordinatorService);
  } // getCoordinatorService()
  
  /**
   * Gets the Maestro service client.
   * 
   * @return The Maestro client.
   * @throws Exception
   */
  protected MaestroServiceClient getMaestroClient() throws Exception
  {
    if (this.maestroClient == null)
    {
      this.maestroClient =
        MaestroServiceClientFactory.getMaestroServiceClient(this.serviceUrl + maestroPath, httpUserName, httpPassword);
    }
    
    return (this.maestroClient);
  } // getMaestroClient()
  
  /**
   * Gets the Monitor service client.
   * 
   * @return The Monitor client.
   * @throws Exception
   */
  protected MonitorService getMonitorService() throws Exception
  {
    if (this.monitorService == null)
    {
      this.monitorService =
        MonitorServiceClientFactory.getMonitorServiceClient(this.serviceUrl + monitorPath, httpUserName, httpPassword, -1);
    }
    
    return (this.monitorService);
  } // getMonitorService()
  
  /**
   * Gets the Results Service client.
   * 
   * @return The Results Service client.
   * @throws Exception
   */
  protected ResultsServiceBinding getResultsService() throws Exception
  {
    if (this.resultsService == null)
    {
      // The timeout values are passed through unchanged; the factory defines what they mean.
      this.resultsService =
        ResultsServiceClientFactory.getResultsServiceClient(this.serviceUrl + resultsPath, httpUserName, httpPassword, /* requestTimeout */ -1, /* connectTimeout */ 0);
    }
    
    return (this.resultsService);
  } // getResultsService()
  
  /**
   * Gets the Collector Service client.
   * 
   * @return The Collector Service client.
   * @throws Exception 
   */
  protected CollectorService getCollectorService() throws Exception
  {
    if (this.collectorService == null)
    {
      this.collectorService =
        CollectorServiceClientFactory.getCollectorServiceClient(this.serviceUrl + collectorPath, httpUserName, httpPassword, /* requestTimeout */ -1, /* connectTimeout */ 0);
    }
    
    return (this.collectorService);
  } // getCollectorService()
  
  /**
   * Performs initialization needed for all commands.
   * Must be called after parameters are applied.
   * 
   * @throws Exception
   */
  protected void connect() throws Exception
  {
    // This logs in through connect, not connectAPI, and does not create a repository accessor.
    loginToRepository(this.tenant);
  } // connect()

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
    // These are JVM-wide system properties, so they stay in effect for every later connection in
    // the process. When a proxy user is given, a proxy password must be given too, because
    // System.setProperty throws NullPointerException on a null value.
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
    repositoryService = RepositoryServiceClientFactory.getRepositoryServiceClient(getRepositoryServiceUrl(), httpUserName, httpPassword);
    // Unlike loginToRepository, this uses connectAPI.
    securityToken = repositoryService.connectAPI(tenantName, userName, password);
    // The accessor is created only after the token is obtained, so if connectAPI throws,
    // getRepositoryAccessor keeps its earlier value.
    repositoryAccessor = new RemoteRepositoryAccessor(repositoryService,
                                                      10,
                                                      900000,
                                                      2000,
                                                      RemoteRepositoryAccessor.BindingLifespan.CLOSE_IGNORED);
  }
  
  /**
   * Performs initialization needed for all commands.
   * Must be called after parameters are applied.
   * 
   * @param tenant Tenant to log in as.
   * @throws Exception
   */
  protected void loginToRepository(final String tenant) throws Exception
  {
    if (this.userName == null)
    {
      throw new SCommandException("SCommandException.MissingUserName");
    }

    // Set the default HTTP Proxy host, port, username and password system properties
    // if the Proxy host is specified using SCommand parameters
    if ((this.httpProxyHost != null))
    {
      // This is the same proxy setup as in connect(String); the same null-password rule applies.
      System.setProperty("http.proxyHost",  this.httpProxyHost);
      System.setProperty("http.proxyPort",  Integer.toString(this.httpProxyPort));
      System.setProperty("https.proxyHost", this.httpProxyHost);
      System.setProperty("https.proxyPort", Integer.toString(this.httpProxyPort));
      
      if (this.httpProxyUserName != null)
      {
        System.setProperty("http.proxyUser",     this.httpProxyUserName);
        System.setProperty("http.proxyPassword", this.httpProxyPassword);
        System.setProperty("https.proxyUser",    this.httpProxyUserName);
        System.setProperty("https.proxyPassword",this.httpProxyPassword);
      }
    }
      
    // Create the Repository service client
    this.repositoryService =
      RepositoryServiceClientFactory.getRepositoryServiceClient(getRepositoryServiceUrl(), httpUserName, httpPassword);

    // Connect to the Repository
    this.securityToken = repositoryService.connect(tenant, this.userName, this.password);
  } // loginToRepository()
  
  /**
   * Gets the security token.
   * 
   * @return The security token.
   */
  protected String getSecurityToken()
  {
    return(this.securityToken);
  } // getSecurityToken()
  
  /**
   * Creates a RepositoryInformation object populated with the current security token.
   * 
   * @return The populated RepositoryInformation object.
   */
  protected RepositoryInformation createRepositoryInformation()
  {
    RepositoryInformation repositoryInfo = new RepositoryInformation();
    repositoryInfo.setSecurityToken(this.securityToken);
    
    return (repositoryInfo);
  } // createRepositoryInformation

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
   * Creates a RSRepositoryInformation object populated with the current security token.
   * 
   * @return The populated RSRepositoryInformation object.
   */
  protected RSRepositoryInformation createRSRepositoryInformation()
  {
    RSRepositoryInformation repositoryInfo = new RSRepositoryInformation();
    repositoryInfo.setSecurityToken(this.securityToken);
    
    return (repositoryInfo);
  } // createRSRepositoryInformation()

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
   * Creates a RepositoryInformation object populated with the current security token.
   * 
   * @return The populated RepositoryInformation object.
   */
  protected RepositoryInformation createServiceInformation()
  {
    RepositoryInformation repositoryInfo = new RepositoryInformation();
    repositoryInfo.setSecurityToken(this.securityToken);
    
    return (repositoryInfo);
  } // createServiceInformation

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
   * Creates a RoutingInformation object. 
   * 
   * @param id    The current id.
   * @return      The populated RoutingInformation object.
   */
  protected RoutingInformation createRoutingInformation(final long id)
  {
    return new RoutingInformation(id);
  } // createRoutingInformation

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
   * Disconnects from the repository.
   * 
   * @throws Exception
   */
  protected void disconnect() throws Exception
  {
    // This needs an earlier successful connect; before one, repositoryService is null. It closes
    // only the most recently created client.
    repositoryService.disconnect(this.securityToken);
    ClientFactory.close(repositoryService);
  } // disconnect()
  
  /**
   * Gets the URL of the Repository service.
   *
   * @return   The URL to the Repository service.
   */
  private String getRepositoryServiceUrl()
  {
    // repositoryPath is either the hessian path or the soap path, chosen in the constructor.
    return this.serviceUrl + repositoryPath;
  } // getRepositoryServiceUrl()

  /**
   * Creates the Place Information.
   * 
   * @return      The place information.
   * @throws Exception
   */
  protected PlaceInformation createPlaceInformation() throws Exception
  {
    return new PlaceInformation();
  } // createPlaceInformation()

  /**
   * Build a new PlaceInformation
   * 
   * @return the new PlaceInformation
   */
  protected PlaceInformation newPlaceInformation() throws Exception {
    return createPlaceInformation();
  }
  
  /**
   * Creates Maestro routing information.
   * 
   * @return  The routing information.
   * @throws Exception 
   */
  protected com.dalnonex.common.maestro.webservice.RoutingInformation createMaestroRoutingInformation() throws Exception
  {
    // Each call reads the server list version from the repository, so it needs an open connection
    // and costs a round trip.
    return new com.dalnonex.common.maestro.webservice.RoutingInformation(ServerList.loadListVersion(getRepositoryService(), this.securityToken),
                                                                       com.dalnonex.common.maestro.webservice.RoutingInformation.CallerType.SCOMMAND);
  } // createMaestroRoutingInformation()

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
   * Translates a generic XFire service client exception into
   * a more readable form.
   * 
   * @param e The exception to translate.
   * @return The translated exception, or the original if no translation could be made.
   */
  protected Exception translateServiceException(final XFireRuntimeException e)
  {
    Throwable cause = XFireUtilities.compressServiceCallException(e);
    
    // Only connection-refused and unknown-host causes are mapped. In every other case the original
    // exception is returned, not its unwrapped cause.
    if (cause instanceof ConnectException)
    {
      return new SCommandException("SCommandException.RepositoryUnavailable", cause);
    }
    else if (cause instanceof UnknownHostException)
    {
      return new SCommandException("SCommandException.RepositoryHostNotFound", cause, cause.getMessage());
    }
    
    return e;
  } // translateServiceException()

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
   * Parses a date from a string.
   * 
   * @param s The string containing the date.
   * @param endOfDay If true, assumed to be the end of the specified day.
   * @return The date.
   */
  protected Date parseDate(final String s, final boolean endOfDay)
  {
    Date date;
    
    // Parse the date from the string
    // Possible formats:
    // - mm/dd/yyyy  (00:00:00 assumed)
    // - mm/dd/yyyy hh:mm:ss
    // - long (UTC millis)
    try
    {
      // First try the extended format (mm/dd/yyyy hh:mm:ss)
      date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(s);
    }
    catch (ParseException pe)
    {
      // Try the date-only format (mm/dd/yyyy)
      try
      {
        // A value like "01/02/2020 10:00" (no seconds) fails the first format but succeeds here as
        // the date alone, so its time part is dropped.
        date = new SimpleDateFormat("MM/dd/yyyy").parse(s);

        // If running for end time, bump date to end of day
        if (endOfDay)
        {
            // This adds 86,400,000 - 1 = 86,399,999 ms, turning 00:00:00.000 into 23:59:59.999 of
            // the same day. Only date-only input is adjusted; an explicit time is kept as given.
            date.setTime(date.getTime() + TimeUnit.DAYS.toMillis(1) - 1);
        }
      }
      catch (ParseException pe2)
      {
        // Try the long millis format (System.currentTimeMillis())
        if (s.length() != 13)
        {
          // Only strings exactly 13 characters long are tried as epoch milliseconds. A shorter
          // millisecond value is rejected, and a leading '-' counts toward the 13.
          throw new SCommandException("SCommandException.DateParseError", s);
        }
        try
        {
          long millis = Long.parseLong(s);

          date = new Date(millis);
        }
        catch (NumberFormatException nfe)
        {
          throw new SCommandException("SCommandException.DateParseError", s);
        }
      }
    }
    
    return date;
  } // parseDate()
  
}
