/*
 * Test listener that records each PortalEvent it receives, in arrival order, until a test clears
 * the list.
 */
package common;

import com.vmops.event.PortalEvent;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationListener;

/**
 * Collects the portal events that the code under test publishes.
 */
public class PortalEventCollector implements ApplicationListener<PortalEvent> {

	private final List<PortalEvent> events = new ArrayList<PortalEvent>();

	@Override
	public void onApplicationEvent(PortalEvent event) {
		events.add(event);
	}

	/**
	 * Returns the live list, not a copy, so events published later appear in it.
	 */
	public List<PortalEvent> getEvents() {
		return events;
	}

	public void clear() {
		events.clear();
	}
}
