/*
 * Records converting a tenant to another account type together with new payment info. The
 * constructor captures the tenant's current type as the initial one. complete() sets the new type,
 * payment info, payment mode and change date on the tenant and its extra information. The
 * service's applyChange runs the pre-conversion step before that call and may reset the statement
 * after it.
 */
package com.citrix.cpbm.core.workflow.model;

import com.vmops.model.AccountType;
import com.vmops.model.Tenant;
import com.vmops.model.TenantExtraInformation;

import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * Converts a tenant to another account type with new payment info, keeping the type it had
 * before.
 */
@Entity
@DiscriminatorValue("tenantAccountTypeConversion")
public class TenantAccountTypeConversionTransaction extends BusinessTransaction {

	@ManyToOne
	private AccountType accountTypeInitial;

	@ManyToOne
	private AccountType accountType;

	private String paymentInfo;

	public TenantAccountTypeConversionTransaction() {
	}

	public TenantAccountTypeConversionTransaction(Tenant tenant, AccountType accountType, String paymentInfo) {
		super(tenant, Scope.TENANT);
		// Captured before complete() replaces it; applyChange checks whether this initial type is
		// a trial.
		this.accountTypeInitial = tenant.getAccountType();
		this.accountType = accountType;
		this.paymentInfo = paymentInfo;
	}

	@Override
	public Type getType() {
		return Type.tenantAccountTypeConversion;
	}

	/**
	 * Sets the new type and payment info; the payment mode becomes the first one the new type
	 * supports.
	 */
	@Override
	public void complete() {
		Tenant tenant = getTenant();
		tenant.setAccountType(accountType);
		TenantExtraInformation information = tenant.getTenantExtraInformation();
		information.setPaymentInfo(paymentInfo);
		// For example, a type that supports two modes gets the first one listed; an empty list
		// throws, and the service's complete stores that as ERROR.
		information.setPaymentMode(accountType.getSupportedPaymentModes().get(0));
		information.setPaymentInfoEffectiveChangeDate(new Date());
	}

	public AccountType getAccountTypeInitial() {
		return accountTypeInitial;
	}

	public void setAccountTypeInitial(AccountType accountTypeInitial) {
		this.accountTypeInitial = accountTypeInitial;
	}

	public AccountType getAccountType() {
		return accountType;
	}

	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
	}

	public String getPaymentInfo() {
		return paymentInfo;
	}

	public void setPaymentInfo(String paymentInfo) {
		this.paymentInfo = paymentInfo;
	}
}
