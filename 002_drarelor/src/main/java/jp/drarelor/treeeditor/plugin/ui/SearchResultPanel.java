/*
 * Shows a search result as a count label above a scrolling SearchTable, and keeps the label
 * current by listening to the result. The count comes from countAll, so category header rows in
 * the table are not included. select, previous and next move the table's single selection, which
 * triggers the table's own selection handling that focuses the chosen node in the editor.
 */
package jp.drarelor.treeeditor.plugin.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jp.drarelor.treeeditor.TreeEditorPanel;

public class SearchResultPanel extends JPanel
        implements SearchResultListener {
//---------------------------------------- インナー定数
    /** コンポーネントのシリアルバージョンUID */
    private static final long serialVersionUID = 1L;
    private static final String LABEL_PREFIX = "検索結果: ";
    private static final String LABEL_SUFFIX = " 件";

//---------------------------------------- インスタンス変数
    private JLabel countLabel;
    private SearchTable table;

//---------------------------------------- コンストラクタ
    public SearchResultPanel(TreeEditorPanel panel, SearchResult searchResult) {
        super(new BorderLayout());
        if ((panel == null) || (searchResult == null)) throw new IllegalArgumentException();

        this.countLabel = null;
        this.table = null;

        init(panel, searchResult);

        // Registration comes after init, because contentUpdated writes to the label that init
        // creates.
        searchResult.addSearchResultListener(this);
    }

//---------------------------------------- 公開インスタンスメソッド
    public void select(int index) {
        // Out-of-range indices are ignored rather than rejected.
        if (index < 0) return;
        if (index >= this.table.getRowCount()) return;
        this.table.getSelectionModel().setSelectionInterval(index, index);
    }
    
    public void previous() {
        int index = this.table.getSelectedRow();
        // With no current selection, previous does nothing; at the first row it stays put.
        if (index < 0) return;
        if (index <= 0) return;
        index --;
        this.table.getSelectionModel().setSelectionInterval(index, index);
    }
    
    public void next() {
        int index = this.table.getSelectedRow();
        // With no current selection, next does nothing; at the last row it stays put.
        if (index < 0) return;
        if (index >= this.table.getRowCount() - 1) return;
        index ++;
        this.table.getSelectionModel().setSelectionInterval(index, index);
    }

//---------------------------------------- 内部メソッド
    private void init(TreeEditorPanel panel, SearchResult searchResult) {
        if ((panel == null) || (searchResult == null)) throw new IllegalArgumentException();

        // For a result totalling 12 items, the label reads the prefix, then 12, then the suffix.
        this.countLabel = new JLabel(LABEL_PREFIX + String.valueOf(searchResult.countAll()) + LABEL_SUFFIX);
        add(this.countLabel, BorderLayout.NORTH);

        this.table = new SearchTable(panel, searchResult);
        JScrollPane tablePane = new JScrollPane(this.table);
        add(tablePane, BorderLayout.CENTER);
    }

//---------------------------------------- SearchResultListener のインターフェース上の公開インスタンスメソッド
    /**
     * {@inheritDoc}
     */
    public void contentUpdated(SearchResult source) {
        if (source == null) throw new IllegalArgumentException();
        this.countLabel.setText(LABEL_PREFIX + String.valueOf(source.countAll()) + LABEL_SUFFIX);
    }
}
