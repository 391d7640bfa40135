/*
 * Callback that is passed the selection model whose selection changed.
 */
package jp.drarelor.treeeditor;

/**
 * モデル選択状態の変化を通知します．
 *
 */
public interface SelectionModelListener {
	public void selectionChanged(SelectionModel model);
}
