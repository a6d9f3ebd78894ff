/*
 * Checks that OSCommand runs a shell command line, writes its standard output to the stream it is
 * given and returns the process exit code.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

import com.ralnoro.scheduler.api.servers.sasjfs.engine.ClientLogger;

class OSCommandTest {
	/**
	 * Discards all log messages, so the test depends only on the output streams and the returned
	 * code.
	 */
	private final ClientLogger logger = new ClientLogger() {
		public void logMessage(Level level, String msg) { }
		public void logMessage(Level level, Throwable t) { }
	};

	@Test
	void runsShellCommandAndReturnsItsOutputAndExitCode() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Exiting with 3 rather than 0 shows the result is the command's own exit status.
		int rc = new OSCommand("echo hello-flow '$HOME'; exit 3", logger).runJob(new PrintStream(out, true), new PrintStream(err, true));
		assertEquals(3, rc);
		assertTrue(out.toString().contains("hello-flow $HOME"), out.toString()); // single quotes keep their text
	}
}
