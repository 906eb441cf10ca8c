/*
 * Callbacks through which a run reports its stages: load, start, waiting, finished, results,
 * complete and error. Each implementation decides how that progress is shown, and any callback may
 * throw.
 */
package com.dalnonex.tools.scommand.commands.formatters;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.resultsservice.ResultInfo;
import com.dalnonex.common.resultsservice.utilities.ValidationResult;

import java.util.List;

public interface Formatter {
	
	void onLoad(String instanceId) throws Exception;
	
	void onStart() throws Exception;
	
	void onWaiting() throws Exception;
	
	void onFinished(InstanceStatus status, List<ValidationResult> validationResults) throws Exception;
	
	void onResults(List<ResultInfo> resultsList, List<List<ValidationResult>> validationResults) throws Exception;
	
	void onComplete() throws Exception;
	
	void onError(Exception e) throws Exception;

}
