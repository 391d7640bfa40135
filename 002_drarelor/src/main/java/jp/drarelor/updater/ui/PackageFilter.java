package jp.drarelor.updater.ui;

import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;

/**
 * Decides per entry whether a package is accepted. The site is passed so a rule can depend on
 * which site the entry comes from.
 */
public interface PackageFilter {
	/**
	 * パッケージを受け入れるかを判定します。
	 * 
	 * @param updateSite アップデートサイト
	 * @param packageEntry パッケージエントリ
	 * @return 受け入れるならtrue、そうでないならfalse
	 */
	boolean accept(UpdateSite updateSite, PackageEntry packageEntry);
	
}
