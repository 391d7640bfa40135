package jp.drarelor.updater.site;

import java.net.URL;

import jp.drarelor.updater.PackageProperties;
import jp.drarelor.updater.version.Version;

/**
 * パッケージリストに含まれるパッケージデータ。
 * 
 * <p><tt>パッケージ定義</tt>には含まない。計算によって取得できる値を
 *      含む。
 */
public interface PackageEntry {

    /**
     * エントリーID。
     * <p><tt>パッケージ定義</tt>のIDとは異なる。ほかのエントリーとの
     * 衝突を避けるため同じ値は許可されない。
     * <p>通常はフェッチしたURLの値をもとに決定する。
     * 
     * @return IDを表す文字列。
     */
    public String getId();

    /**
     * バージョン文字列。
     * @return  バージョン文字列
     */
    public Version getVersion();

    /**
     * バージョン説明。
     * @return 説明
     */
    public String getDescription();

    /**
     * アーカイブファイルのURL.
     * URLから取得可能でなければnull. 
     * @return アーカイブファイルのURL(ない場合はnull)
     */
    public String getArchiveURL();

    /**
     * バージョン定義ファイルのURL。
     * @return バージョンファイルのURL(ない場合はnull)
     */
    public URL getSiteURL();

    /**
     * アーカイブファイル名。
     * @return  ファイル定義URLをもとに構築されたファイル名
     */
    public String getFilename();

    /**
     * 外部ファイルとして提供されたパッケージ情報。
     * @return 情報
     */
    public PackageProperties getPackageProperties();

    /**
     *  パッケージファイル情報があるか否か。
     * @return  パッケージ情報があればtrue
     */
    public boolean hasPackageProperties();

    /**
     * 機能ドキュメント(Doc)ファイルのURL.
     * <p>通常はNULL.
     * 
     * @return 機能ドキュメントファイルのURL. 通常はNULL. 提供されている場合のみ文字列
     */
    public String getFeatureURL();
}
