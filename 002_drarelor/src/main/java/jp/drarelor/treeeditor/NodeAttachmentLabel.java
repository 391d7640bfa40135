/*
 * Shows a tree node's own AttachedContent as an image label, draws the current selection over it
 * and turns key presses into tree editing operations. getContent reads the node's content on each
 * call and wraps an AttachedContent in a HolderImpl, returning null for any other content. Each
 * createKeyAdapter call builds an ImageLabelKeyAdapter that runs CreateNodeOp, MoveRightNodeOp,
 * MoveLeftNodeOp or RemoveNodeOp through the context and resolves up and down moves to the
 * neighbouring line's content component. setSelection stores currentSelection and repaints; paint
 * draws it over the image.
 */
package jp.drarelor.treeeditor;

import java.awt.Graphics;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.attachment.AttachmentLabel;
import jp.drarelor.treeeditor.image.ImageHolder;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * ノードの添付コンテンツを表示するラベルです．
 */
public class NodeAttachmentLabel extends AttachmentLabel {

    private static final long serialVersionUID = 1L;

    /**
     * Editing context; the key adapter runs operations through it and records copied nodes in it.
     */
    private TreeEditorContext context;

    /**
     * Editor panel taken from the node panel given to the constructor; used for panel lookups,
     * rendering, the model and its data store.
     */
    private TreeEditorPanel parentPanel;

    private TreeNode node;

    /**
     * Selection drawn over the image; null until setSelection is first called.
     */
    private SelectionElement currentSelection;

    private boolean editable;

    /**
     * インスタンスを生成します．
     *
     * @param context
     *            編集のコンテキスト
     * @param panel
     *            このコンポーネントを使用するノードパネル
     * @param node
     *            このコンポーネントが担当するノード
     * @param editable
     *            編集を反映する場合は <code>true</code>
     */
    public NodeAttachmentLabel(TreeEditorContext context, TreeNodePanel panel,
            TreeNode node, boolean editable) {

        super(context, panel, node);

        this.context = context;
        this.parentPanel = panel.getTreeEditorPanel();
        this.node = node;
        this.currentSelection = null;
        this.editable = editable;

    }

    /**
     * キーアダプタを生成します．
     *
     * @return キーアダプタ
     */
    public TreeEditorKeyAdapter<NodeAttachmentLabel> createKeyAdapter() {
        return new ImageLabelKeyAdapter(this.parentPanel, this.node, this);
    }

    @Override
    public void moveFocus(FocusableContentComponent.Direction dir) {
        // A null direction is rejected before any adapter is built.
        if (dir == null) throw new IllegalArgumentException();
        createKeyAdapter().moveFocus(TreeEditorKeyAdapter.resolveDirection(dir));
    }

    @Override
    public int getIndentWidth() {

        // Returns 0 when the editor panel has no node panel for this node.
        ITreeNodePanel nodePanel = this.parentPanel.getPanel(this.node);
        if (nodePanel == null) {
            return 0;
        }

        // インデント幅の判断はノードパネルに任せます．
        return nodePanel.getIndentWidth();

    }

    @Override
    public void paint(Graphics g) {
        // The label is painted first so the selection rendering lies on top.
        super.paint(g);
        this.parentPanel.getSelectionRenderer().render(g, getSize(),
                this.currentSelection);
    }

    @Override
    public void setSelection(SelectionElement selection) {
        this.currentSelection = selection;
        repaint();
    }

    @Override
    public TreeNode getNode() {
        return this.node;
    }

    @Override
    public void setCaretX(int cursorX, int direction) {
        // 動作しません．
    }

    @Override
    public void setCaretY(int cursorY, int direction) {
        // 動作しません．
    }

    @Override
    public TransferableTypeSelector createTypeSelector() {
        return new DefaultTransferableTypeSelector(this.parentPanel);
    }

    @Override
    public boolean isEditable() {
        return this.editable;
    }

    @Override
    protected ImageHolder getContent() {

        // Only the node's own content is used, not its metadata; null is returned unless it is an
        // AttachedContent.
        RichContent content = this.node.getContent();
        if (content == null) {
            return null;
        }
        if (!(content instanceof AttachedContent)) {
            return null;
        }
        return new HolderImpl((AttachedContent) content);
    }

