/* Stand-in for the vendor's services commons library: a map shared in this process (not distributed) that tells
   its listeners when an entry is removed. Not the real library. */
package com.ralnoro.svcs.commons.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventingMap<K, V> {
	private final Map<K, V> map = new ConcurrentHashMap<K, V>();
	private final List<EventingMapListenerAdapter<K, V>> listeners = new CopyOnWriteArrayList<EventingMapListenerAdapter<K, V>>();

	public void addListener(EventingMapListenerAdapter<K, V> listener) {
		listeners.add(listener);
	}

	public V put(K key, V value) {
		return map.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public V remove(Object key) {
		V value = map.remove(key);
		if (null != value) {
			for (EventingMapListenerAdapter<K, V> listener : listeners)
				listener.entryRemoved(new EventingMapEvent<K, V>((K) key, value));
		}
		return value;
	}
}
