/*
 * Stand-in for the outside systems behind the connectors: the ticket system, which keeps the
 * tenants' accounts, and the cloud, which keeps the subscriptions' resources. Neither is part of
 * this module; this class keeps both in memory so that the module's code runs.
 */
package com.citrix.cpbm.platform.spi;

import com.vmops.model.ServiceInstance;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Connector stand-in, the same connector for every service instance: registering opens a
 * tenant's account in its own account book and refuses a tenant registered before; provisioning
 * keeps a resource for the subscription and returns its handle.
 */
public class StandInConnectorFactory implements CloudConnectorFactory, Connector, AccountLifecycleHandler,
		ProvisioningHandler {

	/** The uuids of the tenants that have an account. */
	private final Set<String> accounts = new HashSet<String>();

	/** The handle of each subscription's resource, by subscription id. */
	private final Map<Long, String> resources = new HashMap<Long, String>();

	@Override
	public Connector getConnector(ServiceInstance serviceInstance) {
		return this;
	}

	@Override
	public AccountLifecycleHandler getAccountLifeCycleHandler() {
		return this;
	}

	@Override
	public ProvisioningHandler getProvisioningHandler() {
		return this;
	}

	@Override
	public synchronized void register(Tenant tenant, Map<String, String> properties) {
		if (!accounts.add(tenant.getUuid())) {
			throw new IllegalStateException("the tenant " + tenant.getUuid() + " already has an account");
		}
	}

	@Override
	public synchronized String provision(Subscription subscription) {
		if (resources.containsKey(subscription.getId())) {
			throw new IllegalStateException("the subscription " + subscription.getId() + " already has a resource");
		}
		String handle = UUID.randomUUID().toString();
		resources.put(subscription.getId(), handle);
		return handle;
	}

	@Override
	public synchronized String update(Subscription subscription) {
		String handle = resources.remove(subscription.getDerivedFrom().getId());
		if (handle == null) {
			throw new IllegalStateException("the subscription " + subscription.getDerivedFrom().getId()
					+ " has no resource to hand over");
		}
		resources.put(subscription.getId(), handle);
		return handle;
	}
}
