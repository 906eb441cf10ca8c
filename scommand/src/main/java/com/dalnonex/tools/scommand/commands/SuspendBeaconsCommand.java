package com.dalnonex.tools.scommand.commands;

/**
 * The SuspendBeacons command sets the suspension flag of the given domains.
 * 
 * <pre>
 * scommand SuspendBeacons -domain <em>domainName</em>
 *      or 
 *  scommand SuspendBeacons -tenantfolder <em>tenantPath</em>
 *      or
 *  scommand SuspendBeacons -all
 * </pre>
 */

public class SuspendBeaconsCommand extends BeaconSuspensionCommand {

    @Override
    protected String suspendedValue() {
        // Supplied as text, not a boolean; this is the value the suspension flag gets for each
        // selected domain.
        return "true";
    }
    
    @Override
    protected String successMessageKey(boolean withName) {
        // The WithName message key is used only when withName is true.
        return withName ? "SCommand.SuspendBeacons.Success.WithName" : "SCommand.SuspendBeacons.Success";
    }
    
    /**
     * Prints usage information for this command.
     */
    
    @Override
    public void printUsage() {
        printMessage("SCommand.Usage.SuspendBeacons");
    }
}
