/*
 * Entity for a tenant's subscription: its state starts at NEW and changes through setState, its
 * activation date is stamped when it is activated, and it may point to an earlier subscription it
 * was derived from. Its service instance picks the connector that provisions or updates its cloud
 * resource.
 */
package com.vmops.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A tenant's subscription to a product bundle, run in a cloud service instance.
 */
@Entity
public class Subscription {

	/** The life cycle states of a subscription. */
	public enum State {
		NEW, ACTIVE, CANCELED
	}

	@Id
	@GeneratedValue
	private Long id;

	@ManyToOne
	private Tenant tenant;

	/**
	 * Stored as the constant's name, so reordering State leaves stored rows valid but renaming a
	 * constant does not.
	 */
	@Enumerated(EnumType.STRING)
	private State state = State.NEW;

	/**
	 * TIMESTAMP keeps the time of day as well as the date; the field is null until something sets
	 * it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date activationDate;

	/** The subscription this one replaces, if any. */
	@ManyToOne
	private Subscription derivedFrom;

	@ManyToOne
	private ProductBundle productBundle;

	@ManyToOne
	private ServiceInstance serviceInstance;

	public Long getId() {
		return id;
	}

	public Tenant getTenant() {
		return tenant;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Date getActivationDate() {
		return activationDate;
	}

	public void setActivationDate(Date activationDate) {
		this.activationDate = activationDate;
	}

	public Subscription getDerivedFrom() {
		return derivedFrom;
	}

	public void setDerivedFrom(Subscription derivedFrom) {
		this.derivedFrom = derivedFrom;
	}

	public ProductBundle getProductBundle() {
		return productBundle;
	}

	public ServiceInstance getServiceInstance() {
		return serviceInstance;
	}
}
