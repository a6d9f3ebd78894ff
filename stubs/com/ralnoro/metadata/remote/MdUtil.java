/* Stand-in for the metadata server client library: output helpers and the reversible encoding of stored secrets
   (Base64 here, no real encryption). Not the real library. */
package com.ralnoro.metadata.remote;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class MdUtil {

	private static final String ENCODED = "{B64}";

	private PrintStream m_out = System.out;
	private PrintStream m_log = null;
	private boolean m_logging = false;

	MdUtil() {
	}

	void setLogging(boolean enabled) {
		m_logging = enabled;
	}

	public void setOutputStream(PrintStream out) {
		m_out = out;
	}

	public void setLogStream(PrintStream log) {
		m_log = log;
	}

	public void printOutputln(String text) {
		if (m_out != null) {
			m_out.println(text);
		}
		if (m_logging && m_log != null && m_log != m_out) {
			m_log.println(text);
		}
	}

	public String encrypt(String value) {
		return value == null ? null : ENCODED + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	public String decrypt(String value) {
		if (value == null || !value.startsWith(ENCODED)) {
			return value;
		}
		return new String(Base64.getDecoder().decode(value.substring(ENCODED.length())), StandardCharsets.UTF_8);
	}
}
