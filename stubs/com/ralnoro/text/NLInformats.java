/* Stand-in for the vendor's text library: NLInformats tells the order of day, month and year in a locale's dates.
   Not the real library. */
package com.ralnoro.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class NLInformats {
	private NLInformats() {
	}

	/** The order of day (D), month (M) and year (Y) in the locale's short date pattern, e.g. "MDY". */
	public static String getDateStyle(Locale locale) {
		String pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
		StringBuilder order = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			char field = c == 'd' ? 'D' : c == 'M' || c == 'L' ? 'M' : c == 'y' ? 'Y' : 0;
			if (field != 0 && order.indexOf(String.valueOf(field)) < 0)
				order.append(field);
		}
		return order.toString();
	}
}
