/*
 * Entity for a customer account: a uuid made at construction gives it a key for lookups by uuid,
 * its state starts at NEW, and its billing details are embedded in the same row and created on
 * first read when absent.
 */
package com.vmops.model;

import java.util.UUID;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A customer account of the portal.
 */
@Entity
public class Tenant {

	/** The life cycle states of a tenant. */
	public enum State {
		NEW, ACTIVE, SUSPENDED, LOCKED
	}

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * Each new instance gets a random uuid; for instances Hibernate builds while loading, the
	 * stored column then replaces it.
	 */
	private String uuid = UUID.randomUUID().toString();

	private String name;

	/**
	 * Stored by constant name, so renaming a State constant breaks stored rows while reordering
	 * does not.
	 */
	@Enumerated(EnumType.STRING)
	private State state = State.NEW;

	@ManyToOne
	private AccountType accountType;

	@ManyToOne
	private User owner;

	@Embedded
	private TenantExtraInformation tenantExtraInformation;

	public Long getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public AccountType getAccountType() {
		return accountType;
	}

	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	/**
	 * @return the tenant's billing details, created empty when the tenant has none yet
	 */
	public TenantExtraInformation getTenantExtraInformation() {
		// Hibernate loads an embedded object whose columns are all null as null, so it is created
		// here on demand and callers can set billing fields without a null check.
		if (tenantExtraInformation == null) {
			tenantExtraInformation = new TenantExtraInformation();
		}
		return tenantExtraInformation;
	}
}
