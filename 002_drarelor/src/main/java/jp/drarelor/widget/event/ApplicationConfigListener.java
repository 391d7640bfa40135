package jp.drarelor.widget.event;

import java.util.EventListener;

/**
 * アプリケーションの構造設定の変更を通知するリスナ。<br/>
 */
public interface ApplicationConfigListener extends EventListener {
	/**
	 * 構成設定の再読込時に呼び出される。
	 * @param e イベント
	 */
	public void configReloaded(ApplicationConfigEvent e);
	
	/**
	 * 新しいアクションの定義が追加された時に呼び出される。
	 * @param e イベント
	 */
	public void actionApppended(ApplicationConfigEvent e);
	
	/**
	 * アクション定義が削除された時に呼び出される。
	 * @param e イベント
	 */
	public void actionRemoved(ApplicationConfigEvent e);

	/**
	 * アクション定義が置き換えられた時に呼び出される。
	 * @param e イベント
	 */
	public void actionChanged(ApplicationConfigEvent e);
	
	/**
	 * ウィジット部品定義が追加された時に呼び出される。
	 * @param e イベント
	 */
	public void itemApppended(ApplicationConfigEvent e);
	
	/**
	 * ウィジット部品定義が削除された時に呼び出される。
	 * @param e イベント
	 */
	public void itemRemoved(ApplicationConfigEvent e);

	/**
	 * ウィジット部品定義が置き換えられた時に呼び出される。
	 * @param e イベント
	 */
	public void itemChanged(ApplicationConfigEvent e);
}
