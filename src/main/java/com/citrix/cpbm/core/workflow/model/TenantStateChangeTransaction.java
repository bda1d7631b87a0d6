/*
 * Records moving a tenant between two states, such as NEW to ACTIVE. complete() sets the target
 * state on the tenant in memory, and the service publishes a TenantActivation event when that
 * target is ACTIVE.
 */
package com.citrix.cpbm.core.workflow.model;

import com.vmops.model.Tenant;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Moves a tenant from one state to another, such as from NEW to ACTIVE.
 */
@Entity
@DiscriminatorValue("tenantStateChange")
public class TenantStateChangeTransaction extends BusinessTransaction {

	@Enumerated(EnumType.STRING)
	private Tenant.State tenantInitialState;

	@Enumerated(EnumType.STRING)
	private Tenant.State tenantTargetState;

	/**
	 * No-argument constructor for JPA to build rows read from the table.
	 */
	public TenantStateChangeTransaction() {
	}

	public TenantStateChangeTransaction(Tenant tenant, Tenant.State tenantInitialState, Tenant.State tenantTargetState) {
		super(tenant, Scope.TENANT);
		this.tenantInitialState = tenantInitialState;
		this.tenantTargetState = tenantTargetState;
	}

	@Override
	public Type getType() {
		return Type.tenantStateChange;
	}

	@Override
	public void complete() {
		// Only the target state is applied; the initial state is kept for the record and is not
		// checked against the tenant's current state.
		getTenant().setState(tenantTargetState);
	}

	public Tenant.State getTenantInitialState() {
		return tenantInitialState;
	}

	public void setTenantInitialState(Tenant.State tenantInitialState) {
		this.tenantInitialState = tenantInitialState;
	}

	public Tenant.State getTenantTargetState() {
		return tenantTargetState;
	}

	public void setTenantTargetState(Tenant.State tenantTargetState) {
		this.tenantTargetState = tenantTargetState;
	}
}
