package jp.drarelor.updater.event;

import java.util.EventListener;

/**
 * アップデートサービスリスナーです。
 */
public interface UpdateServiceListener extends EventListener {

	/**
	 * アップデートサイトが追加されたイベントを処理します。
	 *
	 * @param event アップデートサービスイベント
	 */
	void updateSiteAdded(UpdateServiceEvent event);

	/**
	 * アップデートサイトが削除された場合の処理を行います。
	 *
	 * @param event アップデートサービスイベント
	 */
	void updateSiteRemoved(UpdateServiceEvent event);

	/**
	 * アップデートサイトが変更された場合の処理を行います。
	 *
	 * @param event アップデートサービスイベント
	 */
	void updateSiteChanged(UpdateServiceEvent event);
}
