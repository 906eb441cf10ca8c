package com.dalnonex.tools.scommand.commands;

import com.dalnonex.tools.scommand.SCommandException;

/**
 * Provides methods for creating SCommand command instances.
 */
public final class CommandFactory {

  /**
   * Creates an instance of the specified command name.
   *
   * @param commandName The command name. Compared without regard to case.
   * @return The command instance.
   * @throws SCommandException The input command name is invalid.
   */
  public static BaseCommand create(String commandName) {
    // based on the command name, return an instance of the command
    String cmdName = commandName.toLowerCase();
    // Names are matched after lowercasing, and each call returns a new instance. commandName must
    // not be null. An unmatched name is reported in its lowercased form.
    if (cmdName.equals("delete")) {
      return new DeleteCommand();
    }
    else if (cmdName.equals("drain")) {
      return new DrainCommand();
    }
    else if (cmdName.equals("export")) {
      return new ExportCommand();
    }
    else if (cmdName.equals("import")) {
      return new ImportCommand();
    }
    else if (cmdName.equals("list")) {
      return new ListCommand();
    }
    else if (cmdName.equals("play") || cmdName.equals("start")) {
      // "start" is an alias that creates the same command as "play".
      return new PlayCommand();
    }
    else if (cmdName.equals("rename")) {
      return new RenameCommand();
    }
    else if (cmdName.equals("replaybeacons")) {
      return new ReplayBeaconsCommand();
    }
    else if (cmdName.equals("status")) {
      return new StatusCommand();
    }
    else if (cmdName.equals("stop")) {
      return new StopCommand();
    }
    else if (cmdName.equals("suspenddomain")) {
      // The command names end in "domain", but they create the beacon suspension commands.
      return new SuspendBeaconsCommand();
    }
    else if (cmdName.equals("unsuspenddomain")) {
      return new UnsuspendBeaconsCommand();
    }
    else if (cmdName.equals("vcsclone")) {
      return new VcsCloneCommand();
    }
    else if (cmdName.equals("vcsadd")) {
      return new VcsAddCommand();
    }

    else if (cmdName.equals("vcscommit")) {
      return new VcsCommitCommand();
    }


    // the command name is invalid
    throw new SCommandException("SCommandException.InvalidCommandType", cmdName);
  }


}
