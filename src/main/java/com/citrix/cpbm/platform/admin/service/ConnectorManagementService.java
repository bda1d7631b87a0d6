package com.citrix.cpbm.platform.admin.service;

import com.citrix.cpbm.platform.admin.service.exceptions.ConnectorManagementServiceException;
import com.citrix.cpbm.platform.spi.CloudConnectorFactory.ConnectorType;
import com.citrix.cpbm.platform.spi.Connector;
import com.vmops.model.ServiceInstance;

import java.util.List;

/**
 * Finds the connectors of the portal's service instances.
 */
public interface ConnectorManagementService {

	/**
	 * @return the instances of every OSS service
	 */
	List<ServiceInstance> getOSSTypeServiceInstances();

	/**
	 * @return the connector of the OSS instance of that category, or null when there is none
	 */
	Connector getOssServiceInstancebycategory(ConnectorType category);

	/**
	 * @return the connector of the instance
	 * @throws ConnectorManagementServiceException when no connector serves the instance's service
	 */
	Connector getConnector(ServiceInstance serviceInstance) throws ConnectorManagementServiceException;
}
