package com.citrix.cpbm.workflow.activity.impl;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.workflow.activity.AbstractActivity;
import com.vmops.model.Tenant;

/**
 * Asks the tenant's owner to enter credit card info, and waits for that task to end.
 */
public class CollectCreditCardInfoActivity extends AbstractActivity {

	private int failureThresholdInHours;

	/**
	 * @param failureThresholdInHours the whole hours after its start at which the activity fails
	 */
	public void setFailureThresholdInHours(int failureThresholdInHours) {
		this.failureThresholdInHours = failureThresholdInHours;
	}

	/**
	 * Gives the record a task that takes the tenant's owner to the credit card page.
	 */
	@Override
	public void start(BusinessTransaction businessTransaction, Record record) throws Exception {
		super.start(businessTransaction, record);
		Tenant tenant = businessTransaction.getTenant();
		record.setTask(new Task("COLLECT_CREDIT_CARD_INFO", tenant, tenant.getOwner(), businessTransaction,
				Task.State.PENDING, null, Task.DisplayMode.NAVIGATE));
	}

	/**
	 * @return SUCCESS or FAILURE when the task ended so, else FAILURE past the threshold, else
	 *         WAITING
	 */
	@Override
	public Status run(BusinessTransaction businessTransaction, Record record) throws Exception {
		Task.State taskState = record.getTask().getState();
		if (taskState == Task.State.SUCCESS) {
			return Status.SUCCESS;
		}
		if (taskState == Task.State.FAILURE
				|| hoursPassedSince(record.getStartedAt(), failureThresholdInHours)) {
			return Status.FAILURE;
		}
		return Status.WAITING;
	}
}
