package jp.drarelor.updater.event;

import java.util.EventObject;

import jp.drarelor.updater.UpdateService;

/**
 * パッケージ状態イベントです。
 */
public class PackageStatusEvent extends EventObject {

	/**
	 * パッケージ削除のイベントタイプを示す定数です。
	 */
	public static final int PACKAGE_REMOVED = 1;

	/**
	 * パッケージ変更のイベントタイプを示す定数です。
	 */
	public static final int PACKAGE_CHANGED = 2;

	/**
	 * イベントタイプです。
	 */
	private int eventType;

	/**
	 * パッケージIDです。
	 */
	private String packageId;

	/**
	 * パッケージ状態イベントのインスタンスを構築します。
	 *
	 * @param source イベントソース
	 * @param eventType イベントタイプ
	 * @param applicationId アプリケーションID
	 */
	public PackageStatusEvent(UpdateService source, int eventType, String applicationId) {
		// EventObject rejects a null source. eventType is expected to be PACKAGE_REMOVED or
		// PACKAGE_CHANGED but is not checked. applicationId is stored as the package ID.
		super(source);
		this.eventType = eventType;
		this.packageId = applicationId;
	}

	/**
	 * イベントタイプを返します。
	 *
	 * @return イベントタイプ
	 */
	public int getEventType() {
		return this.eventType;
	}

	/**
	 * パッケージIDを返します。
	 *
	 * @return パッケージID
	 */
	public String getPackageId(){
		return this.packageId;
	}
}
