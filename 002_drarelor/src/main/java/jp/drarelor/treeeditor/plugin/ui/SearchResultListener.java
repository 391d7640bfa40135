package jp.drarelor.treeeditor.plugin.ui;

/**
 * 検索結果リストが更新されたときに
 * 呼び出されるリスナです．
 * 
 * @see SearchResult
 */
public interface SearchResultListener {

    /**
     * AbstractSearchResult passes itself as source after its content changes.
     */
    void contentUpdated(SearchResult source);
}
