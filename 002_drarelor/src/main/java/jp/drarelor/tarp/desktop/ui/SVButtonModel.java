/*
 * Declares the selection model that SelectedValueButton reads: a number of titled option lists,
 * and which value of which list is selected. Listeners are told of new lists and of selection
 * changes.
 */
package jp.drarelor.tarp.desktop.ui;

import javax.swing.ListModel;

/**
 * SelectedValueButton のモデル。選択肢のリスト(見出し付き)をいくつか持ち、
 * どのリストのどの値が選ばれているかを保持する。
 */
public interface SVButtonModel {

	public void dispose();

	public void addSVButtonModelListener(SVButtonModelListener l);

	public void removeSVButtonModelListener(SVButtonModelListener l);

	/**
	 * @return 選択値を含むリストのインデックス。未選択は-1。
	 */
	public int getSelectedListIndex();

	/**
	 * @return 選択値。未選択はnull。
	 */
	public Object getSelectedItem();

	public void setSelectedItem(int index, Object value);

	/**
	 * @return リストの数
	 */
	public int size();

	public ListModel get(int index);

	/**
	 * @return リストの見出し。null可。
	 */
	public String getName(int index);
}
