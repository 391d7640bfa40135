package jp.drarelor.treeeditor;

/**
 * インデックス。
 */
public class TreeNodeIndex {

    /**
     * インデックスに含むノードの種類か。
     * @param node ノード
     * @return true インデックスに含むノードの場合
     */
    public static boolean isSection(final TreeNode node) {

        if (node == null) {
            throw new IllegalArgumentException();
        }

        // Only nodes of type "topic" are counted in the index.
        if (node.getNodeType().equals("topic")) {
            return true;
        }

        return false;
    }

    /**
     * 現在のインデックス。
     */
    private int index;

    /**
     * インクリメントする。
     * @param node ノード
     * @return 更新前の値、またはインデックスに含まないノードの場合は -1 を返す
     */
    public int increment(final TreeNode node) {

        if (node == null) {
            throw new IllegalArgumentException();
        }

        if (!isSection(node)) {
            return -1;
        }

        // This returns the value before the increment. Non-topic nodes do not use up a number, so
        // with base 1 the topics are numbered 1, 2, 3 and the other nodes get -1.
        final int result = this.index;
        ++this.index;

        return result;
    }

    /**
     * コンストラクタ。
     */
    public TreeNodeIndex() {

        this.index = 0;
    }

    /**
     * コンストラクタ。
     * @param baseIndex 最初のインデックス
     */
    public TreeNodeIndex(final int baseIndex) {

        this.index = baseIndex;
    }
}
