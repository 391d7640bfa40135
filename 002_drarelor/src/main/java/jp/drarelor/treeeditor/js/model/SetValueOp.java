package jp.drarelor.treeeditor.js.model;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードの一つの値を設定する操作。
 * 最初の実行時に元の値を控え、取り消しでその値に戻す。
 *
 * @param <T> 値の型
 */
public abstract class SetValueOp<T> extends AbstractOperation {

	/** 操作名 */
	public static final String NAME = "スクリプトによる値の設定";

	private TreeNode node;
	private T newValue;
	private T oldValue;
	/**
	 * Kept apart from oldValue because null is a valid captured value; a null check alone would
	 * re-read it on redo.
	 */
	private boolean oldValueTaken;

	/**
	 * 値設定操作を生成する。
	 *
	 * @param node 対象ノード
	 * @param newValue 設定する値
	 */
	public SetValueOp(TreeNode node, T newValue) {
		super(NAME);
		if (node == null) {
			throw new IllegalArgumentException();
		}
		this.node = node;
		this.newValue = newValue;
		this.oldValue = null;
		this.oldValueTaken = false;
	}

	/**
	 * ノードの現在の値を返す。
	 * @param node 対象ノード
	 * @return 現在の値
	 */
	protected abstract T getValue(TreeNode node);

	/**
	 * ノードに値を設定する。
	 * @param node 対象ノード
	 * @param value 設定する値
	 */
	protected abstract void setValue(TreeNode node, T value);

	/**
	 * 保持している値が不要になったときの処理。
	 * @param value 保持している値
	 */
	protected void dispose(T value) {
	}

	public void executeDo() {
		if (!this.oldValueTaken) {
			this.oldValue = getValue(this.node);
			this.oldValueTaken = true;
		}
		setValue(this.node, this.newValue);
	}

	public void executeUndo() {
		setValue(this.node, this.oldValue);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Both values go through the dispose hook before the references are cleared, so subclasses
		// can free them.
		dispose(this.newValue);
		this.newValue = null;
		dispose(this.oldValue);
		this.oldValue = null;
	}
}
