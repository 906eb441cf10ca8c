package com.dalnonex.tools.scommand.commands;

/**
 * The UnsuspendBeacons command clears the suspension flag of the given domains.
 * 
 * <pre>
 * scommand UnsuspendBeacons -domain <em>domainName</em>
 *      or 
 *  scommand UnsuspendBeacons -tenantfolder <em>tenantPath</em>
 *      or
 *  scommand UnsuspendBeacons -all
 * </pre>
 */

public class UnsuspendBeaconsCommand extends BeaconSuspensionCommand {

    @Override
    protected String suspendedValue() {
        return "false";
    }
    
    @Override
    protected String successMessageKey(boolean withName) {
        return withName ? "SCommand.UnsuspendBeacons.Success.WithName" : "SCommand.UnsuspendBeacons.Success";
    }
    
    /**
     * Prints usage information for this command.
     */
    
    @Override
    public void printUsage() {
        printMessage("SCommand.Usage.UnsuspendBeacons");
    }
}
