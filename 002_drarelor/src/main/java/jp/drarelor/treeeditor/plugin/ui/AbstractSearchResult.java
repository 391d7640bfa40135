/*
 * Keeps a list of SearchResultListener objects and notifies them through notifyContentUpdated,
 * which subclasses call after changing their content. By default the result is flat:
 * getCategoryCount reports zero and getCategory always throws, so a subclass with categories must
 * override both.
 */
package jp.drarelor.treeeditor.plugin.ui;

import java.util.ArrayList;

/**
 * {@link SearchResult} の抽象実裝です．
 */
public abstract class AbstractSearchResult implements SearchResult {

    /** リスナ */
    private ArrayList<SearchResultListener> listeners;

    /**
     * 空の検索結果を構築します．
     */
    public AbstractSearchResult() {
        this.listeners = new ArrayList<SearchResultListener>();
    }

    /**
     * {@inheritDoc}
     */
    public void addSearchResultListener(SearchResultListener l) {
        // Null listeners are rejected, so notifyContentUpdated never has to check entries.
        if (l == null) throw new IllegalArgumentException();
        this.listeners.add(l);
    }

    /**
     * {@inheritDoc}
     */
    public void removeSearchResultListener(SearchResultListener l) {
        if (l == null) throw new IllegalArgumentException();
        this.listeners.remove(l);
    }

    /**
     * このクラスでは, 結果が階層構造をもつ場合のみ呼び出し可能です．
     * 
     * @ensure true
     */
    public SearchCategory getCategory(int index) {
        throw new ArrayIndexOutOfBoundsException();
    }
    
    /**
     * 
     * @ensure result == 0
     */
    public int getCategoryCount() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int countAll() {
        int count = getItemCount();
        // With 3 direct items and categories of 2 and 4 items, the total is 9; category headers
        // themselves are not counted.
        for (int i = 0; i < getCategoryCount(); i ++) {
            SearchCategory cate = getCategory(i);
            count += cate.getItemCount();
        }
        return count;
    }
    
    protected void notifyContentUpdated() {
        // Copying to an array lets a listener add or remove listeners during its callback;
        // listeners run in the order they were added.
        SearchResultListener[] l = this.listeners.toArray(new SearchResultListener[0]);
        for (int i = 0; i < l.length; i ++) {
            l[i].contentUpdated(this);
        }
    }
}
