/*
 * Callback receiving a TreeEditorModel and its selection model when that changes.
 */
package jp.drarelor.treeeditor;

/**
 * {@link TreeEditorModel} の変化を監視するリスナです。
 */
public interface TreeEditorModelListener {
	public void selectionModelChanged(TreeEditorModel source, SelectionModel selectionModel);
}
