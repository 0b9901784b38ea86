package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * The app-wide event bus. A registered subscriber receives each posted event through its public
 * one-argument methods named onEvent whose parameter type accepts the event's type.
 */
public class EventBusHelper {

	private static EventBusHelper instance;

	private final List<Object> subscribers = new ArrayList<Object>();

	public static synchronized EventBusHelper getInstance(Context context) {
		if (instance == null) {
			instance = new EventBusHelper();
		}
		return instance;
	}

	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(Object event, Class<?> type) {
		List<Object> targets;
		synchronized (this) {
			targets = new ArrayList<Object>(subscribers);
		}
		for (Object subscriber : targets) {
			for (Method method : subscriber.getClass().getMethods()) {
				if (method.getName().equals("onEvent") && method.getParameterTypes().length == 1
						&& method.getParameterTypes()[0].isAssignableFrom(type)) {
					try {
						method.invoke(subscriber, event);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException(e.getCause());
					}
				}
			}
		}
	}
}
