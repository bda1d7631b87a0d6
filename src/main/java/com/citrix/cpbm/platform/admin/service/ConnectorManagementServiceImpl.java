/*
 * Resolves the connector of a service instance by looking up the factory registered under its
 * service's name and asking that factory for the instance's connector. Both lookup methods go
 * through connectorOf, which yields null when no factory is set for the name; getConnector turns
 * that null into an exception, while the category lookup passes it on.
 */
package com.citrix.cpbm.platform.admin.service;

import com.citrix.cpbm.platform.admin.service.exceptions.ConnectorManagementServiceException;
import com.citrix.cpbm.platform.spi.CloudConnectorFactory;
import com.citrix.cpbm.platform.spi.CloudConnectorFactory.ConnectorType;
import com.citrix.cpbm.platform.spi.Connector;
import com.vmops.model.Service;
import com.vmops.model.ServiceInstance;
import com.vmops.persistence.ServiceInstanceDao;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Finds connectors through the connector factories configured by service name.
 */
public class ConnectorManagementServiceImpl implements ConnectorManagementService {

	@Autowired
	private ServiceInstanceDao serviceInstanceDao;

	/**
	 * Set through setConnectorFactories before any lookup, since connectorOf reads it without a
	 * null check.
	 */
	private Map<String, CloudConnectorFactory> connectorFactories;

	/**
	 * @param connectorFactories the factory of each service, by service name
	 */
	public void setConnectorFactories(Map<String, CloudConnectorFactory> connectorFactories) {
		this.connectorFactories = connectorFactories;
	}

	@Override
	public List<ServiceInstance> getOSSTypeServiceInstances() {
		return serviceInstanceDao.getServiceInstances(Service.Type.OSS);
	}

	@Override
	public Connector getOssServiceInstancebycategory(ConnectorType category) {
		for (ServiceInstance serviceInstance : getOSSTypeServiceInstances()) {
			// Compares the enum constant's name with the category string, so a stored "TICKET"
			// matches ConnectorType.TICKET; when several instances share a category, the first in
			// the DAO's order wins.
			if (category.name().equals(serviceInstance.getService().getCategory())) {
				return connectorOf(serviceInstance);
			}
		}
		return null;
	}

	@Override
	public Connector getConnector(ServiceInstance serviceInstance) throws ConnectorManagementServiceException {
		Connector connector = connectorOf(serviceInstance);
		if (connector == null) {
			throw new ConnectorManagementServiceException(
					"no connector serves the service " + serviceInstance.getService().getName());
		}
		return connector;
	}

	private Connector connectorOf(ServiceInstance serviceInstance) {
		CloudConnectorFactory factory = connectorFactories.get(serviceInstance.getService().getName());
		// A factory that returns null is treated the same as a missing factory.
		return factory == null ? null : factory.getConnector(serviceInstance);
	}
}
