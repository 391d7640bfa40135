/*
 * Moves a node under its previous sibling as an undoable operation, with the same isMovable rules
 * as the previous-sibling move. executeDo passes the node path to a MoveNodeOpContext through
 * store, then moves the node. The node stays in the panel's protected list while the move runs,
 * and a focus request is queued on the event dispatch thread. executeUndo calls restore on the
 * same context and refocuses the node found at the stored path.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードを前の兄弟ノードの直下に移動するオペレーションです。
 */
public class MoveRightNodeOp extends AbstractOperation {

    private ITreeEditorPanel panel;
    private TreeNodePath nodePath;
    /**
     * Filled by store on each executeDo and read back by restore on undo.
     */
    private MoveNodeOpContext context;

    public static boolean isMovable(TreeEditorModel model, TreeNode node) {
        if (model == null) {
            throw new IllegalArgumentException();
        }
        
        if (node == null) {
            return false;
        }

        final TreeNode parent = node.getParent();

        // ルートノードは移動不能
        if (TreeNodeUtil.isRoot(model, node)) {
            return false;
        }
        // 前に兄弟ノードが無い場合は移動不能
        final int index = parent.indexOf(node);
        if (index == 0) {
            return false;
        }

        return true;
    }

    public MoveRightNodeOp(
            ITreeEditorPanel panel, TreeNode node) {
        super("ノードの移動");
        if (node == null) {
            throw new IllegalArgumentException();
        }
        this.nodePath = OpUtils.getPath(node);
        this.panel = panel;
        this.context = new MoveNodeOpContext();
    }

    public void executeDo() {
        // Called while the tree is still unmoved, before the path is used to find and move the
        // node.
        this.context.store(this.nodePath);
        final TreeNode node = this.nodePath.getNode();

        if (this.panel != null) {
            this.panel.addProtectedList(node);
        }

        try {
            TreeNodeUtil.moveRight(panel.getModel(), node);

            OpUtils.setFocusedNode(this.panel, node);
        } finally {
            // Runs even if the move throws, so the node does not stay in the protected list.
            if (this.panel != null) {
                this.panel.removeProtectedList(node);

                // 後続のイベントを待って、フォーカスを指定する
                final TreeEditorContext context = this.panel.getContext();
                // If the node has no panel by the time this runs, nothing is focused.
                context.invokeLaterEventDispatchThread(new Runnable() {
                    public void run() {
                        final ITreeNodePanel nodePanel = panel.getPanel(node);
                        if (nodePanel == null) {
                            return;
                        }
                        nodePanel.requestFocus(ITreeNodePanel.FocusRequest.PANEL_ONLY);
                    }
                });
            }
        }
    }

    public void executeUndo() {
        // restore runs before the path is looked up, so getNode finds the node back where it was
        // before the move.
        this.context.restore();
        final TreeNode node = this.nodePath.getNode();

        OpUtils.setFocusedNode(this.panel, node);
    }

}
