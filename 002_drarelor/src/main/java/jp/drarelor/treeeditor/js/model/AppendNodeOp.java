/*
 * Moves a child to a position under a parent: executeDo records where the child was, and
 * executeUndo removes it and puts it back there.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードを子として挿入する操作。取り消しで取り除き、元の親があればその位置に戻す。
 */
public class AppendNodeOp extends AbstractOperation {

	/** 操作名 */
	public static final String NAME = "スクリプトによるノードの追加";

	private TreeNode parent;
	private int index;
	private TreeNode child;
	private TreeNode oldParent;
	private int oldIndex;

	/**
	 * 挿入操作を生成する。
	 *
	 * @param parent 親ノード
	 * @param index 挿入位置
	 * @param child 挿入するノード
	 */
	public AppendNodeOp(TreeNode parent, int index, TreeNode child) {
		super(NAME);
		if (parent == null || child == null) {
			throw new IllegalArgumentException();
		}
		this.parent = parent;
		this.index = index;
		this.child = child;
	}

	public void executeDo() {
		this.oldParent = this.child.getParent();
		int index = this.index;
		if (this.oldParent != null) {
			this.oldIndex = this.oldParent.indexOf(this.child);
			// Within the same parent, taking the child out of an earlier slot shifts later ones
			// down, so a child at 1 with index 3 is added at 2.
			if (this.oldParent == this.parent && this.oldIndex < index) {
				index--;
			}
		}
		this.parent.add(index, this.child);
	}

	public void executeUndo() {
		this.parent.remove(this.child);
		// A child that had no parent is only removed.
		if (this.oldParent != null) {
			this.oldParent.add(this.oldIndex, this.child);
		}
	}
}
