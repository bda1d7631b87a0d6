package com.citrix.cpbm.workflow.activity;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.vmops.model.Tenant;

/**
 * An activity that waits on a task for the tenant's owner, and fails when a threshold of whole
 * hours since its start has passed.
 */
public abstract class AbstractTaskActivity extends AbstractActivity {

	private int failureThresholdInHours;

	/**
	 * @param failureThresholdInHours the whole hours after its start at which the activity fails
	 */
	public void setFailureThresholdInHours(int failureThresholdInHours) {
		this.failureThresholdInHours = failureThresholdInHours;
	}

	protected boolean isPastFailureThreshold(Record record) {
		// Needs startedAt, which AbstractActivity.start stamps. A threshold of 0 fails the first
		// run that finds the work undone.
		return hoursPassedSince(record.getStartedAt(), failureThresholdInHours);
	}

	/**
	 * @return a PENDING task of that type for the owner of the transaction's tenant
	 */
	protected static Task ownerTask(String type, BusinessTransaction businessTransaction,
			Task.DisplayMode displayMode) {
		// The transaction must have a tenant, else this throws NullPointerException.
		Tenant tenant = businessTransaction.getTenant();
		return new Task(type, tenant, tenant.getOwner(), businessTransaction, Task.State.PENDING, null, displayMode);
	}
}
