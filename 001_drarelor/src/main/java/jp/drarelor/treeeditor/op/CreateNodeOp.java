/*
 * Builds undoable operations that insert one new empty node next to, under, or beside the parent
 * of the current node. getEnterOperation and isAddible are static helpers that let callers choose
 * or check a mode before constructing the operation. executeDo stamps the new node, inserts it
 * according to the mode and focuses it. executeUndo removes that same node and returns focus to
 * the starting node.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードの新規作成に関するオペレーションを表します。<br>
 */
public class CreateNodeOp extends AbstractOperation {

    /** 同じ階層に挿入 */
    public static final int SIBLING = 0;

    /** 親の階層に挿入 */
    public static final int PARENT = 1;

    /** 子供として作成 */
    public static final int CHILD = 2;

    /**
     * One of SIBLING, PARENT or CHILD; any other value makes executeDo throw
     * IllegalStateException.
     */
    private int mode;
    private SingleNodeOpContext context;
    private TreeNode addedNode;
    private String nodeType;

    /**
     * 与えられたノードで enter を押したときのオペレーション種を表す定数を返します。<br>
     * @param model モデル
     * @param node 現在選択されているノード
     * @return SIBLING or CHILD
     */
    public static int getEnterOperation(TreeEditorModel model, TreeNode node) {
        if (model == null || node == null)
            throw new IllegalArgumentException();

        // An empty root has nowhere to place a sibling. A root that has children, and every
        // non-root node, gets SIBLING.
        if (TreeNodeUtil.isRoot(model, node) && node.getChildrenCount() == 0) 
            return CHILD; // 空のルートには子供として追加するしかない
        
        return SIBLING;
    }

    /**
     * 現在選択されているノードに対して、指定のモードでノードを追加できるかを確認します。<br>
     * @param model モデル
     * @param node 現在選択されているノード
     * @param mode オペレーション
     * @return 追加できるなら true
     */
    public static boolean isAddible(TreeEditorModel model, TreeNode node, int mode) {
        if (model == null)
            throw new IllegalArgumentException();
        if (node == null)
            return false;

        // CHILD is accepted at any level, including the root, as long as node is non-null.
        if (mode == CHILD) {
            return true;
        }

        int level = TreeNodeUtil.getLevel(model, node);
        if (level == 0) // ルートには兄弟も親の階層もない
            return false;

        if (mode == SIBLING) // 兄弟ノードへの挿入は問題なし
            return true;

        // PARENT needs level 2 or deeper. For example, a node at level 2 gets the new node after
        // its level-1 parent. A node at level 1 is refused because its parent is the root.
        if (level <= 1)  // 親がルートなので、親の階層には挿入できない
            return false;

        return true;
    }

    /**
     * 新しいインスタンス初期化します。<br>
     * @param panel ノードの操作対象となる UI コンポーネント
     * @param current 起点となる TreeNode のインスタンス
     * @param mode SIBLING,PARENT,CHILD
     * @param nodeType 作成するノードのノードタイプ
     */
    public CreateNodeOp(ITreeEditorPanel panel, TreeNode current, int mode, String nodeType) {
        super("\u30ce\u30fc\u30c9\u306e\u65b0\u898f\u4f5c\u6210");
        if (current == null || nodeType == null)
            throw new IllegalArgumentException();

        this.context = new SingleNodeOpContext(panel, current);
        this.mode = mode;
        this.nodeType = nodeType;
    }

    /**
     * 木操作をします。<br>
     * {@inheritDoc} <br>
     * カレントノードを起点に、モードに合わせた位置に newNode を挿入します。<br>
     */
    @Override
    public void executeDo() {
        TreeNode current = context.getCurrent();
        TreeNode newNode = context.createNewNode();
        // Creation and update times share one timestamp, so a fresh node has create_time equal to
        // update_time.
        long now = System.currentTimeMillis();
        newNode.setCreate_time(now);
        newNode.setUpdate_time(now);
        newNode.setNodeType(this.nodeType);

        // A child inherits type 1 only when it is the first child of a "topic" node of type 1.
        // Otherwise it keeps the type that createNewNode gave it.
        if (this.mode == CHILD 
                && current.getNodeType().equals("topic") // ノードタイプが topic
                && current.getType() == 1
                && current.getChildrenCount() == 0) // 子供がない
            newNode.setType(1); // 親と同じタイプにする

        if (this.mode == SIBLING) {
            TreeNode parent = context.getParent();
            // カレントノードの次に挿入
            parent.insert(current, newNode);
        }
        else if (this.mode == PARENT) {
            // PARENT places the new node right after the current node's parent, inside the
            // grandparent. isAddible's level check guarantees that the grandparent exists.
            TreeNode parent = context.getParent();
            TreeNode parentParent = parent.getParent();
            // 親の次に挿入
            parentParent.insert(parent, newNode);
        }
        else if (this.mode == CHILD) {
            current.add(newNode);
        }
        else
            throw new IllegalStateException();

        // addedNode keeps the inserted node so that undo removes exactly that instance.
        context.setFocusedNode(newNode);
        this.addedNode = newNode;
    }

    /**
     * {@inheritDoc} <br>
     * ただ取り除くだけです。<br>
     */
    @Override
    public void executeUndo() {
        // Focus returns to the starting node before the new node is detached.
        context.setFocusedNode(context.getCurrent());
        TreeNodeUtil.removeNode(this.addedNode);
        this.addedNode = null;
    }
}
