package com.vmops.event;

/**
 * Payload of the event that announces a tenant converted to another account type.
 */
public class AccountConverted {

	/**
	 * The tenant is named by its uuid, so the payload holds no entity.
	 */
	private final String tenantUuid;

	public AccountConverted(String tenantUuid) {
		this.tenantUuid = tenantUuid;
	}

	public String getTenantUuid() {
		return tenantUuid;
	}
}
