/*
 * Reports a run as localized text lines on the given stream through the owning PlayCommand's
 * printLocalized. Each message key is "SCommand.Play." followed by the object label and a stage
 * suffix, so the label "Test" gives "SCommand.Play.Test.Started". Both results and a finished
 * status print a Finished line with state, total time and error count, then one Valid or Error
 * line per validation item. onComplete prints nothing, and onError prints only the exception
 * message.
 */
package com.dalnonex.tools.scommand.commands.formatters;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.resultsservice.ResultInfo;
import com.dalnonex.common.resultsservice.utilities.ValidationResult;
import com.dalnonex.tools.scommand.commands.PlayCommand;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

public final class PlayMessageFormatter implements Formatter {

	private PlayCommand command;
	private String objectLabel;
	private String name;
	private PrintStream out;

	public PlayMessageFormatter(PlayCommand command, String objectLabel, String name, PrintStream out) {
		this.command = command;
		this.objectLabel = objectLabel;
		this.name = name;
		this.out = out;
	}

	@Override
	public void onLoad(String id) {
		// The load message receives the name and the loaded instance ID as its arguments.
		command.printLocalized(out, "SCommand.Play." + objectLabel + ".LoadSuccess", name, id);
	}

	@Override
	public void onStart() {
		command.printLocalized(out, "SCommand.Play." + objectLabel + ".Started");
	}

	@Override
	public void onWaiting() {
		command.printLocalized(out, "SCommand.Play." + objectLabel + ".Waiting");
	}

  @Override
  public void onResults (List<ResultInfo> resultsList, List<List<ValidationResult>> validationResults) throws Exception {

    // validationResults is read with the same index as resultsList, so it must be non-null and
    // hold one entry per result; a null entry prints no validation lines.
    for( int i=0; i<resultsList.size(); i++) {
        ResultInfo result = resultsList.get(i);
        command.printLocalized(out, "SCommand.Play." + objectLabel + ".Finished", result.getStatus(), result.getTotalTime(), result.getCounts().getTotalErrors());

      List<ValidationResult> validations = validationResults.get(i);
      if( validations != null ) {
        Iterator<ValidationResult> iter = validations.iterator();
        while( iter.hasNext()) {
          ValidationResult item = iter.next();
          // Valid items print under the Valid key and all others under the Error key, each with
          // the item's message.
          if (item.isValid()) {
            command.printLocalized(out, "SCommand.Play." + objectLabel + ".Valid", item.getMessage());
          }
          else {
            command.printLocalized(out, "SCommand.Play." + objectLabel + ".Error", item.getMessage());
          }
        }
      }
    }
  }

	@Override
	public void onFinished(InstanceStatus status, List<ValidationResult> results) throws Exception {
			// With no details the time prints as 0, and without the full details, result and
			// statistics chain the error count prints as 0.
			command.printLocalized(out, "SCommand.Play." + objectLabel + ".Finished", status.getCurrentState(), status.getDetails() != null ? status.getDetails().getTotalTime() : 0L, status.getDetails() != null && status.getDetails().getResult() != null && status.getDetails().getResult().getStatistics() != null ? status.getDetails().getResult().getStatistics().getTotalErrors() : 0);

		if( results != null ) {
			Iterator<ValidationResult> iter = results.iterator();
			while( iter.hasNext()) {
				ValidationResult item = iter.next();
        if (item.isValid()) {
          command.printLocalized(out, "SCommand.Play." + objectLabel + ".Valid", item.getMessage());
        }
        else {
          command.printLocalized(out, "SCommand.Play." + objectLabel + ".Error", item.getMessage());
        }
			}
		}
	}

	@Override
	public void onComplete() {
		
	}

		@Override
	public void onError(Exception e) {
		// Only the message is printed, with no exception type and no stack trace.
		out.println(e.getMessage());
	}
}
