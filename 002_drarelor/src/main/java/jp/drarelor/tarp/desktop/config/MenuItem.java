package jp.drarelor.tarp.desktop.config;

import java.io.Serializable;

/**
 * メニュー項目
 */
public class MenuItem implements Serializable {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー項目識別ID
	 */
	private String id;

	
	/**
	 * コンストラクタ.
	 * 
	 * @param id メニューID
	 */
	public MenuItem(String id) {
		// The id "-" is reserved for separators by Menu.addSeparator.
		this.id = id;
	}

	
	/**
	 * IDを取得.
	 * 
	 * @return ID
	 */
	public String getId() {
		return id;
	}
}
