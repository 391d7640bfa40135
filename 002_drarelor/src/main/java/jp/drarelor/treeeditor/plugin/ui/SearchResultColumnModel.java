/*
 * Builds the result table's two columns: model column 0 shows the line number with a preferred
 * width of 32, and model column 1 shows the content at the default width.
 */
package jp.drarelor.treeeditor.plugin.ui;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class SearchResultColumnModel extends DefaultTableColumnModel {
//---------------------------------------- インナー定数
    /** コンポーネントのシリアルバージョンUID */
    private static final long serialVersionUID = 1L;

//---------------------------------------- コンストラクタ
    public SearchResultColumnModel() {
        super();
        addColumn(createColumn(0, "行No", 32));
        addColumn(createColumn(1, "内容", -1));
    }

//---------------------------------------- 内部メソッド
    private TableColumn createColumn(int index, String text, int prefWidth) {
        if (text == null) throw new IllegalArgumentException();
        TableColumn col = new TableColumn();
        col.setHeaderValue(text);
        // A negative width keeps the TableColumn default width.
        if (prefWidth >= 0) col.setPreferredWidth(prefWidth);
        col.setModelIndex(index);
        return col;
    }
}
