/*
 * Stores subscription activation transactions and lists one subscription's transactions in id
 * order, optionally limited to some states. The query text is built first and each named parameter
 * it mentions is bound afterwards, so the state condition and its binding are added or left out
 * together.
 */
package com.citrix.cpbm.workflow.persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.SubscriptionActivationTransaction;
import com.vmops.model.Subscription;
import com.vmops.persistence.HibernateGenericDAO;

import java.util.Arrays;
import java.util.List;

import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Stores subscription activation transactions.
 */
@Repository
public class SubscriptionActivationTransactionDAO extends HibernateGenericDAO<SubscriptionActivationTransaction> {

	public SubscriptionActivationTransactionDAO() {
		super(SubscriptionActivationTransaction.class);
	}

	/**
	 * @param states the states to list; null lists any state
	 * @return the subscription's activation transactions, oldest first
	 */
	public List<SubscriptionActivationTransaction> getTransactions(Subscription subscription,
			BusinessTransaction.State[] states) {
		// With states null the state condition is left out of the text, so every state matches; a
		// non-null array, even an empty one, adds the condition.
		Query<SubscriptionActivationTransaction> query = query(
				"from SubscriptionActivationTransaction t where t.subscription = :subscription"
						+ (states == null ? "" : " and t.state in (:states)") + " order by t.id");
		query.setParameter("subscription", subscription);
		// This check must match the one used when building the text, since a parameter the HQL
		// does not mention cannot be bound.
		if (states != null) {
			query.setParameterList("states", Arrays.asList(states));
		}
		return query.list();
	}
}
