/*
 * Locates a node as the child at a fixed index below another path, and resolves the parent path
 * again on each getNode call, so the result follows the tree's current shape.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

public class SubTreeNodePath implements TreeNodePath {

	private TreeNodePath parent;
	private int index;
	
	public SubTreeNodePath(TreeNodePath parent, int index) {
		
		if ((parent == null) || (index < 0)) {
			
			throw new IllegalArgumentException();
		}
		
		this.parent = parent;
		this.index = index;
	}
	
	@Override
	public TreeNode getNode() {

		TreeNode parentNode = this.parent.getNode();
		
		return parentNode.getChild(this.index);
	}

	@Override
	public TreeNodePath getParent() {

		return this.parent;
	}
}
