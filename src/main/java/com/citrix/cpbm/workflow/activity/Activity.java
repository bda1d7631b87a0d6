package com.citrix.cpbm.workflow.activity;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One step of a workflow. The engine starts it once and then runs it until it reports a final
 * status; what the step needs to remember between runs goes into its {@link Record}.
 */
public interface Activity {

	/** The statuses an activity reports. */
	enum Status {
		/**
		 * The engine treats NEW, WAITING and IN_PROGRESS as unfinished, and FAILURE and ERROR as
		 * failing the workflow. Only SUCCESS lets a bucket end cleanly.
		 */
		NEW, WAITING, IN_PROGRESS, SUCCESS, FAILURE, ERROR
	}

	/**
	 * Prepares the activity for the transaction, for example by asking someone to do a task.
	 */
	void start(BusinessTransaction businessTransaction, Record record) throws Exception;

	/**
	 * Checks or advances the activity.
	 *
	 * @return the status the activity has reached
	 */
	Status run(BusinessTransaction businessTransaction, Record record) throws Exception;

	/**
	 * What an activity keeps between runs: when it started, its task, its own data as JSON and
	 * how often the engine ran it.
	 */
	@Embeddable
	public static class Record {

		@Temporal(TemporalType.TIMESTAMP)
		private Date startedAt;

		/**
		 * Cascade ALL persists a task created in start together with its workflow activity.
		 */
		@ManyToOne(cascade = CascadeType.ALL)
		private Task task;

		private String data;

		/**
		 * Starts at 0 because the engine adds 1 before every call to run.
		 */
		private Long numberOfexecutions = 0L;

		public Date getStartedAt() {
			return startedAt;
		}

		public void setStartedAt(Date startedAt) {
			this.startedAt = startedAt;
		}

		public Task getTask() {
			return task;
		}

		public void setTask(Task task) {
			this.task = task;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public Long getNumberOfexecutions() {
			return numberOfexecutions;
		}

		public void setNumberOfexecutions(Long numberOfexecutions) {
			this.numberOfexecutions = numberOfexecutions;
		}
	}
}
