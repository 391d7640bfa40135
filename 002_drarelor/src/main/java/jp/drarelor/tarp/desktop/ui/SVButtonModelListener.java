package jp.drarelor.tarp.desktop.ui;

import javax.swing.ListModel;

/**
 * SVButtonModel の変更を受け取るリスナ。
 */
public interface SVButtonModelListener {

	/**
	 * リストが追加された。
	 */
	public void listAdded(SVButtonModel source, ListModel newModel);

	/**
	 * 選択が変わった。
	 */
	public void selectionChanged(SVButtonModel source);
}
