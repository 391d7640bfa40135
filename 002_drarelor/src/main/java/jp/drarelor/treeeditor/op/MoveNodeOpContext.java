/*
 * Records where a node sat before a move (its parent's path, its index there, and its type) so
 * that the move can be reversed. store must run before restore. prepareRestoring may detach the
 * node first, and restore then skips its own detach, so the node is removed once before being
 * re-added at the old index.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * MoveNode系処理を戻す際に必要な情報を定義したクラスです.
 */
public class MoveNodeOpContext {
	// ノードを元に戻すのに必要な情報
	private TreeNodePath oldParent = null;
	private TreeNode changedNode;		// 移動対象のノード
	private int oldIndex = -1;
	private int oldType;
	private boolean removed;

	/**
	 * MoveNodeOpContextクラスのコンストラクタです.
	 */
	public MoveNodeOpContext() {
		changedNode = null;
		oldType = -1;
		removed = false;
	}

	/**
	 * 元に戻す前に移動対象のノードを親から取り外します.
	 */
	public void prepareRestoring() {
		// 一旦ノードをremove
		TreeNodeUtil.removeNodeShallow(this.changedNode);
		removed = true;
	}

	/**
	 * 保存した情報をもとにノードを元に戻します.
	 */
	public void restore() {

		if (!removed) TreeNodeUtil.removeNodeShallow(this.changedNode);

		// ノードを追加
		this.oldParent.getNode().add(this.oldIndex, this.changedNode);

		// タイプを設定
		this.changedNode.setType(this.oldType);

		// 値をクリア
		this.oldParent = null;
		this.oldIndex = -1;
		this.oldType = -1;
	}

	/**
	 * 変更を行うノードの情報を保持します.
	 *
	 * @param target 変更を行うノード
	 */
	public void store(TreeNodePath target) {

		TreeNode targetNode = target.getNode();

		// ノードの情報を保持
		this.oldParent = target.getParent();		// 変更対象の移動前の親ノード
		// The index is read before any move, so restore re-inserts the node at its former place in
		// its former parent's child list.
		this.oldIndex = this.oldParent.getNode().indexOf(targetNode);	// 変更対象の移動前のindex
		this.oldType = targetNode.getType();			// 変更対象の移動前の種別
		this.changedNode = targetNode;

		this.removed = false;
	}

}
