/*
 * Records a subscription state change as a business transaction of the subscription's tenant. The
 * constructor keeps the subscription with its initial and target states, and complete() sets the
 * target state on the subscription in memory. The service's applyChange does the activating and
 * provisioning around that call.
 */
package com.citrix.cpbm.core.workflow.model;

import com.vmops.model.Subscription;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

/**
 * Moves a subscription from one state to another; it belongs to the subscription's tenant.
 */
@Entity
@DiscriminatorValue("subscriptionActivation")
public class SubscriptionActivationTransaction extends BusinessTransaction {

	/**
	 * Many transactions can refer to one subscription; the service's getWorkflowUuid takes the
	 * last one its DAO lists.
	 */
	@ManyToOne
	private Subscription subscription;

	@Enumerated(EnumType.STRING)
	private Subscription.State subscriptionInitialState;

	@Enumerated(EnumType.STRING)
	private Subscription.State subscriptionTargetState;

	/** The caller's flag, stored as given; nothing in this module reads it. */
	private boolean activationFlag;

	public SubscriptionActivationTransaction() {
	}

	public SubscriptionActivationTransaction(Subscription subscription, Subscription.State subscriptionInitialState,
			Subscription.State subscriptionTargetState, boolean activationFlag) {
		// The tenant comes from the subscription, so the subscription must have one; the scope is
		// USER, unlike the tenant-level transactions.
		super(subscription.getTenant(), Scope.USER);
		this.subscription = subscription;
		this.subscriptionInitialState = subscriptionInitialState;
		this.subscriptionTargetState = subscriptionTargetState;
		this.activationFlag = activationFlag;
	}

	@Override
	public Type getType() {
		return Type.subscriptionActivation;
	}

	@Override
	public void complete() {
		// Only the target state is applied; the stored initial state is not compared with the
		// subscription's current state.
		subscription.setState(subscriptionTargetState);
	}

	public Subscription getSubscription() {
		return subscription;
	}

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	public Subscription.State getSubscriptionInitialState() {
		return subscriptionInitialState;
	}

	public void setSubscriptionInitialState(Subscription.State subscriptionInitialState) {
		this.subscriptionInitialState = subscriptionInitialState;
	}

	public Subscription.State getSubscriptionTargetState() {
		return subscriptionTargetState;
	}

	public void setSubscriptionTargetState(Subscription.State subscriptionTargetState) {
		this.subscriptionTargetState = subscriptionTargetState;
	}
}
