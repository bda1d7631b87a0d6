package com.citrix.cpbm.platform.admin.service.exceptions;

/**
 * Thrown when the connector of a service cannot be had.
 */
public class ConnectorManagementServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers of getConnector must handle a service with no factory.
	 */
	public ConnectorManagementServiceException(String message) {
		super(message);
	}
}
