/*
 * Undoable change to a style's metadata definitions, with an optional pass over every node of a
 * tree. executeDo saves a copy of the style, lets the subclass change the definitions, then walks
 * the tree depth first and calls the per-node executeDo. executeUndo copies the saved style back
 * and walks the tree again, calling the per-node executeUndo. The saved copy doubles as a state
 * flag, so do and undo must alternate, starting with do, or IllegalStateException is thrown.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * メタデータ属性ののモデル一覧に対して操作を行う抽象クラス。
 */
public abstract class AbstractMetadataDefOp extends AbstractOperation {
    private DocumentStyle style;
    private DocumentStyle oldStyle;

    /**
     * May be null, in which case only the style changes and no per-node hook runs.
     */
    private TreeNode rootNode;

    public AbstractMetadataDefOp(String name, DocumentStyle style,
            TreeNode rootNode) {
        super(name);

        if (style == null) {
            throw new IllegalArgumentException();
        }

        this.style = style; // 対象スタイル
        this.rootNode = rootNode; // 対象ノードたち
        this.oldStyle = null;
    }

    @Override
    public final void executeDo() {
        if (oldStyle != null) { // すでに操作済
            throw new IllegalStateException();
        }
        oldStyle = style.copy(); // コピーを保存

        execute(style); // モデルリストに対して操作

        if (rootNode != null) { // 各ノードに対して操作
            executeDoRecursive(rootNode);
        }
    }

    @Override
    public final void executeUndo() {
        if (oldStyle == null) {
            throw new IllegalStateException();
        }
        // Restores into the same style object instead of replacing it, so everything holding that
        // reference sees the old definitions again.
        DocumentStyle.copy(oldStyle, style); // モデルを戻す。
        oldStyle = null;

        if (rootNode != null) { // 各ノードに対して操作
            executeUndoRecursive(rootNode);
        }
    }

    /**
     * 初期状態の一覧に対して何を行うか。
     * executeDo の呼び出し時に呼ばれる。
     */
    protected abstract void execute(DocumentStyle style);

    protected void executeDo(TreeNode node) {
        // do nothing
    }

    protected void executeUndo(TreeNode node) {
        // do nothing
    }

    protected int getColumnCount() {
        return style.getMetadataDefs().length;
    }

    private void executeDoRecursive(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        // A parent is handled before its children, and children are visited in index order.
        executeDo(node);

        for (int i = 0; i < node.getChildrenCount(); i++) {
            TreeNode childNode = node.getChild(i);
            executeDoRecursive(childNode);
        }
    }

    private void executeUndoRecursive(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        executeUndo(node);

        for (int i = 0; i < node.getChildrenCount(); i++) {
            TreeNode childNode = node.getChild(i);
            executeUndoRecursive(childNode);
        }
    }
}
