package com.citrix.cpbm.workflow.activity.impl;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.workflow.activity.AbstractActivity;
import com.vmops.model.Tenant;

/**
 * Waits for the tenant to have payment info, asking its owner for it.
 */
public class CollectPaymentInfoActivity extends AbstractActivity {

	private int failureThresholdInHours;

	/**
	 * @param failureThresholdInHours the whole hours after its start at which the activity fails
	 */
	public void setFailureThresholdInHours(int failureThresholdInHours) {
		this.failureThresholdInHours = failureThresholdInHours;
	}

	/**
	 * Gives the record a task that asks the tenant's owner for payment info, unless the tenant has
	 * some already.
	 */
	@Override
	public void start(BusinessTransaction businessTransaction, Record record) throws Exception {
		super.start(businessTransaction, record);
		Tenant tenant = businessTransaction.getTenant();
		if (tenant.getTenantExtraInformation().getPaymentInfo() == null) {
			record.setTask(new Task("COLLECT_PAYMENT_INFO", tenant, tenant.getOwner(), businessTransaction,
					Task.State.PENDING, null, Task.DisplayMode.POPUP));
		}
	}

	/**
	 * @return SUCCESS once the tenant has payment info, else FAILURE past the threshold, else
	 *         WAITING
	 */
	@Override
	public Status run(BusinessTransaction businessTransaction, Record record) throws Exception {
		if (businessTransaction.getTenant().getTenantExtraInformation().getPaymentInfo() != null) {
			return Status.SUCCESS;
		}
		return hoursPassedSince(record.getStartedAt(), failureThresholdInHours) ? Status.FAILURE : Status.WAITING;
	}
}
