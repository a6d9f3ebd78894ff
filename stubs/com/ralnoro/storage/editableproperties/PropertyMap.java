/* Stand-in for the editable properties library: named property values, a name holding one plain value and
   values by index (1, 2, ...). Not the real library. */
package com.ralnoro.storage.editableproperties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class PropertyMap {

	private final Map<String, TreeMap<Integer, String>> m_values = new LinkedHashMap<String, TreeMap<Integer, String>>();

	private static final Integer PLAIN = Integer.valueOf(0);

	public void addProperty(String name, String value) {
		addProperty(name, PLAIN.intValue(), value);
	}

	public void addProperty(String name, int index, String value) {
		TreeMap<Integer, String> values = m_values.get(name);
		if (values == null) {
			values = new TreeMap<Integer, String>();
			m_values.put(name, values);
		}
		values.put(Integer.valueOf(index), value);
	}

	/** The plain (unindexed) value of the name, or null. */
	public String getProperty(String name) {
		return getProperty(name, PLAIN.intValue());
	}

	public String getProperty(String name, int index) {
		TreeMap<Integer, String> values = m_values.get(name);
		return values == null ? null : values.get(Integer.valueOf(index));
	}

	/** The indexes the name has values at, or null when it has none. */
	public int[] getPropertyIndexes(String name) {
		TreeMap<Integer, String> values = m_values.get(name);
		if (values == null || values.tailMap(Integer.valueOf(1)).isEmpty()) {
			return null;
		}
		int[] indexes = new int[values.tailMap(Integer.valueOf(1)).size()];
		int i = 0;
		for (Integer index : values.tailMap(Integer.valueOf(1)).keySet()) {
			indexes[i++] = index.intValue();
		}
		return indexes;
	}
}
