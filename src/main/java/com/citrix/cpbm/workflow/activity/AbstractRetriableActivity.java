package com.citrix.cpbm.workflow.activity;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.vmops.utils.JSONUtils;

import java.util.Date;

/**
 * An activity that makes an attempt, and retries a failed one a number of times, some hours
 * apart. The count of retries and the time of the last attempt are kept in the record's data.
 */
public abstract class AbstractRetriableActivity extends AbstractActivity {

	/** What a retriable activity keeps in its record between runs. */
	public static class ActivityRecordData {

		private int noOfRetries;

		private Date lastAttemptAt;

		public int getNoOfRetries() {
			return noOfRetries;
		}

		public void setNoOfRetries(int noOfRetries) {
			this.noOfRetries = noOfRetries;
		}

		public Date getLastAttemptAt() {
			return lastAttemptAt;
		}

		public void setLastAttemptAt(Date lastAttemptAt) {
			this.lastAttemptAt = lastAttemptAt;
		}
	}

	private int noOfRetries;

	private int timeBetweenRetriesInHours;

	public void setNoOfRetries(int noOfRetries) {
		this.noOfRetries = noOfRetries;
	}

	public void setTimeBetweenRetriesInHours(int timeBetweenRetriesInHours) {
		this.timeBetweenRetriesInHours = timeBetweenRetriesInHours;
	}

	/**
	 * Makes an attempt when none was made yet or the time between retries has passed since the
	 * last one.
	 *
	 * @return SUCCESS after a good attempt; after a failed one, FAILURE when every retry is used
	 *         up, else IN_PROGRESS; IN_PROGRESS while waiting for the next attempt
	 */
	@Override
	public Status run(BusinessTransaction businessTransaction, Record record) throws Exception {
		// Null data means no attempt has been made yet, with zero retries and no last attempt, so
		// the first run attempts at once.
		ActivityRecordData data = record.getData() == null ? new ActivityRecordData()
				: JSONUtils.fromJSONString(record.getData(), ActivityRecordData.class);
		// The wait counts from the last attempt, not from the start. With 6 hours between retries,
		// a run 5 hours after a failure only reports IN_PROGRESS.
		if (data.getLastAttemptAt() != null && !hoursPassedSince(data.getLastAttemptAt(), timeBetweenRetriesInHours)) {
			return Status.IN_PROGRESS;
		}
		// Stamped before the attempt, so the wait counts from when the attempt began.
		data.setLastAttemptAt(dateTimeService.getCurrentDate());
		Status status;
		if (attempt(businessTransaction)) {
			status = Status.SUCCESS;
		} else if (data.getNoOfRetries() >= noOfRetries) {
			status = Status.FAILURE;
		} else {
			data.setNoOfRetries(data.getNoOfRetries() + 1);
			status = Status.IN_PROGRESS;
		}
		// Written only when attempt returns. An exception from attempt leaves the old data, and
		// the engine marks the activity ERROR.
		record.setData(JSONUtils.toJSONString(data));
		return status;
	}

	/**
	 * Does the activity's work once.
	 *
	 * @return whether the attempt succeeded
	 */
	protected abstract boolean attempt(BusinessTransaction businessTransaction);
}
