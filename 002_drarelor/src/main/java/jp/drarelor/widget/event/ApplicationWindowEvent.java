package jp.drarelor.widget.event;

import java.util.EventObject;

import jp.drarelor.widget.Application;
import jp.drarelor.widget.ApplicationWindow;

/**
 * ウィンドウの追加・削除を通知するイベント。<br/>
 */
public class ApplicationWindowEvent extends EventObject {
	/** 書類が追加された事を示す */
	public static final int WINDOW_APPENDED = 1;
	/** 書類が削除された事を示す */
	public static final int WINDOW_REMOVED = 2;
	
	/** イベントの種別 */
	private int type;
	/** 対象の書類 */
	private ApplicationWindow window;
	
	/**
	 * 対象ウィンドウが変化した事を通知するイベントを作成する。
	 * @param source イベント発信元
	 * @param type イベンの種別
	 * @param window 対象ウィンドウ
	 */
	public ApplicationWindowEvent(Application source, int type,
								  ApplicationWindow window) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		
		// The type is stored unchecked; WINDOW_APPENDED and WINDOW_REMOVED are the expected
		// values.
		this.type = type;
		this.window = window;
	}
	
    /**
	 * イベントの種別を返す。
	 * @return イベントの種別
     */
	public int getType() {
		return type;
	}
	
	/**
	 * 対象のウィンドウを返す。
	 * @return 対象のウィンドウ
	 */
	public ApplicationWindow getWindow() {
		return window;
	}
}
