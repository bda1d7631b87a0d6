/*
 * Gives storage for services through the generic Hibernate DAO, with no queries of its own.
 */
package com.vmops.persistence;

import com.vmops.model.Service;

import org.springframework.stereotype.Repository;

/**
 * Stores services.
 */
@Repository
public class ServiceDAO extends HibernateGenericDAO<Service> {

	public ServiceDAO() {
		super(Service.class);
	}
}
