package com.citrix.cpbm.workflow.model;

import com.citrix.cpbm.workflow.activity.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A run of activities for one business transaction, bucket by bucket: the activities of the
 * current bucket must all succeed before the next bucket starts. Two workflows are equal when
 * their uuids are.
 */
@Entity
public class Workflow {

	/** The life cycle states of a workflow. */
	public enum State {
		NEW, RUNNING, COMPLETED, ERROR, TERMINATED
	}

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * Set at construction, so equals and hashCode work before the id is generated. The
	 * orchestrator links the transaction through this uuid.
	 */
	private String uuid = UUID.randomUUID().toString();

	private String workflowName;

	@Enumerated(EnumType.STRING)
	private State state;

	private Long currentBucket;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	@Temporal(TemporalType.TIMESTAMP)
	private Date lastRun;

	private String memo;

	/**
	 * WorkflowActivity.workflow owns the relation. Cascade saves new activities with the workflow,
	 * and removing one from the list deletes it. Ordering by id fixes the order the engine runs
	 * them in.
	 */
	@OneToMany(mappedBy = "workflow", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("id")
	private List<WorkflowActivity> workflowActivities = new ArrayList<WorkflowActivity>();

	public Long getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Changing the uuid changes hashCode, so do not call this while the workflow sits in a
	 * hash-based collection.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Long getCurrentBucket() {
		return currentBucket;
	}

	public void setCurrentBucket(Long currentBucket) {
		this.currentBucket = currentBucket;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getLastRun() {
		return lastRun;
	}

	public void setLastRun(Date lastRun) {
		this.lastRun = lastRun;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public List<WorkflowActivity> getWorkflowActivities() {
		return workflowActivities;
	}

	/**
	 * Does not set the activity's workflow. That side owns the relation and must be set too, as
	 * the WorkflowActivity constructor does.
	 */
	public void addWorkflowActivity(WorkflowActivity workflowActivity) {
		workflowActivities.add(workflowActivity);
	}

	/**
	 * @param statuses the statuses to look for
	 * @param bucket the order of the bucket to look in
	 * @param includeNullified whether nullified activities count
	 * @return the activities of the bucket that have one of the statuses
	 */
	public List<WorkflowActivity> getWorkflowActivitiesOfStatus(Activity.Status[] statuses, Long bucket,
			boolean includeNullified) {
		List<Activity.Status> wanted = Arrays.asList(statuses);
		// A new list on each call, so callers may change it without touching the workflow.
		List<WorkflowActivity> found = new ArrayList<WorkflowActivity>();
		for (WorkflowActivity activity : workflowActivities) {
			// The Long bucket is compared by value with the int order; a null bucket throws
			// NullPointerException.
			if (wanted.contains(activity.getStatus()) && bucket.longValue() == activity.getBucket().getOrder()
					&& (includeNullified || !activity.isNullified())) {
				found.add(activity);
			}
		}
		return found;
	}

	/**
	 * @return the activities, in any bucket, that failed or ended in error and are not nullified
	 */
	public List<WorkflowActivity> getErrorActivities() {
		List<WorkflowActivity> found = new ArrayList<WorkflowActivity>();
		for (WorkflowActivity activity : workflowActivities) {
			if ((activity.getStatus() == Activity.Status.FAILURE || activity.getStatus() == Activity.Status.ERROR)
					&& !activity.isNullified()) {
				found.add(activity);
			}
		}
		return found;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Workflow && uuid != null && uuid.equals(((Workflow) other).getUuid());
	}

	@Override
	public int hashCode() {
		return uuid == null ? 0 : uuid.hashCode();
	}
}
