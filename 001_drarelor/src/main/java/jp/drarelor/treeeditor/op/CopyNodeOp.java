/*
 * Copies a node subtree from one data store into another as an undoable operation. The constructor
 * only records the panel, the anchor node (wrapped in a SingleNodeOpContext), both stores and the
 * position. The copy is built and inserted in executeDo. executeUndo detaches the node that
 * executeDo last added. dispose releases the source store.
 */
package jp.drarelor.treeeditor.op;

import java.io.IOException;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードのインポートに関するオペレーションを表します。<br>
 */
public class CopyNodeOp extends AbstractOperation{

    /** オペレーションの名前 */
    public static final String NAME = "\u30c7\u30fc\u30bf\u306e\u30a4\u30f3\u30dd\u30fc\u30c8";

    private ITreeEditorPanel panel;
    private SingleNodeOpContext context;
    private TreeNode addedNode;
    private TreeNode original;
    private int position;

    private DataStore targetStore;
    private DataStore originalStore;
    /**
     * Progress reporter for the copy step; executeDo swaps it for a NullTaskStatus after its first
     * use.
     */
    private TaskStatus taskStatus;

    /**
     * 新しいインスタンス初期化します。<br>
     * @param panel ノードの操作対象となる UI コンポーネント
     * @param target 操作対象 TreeNode のインスタンス
     * @param targetStore コピー先の DataStore
     * @param original コピー元 TreeNode のインスタンス
     * @param originalStore コピー元の DataStore (dispose で閉じられます)
     * @param position コピー先位置
     * @param taskStatus 処理進捗ステータス
     */
    public CopyNodeOp(ITreeEditorPanel panel,
                        TreeNode target, DataStore targetStore,
                        TreeNode original, DataStore originalStore,
                        int position,
                        TaskStatus taskStatus) {
        super(NAME);

        this.panel = panel;
        this.context = new SingleNodeOpContext(panel, target);
        this.targetStore = targetStore;

        this.original = original;
        this.originalStore = originalStore;
        this.position = position;
        this.taskStatus = taskStatus;
    }

    /**
     * {@inheritDoc} <br>
     * originalStore も閉じます。<br>
     */
    @Override
    public void dispose() {
        // Disposes the source store at most once: the field is cleared, so a second dispose call
        // does nothing.
        if (this.originalStore != null) {
            this.originalStore.dispose();
            this.originalStore = null;
        }
    }

    /**
     * {@inheritDoc} <br>
     * original をコピーしたノードを生成し、指示された位置に挿入します。<br>
     */
    @Override
    public void executeDo() {
        TreeNode targetNode = null;

        try {
        	// The copy is made with its own NullTaskStatus, so only the single progress() call
        	// below reaches the caller's reporter.
        	targetNode = this.original.copyNode(this.originalStore, this.targetStore, new NullTaskStatus());
        }
        catch (IOException e) {
            // executeDo cannot throw IOException, so a failed copy is rethrown unchecked.
            throw new RuntimeException(e);
        }

        this.taskStatus.progress();
        // After the first run, later executeDo calls (such as a redo) report no further progress
        // to the original reporter.
        this.taskStatus = new NullTaskStatus();
        
        // 指定された位置に移動する
        TreeNode moveToNode = context.getCurrent();
        // RIGHT adds the copy as a child of the anchor, UP inserts it before the anchor and DOWN
        // inserts it after the anchor.
        if (this.position == ControlLabel.RIGHT)
            TreeNodeUtil.copyChildren(moveToNode, targetNode);
        else if (this.position == ControlLabel.UP)
            TreeNodeUtil.copyInsertPrev(this.panel.getModel(), moveToNode, targetNode);
        else if (this.position == ControlLabel.DOWN)
            TreeNodeUtil.copyInsertNext(this.panel.getModel(), moveToNode, targetNode);

        // Expands the new parent so that the inserted copy is visible before it gets focus.
        if (targetNode.getParent() != null)
            targetNode.getParent().setExpand(true);
        this.context.setFocusedNode(targetNode);
        this.addedNode = targetNode;
    }

    /**
     * {@inheritDoc} <br>
     * ただ取り除くだけです。<br>
     */
    @Override
    public void executeUndo() {
        // Focus moves back to the anchor before the copy is removed, so it never stays on a
        // detached node.
        this.context.setFocusedNode(this.context.getCurrent());
        TreeNodeUtil.removeNode(this.addedNode);
        this.addedNode = null;
    }
}
