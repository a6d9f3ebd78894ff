/*
 * Hands out one shared lock object per string key and counts how many callers currently hold it.
 * Callers get the object with getSyncObject, synchronize on it, and then call releaseSyncObject
 * with the same key. Both methods run under the singleton's monitor, so the private map is never
 * touched concurrently.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.engine;

import java.util.HashMap;
import java.util.Map;

public class SyncManager {

    private static SyncManager mInstance;
    private Map<String, SyncObject> mHashObjects = new HashMap<String, SyncManager.SyncObject>();

    private SyncManager() {
    }

    public static synchronized SyncManager getInstance() {
        if (mInstance == null) {
            mInstance = new SyncManager();
        }
        return mInstance;
    }

    public synchronized Object getSyncObject(String key) {
        SyncObject o = mHashObjects.get(key);
        if (o == null) {
            o = new SyncObject();
            mHashObjects.put(key, o);
        }
        o.inc();
        return o;
    }

    public synchronized void releaseSyncObject(String key) {

        SyncObject o = mHashObjects.get(key);

        if (o == null) {
            System.err.println("DIP Scheduler: Object synchronization count off");
        } else {
            o.dec();
            // Once the count drops to zero or below, the entry is removed, so a later
            // getSyncObject for that key creates a fresh object.
            if (o.isEmpty()) {
                mHashObjects.remove(key);
            }
        }
    }

    private static class SyncObject {
        private int mRefCount = 0;

        void inc() {
            mRefCount += 1;
        }

        void dec() {
            mRefCount -= 1;
        }

        public boolean isEmpty() {
            return mRefCount <= 0;
        }
    }
}
