package com.citrix.cpbm.workflow.activity.impl;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.workflow.activity.AbstractTaskActivity;

/**
 * Asks the tenant's owner to enter credit card info, and waits for that task to end.
 */
public class CollectCreditCardInfoActivity extends AbstractTaskActivity {

	/**
	 * Gives the record a task that takes the tenant's owner to the credit card page.
	 */
	@Override
	public void start(BusinessTransaction businessTransaction, Record record) throws Exception {
		super.start(businessTransaction, record);
		// run reads this task's state, so it relies on start having set it.
		record.setTask(ownerTask("COLLECT_CREDIT_CARD_INFO", businessTransaction, Task.DisplayMode.NAVIGATE));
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
		// A task that ended in FAILURE fails the activity at once. An open task fails it only once
		// the threshold has passed.
		return taskState == Task.State.FAILURE || isPastFailureThreshold(record) ? Status.FAILURE : Status.WAITING;
	}
}
