/*
 * Embeddable billing details kept in the tenant's own columns: plain fields with getters and
 * setters, the payment mode stored by name and the change date with its time of day.
 */
package com.vmops.model;

import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The billing details kept with a tenant: its payment info, payment mode and when the payment
 * info last took effect.
 */
@Embeddable
public class TenantExtraInformation {

	private String paymentInfo;

	/**
	 * Stored by constant name; null until a mode is set.
	 */
	@Enumerated(EnumType.STRING)
	private PaymentMode paymentMode;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date paymentInfoEffectiveChangeDate;

	public String getPaymentInfo() {
		return paymentInfo;
	}

	public void setPaymentInfo(String paymentInfo) {
		this.paymentInfo = paymentInfo;
	}

	public PaymentMode getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(PaymentMode paymentMode) {
		this.paymentMode = paymentMode;
	}

	public Date getPaymentInfoEffectiveChangeDate() {
		return paymentInfoEffectiveChangeDate;
	}

	public void setPaymentInfoEffectiveChangeDate(Date paymentInfoEffectiveChangeDate) {
		this.paymentInfoEffectiveChangeDate = paymentInfoEffectiveChangeDate;
	}
}
