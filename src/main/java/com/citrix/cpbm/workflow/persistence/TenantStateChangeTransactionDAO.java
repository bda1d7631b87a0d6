package com.citrix.cpbm.workflow.persistence;

import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.vmops.persistence.HibernateGenericDAO;

import org.springframework.stereotype.Repository;

/**
 * Stores tenant state change transactions.
 */
@Repository
public class TenantStateChangeTransactionDAO extends HibernateGenericDAO<TenantStateChangeTransaction> {

	public TenantStateChangeTransactionDAO() {
		super(TenantStateChangeTransaction.class);
	}

	/**
	 * @param transaction gives the tenant and the two states to look for
	 * @return the workflow id of the newest stored transaction with the same tenant and states,
	 *         or null
	 */
	public String getWorkflowId(TenantStateChangeTransaction transaction) {
		// Matches tenant and both states exactly, sorts newest id first and keeps one row. Several
		// matches therefore give the newest one instead of an exception from uniqueResult.
		TenantStateChangeTransaction newest = query("from TenantStateChangeTransaction t where t.tenant = :tenant"
				+ " and t.tenantInitialState = :initialState and t.tenantTargetState = :targetState order by t.id desc")
				.setParameter("tenant", transaction.getTenant())
				.setParameter("initialState", transaction.getTenantInitialState())
				.setParameter("targetState", transaction.getTenantTargetState()).setMaxResults(1).uniqueResult();
		// When nothing matches, the result is null rather than an exception.
		return newest == null ? null : newest.getWorkflowId();
	}
}
