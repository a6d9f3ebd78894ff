/* Stand-in for the Platform Process Manager client API: character checks of command lines. Not the real library. */
package com.platform.LSFJobFlow.api;

public class JFUTFConverter
{
	private JFUTFConverter()
	{
	}

	/** True if the text holds a character outside 7-bit ASCII. */
	public static boolean hasUnicode(String text)
	{
		if (text != null)
		{
			for (int i = 0; i < text.length(); i++)
			{
				if (text.charAt(i) > 127)
				{
					return true;
				}
			}
		}
		return false;
	}
}
