/*
 * JTable over a SearchResultTableModel, with the two-column layout and SearchResultRenderer,
 * allowing only a single selection. It listens to the result to reset per-row heights, making rows
 * taller when their item or category has an image. Selecting an item row expands the ancestors of
 * its tree node, focuses the node in the editor if it has a panel there, and scrolls the row into
 * view.
 */
package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Rectangle;
import java.io.IOException;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * @see SearchResultTableModel
 */
public class SearchTable extends JTable
        implements SearchResultListener {
//---------------------------------------- インナー定数
    /** コンポーネントのシリアルバージョンUID */
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_ROW_HEIGHT = 16;
    /**
     * Height for rows that render an image instead of text.
     */
    private static final int IMAGE_ROW_HEIGHT = 128;

    /** 行選択リスナ */
    private class SelectionListenerImpl implements ListSelectionListener {
        public SelectionListenerImpl() {
            // インナークラスのための明示的デフォルトコンストラクタ
        }

        public void valueChanged(ListSelectionEvent event) {
            int rowIndex = SearchTable.this.getSelectedRow();
            // getSelectedRow returns -1 when nothing is selected, e.g. after the selection is
            // cleared.
            if (rowIndex < 0) return;

            selectItem(rowIndex);

            // 選択アイテムを表示
            Rectangle rc = SearchTable.this.getCellRect(rowIndex, 0, true);
            // Scrolling happens after focusing, using the first column's cell rectangle for the
            // row.
            SearchTable.this.scrollRectToVisible(rc);
        }
    }

//---------------------------------------- インスタンス変数
    private TreeEditorPanel editorPanel;

//---------------------------------------- コンストラクタ
    public SearchTable(TreeEditorPanel editorPanel, SearchResult result) {
        super();
        if ((editorPanel == null) || (result == null)) throw new IllegalArgumentException();

        this.editorPanel = editorPanel;
        // The model registers with the result in its own constructor, ahead of this table's
        // listener; setting the column model afterwards replaces any columns created from the
        // model.
        setModel(new SearchResultTableModel(result));
        setColumnModel(new SearchResultColumnModel());
        setDefaultRenderer(Object.class, new SearchResultRenderer());
        // Sets initial row heights directly, since no update has been announced yet.
        contentUpdated(result);
        result.addSearchResultListener(this);

        getSelectionModel().addListSelectionListener(new SelectionListenerImpl());

        // 単一選択モード
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

//---------------------------------------- ロールメソッド
    /**
     * {@inheritDoc}
     */
    @Override
    public void contentUpdated(SearchResult source) {
        TableModel model = getModel();
        try {
            for (int i = 0; i < model.getRowCount(); i ++) {
                // Column 1 holds the item or category object, so its type decides the row's
                // height.
                Object value = model.getValueAt(i, 1);
                int height = DEFAULT_ROW_HEIGHT;
                if (value instanceof SearchItem) {
                    SearchItem item = (SearchItem) value;
                    // A null size requests the full image, which for DefaultSearchItem reads and
                    // caches each image the first time this runs.
                    if (item.getImage(this, null) != null) {
                        height = IMAGE_ROW_HEIGHT;
                    }
                } else if (value instanceof SearchCategory) {
                    SearchCategory item = (SearchCategory) value;
                    if (item.getImage(this, null) != null) {
                        height = IMAGE_ROW_HEIGHT;
                    }
                }
                setRowHeight(i, height);
            }
        } catch (IOException e) {
            // A loading failure is shown in a dialog and ends the loop, leaving the remaining rows
            // at their previous heights.
            new ExceptionDialog(e).show();
        } catch (InterruptedException e) {
            new ExceptionDialog(e).show();
        }
    }

//---------------------------------------- コンポーネントロールメソッド
    private void selectItem(int rowIndex) {
        // 選択アイテムを得る
        if (rowIndex < 0) return;
        TableModel model = getModel();
        Object nodeObj = model.getValueAt(rowIndex, 1);
        // Category header rows have no tree node and are ignored.
        if (!(nodeObj instanceof SearchItem)) return;
        TreeNode node = ((SearchItem) nodeObj).getTreeNode();

        // 親ノードをすべて展開する
        expandNode(node);

        // ノードペインが表示されていなければ無視
        ITreeNodePanel nodePanel = this.editorPanel.getPanel(node);
        // If the node still has no panel after expanding its ancestors, focusing is skipped.
        if (nodePanel == null) return;

        // ノードにフォーカス
        this.editorPanel.setFocusedNode(node, true);
    }

    /**
     * Recurses toward the root before expanding, so ancestors open from the top down; the root
     * itself is never expanded here, but the given node is.
     */
    private void expandNode(TreeNode node) {
        if (node == null) throw new IllegalArgumentException();
        if (node.getParent() == null) return;
        expandNode(node.getParent());
        node.setExpand(true);
    }
}
