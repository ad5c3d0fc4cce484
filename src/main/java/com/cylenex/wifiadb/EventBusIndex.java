/*
 * Gives EventBus a prebuilt list of subscriber methods so it can find handlers without scanning
 * classes. The static block fills it with two subscribers: MainActivity.updateUIState for
 * StateEvent and NetworkMonitorService.onUpdateStatusNotificationEvent for NetworkChangeEvent.
 * Both are delivered on the main thread.
 */
package com.cylenex.wifiadb;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Fixed subscriber index; a class not listed here gets null from getSubscriberInfo.
 */
public class EventBusIndex implements SubscriberInfoIndex {
	private static final Map<Class<?>, SubscriberInfo> SUBSCRIBERS;

	static {
		SUBSCRIBERS = new HashMap<>();

		// The method names and event types here must match the real handler methods.
		putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
			new SubscriberMethodInfo("updateUIState", MainActivity.StateEvent.class, ThreadMode.MAIN),
		})
		);

		putIndex(new SimpleSubscriberInfo(NetworkMonitorService.class, true, new SubscriberMethodInfo[] {
			new SubscriberMethodInfo("onUpdateStatusNotificationEvent", NetworkMonitorService.NetworkChangeEvent.class, ThreadMode.MAIN),
		})
		);

	}

	private static void putIndex(SubscriberInfo info) {
		// Keyed by the exact class, so a subclass has no entry of its own.
		SUBSCRIBERS.put(info.getSubscriberClass(), info);
	}

	@Override
	public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
		return SUBSCRIBERS.get(subscriberClass);
	}
}
