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
	private String commandName;
	private String source;
	private PrintStream out;

	public PlayMessageFormatter(PlayCommand command, String commandName, String source, PrintStream out) {
		this.command = command;
		this.commandName = commandName;
		this.source = source;
		this.out = out;
	}

	@Override
	public void onLoad(String id) {
		command.printLocalized(out, "SCommand.Play." + commandName + ".LoadSuccess", source, id);
	}

	@Override
	public void onStart() {
		command.printLocalized(out, "SCommand.Play." + commandName + ".Started");
	}

	@Override
	public void onWaiting() {
		command.printLocalized(out, "SCommand.Play." + commandName + ".Waiting");
	}

  @Override
  public void onResults (List<ResultInfo> resultsList, List<List<ValidationResult>> validationResults) throws Exception {

    for( int i=0; i<resultsList.size(); i++) {
        ResultInfo result = resultsList.get(i);
        command.printLocalized(out, "SCommand.Play." + commandName + ".Finished", result.getStatus(), result.getTotalTime(), result.getCounts().getTotalErrors());

      List<ValidationResult> tresult = validationResults.get(i);
      if( tresult != null ) {
        Iterator<ValidationResult> iter = tresult.iterator();
        while( iter.hasNext()) {
          ValidationResult item = iter.next();
          if (item.isValid()) {
            command.printLocalized(out, "SCommand.Play." + commandName + ".Valid", item.getMessage());
          }
          else {
            command.printLocalized(out, "SCommand.Play." + commandName + ".Error", item.getMessage());
          }
        }
      }
    }
  }

	@Override
	public void onFinished(InstanceStatus status, List<ValidationResult> results) throws Exception {
			command.printLocalized(out, "SCommand.Play." + commandName + ".Finished", status.getCurrentState(), status.getDetails() != null ? status.getDetails().getTotalTime() : 0L, status.getDetails() != null && status.getDetails().getResult() != null && status.getDetails().getResult().getStatistics() != null ? status.getDetails().getResult().getStatistics().getTotalErrors() : 0);

		if( results != null ) {
			Iterator<ValidationResult> iter = results.iterator();
			while( iter.hasNext()) {
				ValidationResult item = iter.next();
        if (item.isValid()) {
          command.printLocalized(out, "SCommand.Play." + commandName + ".Valid", item.getMessage());
        }
        else {
          command.printLocalized(out, "SCommand.Play." + commandName + ".Error", item.getMessage());
        }
			}
		}
	}

	@Override
	public void onComplete() {
		
	}

		@Override
	public void onError(Exception e) {
		out.println(e.getMessage());
	}
}
