/*
 * Indexed list of selection elements, read through size and get, with listeners that are told of
 * changes.
 */
package jp.drarelor.treeeditor;

/**
 * ユーザの選択一覧を記憶するモデルです．
 *
 */
public interface SelectionModel {
	public void addSelectionListener(SelectionModelListener l);
	public void removeSelectionListener(SelectionModelListener l);
	public int size();
	public SelectionElement get(int index);
}
