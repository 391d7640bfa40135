package jp.drarelor.treeeditor.plugin.ui;

/**
 * 検索結果を示します．
 * 
 * @see SearchResultListener
 * @see SearchCategory
 * @see SearchItem
 */
public interface SearchResult {

    /**
     * このオブジェクトのリスナを追加します．
     * <p>リスナを呼び出す順番は不定です．
     * </p>
     * 
     * @param l リスナ. 非null.
     * @throws IllegalArgumentException 引数が非適合の場合.
     */
    void addSearchResultListener(SearchResultListener l);

    /**
     * このオブジェクトのリスナを削除します．
     * 
     * @param l リスナ. 非null.
     * @throws IllegalArgumentException 引数が非適合の場合.
     * 
     */
    void removeSearchResultListener(SearchResultListener l);

    /**
     * @ensure return >= 0
     */
    int countAll();
    
    /**
     * Counts only uncategorised items, which occupy the first rows of the table. Category items
     * are excluded.
     */
    int getItemCount();

    /**
     * @return 検索結果項目. 非null.
     * @ensure return != null
     */
    SearchItem getItem(int index);
    
    /**
     * @ensure return >= 0
     */
    int getCategoryCount();

    /**
     * @return 検索結果項目. 非null.
     * @ensure return != null
     */
    SearchCategory getCategory(int index);
}
