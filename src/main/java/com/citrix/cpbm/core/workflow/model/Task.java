package com.citrix.cpbm.core.workflow.model;

import com.vmops.model.Authority;
import com.vmops.model.Tenant;
import com.vmops.model.User;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Something a person has to do for a business transaction, such as entering credit card info.
 * Its id is 0 until it is stored; two tasks are equal when their type, tenant, user, transaction,
 * state, actor role and display mode are.
 */
@Entity
public class Task {

	/** The life cycle states of a task. */
	public enum State {
		PENDING, SUCCESS, FAILURE, TERMINATED
	}

	/** How the portal shows the task to the person who has to do it. */
	public enum DisplayMode {
		POPUP, NAVIGATE
	}

	@Id
	@GeneratedValue
	private long id;

	/**
	 * Not part of equals or hashCode.
	 */
	private String uuid = UUID.randomUUID().toString();

	private String type;

	@ManyToOne
	private Tenant tenant;

	@ManyToOne
	private User user;

	/**
	 * Merging a task also merges its business transaction.
	 */
	@ManyToOne(cascade = CascadeType.MERGE)
	private BusinessTransaction businessTransaction;

	@Enumerated(EnumType.STRING)
	private State state;

	/** The role whose holders may act on the task; none when it is the customer's. */
	@ManyToOne
	private Authority actorRole;

	@Enumerated(EnumType.STRING)
	private DisplayMode displayMode;

	private String memo;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt = new Date();

	/**
	 * No-argument constructor for JPA.
	 */
	public Task() {
	}

	public Task(String type, Tenant tenant, User user, BusinessTransaction businessTransaction, State state,
			Authority actorRole, DisplayMode displayMode) {
		this.type = type;
		this.tenant = tenant;
		this.user = user;
		this.businessTransaction = businessTransaction;
		this.state = state;
		this.actorRole = actorRole;
		this.displayMode = displayMode;
	}

	public Long getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public BusinessTransaction getBusinessTransaction() {
		return businessTransaction;
	}

	public void setBusinessTransaction(BusinessTransaction businessTransaction) {
		this.businessTransaction = businessTransaction;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Authority getActorRole() {
		return actorRole;
	}

	public void setActorRole(Authority actorRole) {
		this.actorRole = actorRole;
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * Compares neither id, uuid, memo nor creation time, so two stored tasks with the same fields
	 * are equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Task)) {
			return false;
		}
		Task task = (Task) other;
		return Objects.equals(type, task.type) && Objects.equals(tenant, task.tenant)
				&& Objects.equals(user, task.user) && Objects.equals(businessTransaction, task.businessTransaction)
				&& state == task.state && Objects.equals(actorRole, task.actorRole)
				&& displayMode == task.displayMode;
	}

	@Override
	public int hashCode() {
		// Hashes only fields that equals also compares, so equal tasks share a hash; changing the
		// type or transaction of a task held in a hash set loses it there.
		return Objects.hash(type, businessTransaction);
	}
}
