/*
 * Moves one or more nodes relative to a destination node as an undoable operation. The destination
 * and targets are kept as TreeNodePath objects and resolved again on each execute. One
 * MoveNodeOpContext per target records that target's state before the move. executeDo stores all
 * contexts, then moves each target in array order according to position. executeUndo prepares
 * every context before restoring any of them.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ドラッグによるノードの移動操作.
 */
public class DragNodeOp extends AbstractOperation {

    /** ツリーエディタパネル. */
    private TreeEditorPanel panel;
    /** 移動先のノードのパス. */
    private TreeNodePath moveTo;
    /** 対象となるノードのパス. */
    private TreeNodePath[] targets;
    /** 移動位置. */
    private int position;

    /** 対象ノードごとの操作前の状態を保存するコンテキスト. */
    private MoveNodeOpContext[] contexts;

    /**
     * コンストラクタ.
     * @param panel ツリーエディタパネル
     * @param moveTo 移動先のノード
     * @param targets 対象ノード
     * @param position 移動位置
     */
    public DragNodeOp(TreeEditorPanel panel, TreeNode moveTo, TreeNode[] targets, final int position) {
        super("ノードの移動");

        this.panel = panel;
        // Paths are taken at construction, so they describe the tree as it is when the operation
        // is created.
        this.moveTo = OpUtils.getPath(moveTo);
        this.targets = OpUtils.getPath(targets);
        this.position = position;

        // One context per target, with the same index as in targets.
        contexts = new MoveNodeOpContext[this.targets.length];

        for (int i = 0; i < this.targets.length; i++) {
            contexts[i] = new MoveNodeOpContext();
        }
    }

    /**
     * 操作処理を実行する.
     */
    @Override
    public void executeDo() {

        // 操作前の状態を保存する
        for (int i = 0; i < targets.length; i++) {
            // All states are stored before any node moves, so each one records its place in the
            // unchanged tree.
            contexts[i].store(targets[i]);
        }

        TreeNode[] n = OpUtils.getNodes(targets);
        TreeNode tomoveNode = moveTo.getNode();

        TreeNode focused = null;

        // With DOWN, each target is inserted after the one moved before it, so the targets keep
        // their array order below the destination. With RIGHT and UP, every target is placed
        // relative to the same destination node. Any other position moves nothing but still sets
        // focus.
        for (int i = 0; i < n.length; i++) {
            TreeNode tomove = n[i];

            if (position == ControlLabel.RIGHT) {
                // 自分自身を移動先の先頭に挿入するように動かす
                TreeNodeUtil.moveChildren(tomoveNode, tomove);

            } else if (position == ControlLabel.UP) {
                // 自分自身を移動先の直上に挿入するように動かす
                TreeNodeUtil.moveInsertPrev(tomoveNode, tomove);

            } else if (position == ControlLabel.DOWN) {
                // 自分自身を移動先の直下に挿入するように動かす
                TreeNodeUtil.moveInsertNext(tomoveNode, tomove);

                // 連続して移動させることになるので、前回移動させた先を移動先とする
                tomoveNode = tomove;
            }

            // Focus goes to the first target in the array.
            if (focused == null) {
                focused = tomove;
            }
        }
        OpUtils.setFocusedNode(panel, focused);
    }

    /**
     * 操作処理をもとに戻す.
     */
    @Override
    public void executeUndo() {

        // All contexts are prepared before the first restore begins; the two passes run separately
        // and in this order.
        for (int i = 0; i < targets.length; i++) {
            contexts[i].prepareRestoring();
        }

        // 操作前の状態に戻す
        for (int i = 0; i < targets.length; i++) {
            contexts[i].restore();
        }
    }
}
