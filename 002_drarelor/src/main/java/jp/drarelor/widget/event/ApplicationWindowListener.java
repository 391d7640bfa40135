package jp.drarelor.widget.event;

import java.util.EventListener;

/**
 * 生成されるウィンドウの変化を通知するリスナ。<br/>
 */
public interface ApplicationWindowListener extends EventListener {
	/**
	 * 新しく書類が生成されたことを通知する。
	 * @param e イベント
	 */
	public void windowAppended(ApplicationWindowEvent e);

	/**
	 * 書類が削除されたことを通知する。
	 * @param e イベント
	 */
	public void windowRemoved(ApplicationWindowEvent e);
}
