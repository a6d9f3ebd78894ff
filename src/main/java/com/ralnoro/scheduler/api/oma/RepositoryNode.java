/*
 * A Swing tree node for one metadata repository that fills in its children on demand. On first
 * expansion it looks up the repository's software component through MetaUtilities, fetches that
 * component's root folders and adds one FolderNode per folder, each sharing this node's object
 * store.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.SoftwareComponent;
import com.ralnoro.metadata.remote.Tree;

import java.rmi.RemoteException;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class RepositoryNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;
    /**
     * Set only after the children are added; while it is true, addChildren returns without adding
     * anything.
     */
    private boolean m_hasExpanded;
    private CMetadata m_repos;
    private MdObjectStore m_store;
    /**
     * Cached software component; it stays null until addChildren finds one.
     */
    private SoftwareComponent m_bipService;

    public RepositoryNode(CMetadata repos, MdObjectStore store) {
        // The repository is the node's user object, so DefaultMutableTreeNode's toString shows it.
        super(repos);
        m_repos = repos;
        m_store = store;
    }

    public CMetadata getRepository() {
        return m_repos;
    }

    public SoftwareComponent getSoftwareComponent() {
        return m_bipService;
    }

    public boolean hasExpanded() {
        return m_hasExpanded;
    }

    public void setHasExpanded(boolean expanded) {
        m_hasExpanded = expanded;
    }

    public void addChildren() throws MdException, RemoteException {
        if (hasExpanded()) {
            // Initialize only once.
            return;
        }

        // A component that is not found is not cached, and the node is not marked expanded, so a
        // later call tries the lookup again.
        if (m_repos != null && m_bipService == null) {
            m_bipService = MetaUtilities.locateSoftwareComponent(
                    m_repos.getId(), m_store);
        }
        if (m_bipService == null) {
            return;
        }

        List<?> trees = MetaUtilities.getRootFolders(m_store, m_bipService);

        for (int index = 0; index < trees.size(); index++) {
            Tree tree = (Tree) trees.get(index);

            // Create and add tree object node
            DefaultMutableTreeNode nodeTree = new FolderNode(tree, m_store);
            add(nodeTree);
        }

        setHasExpanded(true);
    }

}
