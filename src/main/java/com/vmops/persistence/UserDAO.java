/*
 * Gives storage for users through the generic Hibernate DAO alone.
 */
package com.vmops.persistence;

import com.vmops.model.User;

import org.springframework.stereotype.Repository;

/**
 * Stores users.
 */
@Repository
public class UserDAO extends HibernateGenericDAO<User> {

	public UserDAO() {
		super(User.class);
	}
}
