package com.vmops.event;

/**
 * Payload of the event that announces an activated subscription whose cloud resource could not be
 * provisioned; the event's source is the activation transaction.
 */
public class ProvisionResourceFailedEvent {
}
