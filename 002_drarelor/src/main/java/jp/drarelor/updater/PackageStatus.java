package jp.drarelor.updater;

import jp.drarelor.updater.version.Version;

/**
 * パッケージの状態を表すインターフェースです。このインターフェース
 * を使用してパッケージの状態を取得することができます。
 *
 */
public interface PackageStatus {

	/**
	 * 名前を取得します。
	 * @return 名前
	 */
	public String getName();

	/**
	 * パッケージIDを取得します。
	 * @return パッケージID
	 */
	public String getId();

	/**
	 * バージョンを取得します。
	 * @return バージョン
	 */
	public Version getVersion();

	/**
	 * パッケージが無効かを返します。
	 * @return 無効の場合は真、それ以外の場合は偽。
	 */
	public boolean isDisabled();

	/**
	 * パッケージが削除可能かどうかを返します。
	 * @return 削除可能な場合は真、それ以外の場合は偽。
	 */
	public boolean isRemovable();

	/**
	 * パッケージプロパティを返します。
	 * @return パッケージプロパティ
	 */
	public PackageProperties getProperties();

}
