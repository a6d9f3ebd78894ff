package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utilities
{

	/**
	 * Creates the encoded string of the Strings in the passed array:
	 * the item count, then each item as its length and its text, all separated by '|'.
	 */
	public static String createStringFromArray(String[] items)
	{
		// For example, {"ab","c"} encodes as "2|2|ab|1|c|". Because each item is length-prefixed,
		// items may contain '|'. A null item throws NullPointerException.
		StringBuffer	buffer = new StringBuffer();
		buffer.append(Integer.toString(items.length));
		buffer.append("|");
		for (String itemData : items)
		{
			buffer.append(Integer.toString(itemData.length()));
			buffer.append("|");
			buffer.append(itemData);
			buffer.append("|");
		}
		return buffer.toString();
	}
	
	public static String createStringFromArray(Long[] items)
	{
		StringBuffer	buffer = new StringBuffer();
		buffer.append(Integer.toString(items.length));
		buffer.append("|");
		for (Long itemData : items)
		{
			String numberString = Long.toString(itemData.longValue());
			buffer.append(Integer.toString(numberString.length()));
			buffer.append("|");
			buffer.append(numberString);
			buffer.append("|");
		}
		return buffer.toString();
	}
	
	public static Long[] getLongArrayFromEncodedString(String data)
	{
		// Skips the leading item count, which is never checked against the number of items
		// decoded.
		int lastSepIndex = data.indexOf('|');
		List<Long> results = new ArrayList<Long>();
		try
		{
			while (true)
			{
				// Each pass reads a length up to the next '|' and then takes exactly that many
				// characters. lastSepIndex then lands on the '|' after the item. In "2|2|ab|1|c|"
				// the first item ends with lastSepIndex = 3+1+2 = 6.
				int nextSepIndex = data.indexOf('|',lastSepIndex + 1);
				if (nextSepIndex >= 0)
				{
					// We found the ending separator
					int	dataSize = Integer.parseInt(data.substring(lastSepIndex + 1, nextSepIndex));
					String item = data.substring(nextSepIndex + 1, (nextSepIndex + 1) + dataSize);
					long dataItem = Long.parseLong(item);
					results.add(dataItem);
					lastSepIndex = nextSepIndex + 1 + dataSize;
				}
				else
				{
					break;
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		return results.toArray(new Long[0]);
	}

	
	public static String[] getArrayFromEncodedString(String data)
	{
		int lastSepIndex = data.indexOf('|');
		List<String> results = new ArrayList<String>();
		try
		{
			while (true)
			{
				int nextSepIndex = data.indexOf('|',lastSepIndex + 1);
				if (nextSepIndex >= 0)
				{
					// We found the ending separator
					int	dataSize = Integer.parseInt(data.substring(lastSepIndex + 1, nextSepIndex));
					String item = data.substring(nextSepIndex + 1, (nextSepIndex + 1) + dataSize);
					results.add(item);
					lastSepIndex = nextSepIndex + 1 + dataSize;
				}
				else
				{
					break;
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		return results.toArray(new String[0]);
	}
	
	/**
	 * Creates the encoded string of the passed map.  The passed map is converted into a field delineated
	 * string in a controlled fashion so that the map can be recreated later on.
	 * A null map is encoded as an empty map.
	 */
	public static String createStringFromMap(Map<String,String> map)
	{
		StringBuffer	buffer = new StringBuffer();
		// A null map is encoded as "0|".
		if (map == null) map = new HashMap<String,String>();
		buffer.append(Integer.toString(map.size()));
		buffer.append("|");
		// Entries are written in the map's own iteration order.
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			// A null key or value throws NullPointerException.
			buffer.append(Integer.toString(key.length()));
			buffer.append("|");
			buffer.append(key);
			buffer.append("|");
			buffer.append(Integer.toString(value.length()));
			buffer.append("|");
			buffer.append(value);
			buffer.append("|");
		}
		return buffer.toString();
	}
	
	public static Map<String,String> getMapFromEncodedString(String data)
	{
		// Null data gives an empty map. A repeated key keeps the last value decoded.
		Map<String, String>	results = new HashMap<String,String>();
		if (data != null)
		{
			int lastSepIndex = data.indexOf('|');
			try
			{
				while (true)
				{
					int nextSepIndex = data.indexOf('|',lastSepIndex + 1);
					int	dataSize;
					if (nextSepIndex >= 0)
					{
						// We found the ending separator
						dataSize = Integer.parseInt(data.substring(lastSepIndex + 1, nextSepIndex));
						String key = data.substring(nextSepIndex + 1, (nextSepIndex + 1) + dataSize);
						// anotherIndex is the '|' that ends the key, and the value's length
						// follows it.
						int anotherIndex = data.indexOf('|',(nextSepIndex + dataSize) + 1);
						// A key with no value part ends decoding, and that key is dropped.
						if (anotherIndex < 0) break;
						nextSepIndex = data.indexOf('|',anotherIndex + 1);
						dataSize = Integer.parseInt(data.substring(anotherIndex + 1, nextSepIndex));
						String value = data.substring(nextSepIndex + 1, (nextSepIndex + 1) + dataSize);
						// load the value
						results.put(key, value);
						lastSepIndex = nextSepIndex + 1 + dataSize;
					}
					else
					{
						break;
					}
				}
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		return results;
	}

}
