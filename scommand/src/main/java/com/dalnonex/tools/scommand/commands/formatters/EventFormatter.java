/*
 * Reports a play's progress as console messages: each callback builds a message key from
 * "SCommand.Play.", the object label and an event suffix, then hands it to the command's
 * printMessageTo along with that event's arguments. The command, label, location and stream are
 * all fixed by the constructor. onFinish prints one summary line, then one line per validation
 * message. onError writes the raw exception text instead, and onEnd prints nothing.
 */
package com.dalnonex.tools.scommand.commands.formatters;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.resultsservice.utilities.ValidationMessage;
import com.dalnonex.tools.scommand.commands.StartCommand;

import java.io.PrintStream;
import java.util.List;

/**
 * {@link ResultFormatter} implementation that writes the test's success/failure.
 */
public final class EventFormatter implements ResultFormatter
{
	/** The StartCommand instance. */
	private StartCommand command;

	/** The kind of object played: Composition or Playlist. */
	private String objectLabel;

	/** The play's location. */
	private String location;

	/** The output stream. */
	private PrintStream output;

	/**
	 * Create a new {@link EventFormatter} instance.
	 */
	public EventFormatter(StartCommand command,
	                      String objectLabel,
	                      String location,
	                      PrintStream stream)
	{
		this.command = command;
		this.objectLabel = objectLabel;
		this.location = location;
		this.output = stream;
	}

	/**
	 * Called when the load has completed.
	 */
	@Override
	public void onLoad(String instanceId)
	{
		// The load message takes two arguments, the play's location and the instance id the load
		// returned.
		command.printMessageTo(output,
		                       "SCommand.Play." + objectLabel + ".LoadSuccess",
		                       location,
		                       instanceId);
	}

	@Override
        public void onStart()
        {
		command.printMessageTo(output, "SCommand.Play." + objectLabel + ".Started");
        }

	@Override
	public void onWaiting()
        {
	    command.printMessageTo(output, "SCommand.Play." + objectLabel + ".Waiting");
	}

	@Override
	public void onFinish(InstanceStatus status, List<ValidationMessage> errors)
	    throws Exception
	{
		// The summary takes the current state, the total time and the total error count. Each
		// missing link in the details → result → statistics chain falls back to 0. For example,
		// details present with a null result still give the real time, with 0 errors.
		command.printMessageTo(output,
		                       "SCommand.Play." + objectLabel + ".Finished",
		                       status.getCurrentState(),
		                       (status.getDetails() == null) ? 0L :
		                       status.getDetails()
		                             .getTotalTime(),
		                       (status.getDetails() != null)
		                           && (status.getDetails()
		                                     .getResult() != null)
		                           && (status.getDetails()
		                                     .getResult()
		                                     .getStatistics() != null)
		                            ? status.getDetails()
		                                    .getResult()
		                                    .getStatistics()
		                                    .getTotalErrors()
		                            : 0L);

		// A null list skips the per-message lines only; the summary above has already been
		// printed.
		if (errors != null)
		{
			for (ValidationMessage error : errors)
			{
				// Valid messages use the ".Valid" key and all others use ".Error", so both kinds
				// are printed, not only failures.
				if (error.isValid())
				{
					command.printMessageTo(output,
					                       "SCommand.Play." + objectLabel + ".Valid",
					                       error.getMessage());
				}
				else
				{
					command.printMessageTo(output,
					                       "SCommand.Play." + objectLabel + ".Error",
					                       error.getMessage());
				}
			}
		}
	}

	@Override
	public void onEnd()
	{
		// no-op
	}

	@Override
	public void onError(Exception exception)
	{
		// The exception text goes to the stream without a message key, so a null message prints as
		// "null".
		output.println(exception.getMessage());
	}
}
