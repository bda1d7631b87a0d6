package com.vmops.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A kind of tenant account: its name, whether it is a trial, the payment modes it supports and
 * whether it is the default type for (self) registration.
 */
@Entity
public class AccountType {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private boolean trial;

	/** The supported payment modes, one bit per {@link PaymentMode} ordinal. */
	private int paymentModes;

	private boolean defaultRegistration;

	private boolean defaultSelfRegistration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isTrial() {
		return trial;
	}

	public void setPaymentModes(int paymentModes) {
		this.paymentModes = paymentModes;
	}

	/**
	 * @return the payment modes this type supports, in the order of {@link PaymentMode}
	 */
	public List<PaymentMode> getSupportedPaymentModes() {
		List<PaymentMode> modes = new ArrayList<PaymentMode>();
		for (PaymentMode mode : PaymentMode.values()) {
			// Bit n stands for the mode with ordinal n. INVOICE is 1 and CREDIT_CARD is 2, so 3
			// means both and 0 means none. Bits above the last ordinal are ignored.
			if ((paymentModes & (1 << mode.ordinal())) != 0) {
				modes.add(mode);
			}
		}
		return modes;
	}
}
