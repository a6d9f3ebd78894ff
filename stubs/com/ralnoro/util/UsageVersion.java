/* Stand-in for the vendor's utility library: a major.minor usage version of a metadata object. Not the real library. */
package com.ralnoro.util;

public class UsageVersion {
	private final int m_major;
	private final int m_minor;

	public UsageVersion(int major, int minor) {
		m_major = major;
		m_minor = minor;
	}
}
