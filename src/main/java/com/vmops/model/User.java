/*
 * Entity for a portal user, stored in the users table and linked many-to-one to its tenant.
 */
package com.vmops.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A user of the portal, belonging to a tenant.
 */
@Entity
@Table(name = "users")
public class User {

	@Id
	@GeneratedValue
	private Long id;

	private String username;

	@ManyToOne
	private Tenant tenant;

	/**
	 * False for every new instance until set.
	 */
	private boolean emailVerified;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	public void setEmailVerified(boolean emailVerified) {
		this.emailVerified = emailVerified;
	}
}
