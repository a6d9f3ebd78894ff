package com.ralnoro.scheduler.model;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The columns a flow list can be filtered and shown by, each known by a key (0 name, 1 job count, 2 date created, 3 date modified, 4 last execution, 5 metadata id)
 * and by the name shown to the user (from this package's PropertyBundle).
 */
public class FlowColumnSelectorModel {

	/**
	 * Loaded once, with the default locale at the time the class is first used, so later locale
	 * changes are not seen.
	 */
	private static final ResourceBundle m_bundle = ResourceBundle.getBundle(
			FlowColumnSelectorModel.class.getPackage().getName() + ".PropertyBundle", Locale.getDefault());

	/**
	 * A column key is its index here, so this order must stay as the keys listed in the class
	 * comment.
	 */
	private static final String[] COLUMN_KEYS = { "Name", "JobCount", "DateCreated", "DateModified", "LastExecution", "MetadataId" };

	/**
	 * @param key the column key
	 * @return the name of the column shown to the user, or null for an unknown key
	 */
	public static String getColumnNameForKey(int key) {
		if (key < 0 || key >= COLUMN_KEYS.length) {
			return null;
		}
		return m_bundle.getString("FlowColumnSelectorModel.Column." + COLUMN_KEYS[key] + ".txt");
	}

	/**
	 * @param name the name of a column as shown to the user (case is ignored)
	 * @return the column key, or -1 if no column has that name
	 */
	public static int getColumnKeyFromName(String name) {
		for (int i = 0; i < COLUMN_KEYS.length; i++) {
			// A null name matches no column and gives -1.
			if (getColumnNameForKey(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
}
