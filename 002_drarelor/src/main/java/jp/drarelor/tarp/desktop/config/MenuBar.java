package jp.drarelor.tarp.desktop.config;

import java.util.ArrayList;
import java.util.List;

/**
 * メニューバー定義
 */
public class MenuBar {

	/**
	 * メニュー定義
	 */
	private List<Menu> list = new ArrayList<Menu>();

	/**
	 * メニューを追加します。
	 *
	 * @param menu メニュー定義
	 */
	public void add(Menu menu) {
		list.add(menu);
	}

	/**
	 * 指定された位置のメニューを返します。
	 *
	 * @param i 位置
	 * @return メニュー定義
	 */
	public Menu get(int i) {
		// Menus keep insertion order; an index outside 0 to getSize()-1 throws
		// IndexOutOfBoundsException.
		return list.get(i);
	}

	/**
	 * メニューの個数を取得します。
	 *
	 * @return メニューの個数
	 */
	public int getSize() {
		return list.size();
	}
}
