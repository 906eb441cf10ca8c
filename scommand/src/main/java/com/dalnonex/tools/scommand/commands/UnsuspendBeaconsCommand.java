package com.dalnonex.tools.scommand.commands;

/**
 * Implements the command that unsuspends beacons.
 *
 * @see #printUsage()
 */
public class UnsuspendBeaconsCommand extends AbstractSuspendCommand {

  /**
   * Generate the element value for the <rp:Suspended> element.
   */

  protected String getSuspendedValue() {
    // Unsuspending writes the lowercase text false into the element.
    return "false";
  }

  /**
   * Returns the message key printed after a domain was updated.
   */

  protected String getSuccessMessageKey(boolean withName) {
    // The WithName key is the message variant chosen when a name is included.
    if (withName)
      return "SCommand.UnsuspendBeacons.Success.WithName";
    else
      return "SCommand.UnsuspendBeacons.Success";
  }

  /**
   * Prints usage information about this command.
   */

  public void printUsage() {
    printMessage("SCommand.Usage.UnsuspendBeacons");
  }
}
