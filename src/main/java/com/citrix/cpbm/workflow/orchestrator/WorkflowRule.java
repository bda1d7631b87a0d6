package com.citrix.cpbm.workflow.orchestrator;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;

/**
 * Names the workflow for the transactions of one type that meet a condition, a Spring expression
 * evaluated on the transaction.
 */
public class WorkflowRule {

	private BusinessTransaction.Type type;

	/**
	 * Evaluated with the transaction as root object, so its properties are named directly. It must
	 * yield a Boolean to match.
	 */
	private String condition;

	private String workflowName;

	public BusinessTransaction.Type getType() {
		return type;
	}

	public void setType(BusinessTransaction.Type type) {
		this.type = type;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}
}
