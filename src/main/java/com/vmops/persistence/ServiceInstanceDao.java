package com.vmops.persistence;

import com.vmops.model.Service;
import com.vmops.model.ServiceInstance;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Stores service instances.
 */
@Repository
public class ServiceInstanceDao extends HibernateGenericDAO<ServiceInstance> {

	public ServiceInstanceDao() {
		super(ServiceInstance.class);
	}

	/**
	 * @return the instances of the service with that id
	 */
	public List<ServiceInstance> getAllServiceInstance(Long serviceId) {
		// Filters through the association on the service id and lists instances in id order.
		return query("from ServiceInstance i where i.service.id = :serviceId order by i.id")
				.setParameter("serviceId", serviceId).list();
	}

	/**
	 * @return the instances of every service of that type
	 */
	public List<ServiceInstance> getServiceInstances(Service.Type type) {
		// Compares the service's stored type, so renaming a Type constant breaks this filter for
		// existing rows.
		return query("from ServiceInstance i where i.service.type = :type order by i.id").setParameter("type", type)
				.list();
	}
}
