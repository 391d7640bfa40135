package jp.drarelor.updater.site;

import java.net.URL;

/**
 * パッケージリストに含まれるパッケージ定義。
 * 
 * <p>各パッケージの固有情報をまとめて記述したもの。
 */
public interface PackageDefEntry {

    /**
     * パッケージID.
     * @return  パッケージID
     */
    public String getId();

    /**
     * パッケージラベル。
     * @return パッケージの表示用名称
     */
    public String getLabel();

    /**
     * パッケージ説明。
     * @return パッケージの説明
     */
    public String getDescription();

    /**
     * パッケージ定義のURL。
     * @return  パッケージ定義ファイルのURL
     */
    public URL getSiteURL();

    /**
     * メインパッケージ(アップデート対象)か否か。
     * @return メインパッケージならtrue
     */
    public boolean isMainPackage();

}
