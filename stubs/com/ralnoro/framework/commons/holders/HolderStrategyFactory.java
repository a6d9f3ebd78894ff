/* Stand-in for the vendor's framework commons library: makes the holder strategy of a name: MODE_GLOBAL (one value
   for the whole process) or MODE_THREADLOCAL (one value per thread). Not the real library. */
package com.ralnoro.framework.commons.holders;

public final class HolderStrategyFactory {
	private HolderStrategyFactory() {
	}

	public static <T> HolderStrategy<T> getStrategy(Class<T> type, String name) {
		if ("MODE_GLOBAL".equals(name)) {
			return new HolderStrategy<T>() {
				private volatile T value;

				public void set(T value) {
					this.value = value;
				}

				public T get() {
					return value;
				}
			};
		}
		if ("MODE_THREADLOCAL".equals(name)) {
			final ThreadLocal<T> value = new ThreadLocal<T>();
			return new HolderStrategy<T>() {
				public void set(T v) {
					value.set(v);
				}

				public T get() {
					return value.get();
				}
			};
		}
		throw new IllegalArgumentException("Unknown holder strategy '" + name + "' for " + type.getName());
	}
}
