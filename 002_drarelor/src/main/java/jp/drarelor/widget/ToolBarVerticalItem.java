/*
 * Toolbar item of type "vertical" with no action id that is not a leaf, so it holds children.
 */
package jp.drarelor.widget;

/**
 * ツールバーの中で項目を縦に並べる定義です.
 */
public class ToolBarVerticalItem extends ToolBarItem {

    public ToolBarVerticalItem() {
        super("vertical", null);
    }

    /** {@inheritDoc} */
    public boolean isLeaf() {
        return false;
    }
}
