/* Stand-in for the vendor's framework commons library: where a holder keeps its value. Not the real library. */
package com.ralnoro.framework.commons.holders;

public interface HolderStrategy<T> {
	void set(T value);

	T get();
}
