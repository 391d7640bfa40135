package jp.drarelor.updater.event;

import java.util.EventListener;

/**
 * パッケージ状態リスナーです。
 */
public interface PackageStatusListener extends EventListener {

	/**
	 * パッケージ削除イベントを処理します。
	 *
	 * @param event パッケージ状態イベント
	 */
	void packageRemoved(PackageStatusEvent event);

	/**
	 * パッケージ変更イベントを処理します。
	 *
	 * @param event パッケージ状態イベント
	 */
	void packageChanged(PackageStatusEvent event);
}
