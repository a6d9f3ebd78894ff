/*
 * Checks how CommandUtilities builds host paths for each numbered host type, and how it saves and
 * reads text files through a workspace file service.
 */
package com.ralnoro.scheduler.api.oma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Files of the batch host reached through a workspace session of the stand-in workspace server. */
class CommandUtilitiesTest {

	@TempDir
	Path m_dir;

	@Test
	void savesAndReadsATextFileOnTheBatchHost() throws Exception {
		IFileService files = IWorkspaceServer.makeConnection("sasdemo", "secret",
				IWorkspaceServer.WORKSPACE_CLASSID, "localhost", 8591).FileService();
		// Type 1 joins the directory and file with a slash.
		String path = CommandUtilities.createFullPath(m_dir.toString(), "nightly.in", 1);

		assertTrue(CommandUtilities.saveToRemoteFile(files, path, 1, "sas -batch\n-sysin nightly.sas"));

		assertEquals("sas -batch\n-sysin nightly.sas", Files.readString(Path.of(path)));
		// The file holds the text exactly as saved, but reading it back adds a newline after the
		// last line.
		assertEquals("sas -batch\n-sysin nightly.sas\n", CommandUtilities.readFromRemoteFile(files, path).toString());
	}

	@Test
	void fullPathsFollowTheHostsRules() {
		// Each host type has its own form: a backslash join, a quoted slash path when it holds a
		// space, a data set member named from the upper-cased base name, and a bracketed directory
		// built from the slash path.
		assertEquals("C:\\jobs\\nightly.sas", CommandUtilities.createFullPath("C:\\jobs", "nightly.sas", 0));
		assertEquals("\"/opt/my jobs/nightly.sas\"", CommandUtilities.createFullPath("/opt/my jobs", "nightly.sas", 1));
		assertEquals("SASDEMO.JCL.CNTL(NIGHTLY)", CommandUtilities.createFullPath("SASDEMO.JCL.CNTL", "nightly.jcl", 2));
		assertEquals("\"DKA0:[jobs.daily]nightly.com\"", CommandUtilities.createFullPath("/DKA0/jobs/daily/", "nightly.com", 3));
	}

	@Test
	void quotedHostPathsKeepTheirLastCharacter() {
		// Surrounding quotes are removed before joining, and the last character inside them is
		// kept.
		assertEquals("SASDEMO.JCL.CNTL(NIGHTLY)", CommandUtilities.createFullPath("'SASDEMO.JCL.CNTL'", "nightly.jcl", 2));
		assertEquals("\"DKA0:[jobs]nightly.com\"", CommandUtilities.createFullPath("\"DKA0:[jobs]\"", "nightly.com", 3));
		// normalizePath strips the quotes and leaves an unquoted path unchanged.
		assertEquals("DKA0:[jobs]", CommandUtilities.normalizePath("\"DKA0:[jobs]\"", 3));
		assertEquals("DKA0:[jobs]", CommandUtilities.normalizePath("DKA0:[jobs]", 3));
	}
}
