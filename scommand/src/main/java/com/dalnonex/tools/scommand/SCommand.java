package com.dalnonex.tools.scommand;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.tools.scommand.commands.BaseCommand;
import com.dalnonex.tools.scommand.commands.CommandFactory;
import com.dalnonex.tools.scommand.commands.PlayCommand;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * Starts SCommand: <code>scommand &lt;command&gt; -option value -flag ...</code>.
 */
public final class SCommand {

  private SCommand() {
  }

  /**
   * Runs the command named by the first argument and exits with its status code.
   *
   * @param args the command name followed by its options.
   */
  public static void main(String[] args) {
    // The process exit code is the command's status, so scripts can test it.
    System.exit(run(args, System.out));
  }

  /**
   * Runs the command named by the first argument.
   *
   * @param args the command name followed by its options.
   * @param out the stream on which to print messages.
   * @return the status code of the command, non-zero when it failed.
   */
  public static int run(String[] args, PrintStream out) {
    // With no command name there is nothing to run, so it prints the general usage and fails.
    if (args.length == 0) {
      out.println(AppLocalizer.getLocalizedString("SCommand.Usage"));
      return 1;
    }
    BaseCommand command;
    try {
      // An unknown command name fails here, before any command exists, so only the general usage
      // can be printed.
      command = CommandFactory.create(args[0]);
    } catch (SCommandException e) {
      out.println(e.getLocalizedMessage());
      out.println(AppLocalizer.getLocalizedString("SCommand.Usage"));
      return 1;
    }
    command.setOut(out);
    try {
      // Everything after the command name is parsed as its options; a lone command name gives an
      // empty command line.
      command.setParameters(CommandLine.parse(Arrays.copyOfRange(args, 1, args.length)));
      command.applyParameters();
      command.execute();
    } catch (Exception e) {
      // A play command that has already reported its failure returns 1 without printing the
      // message a second time.
      if (command instanceof PlayCommand && ((PlayCommand) command).isFailureReported()) {
        return 1;
      }
      // Falls back to toString when an exception has no message, so at least its class name is
      // printed.
      out.println(e.getLocalizedMessage() == null ? e.toString() : e.getLocalizedMessage());
      if (e instanceof SCommandException) {
        // Only SCommandException prints the command's own usage; other exceptions print just their
        // message.
        command.printUsage();
      }
      return 1;
    }
    // A run that throws nothing can still fail: the command's own status code is returned as is.
    return command.getStatusCode();
  }
}
