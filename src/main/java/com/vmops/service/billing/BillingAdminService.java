package com.vmops.service.billing;

import com.vmops.model.Tenant;

/**
 * The billing system, as far as this module uses it.
 */
public interface BillingAdminService {

	/**
	 * Starts the tenant's billing statement afresh, as when a trial account is converted.
	 */
	void resetStatement(Tenant tenant);
}
