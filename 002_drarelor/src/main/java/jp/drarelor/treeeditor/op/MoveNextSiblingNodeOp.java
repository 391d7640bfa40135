/*
 * Undoable operation that swaps a node with the sibling just after it under the same parent. The
 * constructor keeps a path to the node. executeDo resolves that path, moves the node, and
 * remembers it. executeUndo moves that same node back one place. Both steps end by focusing the
 * node in the panel.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class MoveNextSiblingNodeOp extends AbstractOperation {

	private ITreeEditorPanel panel;

	private TreeNodePath nodePath;

	private TreeNode movedNode;

	public static boolean isMovable(TreeEditorModel model, TreeNode node) {

		if (model == null) throw new IllegalArgumentException();
		if (node == null) return false;

		TreeNode parent = node.getParent();
		if (TreeNodeUtil.isRoot(model, node)) return false;

		// A node is movable only if it has a next sibling. Example: with three children, indexes 0
		// and 1 pass index < 2, while the last child at index 2 fails.
		int index = parent.indexOf(node);
		if (index < parent.getChildrenCount() - 1) return true;
		return false;

	}

	/**
	 * MoveNextSiblingNodeOpのコンストラクタです.
	 *
	 * @param node 移動を行うノード
	 */
	public MoveNextSiblingNodeOp(ITreeEditorPanel panel, TreeNode node) {
		super ("ノードの移動");
		if (node == null) throw new IllegalArgumentException();
		this.nodePath = OpUtils.getPath(node);
		this.panel = panel;
		this.movedNode = null;
	}

	@Override
	public void executeDo() {
		TreeNode node = this.nodePath.getNode();
		TreeNodeUtil.moveNextSibling(node);
		movedNode = node;
		OpUtils.setFocusedNode(this.panel, node);
	}

	@Override
	public void executeUndo() {
		TreeNode targetNode = movedNode;
		movedNode = null;
		TreeNodeUtil.movePreviousSibling(targetNode);
		OpUtils.setFocusedNode(this.panel, targetNode);
	}

}
