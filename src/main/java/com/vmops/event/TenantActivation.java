package com.vmops.event;

/**
 * Payload of the event that announces a tenant made ACTIVE; the event's source is the
 * transaction that did it.
 */
public class TenantActivation {
}
