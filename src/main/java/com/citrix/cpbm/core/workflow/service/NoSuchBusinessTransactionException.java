package com.citrix.cpbm.core.workflow.service;

/**
 * Thrown when no business transaction has the id asked for.
 */
public class NoSuchBusinessTransactionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller must handle an unknown transaction id.
	 */
	public NoSuchBusinessTransactionException(String message) {
		super(message);
	}
}
