/*
 * Tracks the node that has focus in the tree editor and offers it as a selection of one heading
 * slot plus one slot per metadata definition in the model's style. The panel drives it through
 * focusChanged and structureChanged, which update the stored node and call notifySelectionChanged.
 * get and size then read that node and the style each time they are called. Until the first focus
 * event the node is null, so size returns 0 and get throws.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;

/**
 * <p>
 * 現在フォーカスされているノードを選択項目として提供する選択モデルの実装
 * </p>
 */
public class DefaultSelectionModel extends AbstractSelectionModel implements SelectionModel, TreeEditorPanelListener {

    /**
     * SelectionElementの実装
     */
    private class ElementImpl implements SelectionElement {

        /** 選択ノードのインデックス */
        private int focusedColIndex;

        /** 選択ノード */
        private TreeNode focusedNode;

        /**
         * プロパティを指定するコンストラクタ。
         * @param focusedNode 選択ノード。
         * @param focusedColIndex 選択ノードのインデックス。
         * @exception IllegalArgumentException 引数がnullの場合
         */
        public ElementImpl(TreeNode focusedNode, int focusedColIndex) {
            // The node is required because every element answers getNode; the column index is
            // stored as given, including -1 from get(0).
            if (focusedNode == null) throw new IllegalArgumentException();
            this.focusedNode = focusedNode;
            this.focusedColIndex = focusedColIndex;
        }

        /**
         * 著者名を取得します。
         * @return 取得した著者名。常にnull。
         */
        public String getAuthor() {
            return null;
        }

        /**
         * 背景色を取得します。
         * @return 取得した背景色。TreeNodePanel.FOCUSED_LINE_BACKGROUND_COLORでの指定値。
         */
        public int getBackground() {
            return TreeNodePanel.FOCUSED_LINE_BACKGROUND_COLOR.getRGB();
        }

        /**
         * 選択ノードのインデックスを取得します。
         * @return 取得したインデックス。
         */
        public int getColumnIndex() {
            return focusedColIndex;
        }

        /**
         * 前景色を取得します。
         * @return 取得した前景色。白色。
         */
        public int getForeground() {
            return Color.white.getRGB();
        }

        /**
         * 選択ノードを取得します。
         * @return 取得した選択ノード。
         */
        public TreeNode getNode() {
            return focusedNode;
        }
    }
    private TreeEditorModel currentModel;

    /**
     * Null until a focus event arrives; size and get treat null as an empty selection.
     */
    private TreeNode focusedNode;

    /**
     * TreeEditorPanelに関連づけられているTreeEditorModelを指定するコンストラクタ。
     * @param current 関連づけられているTreeEditorModel。
     * @exception IllegalArgumentException TreeEditorModelがnullの場合
     */
    public DefaultSelectionModel(TreeEditorModel current) {
        if (current == null) throw new IllegalArgumentException();
        focusedNode = null;
        this.currentModel = current;
    }

    /*
     * SelectionModelの実装
     */

    /**
     * 選択項目を取得します。
     * @see jp.drarelor.treeeditor.SelectionModel#get(int)
     */
    public SelectionElement get(int index) {
        // Only the focus state is checked, not the range. The index is shifted down by one, so
        // get(0) gives column -1 for the heading slot that size counts, and get(1) gives metadata
        // column 0. Each call builds a new element holding the node focused at that moment.
        if (focusedNode == null) throw new ArrayIndexOutOfBoundsException();
        return new ElementImpl(focusedNode, index - 1);
    }

    /**
     * 選択項目数を取得します。
     * @see jp.drarelor.treeeditor.SelectionModel#size()
     */
    public int size() {
        if (focusedNode == null) return 0;
        /* 見出しセルの分1個足しておく */
        int count = 1;
        /* メタデータ数 */
        MetadataDef mt[] = currentModel.getStyle().getMetadataDefs();
        // A null array counts as no metadata, leaving size 1 for the heading alone; three
        // definitions give 4.
        if (mt != null) {
            count += mt.length;
        }
        return count;
    }

    /*
     * TreeEditorPanelListener
     */

    /** {@inheritDoc} */
    public void closingHoistRequested(ITreeEditorPanel source) {
        /* Do nothing. */
    }

    /**
     * {@inheritDoc}
     * <br>
     * フォーカスノードが変わった場合、選択の変更を通知します。
     */
    public void focusChanged(TreeEditorPanel source, TreeNode newNode, int newColIndex) {
        // Only the node is compared and newColIndex is not stored, so moving between columns of
        // the same node changes nothing and sends no notification.
        if (TreeNodeUtil.equals(newNode, focusedNode)) return;
        focusedNode = newNode;
        notifySelectionChanged();
    }

    /** {@inheritDoc} */
    public void hoistClosed(ITreeEditorPanel source) {
        /* Do nothing. */
    }

    /** {@inheritDoc} */
    public void hoistOpened(ITreeEditorPanel source, ITreeNodePanel target) {
        /* Do nothing. */
    }

    /** {@inheritDoc} */
    public void modelChanged(TreeEditorPanel source) {
        /* Do nothing. */
    }

    /** {@inheritDoc} */
    public void openingHoistRequested(ITreeEditorPanel source, TreeNode target) {
        /* Do nothing. */
    }

    /** {@inheritDoc} */
    public void selectionChanged(TreeEditorPanel source) {
        /* Do nothing. */
    }

    /** {@inheritDoc} */
    public void selectionRendererChanged(TreeEditorPanel source) {
        /* Do nothing. */
    }

    /** 
     * {@inheritDoc}
     * <br>
     * このイベントが発生した場合、選択の変更を通知します。
     */
    public void structureChanged(TreeEditorPanel source) {
        // Notifies even when the focused node is unchanged, so listeners re-read size and get,
        // which look up the current style on each call.
        notifySelectionChanged();
    }
}
