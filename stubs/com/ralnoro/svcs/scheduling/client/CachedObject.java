/* Stand-in for the scheduling service client library: an object read by key from a shared cache (a Map), when it is of
   the expected class. Not the real library. */
package com.ralnoro.svcs.scheduling.client;

import java.util.Map;

public class CachedObject {
	private Map<String, Object> cache;
	private String key;
	private Class<?> type;
	private boolean singleton;
	private Object value;

	public CachedObject() {
	}

	public void setCache(Map<String, Object> cache) {
		this.cache = cache;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** The class the cached object must be of. */
	public void setClass(Class<?> type) {
		this.type = type;
	}

	/** When true, the first object found is kept and returned from then on. */
	public void setSingleton(boolean singleton) {
		this.singleton = singleton;
	}

	/**
	 * @return the object cached under the key, or null if there is none (or it is not of the expected class).
	 * @throws ClassNotFoundException declared as callers expect (a cache holding serialized objects); this stand-in
	 *             holds live objects and does not throw it
	 */
	public Object getObject() throws ClassNotFoundException {
		if (singleton && value != null) {
			return value;
		}
		Object found = (cache != null && key != null) ? cache.get(key) : null;
		if (found != null && type != null && !type.isInstance(found)) {
			found = null;
		}
		if (singleton) {
			value = found;
		}
		return found;
	}
}
