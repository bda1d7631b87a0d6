package com.citrix.cpbm.workflow.persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.Scope;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.State;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.Type;
import com.citrix.cpbm.core.workflow.model.PaymentInfoChangeTransaction;
import com.citrix.cpbm.core.workflow.model.SubscriptionActivationTransaction;
import com.citrix.cpbm.core.workflow.model.TenantAccountTypeConversionTransaction;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.vmops.model.Tenant;
import com.vmops.persistence.HibernateGenericDAO;

import java.util.Arrays;
import java.util.List;

import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Stores business transactions of every type and lists them.
 */
@Repository
public class BusinessTransactionDAO extends HibernateGenericDAO<BusinessTransaction> {

	public BusinessTransactionDAO() {
		super(BusinessTransaction.class);
	}

	/**
	 * @return the newest transaction run by the workflow with that uuid, or null
	 */
	public BusinessTransaction findByWorkflowId(String workflowId) {
		// Sorting by id descending and keeping one row picks the highest id. A workflow with
		// several transactions therefore yields its newest one, and uniqueResult does not throw
		// for more than one row.
		return query("from BusinessTransaction t where t.workflowId = :workflowId order by t.id desc")
				.setParameter("workflowId", workflowId).setMaxResults(1).uniqueResult();
	}

	/**
	 * Lists one page of a tenant's transactions, oldest first.
	 *
	 * @param states the states to list; null lists any state
	 * @param scope the scope to list; null lists any scope
	 * @param page the page, counting from 1
	 * @param perPage rows per page; 0 lists all rows
	 */
	public List<BusinessTransaction> getBusinessTransactions(Tenant tenant, State[] states, Scope scope, int page,
			int perPage) {
		// tenant must not be null, because its id is read here.
		return getBusinessTransactions(tenant.getId(), null, states, scope, page, perPage);
	}

	/**
	 * Lists one page of a tenant's transactions of one type, oldest first.
	 *
	 * @param states the states to list; null lists any state
	 * @param page the page, counting from 1
	 * @param perPage rows per page; 0 lists all rows
	 */
	public List<BusinessTransaction> getBusinessTransactions(Long tenantId, Type type, State[] states, int page,
			int perPage) {
		return getBusinessTransactions(tenantId, type, states, null, page, perPage);
	}

	private List<BusinessTransaction> getBusinessTransactions(Long tenantId, Type type, State[] states, Scope scope,
			int page, int perPage) {
		// Each optional clause appears only when its argument is non-null, and its parameter is
		// bound only in the same case. The clause and its binding must stay in step, or Hibernate
		// rejects the query.
		Query<BusinessTransaction> query = query("from BusinessTransaction t where t.tenant.id = :tenantId"
				+ (type == null ? "" : " and type(t) = :type") + (states == null ? "" : " and t.state in (:states)")
				+ (scope == null ? "" : " and t.scope = :scope") + " order by t.id");
		query.setParameter("tenantId", tenantId);
		if (type != null) {
			// type(t) compares the entity's concrete class, so the enum is mapped to the entity
			// subclass.
			query.setParameter("type", transactionClass(type));
		}
		if (states != null) {
			query.setParameterList("states", Arrays.asList(states));
		}
		if (scope != null) {
			query.setParameter("scope", scope);
		}
		return list(query, page, perPage);
	}

	/**
	 * Called only with a non-null type, since a switch on null throws NullPointerException. Every
	 * value not listed, including any new one, maps to the account type conversion class.
	 */
	private static Class<? extends BusinessTransaction> transactionClass(Type type) {
		switch (type) {
		case tenantStateChange:
			return TenantStateChangeTransaction.class;
		case paymentInfoChange:
			return PaymentInfoChangeTransaction.class;
		case subscriptionActivation:
			return SubscriptionActivationTransaction.class;
		default:
			return TenantAccountTypeConversionTransaction.class;
		}
	}
}
