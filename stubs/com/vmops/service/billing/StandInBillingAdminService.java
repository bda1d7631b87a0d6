/*
 * Stand-in for the portal's billing system, which is an outside service and is not part of this
 * module. It keeps, in memory, when each tenant's statement was last reset.
 */
package com.vmops.service.billing;

import com.vmops.model.Tenant;
import com.vmops.service.DateTimeService;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Billing stand-in: resetting a statement records the time of the reset for the tenant.
 */
public class StandInBillingAdminService implements BillingAdminService {

	@Autowired
	private DateTimeService dateTimeService;

	/** When each tenant's statement was last reset, by tenant uuid. */
	private final Map<String, Date> lastResets = new ConcurrentHashMap<String, Date>();

	@Override
	public void resetStatement(Tenant tenant) {
		lastResets.put(tenant.getUuid(), dateTimeService.getCurrentDate());
	}
}
