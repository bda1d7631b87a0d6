/*
 * Gives storage for payment info change transactions through the generic Hibernate DAO, with no
 * queries beyond those it inherits.
 */
package com.citrix.cpbm.workflow.persistence;

import com.citrix.cpbm.core.workflow.model.PaymentInfoChangeTransaction;
import com.vmops.persistence.HibernateGenericDAO;

import org.springframework.stereotype.Repository;

/**
 * Stores payment info change transactions.
 */
@Repository
public class PaymentInfoChangeTransactionDAO extends HibernateGenericDAO<PaymentInfoChangeTransaction> {

	public PaymentInfoChangeTransactionDAO() {
		// The class passed up makes find and query work on this entity type.
		super(PaymentInfoChangeTransaction.class);
	}
}
