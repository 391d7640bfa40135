/*
 * Describes one menu entry as a type string plus an id passed to the container base; the "-" type
 * marks a separator, and an optional builder can supply the Swing component for the entry. Plain
 * items are leaves, while Menu overrides isLeaf so it can hold children.
 */
package jp.drarelor.widget;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * メニュー項目の定義です. 種類(type)は "menuitem", "checkBoxButtonMenuItem",
 * "radioButtonMenuItem" または部品のクラス名で、"-" は区切り線です.
 */
public class MenuItem extends WidgetContainer<MenuItem> {

    /**
     * 項目の部品を作るビルダーです.
     */
    public interface ComponentBuilder {
        JComponent buildComponent(Action action, MenuItem item);
    }

    private String type;

    /**
     * Stays null unless setComponentBuilder is called.
     */
    private ComponentBuilder componentBuilder = null;

    /**
     * コンストラクタ.
     *
     * @param type 種類. "-" なら区切り線
     * @param id アクションID
     */
    public MenuItem(String type, String id) {
        super(id);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isSeparator() {
        // Comparing from the literal keeps a null type from throwing; it simply reads as not a
        // separator.
        return "-".equals(type);
    }

    public ComponentBuilder getComponentBuilder() {
        return componentBuilder;
    }

    public void setComponentBuilder(ComponentBuilder componentBuilder) {
        this.componentBuilder = componentBuilder;
    }

    /** {@inheritDoc} */
    protected MenuItem[] newChildTypeArray(int size) {
        return new MenuItem[size];
    }

    /** {@inheritDoc} */
    public boolean isLeaf() {
        return true;
    }
}
