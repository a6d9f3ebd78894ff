/*
 * Shows the metadata repositories available to a user, and the folders inside them, as a Swing
 * tree that allows single selection. The constructor hangs one RepositoryNode per repository under
 * a hidden root, then loads folders through the recursive addChildren helper and expands each
 * repository. Folders not loaded up front are filled in the first time they are expanded, tracked
 * by each FolderNode's hasExpanded flag. The selection listener keeps only those selected paths
 * whose last node holds a Tree user object.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Tree;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Swing Tree class for SAS repositories and folder structures.
 */
public class FolderTree extends JTree {

  private static final long serialVersionUID = 1L;

  /**
   * The model's hidden "FOLDERROOT" node; each repository node becomes a direct child of it.
   */
  private DefaultMutableTreeNode m_rootNode;

  public FolderTree( IOMI connection, MdObjectStore store, List<?> repositoryList )
    throws RemoteException {

    // The root needs its own node because the repository nodes are only added after the superclass
    // constructor has run.
    super( new DefaultTreeModel( new DefaultMutableTreeNode("FOLDERROOT") ) );

    this.setShowsRootHandles(true);
    this.addTreeExpansionListener( new myTreeExpansionListener() );
    this.addTreeSelectionListener( new myTreeSelectionListener() );
    this.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
    this.setRootVisible(false);
    this.setScrollsOnExpand(true);

    // The model root is read back from the model, so m_rootNode is the same node the tree
    // displays.
    m_rootNode = (DefaultMutableTreeNode) this.getModel().getRoot();

    // find the repositories available to the user
    if( repositoryList == null || repositoryList.isEmpty() ) {
      // If the repository lookup fails, the tree is built from an empty list and no repositories
      // are shown.
      try {
        MdFactory factory = store.getFactory();
        repositoryList = factory.getOMIUtil().getRepositories();
      } catch (MdException mde){
        repositoryList = new ArrayList<Object>();
      } catch (RemoteException re) {
        repositoryList = new ArrayList<Object>();
      }
    }

    // add each repository to the root of the tree, skipping any that fail
    for( Iterator<?> iter = repositoryList.iterator(); iter.hasNext(); ) {
      try {
        // Each list element must be a Root; any other type throws a ClassCastException, which this
        // loop does not catch.
        CMetadata meta = (Root) iter.next();
        RepositoryNode reposNode = new RepositoryNode(meta, store);
        // A repository whose children fail to load is skipped, and the next one is still tried.
        reposNode.addChildren();
        m_rootNode.add(reposNode);
      } catch (MdException mde){
        continue;
      } catch (RemoteException re) {
        continue;
      }
    }

    // automatically expand top level folders
    int count = m_rootNode.getChildCount();
    for( int x = 0; x < count; x++ ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_rootNode.getChildAt( x );
      addChildren( node );
      // Expanding after addChildren means that the expansion listener finds the top folders
      // already loaded.
      expandPath( new TreePath( node.getPath() ) );
    }
  }

  public DefaultMutableTreeNode getRootNode() {
    return m_rootNode;
  }

  /**
   * Works recursively: a FolderNode loads its children and then recurses into each child now
   * present. A RepositoryNode only recurses, because its children were loaded when it was built.
   * If a load fails, that branch stops, while the caller's loop still carries on with its other
   * siblings.
   */
  private static void addChildren( DefaultMutableTreeNode node ){

    if ( node instanceof FolderNode ){
      FolderNode fnode = (FolderNode)node;
      try {
        fnode.addChildren();
        for( int x = 0; x < fnode.getChildCount(); x++ ) {
          DefaultMutableTreeNode cnode = (DefaultMutableTreeNode) fnode.getChildAt( x );
          addChildren(cnode);
        }
      } catch (RemoteException re) {
        return;
      } catch (MdException mde) {
        return;
      }
    } else if ( node instanceof RepositoryNode ){
      RepositoryNode rnode = (RepositoryNode)node;
      for( int x = 0; x < rnode.getChildCount(); x++ ) {
        DefaultMutableTreeNode cnode = (DefaultMutableTreeNode) rnode.getChildAt( x );
        addChildren(cnode);
      }
    }
  }

  // DO NOT EXPAND UNLESS I AM A FOLDER
  private class myTreeExpansionListener implements TreeExpansionListener {

    /**
     * Loads a folder's children on its first expansion and then expands its first child as well.
     */
    public void treeExpanded(TreeExpansionEvent event) {

      DefaultMutableTreeNode node =
        (DefaultMutableTreeNode) event.getPath().getLastPathComponent();

      // if a folder had already has expanded, there is no need to expand it again
      if ( node instanceof FolderNode ){
        FolderNode folder = (FolderNode)node;
        if( folder.hasExpanded() == false ){
          try {
            folder.addChildren();
            // The flag is set only after addChildren succeeds, so a failed load is tried again on
            // the next expansion.
            folder.setHasExpanded( true );
            if( folder.getChildCount() > 0 ){
              DefaultMutableTreeNode child =
                (DefaultMutableTreeNode) folder.getFirstChild();
              if (child != null) {
                TreePath tp = new TreePath(child.getPath());
                expandPath(tp);
              }
            }
          } catch (RemoteException re) {
          } catch (MdException mde) {
          }
        }
      }
    }

    public void treeCollapsed(TreeExpansionEvent arg0) {
    }
  }

  // DO NOT SELECT IF I AM NOT A TREE
  private class myTreeSelectionListener implements TreeSelectionListener {

    /**
     * Builds a new array that holds only the selected paths whose last node holds a Tree user
     * object, then reapplies it as the selection. An empty array replaces a null selection.
     */
    public void valueChanged(TreeSelectionEvent arg0) {

      Object    obj;
      TreePath[]  spaths = getSelectionPaths();
      TreePath[]  tpaths = null;
      TreePath path;

      if (spaths != null) {
        int index = 0;
        int num = spaths.length;
        tpaths = new TreePath[num];
        int i;
        for (i=0;i<num;i++) {
          path = spaths[i];
          obj = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
          if (obj instanceof Tree) 
            tpaths[index++] = path;
        }
      } else
        tpaths = new TreePath[0];

      setSelectionPaths(tpaths);   // yes, this does refresh - don't worry, no infinite loop here
    }
  }
}
