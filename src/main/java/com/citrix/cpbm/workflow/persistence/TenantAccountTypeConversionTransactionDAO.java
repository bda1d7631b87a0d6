/*
 * Gives storage for account type conversion transactions through the generic Hibernate DAO, with
 * no queries of its own.
 */
package com.citrix.cpbm.workflow.persistence;

import com.citrix.cpbm.core.workflow.model.TenantAccountTypeConversionTransaction;
import com.vmops.persistence.HibernateGenericDAO;

import org.springframework.stereotype.Repository;

/**
 * Stores account type conversion transactions.
 */
@Repository
public class TenantAccountTypeConversionTransactionDAO
		extends HibernateGenericDAO<TenantAccountTypeConversionTransaction> {

	public TenantAccountTypeConversionTransactionDAO() {
		// Passing the entity class ties the inherited find and query to this type.
		super(TenantAccountTypeConversionTransaction.class);
	}
}
