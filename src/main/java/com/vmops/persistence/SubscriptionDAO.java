/*
 * Gives storage for subscriptions through the generic Hibernate DAO with no added queries.
 */
package com.vmops.persistence;

import com.vmops.model.Subscription;

import org.springframework.stereotype.Repository;

/**
 * Stores subscriptions.
 */
@Repository
public class SubscriptionDAO extends HibernateGenericDAO<Subscription> {

	public SubscriptionDAO() {
		super(Subscription.class);
	}
}
