package com.citrix.cpbm.platform.spi;

import com.vmops.model.ServiceInstance;

/**
 * Makes the connectors of the instances of one kind of service.
 */
public interface CloudConnectorFactory {

	/** The categories of OSS services, each served by its own connector. */
	enum ConnectorType {
		/**
		 * Constant names must equal the stored service categories, which are looked up with
		 * valueOf.
		 */
		TICKET, PAYMENT_GATEWAY
	}

	Connector getConnector(ServiceInstance serviceInstance);
}
