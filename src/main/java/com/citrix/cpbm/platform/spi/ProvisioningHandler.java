package com.citrix.cpbm.platform.spi;

import com.vmops.model.Subscription;

/**
 * Keeps the resources of subscriptions in a cloud.
 */
public interface ProvisioningHandler {

	/**
	 * Creates the subscription's resource.
	 *
	 * @return the handle of the resource
	 */
	String provision(Subscription subscription);

	/**
	 * Hands the resource of the subscription it is derived from over to the subscription.
	 *
	 * @return the handle of the resource
	 */
	String update(Subscription subscription);
}
