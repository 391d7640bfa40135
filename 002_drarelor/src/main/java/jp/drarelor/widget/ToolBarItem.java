/*
 * Describes one toolbar entry by a type string, either one of the constants below or a component
 * class name, plus an id passed to the container base. Plain items are leaves; the vertical and
 * horizontal subclasses override isLeaf so they can nest items.
 */
package jp.drarelor.widget;

/**
 * ツールバー項目の定義です. 縦・横の並び(ToolBarVerticalItem, ToolBarHorizontalItem)は
 * 子項目を持ちます.
 */
public class ToolBarItem extends WidgetContainer<ToolBarItem> {

    public static final String BUTTON = "button";

    public static final String TOGGLE_BUTTON = "togglebutton";

    public static final String CHECKBOX_BUTTON = "checkbox";

    public static final String SEPARATOR = "-";

    private String type;

    /**
     * コンストラクタ.
     *
     * @param type 種類. BUTTON, TOGGLE_BUTTON, CHECKBOX_BUTTON, SEPARATOR または部品のクラス名
     * @param id アクションID
     */
    public ToolBarItem(String type, String id) {
        super(id);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isSeparator() {
        // Comparing from the constant keeps a null type from throwing; it just reads as not a
        // separator.
        return SEPARATOR.equals(type);
    }

    /** {@inheritDoc} */
    protected ToolBarItem[] newChildTypeArray(int size) {
        return new ToolBarItem[size];
    }

    /** {@inheritDoc} */
    public boolean isLeaf() {
        return true;
    }
}
