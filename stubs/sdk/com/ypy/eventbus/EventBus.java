/*
 * Stand-in for com.ypy.eventbus (a repackaged EventBus 2, not served by any registry): hands every call
 * on to the served de.greenrobot EventBus 2.4.0, which keeps the same onEvent/onEventMainThread/
 * onEventBackgroundThread/onEventAsync subscriber conventions. Only the members this app calls.
 */
package com.ypy.eventbus;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus(de.greenrobot.event.EventBus.getDefault());

	private final de.greenrobot.event.EventBus bus;

	private EventBus(de.greenrobot.event.EventBus bus) {
		this.bus = bus;
	}

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public void register(Object subscriber) {
		bus.register(subscriber);
	}

	public boolean isRegistered(Object subscriber) {
		return bus.isRegistered(subscriber);
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}
}
