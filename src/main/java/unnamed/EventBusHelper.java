/*
 * getInstance builds a new object on every call; register, unregister and post accept any
 * arguments and return without doing anything.
 */
package unnamed;

import android.content.Context;

/**
 * The app-wide event bus. No class receives events from it, so it keeps no subscribers and
 * delivers nothing.
 */
public class EventBusHelper {

	public static EventBusHelper getInstance(Context context) {
		return new EventBusHelper();
	}

	public void register(Object subscriber) {
	}

	public void unregister(Object subscriber) {
	}

	public void post(Object event, Class<?> type) {
	}
}
