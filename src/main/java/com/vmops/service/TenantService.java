package com.vmops.service;

import com.vmops.model.AccountType;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.TenantDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Looks after tenants.
 */
@Service
public class TenantService {

	@Autowired
	private TenantDAO tenantDAO;

	/**
	 * @return the tenant with that uuid, or null
	 */
	public Tenant get(String uuid) {
		return tenantDAO.findByUuid(uuid);
	}

	/**
	 * Makes the user the owner of the tenant and stores the tenant.
	 */
	public void setOwner(Tenant tenant, User owner) {
		tenant.setOwner(owner);
		// save merges the tenant. If the tenant is detached, the stored instance is a copy and
		// later changes to the argument are not stored.
		tenantDAO.save(tenant);
	}

	/**
	 * Checks that the tenant may be converted to the account type.
	 *
	 * @throws IllegalArgumentException when the tenant already has that type
	 */
	public void preAccountTypeConversion(Tenant tenant, AccountType accountType) {
		// equals is called on accountType, so it must not be null. A tenant with no type always
		// passes.
		if (accountType.equals(tenant.getAccountType())) {
			throw new IllegalArgumentException("the tenant already has the account type " + accountType.getName());
		}
	}
}
