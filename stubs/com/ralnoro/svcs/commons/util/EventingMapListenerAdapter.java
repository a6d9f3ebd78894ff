/* Stand-in for the vendor's services commons library: a listener of an EventingMap; override what you need.
   Not the real library. */
package com.ralnoro.svcs.commons.util;

public class EventingMapListenerAdapter<K, V> {
	public void entryRemoved(EventingMapEvent<K, V> event) {
	}
}
