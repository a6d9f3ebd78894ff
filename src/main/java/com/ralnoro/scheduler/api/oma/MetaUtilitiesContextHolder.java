package com.ralnoro.scheduler.api.oma;

/**
 * This class allows <code>MetaUtilities</code>
 * methods to retrieve <code>MetaUtilitiesContext</code> object, which
 * contains default values (stored by thread), to be used as fallback values in
 * those methods.
 * 
 */
public class MetaUtilitiesContextHolder {

    private static ThreadLocal threadLocal = new InheritableThreadLocal();

    public static void setMetaUtilitiesContext(
            MetaUtilitiesContext metaUtilitiesContext) {
        threadLocal.set(metaUtilitiesContext);
    }

    public static MetaUtilitiesContext getMetaUtilitiesContext() {
        return (MetaUtilitiesContext) threadLocal.get();
    }

    public static void clear() {
        threadLocal.set(null);
    }
}
