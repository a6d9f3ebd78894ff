/*
 * Exercises folder and application-server lookups through MetaUtilities against the default
 * metadata store. One test adds a folder under the repository's software component, commits it and
 * checks the child order of a FolderTree built afterwards. Another wraps the single server context
 * returned into AppServerAndDirectories and reads its directories. The last expects lookup of an
 * unknown repository to raise MdException.
 */
package com.ralnoro.scheduler.api.oma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/**
 * The folder tree and the application servers of the stand-in metadata store.
 */
class FoldersAndServersTest {

	private static final String REPOS = "A0000001.A5000001";

	@Test
	void listAndCreateFolders() throws Exception {
		MdObjectStore store = MetaUtilities.getDefaultStore();
		SoftwareComponent bip = MetaUtilities.locateSoftwareComponent(REPOS, store);
		// The new folder is committed with updateMetadataAll before the FolderTree is built, so
		// the tree read afterwards is expected to list it beside the existing folders.
		Tree created = MetaUtilities.createFolder(bip, "Archive", store);
		created.updateMetadataAll();

		DefaultMutableTreeNode repository = (DefaultMutableTreeNode) new FolderTree(null, store, null).getRootNode().getChildAt(0);

		// The expected names are in alphabetical order, which puts Archive first, so the index 1
		// used next for Shared Data depends on this order holding.
		assertEquals(Arrays.asList("Archive", "Shared Data", "User Folders"), names(repository));
		FolderNode shared = (FolderNode) repository.getChildAt(1);
		assertEquals(Arrays.asList("Flows"), names(shared));
		// getFolderLocation gives a slash-separated path from the repository root, so the child
		// Flows of Shared Data is expected at /Shared Data/Flows.
		assertEquals("/Shared Data/Flows", MetaUtilities.getFolderLocation(((FolderNode) shared.getChildAt(0)).getFolder()));
	}

	@Test
	void listApplicationServersAndTheirDeploymentDirectories() throws Exception {
		List<?> contexts = MetaUtilities.getSASAppServersWithDeployedDirectories(MetaUtilities.getDefaultStore(), REPOS);

		assertEquals(1, contexts.size());
		AppServerAndDirectories server = new AppServerAndDirectories((ServerContext) contexts.get(0));
		assertEquals("SASApp", server.toString());
		assertEquals(2, server.getDirectoryCount());
		assertEquals("Batch Jobs", server.getDirectoryName(0));
		assertEquals("/tmp/SASApp/Jobs", server.getDirectory(0).getDirectoryName());
		assertEquals("/tmp/SASApp/Programs", server.getDirectory(1).getDirectoryName());
	}

	@Test
	void anUnknownRepositoryHasNoFolderService() {
		MdException missing = assertThrows(MdException.class,
				() -> MetaUtilities.locateSoftwareComponent("A0000001.A9999999", MetaUtilities.getDefaultStore()));
		// Only the end of the message is checked, and the full message is passed as the
		// assertion's failure text.
		assertTrue(missing.getMessage().endsWith("has no BIP Service software component."), missing.getMessage());
	}

	/**
	 * Collects the folder name of each direct child in child order; every child must be a
	 * FolderNode or the cast throws ClassCastException.
	 */
	private static List<String> names(DefaultMutableTreeNode node) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++) {
			names.add(((FolderNode) node.getChildAt(i)).getFolder().getName());
		}
		return names;
	}
}
