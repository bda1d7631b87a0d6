package com.citrix.cpbm.core.workflow.event;

/**
 * Payload of the event that announces a triggered business transaction.
 */
public class TriggerTransaction {

	/**
	 * Taken from the stored transaction, so listeners can load it by id.
	 */
	private final Long businessTransactionId;

	public TriggerTransaction(Long businessTransactionId) {
		this.businessTransactionId = businessTransactionId;
	}

	public Long getBusinessTransactionId() {
		return businessTransactionId;
	}
}
