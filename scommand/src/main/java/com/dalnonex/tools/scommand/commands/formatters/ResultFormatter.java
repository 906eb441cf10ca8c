package com.dalnonex.tools.scommand.commands.formatters;

import com.dalnonex.common.maestro.webservice.InstanceStatus;
import com.dalnonex.common.resultsservice.utilities.ValidationMessage;

import java.util.List;

/**
 * Interface that must be implemented by all results formatters.
 */
public interface ResultFormatter
{
	/**
	 * Called when the load has completed.
	 */
	public void onLoad(String instanceId)
	    throws Exception;

	/**
         * Called when the play has started.
         */
	public void onStart()
	    throws Exception;

	/**
         * Called when the play is waiting.
         */
	public void onWaiting()
            throws Exception;

	/**
	 * Called with the final status of the play.
	 */
	public void onFinish(InstanceStatus status, List<ValidationMessage> errors)
	    throws Exception;

	/**
	 * Called when all as been reported in order to produce cleanup output.
	 */
	public void onEnd()
	    throws Exception;

	/**
	 * Called when an error occurs.  When this method is called, the 'onFinish' method is not called.
	 * @param error The exception thrown.
	 */
	public void onError(Exception error)
	    throws Exception;
}
