/*
 * Fixed, array-backed node list for scripts. The length is the array length, and each item call
 * wraps the node at that index in a new JSTreeNode that shares the list's owner and model.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * Javascriptから参照されるノードの配列クラスです。
 */
public class JSTreeNodeList extends JSChildNodes<JSComponent<TreeNode>> {
	private static final long serialVersionUID = 1L;
	private ToplevelObject owner;
	private TreeEditorModel model;
	private TreeNode[] treeNodes;


	public JSTreeNodeList(ToplevelObject owner, TreeEditorModel model, TreeNode[] treeNodes) {
		super(owner.getScope());
		if (owner == null || model == null || treeNodes == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.model = model;
		this.treeNodes = treeNodes;
	}

	@Override
	public int getLength() {
		return this.treeNodes.length;
	}

	@Override
	public JSComponent<TreeNode> item(int index) {
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return new JSTreeNode(owner, model, treeNodes[index]);
	}
}
