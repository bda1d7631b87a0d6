/*
 * Loads a stored subscription activation from the test data and completes it with the real
 * subscription service. It then checks that the transaction succeeded, that the subscription is
 * ACTIVE with an activation date, and that no event was published. Whether the cloud now keeps a
 * resource is checked by provisioning again, which must fail.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.SubscriptionActivationTransaction;
import com.citrix.cpbm.core.workflow.service.BusinessTransactionService;
import com.vmops.internal.service.SubscriptionService;
import com.vmops.model.Subscription;
import com.vmops.service.exceptions.ProvisionResourceFailedException;

import common.ServiceTestsBase;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Completes a subscription activation with the real subscription service, which provisions the
 * subscription's resource in the cloud of its service instance.
 */
public class SubscriptionActivationCompletionTest extends ServiceTestsBase {

	@Autowired
	private BusinessTransactionService businessTransactionService;

	@Autowired
	private SubscriptionService subscriptionService;

	@Test
	public void testCompleteProvisionsTheResource() throws Exception {
		// The id names an activation in the test data, and the cast fails if that record is
		// another kind of transaction.
		SubscriptionActivationTransaction activation = (SubscriptionActivationTransaction) businessTransactionService
				.locate(41814L);
		Subscription subscription = activation.getSubscription();

		businessTransactionService.complete(activation);

		assertEquals(BusinessTransaction.State.SUCCESS, activation.getState());
		assertEquals(Subscription.State.ACTIVE, subscription.getState());
		assertNotNull(subscription.getActivationDate());
		// The collector was cleared before the test, so any event here came from complete.
		assertTrue("no provisioning failure is announced", eventListener.getEvents().isEmpty());
		try {
			// Provisioning a second time must be refused, because complete already made a resource
			// for this subscription.
			subscriptionService.provisionResource(subscription);
			fail("the cloud should already keep a resource for the subscription");
		} catch (ProvisionResourceFailedException expected) {
			// the resource made by complete is there
		}
	}
}
