package com.vmops.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * One installation of a service that the portal talks to.
 */
@Entity
public class ServiceInstance {

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * The service's type decides whether ServiceInstanceDao.getServiceInstances lists this
	 * instance.
	 */
	@ManyToOne
	private Service service;

	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}
}
