package com.citrix.cpbm.workflow.orchestrator;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;

/**
 * Starts the workflow that a business transaction needs.
 */
public interface WorkflowOrchestrator {

	/**
	 * Builds and stores the workflow that the first matching rule names, and links the
	 * transaction to it as RUNNING.
	 *
	 * @return the stored transaction, or null when no rule matches it
	 */
	BusinessTransaction start(BusinessTransaction businessTransaction);
}
