package com.vmops.internal.service;

import com.citrix.cpbm.platform.admin.service.ConnectorManagementService;
import com.citrix.cpbm.platform.admin.service.exceptions.ConnectorManagementServiceException;
import com.citrix.cpbm.platform.spi.ProvisioningHandler;
import com.vmops.model.Subscription;
import com.vmops.service.DateTimeService;
import com.vmops.service.exceptions.ProvisionResourceFailedException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Activates and cancels subscriptions, and keeps their resources in the cloud of their service
 * instance.
 */
@Service
public class SubscriptionService {

	@Autowired
	private ConnectorManagementService connectorManagementService;

	@Autowired
	private DateTimeService dateTimeService;

	/**
	 * Stamps the subscription's activation date.
	 *
	 * @return true
	 */
	public boolean activateSubscription(Subscription subscription) {
		// Only the activation date is set. The state is left as it is, and nothing is stored here.
		subscription.setActivationDate(dateTimeService.getCurrentDate());
		// Always true.
		return true;
	}

	public void cancelSubscription(Subscription subscription) {
		// Only the in-memory state changes, so the caller must store the subscription.
		subscription.setState(Subscription.State.CANCELED);
	}

	/**
	 * Creates the subscription's resource in its cloud.
	 *
	 * @return the handle of the resource
	 */
	public String provisionResource(Subscription subscription) throws ProvisionResourceFailedException {
		return callCloud(subscription, false);
	}

	/**
	 * Hands the resource of the subscription it is derived from over to the subscription.
	 *
	 * @return the handle of the resource
	 */
	public String updateResource(Subscription subscription) throws ProvisionResourceFailedException {
		return callCloud(subscription, true);
	}

	/**
	 * The connector is looked up from the subscription's service instance on every call.
	 */
	private String callCloud(Subscription subscription, boolean update) throws ProvisionResourceFailedException {
		try {
			ProvisioningHandler handler = connectorManagementService.getConnector(subscription.getServiceInstance())
					.getProvisioningHandler();
			// The update flag selects update for the derived subscription and provision for a new
			// resource.
			return update ? handler.update(subscription) : handler.provision(subscription);
		} catch (ConnectorManagementServiceException | RuntimeException e) {
			throw new ProvisionResourceFailedException("the cloud failed for subscription " + subscription.getId(), e);
		}
	}
}
