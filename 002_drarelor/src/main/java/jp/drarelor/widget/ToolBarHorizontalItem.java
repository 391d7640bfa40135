/*
 * Toolbar item of type "horizontal" with no action id that is not a leaf, so it holds children.
 */
package jp.drarelor.widget;

/**
 * ツールバーの縦の並びの中で項目を横に並べる定義です.
 */
public class ToolBarHorizontalItem extends ToolBarItem {

    public ToolBarHorizontalItem() {
        super("horizontal", null);
    }

    /** {@inheritDoc} */
    public boolean isLeaf() {
        return false;
    }
}
