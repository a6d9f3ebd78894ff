package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;

import java.rmi.RemoteException;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Utility class for adding extra capabilities to the DefaultMutableTreeNode used for the META tree
 * for JobFlow and EventGroup picker dialogs.
 */
public class FolderNode extends DefaultMutableTreeNode {
 private static final long serialVersionUID = 1L;
 /**
  * Stays false until addChildren has loaded the sub-folders.
  */
 private boolean m_hasExpanded;

 private Tree m_folder;
 private MdObjectStore m_store;

 /**
  * Constructs an instance of the FolderNode class.
  *
  * @param folder the <code>Tree</code> representing this folder
  * @param store the <code>MdObjectStore</code> representing the metadata server,
  *        upon which other operations can be made
  */
 public FolderNode(Tree folder, MdObjectStore store) {
  super(folder);
  m_folder = folder;
  m_store = store;
 }

 /**
  * Returns the folder's <code>Tree</code> object
  * @return a <code>Tree</code> object
  */
 public Tree getFolder() {
  return m_folder;
 }

 /*
  (non-Javadoc)
  * @see javax.swing.tree.TreeNode#isLeaf()
  */
 public boolean isLeaf() {
  // An unloaded folder reports itself as not a leaf, so the tree offers to expand it. After
  // loading, it is a leaf only when it has no sub-folders.
  return m_hasExpanded && getChildCount() == 0;
 }

 /**
  * Returns whether the children of this node have been added.
  * @return <code>true</code> if the node has been expanded
  */
 public boolean hasExpanded() {
  return m_hasExpanded;
 }

 /**
  * Sets the expanded status of the node.
  * @param expanded there is <code>true</code> for expanded, <code>false</code> otherwise
  */
 public void setHasExpanded(boolean expanded) {
  m_hasExpanded = expanded;
 }

 /**
  * Utility method used to add the sub-folders of the current node into the tree as children.
  * @throws MdException Propagated exception from the metadata server
  * @throws RemoteException Propagated <code>RemoteException</code> from the
  *         metadata server
  */
 public void addChildren() throws MdException, RemoteException {
  // Sub-folders load only once, so later calls do nothing. A null folder is never marked expanded.
  if (hasExpanded()) {
   return;
  }
  if (m_folder == null) {
   return;
  }

  List trees = MetaUtilities.getSubFolders(m_store, m_folder);

  for (int index = 0; index < trees.size(); index++) {

   Tree tree = (Tree) trees.get(index);
   DefaultMutableTreeNode nodeTree = new FolderNode(tree, m_store);
   add(nodeTree);

  }

  // Set only after every child is added. If getSubFolders throws, the flag stays false and a later
  // call tries again.
  setHasExpanded(true);

 }
}
