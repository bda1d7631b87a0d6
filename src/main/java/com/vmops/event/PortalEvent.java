package com.vmops.event;

import org.springframework.context.ApplicationEvent;

/**
 * An event of the portal, published through the Spring context. Its source is the object the
 * event is about; its payload says what happened.
 */
public class PortalEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized event has a null payload.
	 */
	private final transient Object payload;

	public PortalEvent(Object source, Object payload) {
		super(source);
		this.payload = payload;
	}

	public Object getPayload() {
		return payload;
	}
}
