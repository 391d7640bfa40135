package jp.drarelor.updater;

import java.net.URL;

import jp.drarelor.updater.site.PackageDefEntry;
import jp.drarelor.updater.site.PackageEntry;

/**
 * アップデートサービスの設定値を保持します。
 */
public class UpdateServiceConfig {

	/**
	 * クラスインスタンスです。
	 */
	private static UpdateServiceConfig instance = new UpdateServiceConfig();

	/**
	 * アクティブパッケージのIDです。
	 */
	private String mainPackageId;

	/**
	 * アクティブパッケージの更新サイトです。
	 */
	private URL mainUpdateSiteURL;

	/**
	 * クラスインスタンスを返します。
	 *
	 * @return クラスインスタンス
	 */
	public static UpdateServiceConfig getInstance() {
		// One eagerly created instance is shared by the whole process.
		return instance;
	}

	/**
	 * アクティブパッケージのIDを返します。
	 *
	 * @return アクティブパッケージのID
	 */
	public String getMainPackageId() {
		return this.mainPackageId;
	}

	/**
	 * アクティブパッケージの更新サイトを返します。
	 *
	 * @return アクティブパッケージの更新サイト
	 */
	public URL getMainUpdateSiteURL() {
		return this.mainUpdateSiteURL;
	}

	/**
	 * アクティブパッケージのIDを設定します。
	 *
	 * @param mainPackageId アクティブパッケージのID
	 */
	public void setMainPackageId(String mainPackageId){
		// Each setting is write-once. Null is rejected, and a second call throws
		// IllegalStateException even when the value is the same.
		if (mainPackageId == null) {
			throw new IllegalArgumentException();
		}

		if (this.mainPackageId != null) {
			throw new IllegalStateException();
		}

		this.mainPackageId = mainPackageId;
	}

	/**
	 * アクティブパッケージの更新サイトを設定します。
	 *
	 * @param mainUpdateSiteURL アクティブパッケージの更新サイト
	 */
	public void setMainUpdateSiteURL(URL mainUpdateSiteURL) {
		if (mainUpdateSiteURL == null) {
			throw new IllegalArgumentException();
		}

		if (this.mainUpdateSiteURL != null) {
			throw new IllegalStateException();
		}

		this.mainUpdateSiteURL = mainUpdateSiteURL;
	}

	/**
	 * 有効なパッケージか判定します。
	 *
	 * @param packageId パッケージID
	 * @param updateSiteURL パッケージの更新サイトURL
	 * @return 有効な場合true, 無効な場合false
	 */
	public boolean isValidPackage(String packageId, URL updateSiteURL) {
		// Only the main package ID is restricted: it is valid only when offered by the main update
		// site. Any other ID is valid from any site. updateSiteURL must not be null when the ID is
		// the main one.
		if (!this.isMainPackage(packageId)) {
			// アクティブパッケージではない
			return true;
		}

		if (packageId.equals(this.mainPackageId)) {
			// 同じID
			return updateSiteURL.equals(this.mainUpdateSiteURL);
		}

		return true;
	}

	/**
	 * アクティブパッケージの定義エントリか判定します。
	 *
	 * @param defEntry アクティブパッケージの定義エントリ
	 * @return アクティブパッケージの定義エントリの場合true, しない場合false
	 */
	public boolean isMainPackage(PackageDefEntry defEntry){
		return this.isMainPackage(defEntry.getId(), defEntry.getSiteURL());
	}

	/**
	 * アクティブパッケージのエントリか判定します。
	 *
	 * @param pkgEntry アクティブパッケージのエントリ
	 * @return アクティブパッケージのエントリの場合true, しない場合false
	 */
	public boolean isMainPackage(PackageEntry pkgEntry){
		return this.isMainPackage(pkgEntry.getId(), pkgEntry.getSiteURL());
	}

	/**
	 * アクティブパッケージか判定します。
	 *
	 * @param packageId パッケージID
	 * @param updateSiteURL パッケージの更新サイトURL
	 * @return アクティブパッケージの場合true, しない場合false
	 */
	public boolean isMainPackage(String packageId, URL updateSiteURL){
		// Nothing counts as the main package until both the ID and the site URL are set.
		if (this.mainPackageId == null || this.mainUpdateSiteURL == null) {
			return false;
		}

		// URL.equals compares hosts by resolving their names, so this can block on a name lookup.
		return this.mainPackageId.equals(packageId)
		    && updateSiteURL.equals(this.mainUpdateSiteURL);
	}

	/**
	 * アクティブパッケージか判定します。
	 *
	 * @param packageId パッケージID
	 * @return アクティブパッケージの場合true, しない場合false
	 */
	public boolean isMainPackage(String packageId){
		if (this.mainPackageId == null) {
			return false;
		}

		return this.mainPackageId.equals(packageId);
	}

	/**
	 * アクティブパッケージの更新サイトか判定します。
	 *
	 * @param updateSiteURL アップデートサイトのURL
	 * @return アクティブパッケージの更新サイトの場合true, しない場合false
	 */
	public boolean isMainUpdateSite(URL updateSiteURL){
		if (this.mainUpdateSiteURL == null) {
			return false;
		}

		return this.mainUpdateSiteURL.equals(updateSiteURL);
	}
}
