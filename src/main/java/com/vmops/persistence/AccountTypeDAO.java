package com.vmops.persistence;

import com.vmops.model.AccountType;

import org.springframework.stereotype.Repository;

/**
 * Stores account types.
 */
@Repository
public class AccountTypeDAO extends HibernateGenericDAO<AccountType> {

	public AccountTypeDAO() {
		super(AccountType.class);
	}

	public AccountType getAccountTypeByName(String name) {
		return findBy("name", name);
	}

	/**
	 * @return the type a tenant gets when the portal registers it
	 */
	public AccountType getDefaultRegistrationAccountType() {
		// More than one type flagged as the default makes uniqueResult throw, and no flagged type
		// gives null.
		return findBy("defaultRegistration", true);
	}

	/**
	 * @return the type a tenant gets when it registers itself
	 */
	public AccountType getDefaultSelfRegistrationAccountType() {
		// The same rule applies: two flagged types throw, and none gives null.
		return findBy("defaultSelfRegistration", true);
	}
}
