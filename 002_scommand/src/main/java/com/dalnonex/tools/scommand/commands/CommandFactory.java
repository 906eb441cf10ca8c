package com.dalnonex.tools.scommand.commands;

import com.dalnonex.tools.scommand.SCommandException;

/**
 * A factory that can be used to parse the command name into a BaseCommand implementation. 
 */
public final class CommandFactory
{
    //--------------------------------------------------------------------------
    
    public static BaseCommand getCommand(String command)
    {
        // Lower-case the command name before creating.
        
        command = command.toLowerCase();

        if (command.equals("delete"))
        {
            return new DeleteCommand();
        }
        else if (command.equals("drain"))
        {
            return new DrainCommand();
        }
        else if (command.equals("export"))
        {
            return new ExportCommand();
        }
        else if (command.equals("import"))
        {
            return new ImportCommand();
        }
        else if (command.equals("list"))
        {
            return new ListCommand();
        }
        else if (command.equals("play") || command.equals("start"))
        {
            return new StartCommand();
        }
        else if (command.equals("rename"))
        {
            return new RenameCommand();
        }
        else if (command.equals("replaybeacons"))
        {
            return new ReplayBeaconsCommand();
        }
        else if (command.equals("status"))
        {
            return new StatusCommand();
        }
        else if (command.equals("stop"))
        {
            return new StopCommand();
        }
        else if (command.equals("suspenddomain"))
        {
            return new SuspendBeaconsCommand();
        }
        else if (command.equals("unsuspenddomain"))
        {
            return new UnsuspendBeaconsCommand();
        }
        else
        {
            throw new SCommandException("SCommandException.InvalidCommandType", command);
        }
    }
    
    //--------------------------------------------------------------------------
}
