package com.vmops.persistence;

import com.vmops.model.Authority;

import org.springframework.stereotype.Repository;

/**
 * Stores roles.
 */
@Repository
public class AuthorityDAO extends HibernateGenericDAO<Authority> {

	public AuthorityDAO() {
		super(Authority.class);
	}

	/**
	 * @return the role of that name, or null
	 */
	public Authority findByAuthority(String authority) {
		// Two roles with the same name make uniqueResult throw.
		return findBy("authority", authority);
	}
}
