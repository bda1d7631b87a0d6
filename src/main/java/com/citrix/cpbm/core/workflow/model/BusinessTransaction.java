package com.citrix.cpbm.core.workflow.model;

import com.vmops.model.Tenant;

import java.util.Date;
import java.util.UUID;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A recorded change to a tenant or a subscription, which a workflow may have to approve before
 * {@link #complete()} applies it. All types share one table; two transactions are equal when
 * their uuids are. The type column holds the {@link Type} name of each row.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type")
public abstract class BusinessTransaction {

	/** The kinds of business transaction, one per subclass. */
	public enum Type {
		/**
		 * Each name must match a subclass's discriminator value, since rows are told apart by it.
		 */
		tenantStateChange, paymentInfoChange, subscriptionActivation, tenantAccountTypeConversion
	}

	/** The life cycle states of a business transaction. */
	public enum State {
		NEW, RUNNING, SUCCESS, ERROR, TERMINATED
	}

	/** Whether a transaction concerns the tenant as a whole or one of its users. */
	public enum Scope {
		TENANT, USER
	}

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * Set at construction, so equality works before the row has an id.
	 */
	private String uuid = UUID.randomUUID().toString();

	@ManyToOne
	private Tenant tenant;

	/** The uuid of the workflow that runs this transaction. */
	private String workflowId;

	/**
	 * Stored by name, so reordering the constants keeps stored rows readable.
	 */
	@Enumerated(EnumType.STRING)
	private State state = State.NEW;

	@Enumerated(EnumType.STRING)
	private Scope scope;

	/**
	 * Set when the object is built, not when it is stored.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date startDate = new Date();

	@Temporal(TemporalType.TIMESTAMP)
	private Date endDate;

	private String memo;

	/**
	 * No-argument constructor for JPA.
	 */
	protected BusinessTransaction() {
	}

	protected BusinessTransaction(Tenant tenant, Scope scope) {
		this.tenant = tenant;
		this.scope = scope;
	}

	/**
	 * @return the kind of this transaction
	 */
	public abstract Type getType();

	/**
	 * Applies the change to the objects in memory; storing them is the caller's part.
	 */
	public abstract void complete();

	public Long getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Changing the uuid changes equality and hash, so a transaction held in a hash set must keep
	 * its uuid.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Scope getScope() {
		return scope;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * A transaction with a null uuid equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof BusinessTransaction && uuid != null
				&& uuid.equals(((BusinessTransaction) other).getUuid());
	}

	@Override
	public int hashCode() {
		// A null uuid hashes to 0, matching equals.
		return uuid == null ? 0 : uuid.hashCode();
	}
}
