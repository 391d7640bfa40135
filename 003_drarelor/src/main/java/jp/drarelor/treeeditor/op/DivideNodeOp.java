/*
 * Splits one node's text at a character position into two nodes as an undoable operation, either
 * as siblings under the same parent or by adding the tail as a child of the target. isDividable
 * tells whether a node can be split in a given mode. The constructor records the target through a
 * SingleNodeOpContext, along with the mode and the position. executeDo creates and inserts the new
 * node, moves focus and caret, and remembers the original text, update time and added node.
 * executeUndo removes that node and writes the text and time back, so it relies on a completed
 * executeDo before it.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * 分割操作.
 */
public class DivideNodeOp extends AbstractOperation {

    /** 同じ親ノードの下に分割するモード. */
    public static final int SIBLING = 0;
    /** 自分の子ノードとして分割するモード. */
    public static final int CHILD = 1;

    /**
     * 分割可能かどうかをチェックする.
     * @param node 対象ノード
     * @param mode 分割方式
     * @return 分割可能な場合はtrue、そうでない場合はfalse
     */
    public static boolean isDividable(TreeNode node, final int mode) {
        // A null node can never be divided, whatever the mode.
        if (node == null) return false;

        // CHILD mode needs no parent because the new node is attached under the target itself, so
        // even a parentless node qualifies.
        if (mode == CHILD) {
            // 子ノードのモードの場合分離可能
            return true;
        }

        // Any other mode value, SIBLING included, needs a parent to take the new sibling; a node
        // without one returns false.
        TreeNode parent = node.getParent();
        if (parent == null) return false;
        return true;
    }

    /** 操作対象とモード情報. */
    private SingleNodeOpContext context;
    /** 分割モード. */
    private int mode;
    /** 分割位置. */
    private int position;

    /** 操作前のテキスト値. */
    private String oldText;
    /** 操作前の更新時間. */
    private long oldUpdateTime;
    /** 追加したノード. */
    private TreeNode addedNode;

    /**
     * コンストラクタ.
     * @param panel ツリーエディタパネル
     * @param targetNode 対象ノード
     * @param mode モード（同じ階層 or 子）
     * @param position ノードの分割位置（0の場合はノードの先頭、ノードのテキスト文字数と同じ場合はノードの末尾で分割）
     */
    public DivideNodeOp(TreeEditorPanel panel, TreeNode targetNode, final int mode, final int position) {

        super("ノードの分割");

        // The target is held through the context, and executeDo and executeUndo both read it back
        // with getCurrent.
        context = new SingleNodeOpContext(panel, targetNode);
        this.mode = mode;
        this.position = position;

        // These stay empty until executeDo records the pre-split values that executeUndo writes
        // back.
        oldText = null;
        oldUpdateTime = 0;
    }

    /**
     * 操作処理を実行する.
     */
    @Override
    public void executeDo() {
        TreeNode targetNode = context.getCurrent();

        TreeNode newNode = context.createNewNode();

        // One timestamp serves as both the creation time and the update time of the new node.
        long t = System.currentTimeMillis();
        newNode.setCreate_time(t);
        newNode.setUpdate_time(t);

        // テキスト
        String text = targetNode.getText();
        // Captured before any setText, so undo restores the original update time rather than the
        // one written below.
        long time = targetNode.getUpdate_time();
        // position must lie between 0 and the text length, or substring throws
        // StringIndexOutOfBoundsException; for example, text "abcde" with position 2 gives head
        // "ab" and tail "cde".
        String headText = text.substring(0, position);
        String tailText = text.substring(position);
        TreeNode focused;

        // In sibling mode the case depends on position. At the end, the target keeps the head and
        // the new node goes after it. At 0 or in the middle, the new node takes the head and goes
        // before the target, which keeps the tail.
        if (mode == SIBLING) {
            // 自分と同じ階層の場合
            if (position == text.length()) {
                // 最後尾に新規のノードを追加する場合

                // ターゲットにテキストを設定
                targetNode.setText(headText);
                targetNode.setUpdate_time(System.currentTimeMillis());

                // 次の文字列を設定
                newNode.setText(tailText);

                // This path relies on the target having a parent, which isDividable checks for
                // SIBLING mode.
                TreeNode parent = context.getParent();

                // ターゲットの次に入れ込む
                parent.insert(targetNode, newNode);
                focused = newNode;

            } else if (position == 0) {
                // 先頭部分に新規のノードを追加する場合

                // 次の文字列を設定
                targetNode.setText(tailText);
                targetNode.setUpdate_time(System.currentTimeMillis());

                // 新規ノードに先頭の文字列を設定
                newNode.setText(headText);

                TreeNode parent = context.getParent();

                // ターゲットの前に入れ込む
                int index = parent.indexOf(targetNode);
                // Adding at the target's old index puts the new node directly before it and shifts
                // the target down one place; for example, a target at index 2 ends up at 3.
                parent.add(index, newNode);
                // Focus stays on the target, which now holds the text that came after the split
                // point.
                focused = targetNode;

            } else {
                // 途中にノードを追加する場合

                // 次の文字列を設定
                targetNode.setText(tailText);
                targetNode.setUpdate_time(System.currentTimeMillis());

                // 新規ノードに先頭の文字列を設定
                newNode.setText(headText);
                // Only the middle-split case copies the target's style to the new node; the end
                // and start cases leave the style as created.
                TreeNodeUtil.copyTreeNodeStyle(targetNode, newNode);

                TreeNode parent = context.getParent();

                // ターゲットの前に入れ込む
                int index = parent.indexOf(targetNode);
                parent.add(index, newNode);

                focused = targetNode;
            }

            // Every sibling result gets the target's type, while a CHILD split keeps the type the
            // new node was created with.
            newNode.setType(targetNode.getType());

        } else if (mode == CHILD) {
            // 子ノードとして扱う場合

            // ターゲットにテキストを設定
            targetNode.setText(headText);
            targetNode.setUpdate_time(System.currentTimeMillis());

            // 次の文字列を設定追加
            newNode.setText(tailText);
            // In CHILD mode the tail node is attached to the target itself, and focus goes to it.
            targetNode.add(newNode);

            focused = newNode;

        } else {
            // Any mode other than SIBLING or CHILD fails here, before any text is changed.
            throw new IllegalStateException();
        }

        // フォーカスを設定する
        context.setFocusedNode(focused);
        // In every mode the focused node starts with the text that followed the split point, so
        // caret 0 sits exactly at the split.
        context.setCaretPosition(focused, 0);

        // Saved only after a split completes, so an exception above leaves these fields as they
        // were.
        oldText = text;
        oldUpdateTime = time;

        addedNode = newNode;
    }

    /**
     * 操作処理をもとに戻す.
     */
    @Override
    public void executeUndo() {

        // Removing the added node first undoes the insertion in every mode, and then the target
        // gets its full original text back.
        TreeNodeUtil.removeNode(addedNode);
        addedNode = null;

        TreeNode current = context.getCurrent();

        current.setText(oldText);
        current.setUpdate_time(oldUpdateTime);

        oldText = null;
        // Reset so the old values are not carried past this undo.
        oldUpdateTime = 0;

        // フォーカスを設定する
        context.setFocusedNode(context.getCurrent());
        // カーソルの位置を設定する
        context.setCaretPosition(context.getCurrent(), position);
    }
}
