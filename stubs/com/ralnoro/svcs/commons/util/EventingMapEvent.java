/* Stand-in for the vendor's services commons library: the entry an EventingMap tells its listeners about.
   Not the real library. */
package com.ralnoro.svcs.commons.util;

public class EventingMapEvent<K, V> {
	private final K key;
	private final V value;

	public EventingMapEvent(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
