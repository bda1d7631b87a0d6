package com.vmops.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A role that users can hold, such as ROLE_FINANCE_CRUD.
 */
@Entity
public class Authority {

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * The role name that AuthorityDAO.findByAuthority matches exactly.
	 */
	private String authority;
}
