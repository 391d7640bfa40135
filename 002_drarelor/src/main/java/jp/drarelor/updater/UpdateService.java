package jp.drarelor.updater;

import java.io.IOException;
import java.net.URL;

import jp.drarelor.updater.event.PackageStatusListener;
import jp.drarelor.updater.event.UpdateServiceListener;
import jp.drarelor.updater.site.UpdateSiteDescriptor;
import jp.drarelor.updater.site.UpdateSiteFetcher;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * アップデートサービス向けインターフェースです。
 */
public interface UpdateService {

	/**
	 * アップデートサービスリスナーを登録します。
	 *
	 * @param listener アップデートサービスリスナー
	 */
	void addUpdateServiceListener(UpdateServiceListener listener);

	/**
	 * アップデートサービスリスナーの登録を削除します。
	 *
	 * @param listener アップデートサービスリスナー
	 */
	void removeUpdateServiceListener(UpdateServiceListener listener);

	/**
	 * パッケージ状態リスナーを登録します。
	 *
	 * @param listener パッケージ状態リスナー
	 */
	void addPackageStatusListener(PackageStatusListener listener);

	/**
	 * パッケージ状態リスナーの登録を削除します。
	 *
	 * @param listener パッケージ状態リスナー
	 */
	void removePackageStatusListener(PackageStatusListener listener);

	/**
	 * アップデートサイトフェッチャを返します。
	 *
	 * @return updateSiteFetcher アップデートサイトフェッチャ
	 */
	UpdateSiteFetcher getFetcher();

	/**
	 * アップデートサイト記述のリストを返します。
	 *
	 * @return アップデートサイト記述のリスト
	 * @throws IOException アップデートサイト取得でエラーが発生した場合
	 */
	UpdateSiteDescriptor[] getUpdateSiteDescriptors() throws IOException;

	/**
	 * アップデートサイト記述を返します.
	 *
	 * @param siteURL アップデートサイトのURL
	 * @return アップデートサイト記述
	 * @throws IOException アップデートサイト取得でエラーが発生した場合
	 */
	UpdateSiteDescriptor getUpdateSiteDescriptor(URL siteURL) throws IOException;

	/**
	 * パッケージ状態記述の配列を返します。
	 *
	 * @return パッケージ状態記述の配列
	 */
	PackageStatus[] getPackages();

	/**
	 * パッケージ状態を返します。
	 *
	 * @param packageId パッケージID
	 * @return パッケージ状態記述
	 * @throws VersionFormatException バージョン書式エラー発生時
	 * @throws IOException 入出力エラー発生時
	 */
	PackageStatus getPackageById(String packageId) throws VersionFormatException, IOException;

	/**
	 * アップデートサイトを追加します。
	 *
	 * @param siteURL アップデートサイトのURL
	 * @throws IOException アップデートサイト取得でエラーが発生した場合
	 */
	void addUpdateSite(URL siteURL) throws IOException;

	/**
	 * アップデートサイトを削除します。
	 *
	 * @param siteURL アップデートサイトのURL
	 * @throws IOException 入出力エラー発生時
	 */
	void removeUpdateSite(URL siteURL) throws IOException;

	/**
	 * アップデートサイトの無効フラグを設定します。
	 *
	 * @param siteURL アップデートサイトのURL
	 * @param disable 無効フラグ
	 * @throws IOException 入出力エラー発生時
	 */
	void setUpdateSiteDisabled(URL siteURL, boolean disable) throws IOException;

	/**
	 * パッケージを削除します。
	 *
	 * @param packageId パッケージID
	 * @param deleteHome ホームディレクトリを削除するか否か
	 * @throws IOException 入出力エラー発生時
	 */
	void removePackage(String packageId, boolean deleteHome) throws IOException;

	/**
	 * パッケージの無効フラグを設定します。
	 *
	 * @param packageId パッケージID
	 * @param disable 無効フラグ
	 * @throws IOException 入出力エラー発生時
	 */
	void setPackageDisabled(String packageId, boolean disable) throws IOException;

	/**
	 * 解放処理を行います。
	 */
	void release();

}
