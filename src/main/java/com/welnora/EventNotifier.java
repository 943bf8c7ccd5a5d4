/*
 * Wraps a key and a value in an Event and posts it to the default EventBus, whose subscribers
 * receive it by type.
 */
package com.welnora;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts events on the app's event bus.
 */
public final class EventNotifier {
    private EventNotifier() {
    }

    public static void post(String key, Object value) {
        // The thread each subscriber runs on follows its own thread mode.
        EventBus.getDefault().post(new Event(key, value));
    }

    /** What subscribers receive: the key and its value. */
    public static final class Event {
        public final String key;
        public final Object value;

        public Event(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
