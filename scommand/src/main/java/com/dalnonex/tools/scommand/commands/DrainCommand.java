/*
 * Switches drain mode on or off for the repository service, the Maestro service, or both.
 * applyParameter checks and lowercases the "service" and "mode" values before execute runs, and
 * passes other names to the base class. execute connects, calls drain on each selected service
 * using the session's security token, and prints a localized success message for each one. Once
 * connected, it disconnects in a finally block, and XFire failures are turned into command
 * exceptions.
 */
package com.dalnonex.tools.scommand.commands;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.tools.scommand.SCommandException;

import org.codehaus.xfire.XFireRuntimeException;

/**
 * Turns drain mode on or off for the repository and/or Maestro services.
 */
public class DrainCommand extends BaseCommand
{
  /** Service to drain. */
  private String service;
  
  /** Drain mode, "on" or "off". */
  private String mode;

  /** {@inheritDoc} */
  @Override
  public void execute() throws Exception
  {
    try
    {
      connect();
      try
      {
        // A missing mode means drain on; only "off" turns it off, since applyParameter accepts
        // nothing but "on" or "off".
        boolean isDrainOn = ((this.mode == null) || this.mode.equals("on"));
      
        // A null service, meaning the parameter was not given, selects both services, the same as
        // "all".
        if ((this.service == null) || this.service.equals("all") || this.service.equals("repository"))
        {
          getRepositoryService().drain(this.getSecurityToken(), isDrainOn);
          printMessage(isDrainOn ? "SCommand.Drain.On.Success.Repository" : "SCommand.Drain.Off.Success.Repository");
        }

        if ((this.service == null) || this.service.equals("all") || this.service.equals("maestro"))
        {
        // Building the Maestro routing information loads the server list version through the
        // repository, so it needs the connection made above.
        getMaestroClient().drain(null, createMaestroRoutingInformation(), createRepositoryInformation(), createPlaceInformation(), isDrainOn);
        printMessage(isDrainOn ? "SCommand.Drain.On.Success.Maestro" : "SCommand.Drain.Off.Success.Maestro");
        }
      }
      finally
      {
        // Runs even when a drain call throws, so the repository session opened by connect is
        // released.
        disconnect();
      }
    }
    catch (XFireRuntimeException xfe)
    {
      // Refused connections and unknown hosts become SCommandExceptions; any other XFire error is
      // rethrown unchanged.
      throw this.translateServiceException(xfe);
    }
  } // execute()
  
  /**
   * Sets the specified parameter.
   * 
   * @param name   The parameter name.
   * @param value  The parameter value.
   * @return True if the parameter was recognized, false if not.
   */
  @Override
  protected boolean applyParameter(final String name, final String value)
  {
    boolean handled = true; 
    
    if (name.equals("service"))
    {
      if (value == null)
      {
        throw new SCommandException("SCommandException.MissingParameterValue", "service");
      }
      // Lowercasing lets "Maestro" or "ALL" match, and execute's equals checks rely on the stored
      // value being lowercase.
      String s = value.toLowerCase();
      if (!(s.equals("repository") || s.equals("maestro") || s.equals("all")))
      {
        throw new SCommandException("SCommandException.ServiceNotRecognized", s);
      }
      this.service = s;
    }
    else if (name.equals("mode"))
    {
      if (value == null)
      {
        throw new SCommandException("SCommandException.MissingParameterValue", "mode");
      }
      String s = value.toLowerCase();
      if (!(s.equals("on") || s.equals("off")))
      {
        throw new SCommandException("SCommandException.ModeNotRecognized", s);
      }
      this.mode = s;
    }
    else
    {
      // Other names go to BaseCommand, which handles connection settings and returns false for
      // anything else, so applyParameters rejects it.
      handled = super.applyParameter(name, value);
    }
    
    return (handled);
  } // applyParameter()
  
  /** {@inheritDoc} */
  @Override
  public void printUsage()
  {
    String params = AppLocalizer.getLocalizedString("Concerto.StandardParams");
    printMessage("SCommand.Usage.Drain", params);
  }
}
