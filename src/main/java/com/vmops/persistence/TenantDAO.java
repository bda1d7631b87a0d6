package com.vmops.persistence;

import com.vmops.model.Tenant;

import org.springframework.stereotype.Repository;

/**
 * Stores tenants.
 */
@Repository
public class TenantDAO extends HibernateGenericDAO<Tenant> {

	public TenantDAO() {
		super(Tenant.class);
	}

	/**
	 * @return the tenant with that uuid, or null
	 */
	public Tenant findByUuid(String uuid) {
		// More than one tenant with this uuid makes uniqueResult throw.
		return findBy("uuid", uuid);
	}
}
