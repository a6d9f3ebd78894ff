/*
 * Checks that IWorkspaceServer.listFiles returns the names in a directory oldest first, with files
 * of equal modification time ordered by name.
 */
package com.ralnoro.scheduler.api.servers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.iom.SAS.IWorkspace;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A directory of the batch host listed through a workspace session of the stand-in workspace server. */
class IWorkspaceServerTest {

	@TempDir
	Path m_dir;

	@Test
	void listsADirectoryByTimeKeepingFilesWithEqualTimes() throws Exception {
		// The time is cut to whole seconds and moved 600000 ms, ten minutes, into the past. This
		// keeps each time intact on file systems with one-second resolution, and even d.log, one
		// minute later, is still older than now.
		long time = System.currentTimeMillis() / 1000 * 1000 - 600_000;
		// b.log is written before a.log with the same time, so the expected a-before-b order
		// cannot come from creation order.
		touch("b.log", time);
		touch("a.log", time);
		touch("c.log", time - 60_000);
		touch("d.log", time + 60_000);
		IWorkspace workspace = IWorkspaceServer.makeConnection("sasdemo", "secret",
				IWorkspaceServer.WORKSPACE_CLASSID, "localhost", 8591);

		assertEquals(Arrays.asList("c.log", "a.log", "b.log", "d.log"),
				IWorkspaceServer.listFiles(m_dir.toString(), workspace));
	}

	private void touch(String name, long time) throws Exception {
		// The file's own name is its content, and setLastModified then replaces the time of that
		// write.
		Files.writeString(m_dir.resolve(name), name).toFile().setLastModified(time);
	}
}
