package jp.drarelor.updater.site;

import java.util.List;
import java.util.SortedSet;

/**
 * アップデートサイトリスト。
 * 
 * <p>
 * アップデートサイトから取得したパッケージ一覧を保持する。
 * 読み取りのみ可。
 */
public interface UpdateSite {

    /**
     * パッケージリストを取得する。
     * @return パッケージリスト
     */
    public List<PackageEntry> getPackageList();

    /**
     * 条件に合致するパッケージを返す。
     * @param id    パッケージID
     * @return パッケージエントリーのセット。
     *          合致しなければemptyなセット。
     */
    public SortedSet<PackageEntry> getPackageSet(String id);

    /**
     * パッケージ定義リストを返す。
     * @return パッケージ定義エントリーリスト
     */
    public List<PackageDefEntry> getPacakgeDefList();

    /**
     * パッケージ定義を取得する
     * @param id    パッケージ定義ID
     * @return  パッケージ定義エントリー。
     */
    public PackageDefEntry getPackageDef(String id);

    /**
     * このサイトで使ったフェッチャーを返す。
     * 
     * @return フェッチャー
     */
    public UpdateSiteFetcher getFetcher();

}
