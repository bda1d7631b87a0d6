package com.vmops.model;

/**
 * The ways a tenant can pay; an account type supports a set of them.
 */
public enum PaymentMode {
	/**
	 * Order matters, because AccountType keeps supported modes as bits by ordinal.
	 */
	INVOICE, CREDIT_CARD
}
