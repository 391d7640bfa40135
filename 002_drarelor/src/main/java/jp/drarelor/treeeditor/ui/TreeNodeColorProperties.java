package jp.drarelor.treeeditor.ui;

import jp.drarelor.treeeditor.TreeNode;

/**
 * TreeNode 向けの decorator pattern による ColorProperties 実装クラス.
 * <P>
 * ツリーの各ノードの色については, {@link TreeNode}に保持するようにする.
 * このクラスは, そのカラープロパティの薄いラッパーとして取り扱う.
 */
public class TreeNodeColorProperties extends AbstractColorProperties
{

    private TreeNode node = null;

    /**
     * コンストラクタ.
     *
     * @param parent 親の ColorProperties
     * @param node delegate クラス
     */
    public TreeNodeColorProperties(ColorProperties parent, TreeNode node)
    {
        // The parent is handed to the superclass before the node check, which can only run after
        // the super call.
        super(parent);
        
        if (node == null)
            throw new IllegalArgumentException();
        
        this.node = node;
    }

    /**
     * 前景色の RGB を返す.
     *
     * ノードインスタンスごとに作成するようにするため, property は使わない.
     *
     * @return 前景色の RGB
     */
    protected int getForeground()
    {
    	// Read from the node on every call, so color changes on the node show without rebuilding
    	// this wrapper.
    	return this.node.getForeground();
    }

    /**
     * 背景色の RGB を返す.
     *
     * ノードインスタンスごとに作成するようにするため, property は使わない.
     *
     * @return 背景色の RGB
     */
    protected int getBackground()
    {
        return this.node.getBackground();
    }

}
