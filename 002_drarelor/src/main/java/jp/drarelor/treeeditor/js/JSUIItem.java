/*
 * Describes a menu or toolbar item to scripts: text, tooltip and icon, plus a key and modifier
 * read separately but set together through setKeyStroke.
 */
package jp.drarelor.treeeditor.js;

/**
 * メニュー項目・ツールバー項目の雛型
 */
public interface JSUIItem {

    public String getText();
    public void setText(String text);
    public int getKey();
    public int getModifier();
    public void setKeyStroke(int key, int modifier);
    public String getTooltips();
    public void setTooltips(String tooltips);
    public String getIcon();
    public void setIcon(String icon);
}
