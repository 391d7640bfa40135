/*
 * Root container for a context menu whose children are MenuItem definitions, unlike MenuBar which
 * takes only Menu children.
 */
package jp.drarelor.widget;

/**
 * ポップアップメニューの定義です.
 */
public class PopupMenu extends WidgetContainer<MenuItem> {

    public PopupMenu(String id) {
        super(id);
    }

    /** {@inheritDoc} */
    protected MenuItem[] newChildTypeArray(int size) {
        return new MenuItem[size];
    }

    /** {@inheritDoc} */
    public boolean isRoot() {
        return true;
    }
}
