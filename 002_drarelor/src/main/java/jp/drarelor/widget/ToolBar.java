/*
 * Root container of toolbar items; addSeparator appends a ToolBarItem of type SEPARATOR with no
 * action id.
 */
package jp.drarelor.widget;

/**
 * ツールバーの定義です.
 */
public class ToolBar extends WidgetContainer<ToolBarItem> {

    public ToolBar(String id) {
        super(id);
    }

    /**
     * 区切りを追加します.
     */
    public void addSeparator() {
        add(new ToolBarItem(ToolBarItem.SEPARATOR, null));
    }

    /** {@inheritDoc} */
    protected ToolBarItem[] newChildTypeArray(int size) {
        return new ToolBarItem[size];
    }

    /** {@inheritDoc} */
    public boolean isRoot() {
        return true;
    }
}
