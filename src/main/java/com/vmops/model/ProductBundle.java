/*
 * Entity holding a product bundle's one-time and recurring charges, which the code here only reads
 * through getters.
 */
package com.vmops.model;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * What a subscription buys, with its one-time and recurring charges.
 */
@Entity
public class ProductBundle {

	@Id
	@GeneratedValue
	private Long id;

	private BigDecimal oneTimeCharge;

	private BigDecimal recurringCharge;

	/**
	 * Kept as plain text, not an enum, so the value is stored and returned exactly as set.
	 */
	private String recurringChargeType;

	public BigDecimal getOneTimeCharge() {
		return oneTimeCharge;
	}

	public BigDecimal getRecurringCharge() {
		return recurringCharge;
	}

	public String getRecurringChargeType() {
		return recurringChargeType;
	}
}
