/*
 * Root container whose children must be Menu definitions; newChildTypeArray supplies the typed
 * array for them.
 */
package jp.drarelor.widget;

/**
 * メニューバーの定義です.
 */
public class MenuBar extends WidgetContainer<Menu> {

    public MenuBar(String id) {
        super(id);
    }

    /** {@inheritDoc} */
    protected Menu[] newChildTypeArray(int size) {
        return new Menu[size];
    }

    /** {@inheritDoc} */
    public boolean isRoot() {
        return true;
    }
}
