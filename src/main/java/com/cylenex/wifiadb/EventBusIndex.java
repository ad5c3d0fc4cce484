package com.cylenex.wifiadb;

import c.t.t.ba;
import c.t.t.ca;
import c.t.t.da;
import c.t.t.ea;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Fixed subscriber index; a class not listed here gets null from a.
 */
public class EventBusIndex implements da {
	private static final Map<Class<?>, ca> SUBSCRIBERS;

	static {
		SUBSCRIBERS = new HashMap<>();

		// Method names and event classes must match the subscriber methods exactly; renaming
		// either needs this entry updated.
		putIndex(new ba(MainActivity.class, true, new ea[] {
			new ea("updateUIState", MainActivity.StateEvent.class, ThreadMode.MAIN),
		})
		);

		putIndex(new ba(NetworkMonitorService.class, true, new ea[] {
			new ea("onUpdateStatusNotificationEvent", NetworkMonitorService.NetworkChangeEvent.class, ThreadMode.MAIN),
		})
		);

	}

	private static void putIndex(ca info) {
		SUBSCRIBERS.put(info.b(), info);
	}

	@Override
	public ca a(Class<?> subscriberClass) {
		ca info = SUBSCRIBERS.get(subscriberClass);
		if (info != null) {
			return info;
		}

		return null;
	}
}
