/*
 * DefaultTreeModel subclass adding no behavior; TraceTreeFilter.apply wraps its filtered root node
 * in one.
 */
package com.sap.wilyread.data;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 *
 * Tree structure for xml element tree
 *
 */
public class TraceTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	public TraceTreeModel(TreeNode treeNode) {
		super(treeNode);
	}
	
}
