/*
 * Describes a change reported by an update service: a site added, removed or changed, or an
 * application removed or changed. The type is a plain int, with site codes 1 to 3 and application
 * codes 11 and 12, and any value is accepted unchecked.
 */
package jp.drarelor.updater.event;

import java.net.URL;
import java.util.EventObject;

import jp.drarelor.updater.UpdateService;

/**
 * アップデートサービスイベントです。
 */
public class UpdateServiceEvent extends EventObject {

	/**
	 * ホスティングサイトが追加されたイベント種別です。
	 */
	public static final int UPDATE_SITE_ADDED = 1;

	/**
	 * ホスティングサイトが削除された種別です。
	 */
	public static final int UPDATE_SITE_REMOVED = 2;

	/**
	 * ホスティングサイトが変更された種別を示す定数です。
	 */
	public static final int UPDATE_SITE_CHANGED = 3;

	/**
	 * アプリケーションが削除されたイベント種別です。
	 */
	public static final int APPLICATION_REMOVED = 11;

	/**
	 * アプリケーションの情報が変更されたイベント種別です。
	 */
	public static final int APPLICATION_CHANGED = 12;

	/**
	 * アップデートサービスです。
	 */
	private UpdateService updateService;

	/**
	 * イベント種別です。
	 */
	private int eventType;

	/**
	 * 対象となるホスティングサイトのURLです。
	 */
	private URL updateSiteURL = null;

	/**
	 * アップデートサービスイベントのインスタンスを構築します。
	 *
	 * @param updateService イベントソースとなるアップデートサービス
	 * @param eventType イベント種別
	 * @param updateSiteURL ホスティングサイトのURL
	 */
	public UpdateServiceEvent(UpdateService updateService, int eventType, URL updateSiteURL){
		// EventObject rejects a null source with IllegalArgumentException, so the service must be
		// non-null; it is also kept with its own type so callers need no cast from getSource.
		super(updateService);
		this.updateService = updateService;
		this.eventType = eventType;
		// The URL is stored as passed and may be null.
		this.updateSiteURL = updateSiteURL;
	}

	/**
	 * イベント種別を返します。
	 *
	 * @return イベント種別
	 */
	public int getEventType() {
		return this.eventType;
	}

	/**
	 * アップデートサービスを返します。
	 *
	 * @return アップデートサービス
	 */
	public UpdateService getUpdateService() {
		return this.updateService;
	}

	/**
	 * 対象となるホスティングサイトのURLを返します。
	 *
	 * @return 対象となるホスティングサイトのURL
	 */
	public URL getUpdateSiteURL() {
		return this.updateSiteURL;
	}
}
