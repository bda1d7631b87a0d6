package com.citrix.cpbm.workflow.activity.impl;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.workflow.activity.AbstractTaskActivity;

/**
 * Waits for the tenant to have payment info, asking its owner for it.
 */
public class CollectPaymentInfoActivity extends AbstractTaskActivity {

	/**
	 * Gives the record a task that asks the tenant's owner for payment info, unless the tenant has
	 * some already.
	 */
	@Override
	public void start(BusinessTransaction businessTransaction, Record record) throws Exception {
		super.start(businessTransaction, record);
		// When payment info is already present, no task is made and the first run returns SUCCESS.
		if (businessTransaction.getTenant().getTenantExtraInformation().getPaymentInfo() == null) {
			record.setTask(ownerTask("COLLECT_PAYMENT_INFO", businessTransaction, Task.DisplayMode.POPUP));
		}
	}

	/**
	 * @return SUCCESS once the tenant has payment info, else FAILURE past the threshold, else
	 *         WAITING
	 */
	@Override
	public Status run(BusinessTransaction businessTransaction, Record record) throws Exception {
		// Checks the tenant, not the task, so payment info entered by any route completes the
		// activity.
		if (businessTransaction.getTenant().getTenantExtraInformation().getPaymentInfo() != null) {
			return Status.SUCCESS;
		}
		return isPastFailureThreshold(record) ? Status.FAILURE : Status.WAITING;
	}
}
