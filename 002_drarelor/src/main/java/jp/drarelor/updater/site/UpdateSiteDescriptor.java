package jp.drarelor.updater.site;

import java.net.URL;

/**
 * アップデートサイト情報。
 */
public interface UpdateSiteDescriptor {

    /**
     * URL.
     * @return ロードサイトのURL.
     */
    public URL getURL();

    /**
     * 動的削除可否。
     * 
     * <p>PropertyURLで定義されたサイトに対しては、sytemは削除しない。
     * ただし、プロジェクトに限ってはサイトプロパティを削除して削除可能とする。
     * @return  動的削除可能ならtrue.
     */
    public boolean isRemovable();

    /**
     * 無効化されている。
     * @return  無効ならtrue.
     */
    public boolean isDisabled();

    /**
     * UI上のdisabled状態を切り替えれるか否か。
     * @return  切り替え可能ならtrue.
     */
    public boolean canDisable();

}
