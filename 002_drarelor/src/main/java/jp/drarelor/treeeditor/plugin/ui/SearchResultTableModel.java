/*
 * Flattens a SearchResult into table rows: first the direct items, then each category as a header
 * row followed by its items. Column 0 holds the line number, or -1 for a header, and column 1
 * holds the SearchItem or SearchCategory itself for the renderer. On each update from the result
 * it reports all previously announced rows deleted and all current rows inserted.
 */
package jp.drarelor.treeeditor.plugin.ui;

import javax.swing.table.AbstractTableModel;

public class SearchResultTableModel extends AbstractTableModel
        implements SearchResultListener {
//---------------------------------------- インナー定数
    /** コンポーネントのシリアルバージョンUID */
    private static final long serialVersionUID = 1L;

//---------------------------------------- インスタンス変数
    private SearchResult result;
    /**
     * Index of the last row announced to the table, or -1 when there were none.
     */
    private int lastRowCount;

//---------------------------------------- コンストラクタ
    public SearchResultTableModel(SearchResult result) {
        if (result == null) throw new IllegalArgumentException();
        this.result = result;
        result.addSearchResultListener(this);
        // Taken at construction so the first update deletes exactly the rows the table already
        // knows.
        this.lastRowCount = getRowCount() - 1;
    }

//---------------------------------------- 公開インスタンスメソッド
    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount() {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount() {
        // E.g. 2 direct items plus categories of 3 and 1 items give 2 + (1+3) + (1+1) = 8 rows.
        int count = this.result.getItemCount();
        for (int i = 0; i < this.result.getCategoryCount(); i ++) {
            count ++; // カテゴリ項目
            SearchCategory cate = this.result.getCategory(i);
            count += cate.getItemCount(); // 内部項目
        }
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        if (rowIndex < this.result.getItemCount()) {
            SearchItem item = this.result.getItem(rowIndex);
            return getValue(item, colIndex);
        } else {
            // Each category block is subtracted in turn: with 2 direct items and a first category
            // of 3, row 3 gives index 1, which after the header becomes item 0; row 6 gives 4,
            // then 3 after the header, then 0 after the block, so it is the second category's
            // header.
            int index = rowIndex - this.result.getItemCount();
            for (int i = 0; i < this.result.getCategoryCount(); i ++) {
                SearchCategory category = this.result.getCategory(i);
                if (index == 0) {
                    // カテゴリ項目
                    if (colIndex == 0) {
                        return new Integer(-1);
                    } else if (colIndex == 1) {
                        return category;
                    } else {
                        throw new IllegalArgumentException();
                    }
                }
                index --;
                if ((index >= 0) && (index < category.getItemCount())) {
                    SearchItem item = category.getItem(index);
                    return getValue(item, colIndex);
                }
                index -= category.getItemCount();
            }
        }

        // Rows past the end and unknown columns are rejected.
        throw new IllegalArgumentException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void contentUpdated(SearchResult source) {
        // Deleting and then inserting the whole range refreshes the table even when the row count
        // changed.
        if (this.lastRowCount >= 0) fireTableRowsDeleted(0, this.lastRowCount);
        this.lastRowCount = getRowCount() - 1;
        if (this.lastRowCount >= 0) fireTableRowsInserted(0, this.lastRowCount);
    }

//---------------------------------------- 内部インスタンスメソッド
    private Object getValue(SearchItem item, int colIndex) {
        if (item == null) throw new IllegalArgumentException();
        if (colIndex == 0) {
            return new Integer(item.getNumber());
        } else if (colIndex == 1) {
            return item;
        } else {
            throw new IllegalArgumentException();
        }
    }
}
