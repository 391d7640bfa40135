/*
 * Undoable operation that moves a tree node one level left via TreeNodeUtil.moveLeft, with
 * isMovable as its precondition check. The constructor records only the node's path. executeDo
 * resolves that path and saves the positions of the node and of every later sibling. It then
 * performs the move while the node is in the panel's protected list, and queues a focus request.
 * executeUndo restores the saved positions and clears the sibling snapshots, so the next executeDo
 * starts from an empty list.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

public class MoveLeftNodeOp extends AbstractOperation {

    private ITreeEditorPanel panel;
    private TreeNodePath nodePath;
    private MoveNodeOpContext context;
    private ArrayList<MoveNodeOpContext> childContext;

    /**
     * A null model is a caller error and throws. A null node, the root, or a node whose parent has
     * no parent is simply reported as not movable.
     */
    public static boolean isMovable(TreeEditorModel model, TreeNode node) {
        if (model == null) {
            throw new IllegalArgumentException();
        }
        if (node == null) {
            return false;
        }
        if (TreeNodeUtil.isRoot(model, node)) {
            return false;
        }
        if (node.getParent().getParent() == null) {
            return false;
        }

        return true;
    }

    public MoveLeftNodeOp(ITreeEditorPanel panel, TreeNode node) {
        super("ノードの移動");

        if (node == null) {
            throw new IllegalArgumentException();
        }

        // Stores a path rather than the node; executeDo and executeUndo look the node up again
        // through it.
        this.nodePath = OpUtils.getPath(node);
        this.panel = panel;

        this.context = new MoveNodeOpContext();
        this.childContext = new ArrayList<MoveNodeOpContext>();
    }

    @Override
    public void executeDo() {
        this.context.store(this.nodePath);
        TreeNode node = this.nodePath.getNode();

        if (this.panel != null) {
            this.panel.addProtectedList(node);
        }

        try {
            TreeNode parentNode = node.getParent();
            int index = parentNode.indexOf(node);
            // Snapshots every sibling after the node before the move, so undo can return each one
            // to where it was.
            for (int i = index + 1; i < parentNode.getChildrenCount(); i++) {
                TreeNode childNode = parentNode.getChild(i);
                MoveNodeOpContext childCtx = new MoveNodeOpContext();
                childCtx.store(OpUtils.getPath(childNode));
                this.childContext.add(childCtx);
            }

            TreeNodeUtil.moveLeft(this.panel.getModel(), node);

            OpUtils.setFocusedNode(this.panel, node);

        } finally {
            if (this.panel != null) {
                this.panel.removeProtectedList(node);

                // This local shadows the context field that holds the node's saved position.
                TreeEditorContext context = this.panel.getContext();
                context.invokeLaterEventDispatchThread(new Runnable() {
                    public void run() {
                        ITreeNodePanel nodePanel = panel.getPanel(node);
                        if (nodePanel == null) {
                            return;
                        }
                        nodePanel.requestFocus(ITreeNodePanel.FocusRequest.PANEL_ONLY);
                    }
                });
            }
        }
    }

    @Override
    public void executeUndo() {
        this.context.restore();

        for (int i = 0; i < this.childContext.size(); i++) {
            MoveNodeOpContext childCtx = this.childContext.get(i);
            childCtx.restore();
        }

        // Cleared because executeDo appends fresh snapshots on each run; without this, a redo
        // would leave stale and duplicate entries for the next undo.
        this.childContext.clear();

        TreeNode node = this.nodePath.getNode();

        OpUtils.setFocusedNode(this.panel, node);
    }
}
