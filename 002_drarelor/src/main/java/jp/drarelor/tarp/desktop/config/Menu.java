package jp.drarelor.tarp.desktop.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * メニュー定義
 */
public class Menu extends MenuItem implements Serializable {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー定義・
	 */
	private List<MenuItem> list = new ArrayList<MenuItem>();
	
	
	/**
	 * コンストラクタ.
	 * 
	 * @param id メニューID
	 */
	public Menu(String id) {
		super(id);
	}

	
	/**
	 * メニュー項目の個数を取得します。
	 * 
	 * @return メニュー項目の個数
	 */
	public int getSize() {
		return list.size();
	}

	
	/**
	 * メニュー項目を取得します。
	 * 
	 * @param i 位置
	 * @return メニュー定義
	 */
	public MenuItem get(int i) {
		return list.get(i);
	}

	
	/**
	 * メニュー定義を追加します。
	 * 
	 * @param item メニュ定義
	 */
	public void add(MenuItem item) {
		// Items keep their insertion order. Submenus are added here too, since Menu extends
		// MenuItem.
		list.add(item);
	}

	
	/**
	 * 区切り線を追加します。
	 */
	public void addSeparator() {
		// A separator is an item whose id is "-", the same marker ToolBar uses.
		list.add(new MenuItem("-"));
	}
}