    /**
     * イメージラベル用のアダプタです．
     */
    private class ImageLabelKeyAdapter extends
            TreeEditorKeyAdapter<NodeAttachmentLabel> {

        /**
         * インスタンスを生成します．
         *
         * @param panel
         *            パネル
         * @param node
         *            ノード
         * @param component
         *            コンポーネント
         */
        public ImageLabelKeyAdapter(TreeEditorPanel panel, TreeNode node,
                NodeAttachmentLabel component) {
            super(panel, node, component);
        }

        @Override
        protected int acceptMoving(int direction) {
            return 0;
        }

        @Override
        protected void doEnter(boolean withAlt) {
            // Only plain Enter acts. It asks CreateNodeOp which creation fits this node, checks
            // that the model allows it, and creates a node of this node's type.
            if (!withAlt) {
                // エンターキーが押下された場合
                TreeNode node = getNode();
                ITreeEditorPanel panel = getPanel();

                int opType = CreateNodeOp.getEnterOperation(panel.getModel(),
                        node);
                if (!CreateNodeOp
                        .isAddible(panel.getModel(), node, opType)) {
                    return;
                }

                CreateNodeOp op = new CreateNodeOp(panel, node, opType,
                        node.getNodeType());
                context.execute(op);
            }
        }

        @Override
        protected void doTab(boolean withShift) {
            // タブキーが押下された場合
            TreeNode node = getNode();
            ITreeEditorPanel panel = getPanel();

            // Tab moves the node right and Shift+Tab moves it left, each only when isMovable
            // allows it.
            if (!withShift) {
                if (!MoveRightNodeOp.isMovable(panel.getModel(), node)) {
                    return;
                }

                MoveRightNodeOp op = new MoveRightNodeOp(panel, node);
                context.execute(op);

            } else {
                if (!MoveLeftNodeOp.isMovable(panel.getModel(), node)) {
                    return;
                }

                MoveLeftNodeOp op = new MoveLeftNodeOp(panel, node);
                context.execute(op);

            }

        }

        @Override
        protected boolean doBackSpace() {
            return removeNode();
        }

        @Override
        protected boolean doDelete() {
            return removeNode();
        }

        @Override
        protected void doAllDelete() {
            // The node is recorded as copied data in the context before removeNode runs, so the
            // copy is kept even when removal is refused.
            TreeNode[] nodes = new TreeNode[] { NodeAttachmentLabel.this.node };
            context.setCopyNode(
                    TreeEditorFrame.getFrame(NodeAttachmentLabel.this.parentPanel),
                    nodes, NodeAttachmentLabel.this.parentPanel.getModel()
                            .getDataStore());
            removeNode();
        }

        @Override
        protected JComponent getComponentRelative(int direction,
                boolean includeChild) {
            TreeNode node = getNode();
            ITreeEditorPanel panel = getPanel();
            TreeNode retNode = null;
            // 0 は前の行，1 は次の行
            if (direction == 0) {
                retNode = TreeNodeUtil.movePrevLineNode(panel.getModel(),
                        node, includeChild);
            } else if (direction == 1) {
                retNode = TreeNodeUtil.moveNextLineNode(panel.getModel(),
                        node, includeChild);
            }
            if (retNode == null) {
                return null;
            }
            ITreeNodePanel retNodePanel = panel.getPanel(retNode);
            if (retNodePanel == null) {
                return null;
            }

            return retNodePanel.getContentComponent();
        }

        /**
         * ノードを削除します．
         *
         * @return 現在のノードを削除した場合は <code>true</code>
         */
        private boolean removeNode() {
            // The root node is never removed; false is returned.
            if (TreeNodeUtil.isRoot(NodeAttachmentLabel.this.parentPanel
                    .getModel(), NodeAttachmentLabel.this.node)) {
                return false;
            }

            ITreeEditorPanel panel = getPanel();
            // This local context comes from the panel and shadows the context field inside this
            // method.
            TreeEditorContext context = panel.getContext();

            TreeNode[] nodes = new TreeNode[] { NodeAttachmentLabel.this.node };
            if (RemoveNodeOp.isRemovable(panel, nodes)) {
                // 子ノードが存在する場合とデータがある場合はバックスペースで削除できない
                if (!RemoveNodeOp.isEmpty(NodeAttachmentLabel.this.node)) {
                    return false;
                }

                // The caret is placed before RemoveNodeOp executes, while this node is still in
                // the model.
                setPreviousEndOfCaret();

                RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
                context.execute(op);

            }

            return true;
        }

    }

}
