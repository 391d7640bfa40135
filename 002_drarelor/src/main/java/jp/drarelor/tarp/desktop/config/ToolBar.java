package jp.drarelor.tarp.desktop.config;

import java.util.ArrayList;
import java.util.List;

/**
 * ツールバー定義
 */
public class ToolBar {

	/**
	 * ツールバーボタン定義
	 */
	private List<String> list = new ArrayList<String>();
	
	/**
	 * コンストラクタ.
	 */
	public ToolBar() {
		;
	}

	/**
	 * ツールバーボタンを追加します。
	 * 
	 * @param id ボタンID
	 */
	public void add(String id) {
		// Order is preserved. Adding "-" here cannot be told apart from addSeparator.
		list.add(id);
	}

	
	/**
	 * セパレータを追加します。
	 */
	public void addSeparator() {
		// "-" is the separator marker that callers of get must check for.
		list.add("-");
	}

	
	/**
	 * 指定された位置のボタン識別IDを返します。
	 * 
	 * @param i 位置
	 * @return ボタン識別ID
	 */
	public String get(int i) {
		return list.get(i);
	}

	
	/**
	 * ボタンの個数を取得します。
	 * 
	 * @return ボタンの個数
	 */
	public int getSize() {
		return list.size();
	}
}
