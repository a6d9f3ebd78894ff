/* Stand-in for the maker's Swing widget library (com.ralnoro.swing.visuals.util): reads a label text that marks
   its mnemonic letter with a leading '&' ("&&" is a plain '&') and gives the shown text, the mnemonic key and the
   mnemonic's index. Not the real library. */
package com.ralnoro.swing.visuals.util;

import java.awt.event.KeyEvent;

public class Util
{
	/** The text as shown: the marking '&' dropped, "&&" turned into '&'. */
	public static String getLabelWithoutMnemonic(String text)
	{
		if (text == null)
			return null;
		StringBuilder shown = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '&' && i + 1 < text.length())
				c = text.charAt(++i);
			shown.append(c);
		}
		return shown.toString();
	}

	/** The key code of the marked letter, or KeyEvent.VK_UNDEFINED when the text marks none. */
	public static int getDisplayedMnemonic(String text)
	{
		int index = getDisplayedMnemonicIndex(text);
		if (index < 0)
			return KeyEvent.VK_UNDEFINED;
		return KeyEvent.getExtendedKeyCodeForChar(getLabelWithoutMnemonic(text).charAt(index));
	}

	/** The index of the marked letter in the shown text, or -1 when the text marks none. */
	public static int getDisplayedMnemonicIndex(String text)
	{
		if (text == null)
			return -1;
		int shownIndex = 0;
		for (int i = 0; i < text.length(); i++, shownIndex++)
		{
			if (text.charAt(i) == '&' && i + 1 < text.length())
			{
				if (text.charAt(i + 1) != '&')
					return shownIndex;
				i++;
			}
		}
		return -1;
	}
}
