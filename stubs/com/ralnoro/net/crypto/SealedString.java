/* Stand-in for the vendor's crypto library: a SealedString keeps a secret's characters. Not the real library. */
package com.ralnoro.net.crypto;

public class SealedString {
	private final char[] m_characters;

	public SealedString() {
		this(new char[0]);
	}

	public SealedString(String value) {
		this(value != null ? value.toCharArray() : new char[0]);
	}

	public SealedString(char[] value) {
		m_characters = value != null ? value.clone() : new char[0];
	}

	public char[] getCharacters() {
		return m_characters.clone();
	}
}
