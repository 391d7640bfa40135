package jp.drarelor.updater.site;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * アップデートサイトの配列取得サービス。
 * 
 * 指定されたアップデートサイトからパッケージを集計し、アップデートサイトを構築する。
 */
public interface UpdateSiteFetcher {

    /**
     * Fully qualified name of the implementation class, held as a plain string so the compiler
     * never checks it. Renaming or moving that class must be mirrored here.
     */
    public final static String IMPLEMENT = "jp.drarelor.updater.site.UpdateSiteFetcherImpl";

    /**
     * サイトの追加。
     * サイトが設定済みの場合はなにもしない。
     * @param url   サイトURL
     */
    public void addSite(URL url);

    /**
     * サイトの追加(String)
     * 
     * @param url url
     * @exception MalformedURLException
     */
    public void addSite(String url) throws MalformedURLException;

    /**
     * サイトから更新サイトを除去する。
     * <p>指定URLの処理済みの情報は削除される。
     * 
     * @param url url
     */
    public void removeSite(URL url);

    /**
     * サイトの設定。
     * 
     * @param urlList url list
     */
    public void setSites(List<URL> urlList);

    /**
     * サイト情報のフェッチャーと情報の更新。
     * @return パッケージ定義
     * @exception UpdateSiteFetchException フェッチ動作が失敗した場合のエラー
     * @see UpdateSite
     */
    public UpdateSite fetch() throws UpdateSiteFetchException;

    /**
     * アップデートアーカイブの内容。
     * キャッシュファイルがあれば利用し、ない場合はアクセスして取得する。
     * アーカイブの内容は構造をわせず、すべての要素を結果に返す。
     * 同一ファイル名が重複した場合は最後のものが有効となる。
     * 
     * <p>
     * アーカイブの形式に関しては {@link ExtractedArchive }を参照。
     * 
     * @param url バージョン定義ファイルのURL。
     * @return 指定された名前の内容。
     * @throws IOException データフェッチエラー。
     */
    public ExtractedArchive getArchiveContent(URL url) throws IOException;

    /**
     * URLリソースのコンテンツを取得する。
     * @param url   コンテンツのURL
     * @return 対象URLのコンテンツ。
     * @throws IOException データフェッチエラー
     */
    public Content getContent(URL url) throws IOException;

    /**
     * フェッチャーをリリース。
     */
    public void release();
}
