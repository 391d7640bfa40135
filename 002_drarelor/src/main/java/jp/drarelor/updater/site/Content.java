package jp.drarelor.updater.site;

import java.io.InputStream;

/**
 * プロトコル非依存のコンテンツアクセス。
 */
public interface Content {

    /**
     * コンテンツ入力ストリームを取得する。
     * @return  入力ストリーム
     */
    public InputStream getInputStream();

    /**
     * 対象URLが参照するコンテンツファイルが宣言する`Content-Length`を取得する。
     * @return  ファイルサイズ (バイト）。不明な場合は負の値。
     */
    public long getContentLength();
}
