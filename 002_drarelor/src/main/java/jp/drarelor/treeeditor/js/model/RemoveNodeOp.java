/*
 * Removes a child from a parent: executeDo records the child's position before removing it, and
 * executeUndo adds it back at that position.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 子ノードを親から取り除く操作。取り消しで元の位置に戻す。
 */
public class RemoveNodeOp extends AbstractOperation {

	/** 操作名 */
	public static final String NAME = "スクリプトによるノードの削除";

	private TreeNode parent;
	private TreeNode child;
	private int index;

	/**
	 * 削除操作を生成する。
	 *
	 * @param parent 親ノード
	 * @param child 取り除くノード
	 */
	public RemoveNodeOp(TreeNode parent, TreeNode child) {
		super(NAME);
		if (parent == null || child == null) {
			throw new IllegalArgumentException();
		}
		this.parent = parent;
		this.child = child;
		this.index = -1;
	}

	public void executeDo() {
		this.index = this.parent.indexOf(this.child);
		// A child not under this parent fails here before anything changes; index stays -1 until
		// executeDo has run.
		if (this.index < 0) {
			throw new IllegalArgumentException();
		}
		this.parent.remove(this.child);
	}

	public void executeUndo() {
		this.parent.add(this.index, this.child);
	}
}
