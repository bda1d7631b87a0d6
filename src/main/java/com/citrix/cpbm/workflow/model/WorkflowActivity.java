package com.citrix.cpbm.workflow.model;

import com.citrix.cpbm.workflow.activity.Activity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * An activity of a workflow: the bean name of the {@link Activity} to run, the bucket it belongs
 * to, its status and its record. Two workflow activities are equal when their uuids are.
 */
@Entity
public class WorkflowActivity {

	/** The place of an activity in its workflow. */
	@Embeddable
	public static class Bucket {

		/**
		 * Renamed columns, since ORDER is an SQL reserved word and name would clash with the
		 * activity's own name column.
		 */
		@Column(name = "bucket_order")
		private int order;

		@Column(name = "bucket_name")
		private String name;

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}
	}

	@Id
	@GeneratedValue
	private Long id;

	private String uuid = UUID.randomUUID().toString();

	@ManyToOne
	private Workflow workflow;

	/** The name of the Spring bean that implements the activity. */
	private String activityId;

	private String name;

	@Embedded
	private Bucket bucket = new Bucket();

	/**
	 * New activities start as NEW, which makes the engine call start before the first run.
	 */
	@Enumerated(EnumType.STRING)
	private Activity.Status status = Activity.Status.NEW;

	/** A nullified activity no longer counts: it neither holds up its bucket nor fails it. */
	private boolean nullified;

	@Embedded
	private Activity.Record activityRecord = new Activity.Record();

	public WorkflowActivity() {
	}

	/**
	 * Sets the owning side of the relation but does not add itself to the workflow's list, so
	 * callers must also call addWorkflowActivity.
	 */
	public WorkflowActivity(int bucketOrder, String activityId, Workflow workflow, String name, String bucketName) {
		this.activityId = activityId;
		this.workflow = workflow;
		this.name = name;
		bucket.setOrder(bucketOrder);
		bucket.name = bucketName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public Bucket getBucket() {
		return bucket;
	}

	public Activity.Status getStatus() {
		return status;
	}

	public void setStatus(Activity.Status status) {
		this.status = status;
	}

	public boolean isNullified() {
		return nullified;
	}

	/**
	 * @return the activity's record, created empty when it has none yet
	 */
	public Activity.Record getActivityRecord() {
		// An embedded value whose columns are all null can load as null, so callers always get a
		// record to write into.
		if (activityRecord == null) {
			activityRecord = new Activity.Record();
		}
		return activityRecord;
	}

	public void setActivityRecord(Activity.Record activityRecord) {
		this.activityRecord = activityRecord;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof WorkflowActivity && uuid != null
				&& uuid.equals(((WorkflowActivity) other).getUuid());
	}

	@Override
	public int hashCode() {
		return uuid == null ? 0 : uuid.hashCode();
	}
}
