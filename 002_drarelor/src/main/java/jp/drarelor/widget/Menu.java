/*
 * Menu entry of type "menu" that holds child items, since isLeaf reports false.
 */
package jp.drarelor.widget;

/**
 * 子項目を持つメニューの定義です.
 */
public class Menu extends MenuItem {

    public Menu(String id) {
        super("menu", id);
    }

    /**
     * 区切り線を追加します.
     */
    public void addSeparator() {
        // A separator is a child item of type "-" with no id.
        add(new MenuItem("-", null));
    }

    /** {@inheritDoc} */
    public boolean isLeaf() {
        return false;
    }
}
