/*
 * Moves several nodes together to a drop position as one undoable operation. Targets and the
 * destination are held as TreeNodePath values and resolved to nodes each time executeDo or
 * executeUndo runs. Each target has its own MoveNodeOpContext. That context captures the target's
 * place just before the move and puts it back on undo.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 複数ノードの移動に関するオペレーションを表します。<br>
 */
public class DragNodeOp extends AbstractOperation {

    private ITreeEditorPanel panel;

    /**
     * Held as a path rather than a node, and resolved again on each do and undo.
     */
    private TreeNodePath moveTo;
    private TreeNodePath[] targets;
    private int position;
    private MoveNodeOpContext[] contexts;

    /**
     * 新しいインスタンス初期化します。<br>
     * @param panel ノードの操作対象となる UI コンポーネント
     * @param moveTo 移動先位置
     * @param targets 移動対象ノード
     * @param position 移動位置(子供/並び順)
     */
    public DragNodeOp(ITreeEditorPanel panel, TreeNode moveTo, TreeNode[] targets, int position) {
        super("\u30ce\u30fc\u30c9\u306e\u79fb\u52d5");

        this.panel = panel;
        this.moveTo = OpUtils.getPath(moveTo);
        this.targets = OpUtils.getPath(targets);
        this.position = position;

        // contexts[i] belongs to targets[i], and the two arrays stay index-aligned.
        this.contexts = new MoveNodeOpContext[this.targets.length];
        for (int i = 0; i < this.targets.length; i++)
            this.contexts[i] = new MoveNodeOpContext();

        // 子供として移動する場合は移動先を展開
        if (position == ControlLabel.RIGHT) {
            // Runs at construction time, not in executeDo, so the destination is expanded even if
            // the operation never executes.
            moveTo.setExpand(true);
        }
    }

    /**
     * 木操作をします。<br>
     * {@inheritDoc} <br>
     */
    @Override
    public void executeDo() {

        // targets に関する履歴設定
        for (int i = 0; i < this.targets.length; i++) {
            // Every target's current place is recorded before any node moves, so the recorded
            // places come from the untouched tree.
            this.contexts[i].store(this.targets[i]);
        }

        // 操作対象ノードの取得
        TreeNode[] targetNodes = OpUtils.getNodes(this.targets);
        TreeNode moveToNode = this.moveTo.getNode();
        TreeNode focusNode = null;

        // 操作
        for (int i = 0; i < targetNodes.length; i++) {
            TreeNode targetNode = targetNodes[i];

            // 指定された位置に移動する
            if (this.position == ControlLabel.RIGHT)
                TreeNodeUtil.moveChildren(moveToNode, targetNode);
            else if (this.position == ControlLabel.UP)
                TreeNodeUtil.moveInsertPrev(this.panel.getModel(), moveToNode, targetNode);
            else if (this.position == ControlLabel.DOWN) {
                // For DOWN the anchor advances to the node just placed. For example, targets A and
                // B dropped below X give X, A, B, which keeps the selection order. UP keeps the
                // order without this, because each node goes directly before X.
                TreeNodeUtil.moveInsertNext(this.panel.getModel(), moveToNode, targetNode);
                moveToNode = targetNode; // 挿入し続ける => 挿入位置更新
            }

            // Focus goes to the first target in the array, whichever position was used.
            if (focusNode == null) 
                focusNode = targetNode; 
        }

        // 最初の移動対象ノードをフォーカスする
        OpUtils.setFocusedNode(this.panel, focusNode);
    }

    /**
     * {@inheritDoc} <br>
     * 移動前の状態に戻します。<br>
     */
    @Override
    public void executeUndo() {
        OpUtils.setFocusedNode(this.panel, this.moveTo.getNode());

        // targets と context 情報の復元開始
        for (int i = 0; i < this.targets.length; i++) {
            // Every context prepares before any restore runs, so no restore starts until all
            // targets have been prepared.
            this.contexts[i].prepareRestoring();
        }

        for (int i = 0; i < this.targets.length; i++) {
            this.contexts[i].restore();
        }
    }
}
