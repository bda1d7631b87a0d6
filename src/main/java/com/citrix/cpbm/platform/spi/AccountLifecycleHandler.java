package com.citrix.cpbm.platform.spi;

import com.vmops.model.Tenant;

import java.util.Map;

/**
 * Keeps the accounts of tenants in an outside system.
 */
public interface AccountLifecycleHandler {

	/**
	 * Opens an account for the tenant.
	 *
	 * @param properties settings of the account, or null
	 */
	void register(Tenant tenant, Map<String, String> properties);
}
