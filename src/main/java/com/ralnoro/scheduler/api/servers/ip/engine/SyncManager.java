package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.HashMap;
import java.util.Map;

/*
 * Manages an object that can be used to synchronize work (on a file ?)
 * it maintains a single instance of each object mapped from a key string
 * as users request those objects.  The users must inform it when they no longer
 * need the object
 */
public class SyncManager {
	/**
	 * Created lazily by the synchronized getInstance, so only one instance exists.
	 */
	private static SyncManager mInstance;
	
	private Map<String,SyncObject> mHashObjects = new HashMap<String,SyncObject>();
	
	private SyncManager() {}
	
	public synchronized static SyncManager getInstance() {
		if (mInstance == null) {
			mInstance = new SyncManager();
		}
		return mInstance;
	}

	/**
	 * Every call must be paired with releaseSyncObject. While any holder remains, all callers for
	 * a key get the same object.
	 */
	public synchronized Object getSyncObject(String key) {
		SyncObject syncObject = mHashObjects.get(key);
		if (syncObject == null) {
			syncObject = new SyncObject();
			mHashObjects.put(key, syncObject);
		}
		syncObject.inc();
		return syncObject;
	}

	public synchronized void releaseSyncObject(String key) {
		SyncObject syncObject = mHashObjects.get(key);
		if (syncObject == null) {
			// A release without a matching get is only reported.
			System.err.println("DIP Scheduler: Object synchronization count off");
		} else {
			syncObject.dec();
			if (syncObject.isEmpty()) {
				// The entry is dropped at zero, so a later get for the key creates a fresh object.
				mHashObjects.remove(key);
			}
		}
		return;
	}
	
	private static class SyncObject {
		private int mRefCount = 0;
		void inc() {mRefCount += 1;};
		void dec() {mRefCount -= 1;};
		public boolean isEmpty() {
			return (mRefCount <= 0);
		}
	}
}
