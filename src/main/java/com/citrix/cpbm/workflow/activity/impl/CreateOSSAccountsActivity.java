package com.citrix.cpbm.workflow.activity.impl;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.platform.admin.service.ConnectorManagementService;
import com.citrix.cpbm.platform.spi.CloudConnectorFactory.ConnectorType;
import com.citrix.cpbm.platform.spi.Connector;
import com.citrix.cpbm.workflow.activity.AbstractRetriableActivity;
import com.vmops.model.ServiceInstance;
import com.vmops.model.Tenant;

import java.util.Objects;

/**
 * Opens accounts for the transaction's tenant in the OSS systems, such as the ticket system,
 * retrying when a system fails.
 */
public class CreateOSSAccountsActivity extends AbstractRetriableActivity {

	private ConnectorManagementService connectorManagementService;

	public void setConnectorManagementService(ConnectorManagementService connectorManagementService) {
		this.connectorManagementService = connectorManagementService;
	}

	/**
	 * Registers the tenant with the connector of each OSS service instance's category; a category
	 * without a connector is skipped.
	 *
	 * @return false when a connector fails
	 * @throws NullPointerException when the transaction has no tenant
	 */
	@Override
	protected boolean attempt(BusinessTransaction businessTransaction) {
		Tenant tenant = Objects.requireNonNull(businessTransaction.getTenant(), "the transaction has no tenant");
		for (ServiceInstance serviceInstance : connectorManagementService.getOSSTypeServiceInstances()) {
			// valueOf throws for a category that is not a ConnectorType. That escapes the catch
			// below, and the engine marks the activity ERROR.
			Connector connector = connectorManagementService
					.getOssServiceInstancebycategory(ConnectorType.valueOf(serviceInstance.getService().getCategory()));
			if (connector == null) {
				continue;
			}
			try {
				// Instances sharing a category register with the same connector. A retry registers
				// again with every connector, including those that succeeded before.
				connector.getAccountLifeCycleHandler().register(tenant, null);
			} catch (RuntimeException e) {
				return false;
			}
		}
		return true;
	}
}
