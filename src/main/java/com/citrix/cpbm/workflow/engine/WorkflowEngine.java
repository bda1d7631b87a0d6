package com.citrix.cpbm.workflow.engine;

/**
 * Runs the workflows that are RUNNING.
 */
public interface WorkflowEngine {

	/**
	 * Runs the current bucket of every RUNNING workflow once, moving each workflow on to its next
	 * bucket, to its end or to an error.
	 */
	void run();
}
