/*
 * Saves a selection and later restores it on an editor pane, in one of two modes. getSelection
 * chooses the mode. If more than one tree node is selected, it stores the node array; otherwise it
 * stores the pane's selection start and end. In node mode, restore re-selects each node's panel
 * and saves the panel that owns the given pane for last. In range mode, restore places the caret
 * or selects text. The two modes are told apart by a null node array versus negative positions.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import javax.swing.JEditorPane;

import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * テキストエリアの選択範囲を退避し，元の位置に復元するためのクラスです．<p>
 * 
 * 複数のノードが選択されているときは，選択ノード配列を保存し，
 * 復元時にはエディタペインを持つノードを最後に選択します．
 */
public class TextSelection {
    
    /** セル内テキストを表示するテキストエリアのオーナーフレーム */
    private TreeEditorFrame owner;

    /** テキスト選択開始位置(マイナスのときは復元しない) */
    private int start;
    
    /** テキスト選択終了位置(マイナスのときは復元しない) */
    private int end;

    /** ノードの配列(nullのときはテキスト選択範囲を復元) */
    private TreeNode[] nodes;

    /**
     * エディタ情報からテキスト選択範囲オブジェクトを取得します．
     * @param frame ツリーエディタフレーム
     * @param editorPane テキストエディタペイン
     * @return テキスト選択範囲オブジェクト 
     */
    public static TextSelection getSelection(TreeEditorFrame frame, JEditorPane editorPane) {
        if(frame == null || editorPane == null) throw new IllegalArgumentException();
        // SELECTED_ALL gathers every selected node. A single selected node, or none, falls through
        // to range mode.
        TreeNode[] nodes = frame.getITreeEditorPanel().getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
        if(nodes != null && nodes.length > 1) {
            return new TextSelection(frame, nodes);
        }
        int start = editorPane.getSelectionStart();
        int end = editorPane.getSelectionEnd();
        return new TextSelection(frame, start, end);
    }

    /**
     * 初期化
     * @param owner オーナーフレーム
     * @param start テキスト選択開始位置
     * @param end テキスト選択終了位置
     */
    public TextSelection(TreeEditorFrame owner, int start, int end) {
        if(owner == null) throw new IllegalArgumentException();
        this.owner = owner;
        this.start = start;
        this.end = end;
        this.nodes = null;
    }

    /**
     * 初期化
     * @param owner オーナーフレーム
     * @param selectedNodes　選択状態のノード
     */
    public TextSelection(TreeEditorFrame owner, TreeNode[] selectedNodes) {
        if(owner == null || selectedNodes == null) throw new IllegalArgumentException();
        this.owner = owner;
        // Node mode stores -1 for both positions, but restore returns from the node branch before
        // the positions would ever be checked.
        this.start = -1;
        this.end = -1;
        this.nodes = selectedNodes;
    }
    
    
    /**
     * テキスト選択開始位置を返します．
     * @return テキスト選択開始位置(マイナスのときは復元しない)
     */
    public int getStart() {
        return start;
    }

    /**
     * テキスト選択開始位置を設定します．
     * @param start 　テキスト選択開始位置
     */
    public void setStart(int start) {
        this.start = start;
    }

    /**
     * テキスト選択終了位置を返します．
     * @return テキスト選択終了位置(マイナスのときは復元しない)
     */
    public int getEnd() {
        return end;
    }

    /**
     * テキスト選択終了位置を設定します．
     * @param end テキスト選択終了位置
     */
    public void setEnd(int end) {
        this.end = end;
    }
    
    
    /**
     * 選択範囲を復元します．
     * @param editorPane 対象エディタペイン
     */
    public void restore(JEditorPane editorPane) {
        if(editorPane == null) throw new IllegalArgumentException();
        if(nodes != null) {
            //  複数選択状態に戻す
            ITreeNodePanel main = null;
            // Nodes with no panel are skipped. Every other panel is selected at once, except the
            // one whose content component is this pane, which is held back.
            for(TreeNode node: nodes) {
                ITreeNodePanel panel = owner.getITreeEditorPanel().getPanel(node);
                if(panel == null) continue;
                if(panel.getContentComponent() == editorPane) {
                    main = panel;
                } else {
                    panel.setSelected(true);
                }
            }
            // When no panel shows this pane, the other panels stay selected and no panel is
            // selected last.
            if(main == null) {
                return;
            }
            //  メインを最後にやっておく
            main.setSelected(true);
            return;
        }

        // Negative positions, whether from the node constructor or from setStart/setEnd, skip
        // restoring entirely.
        if(start < 0 || end < 0) return;    //  ステータスがおかしいときはスキップ

        // Example: start 4, end 4 puts the caret at 4 and requests focus. Start 2, end 7 selects
        // characters 2 through 6. Start 7, end 2 is treated as no selection, with the caret at 7.
        if(end <= start) {
            //  選択なし
            editorPane.setCaretPosition(start);

            editorPane.requestFocus();
        } else {
            //  テキスト選択範囲を復元
            editorPane.select(start, end);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "TextSelection [start=" + start + ", end=" + end + "]";
    }
}
