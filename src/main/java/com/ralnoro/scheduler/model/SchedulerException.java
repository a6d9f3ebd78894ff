package com.ralnoro.scheduler.model;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The exception thrown by the scheduling API. It either carries a plain message or names a key in
 * the <code>PropertyBundle</code> of the package of a given class, from which its localized text is taken.
 */
public class SchedulerException extends Exception {

	private static final long serialVersionUID = 1L;

	private Class<?> m_bundleClass;
	private String m_key;
	private Object[] m_args;

	/**
	 * Creates an exception without a message.
	 */
	public SchedulerException() {
		super();
	}

	/**
	 * Creates an exception with a message.
	 * @param message the message
	 */
	public SchedulerException(String message) {
		super(message);
	}

	/**
	 * Creates an exception whose text is the value of <code>key</code> in the PropertyBundle of the
	 * package of <code>bundleClass</code>, formatted with the arguments.
	 * @param message the message to use when the bundle or the key can not be found
	 * @param bundleClass the class whose package holds the PropertyBundle
	 * @param key the key of the message in that bundle
	 * @param args the arguments of the message ({0}, {1} ...), may be null
	 */
	public SchedulerException(String message, Class<?> bundleClass, String key, Object[] args) {
		super(message);
		m_bundleClass = bundleClass;
		m_key = key;
		m_args = args;
	}

	/**
	 * @return the key of the message in the PropertyBundle, or null
	 */
	public String getKey() {
		return m_key;
	}

	/**
	 * Returns the text for the default locale: the bundle text if this exception names a key, else the message.
	 */
	@Override
	public String getLocalizedMessage() {
		if (m_bundleClass != null && m_key != null) {
			String className = m_bundleClass.getName();
			// The bundle sits in the package of bundleClass: class a.b.C gives base name
			// "a.b.PropertyBundle", and a class in the default package gives "PropertyBundle".
			String bundlePath = className.substring(0, className.lastIndexOf('.') + 1) + "PropertyBundle";
			try {
				String text = ResourceBundle.getBundle(bundlePath, Locale.getDefault(), m_bundleClass.getClassLoader()).getString(m_key);
				// With args, MessageFormat treats single quotes and braces as syntax; without args
				// the text is returned untouched.
				return (m_args != null) ? MessageFormat.format(text, m_args) : text;
			}
			catch (MissingResourceException mre) {
				// fall back to the message given
			}
		}
		// Also reached when the bundle or key is missing; the plain message may be null.
		return getMessage();
	}
}
