package com.vmops.service.exceptions;

/**
 * Thrown when the cloud could not provision or update a subscription's resource.
 */
public class ProvisionResourceFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProvisionResourceFailedException(String message) {
		super(message);
	}

	public ProvisionResourceFailedException(String message, Throwable cause) {
		// Keeps the connector or cloud failure as the cause.
		super(message, cause);
	}
}
