/*
 * Records a change to a tenant's payment info. The constructor reads the current info from the
 * tenant's extra information as the initial value; complete() later writes the requested info into
 * that same object and stamps the change date.
 */
package com.citrix.cpbm.core.workflow.model;

import com.vmops.model.Tenant;
import com.vmops.model.TenantExtraInformation;

import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Replaces a tenant's payment info, keeping the info it had before.
 */
@Entity
@DiscriminatorValue("paymentInfoChange")
public class PaymentInfoChangeTransaction extends BusinessTransaction {

	private String paymentInfoInitial;

	private String paymentInfo;

	public PaymentInfoChangeTransaction() {
	}

	public PaymentInfoChangeTransaction(Tenant tenant, String paymentInfo) {
		super(tenant, Scope.TENANT);
		// The tenant's extra information must be set, and the initial value is what it holds when
		// the change is requested.
		this.paymentInfoInitial = tenant.getTenantExtraInformation().getPaymentInfo();
		this.paymentInfo = paymentInfo;
	}

	@Override
	public Type getType() {
		return Type.paymentInfoChange;
	}

	@Override
	public void complete() {
		TenantExtraInformation information = getTenant().getTenantExtraInformation();
		information.setPaymentInfo(paymentInfo);
		// The effective date is taken when complete() runs, not when the change was requested.
		information.setPaymentInfoEffectiveChangeDate(new Date());
	}

	public String getPaymentInfoInitial() {
		return paymentInfoInitial;
	}

	public void setPaymentInfoInitial(String paymentInfoInitial) {
		this.paymentInfoInitial = paymentInfoInitial;
	}

	public String getPaymentInfo() {
		return paymentInfo;
	}

	public void setPaymentInfo(String paymentInfo) {
		this.paymentInfo = paymentInfo;
	}
}
