/*
 * Base Swing TreeNode that keeps a parent fixed at construction and an ordered, growable child
 * list. Subclasses add children through addNode and supply the remaining TreeNode methods such as
 * getAllowsChildren and isLeaf.
 */
package jp.drarelor.updater.ui.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

public abstract class AbstractTreeNode implements TreeNode {
	private TreeNode parent;
	private List<TreeNode> nodeList;

	public AbstractTreeNode(TreeNode parent) {
		nodeList = new ArrayList<TreeNode>();
		this.parent = parent;
	}

	protected void addNode(javax.swing.tree.TreeNode node) {
		// Rejects any child when the subclass reports that it allows none.
		if (! getAllowsChildren()) {
			throw new UnsupportedOperationException("getAllowsChildren() == false");
		}
		nodeList.add(node);
		
	}

	@Override
	@SuppressWarnings("unchecked")
	public Enumeration children() {
		return Collections.enumeration(nodeList);
	}

	@Override
	public javax.swing.tree.TreeNode getChildAt(int childIndex) {
		return nodeList.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return nodeList.size();
	}

	@Override
	public javax.swing.tree.TreeNode getParent() {
		return parent;
	}

	@Override
	public int getIndex(javax.swing.tree.TreeNode node) {
		// Matches with equals and yields -1 for a node that is not a child.
		return nodeList.indexOf(node);
	}
}
