/*
 * Wraps an ActionDef as a menu item for scripts. Getters read the def directly, while setText,
 * setKeyStroke, setTooltips and setIcon all go through getJSActionDef, so setting works only when
 * the def is a JSActionDef and otherwise throws UnsupportedOperationException. Each of the four
 * child-node methods throws UnsupportedOperationException.
 */
package jp.drarelor.treeeditor.js.def;

import javax.swing.JMenuItem;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSActionDef;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSMenuItem;
import jp.drarelor.treeeditor.js.JSWindow;

public class JSDefAction extends JSAbstractDefComponent implements JSComponent<ItemDef>, JSMenuItem {

    /**
     * Same object the superclass holds as core, kept under its ActionDef type so the getters need
     * no cast.
     */
    private ActionDef actionDef;

    public JSDefAction(
                JSWindow owner,
                ActionDef actionDef) {

        super(owner,
                actionDef,
                JMenuItem.class);

        if (owner == null || actionDef == null) {
            throw new IllegalArgumentException();
        }

        this.actionDef = actionDef;
    }

    public void appendChild(JSComponent<ItemDef> join) {
        throw new UnsupportedOperationException();
    }

    public JSChildNodes<JSComponent<ItemDef>> getChildNodes() {
        throw new UnsupportedOperationException();
    }

    public void insertBefore(JSComponent<ItemDef> newChild, JSComponent<ItemDef> refChild) {
        throw new UnsupportedOperationException();
    }

    public void removeChild(JSComponent<ItemDef> child) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getText() {
        return this.actionDef.getText();
    }

    @Override
    public void setText(String text) {
        getJSActionDef().setText(text);
    }

    @Override
    public String getIcon() {
        return this.actionDef.getIcon();
    }

    @Override
    public int getKey() {
        return this.actionDef.getKey();
    }

    @Override
    public int getModifier() {
        return this.actionDef.getModifier();
    }

    @Override
    public String getTooltips() {
        return this.actionDef.getToolTips();
    }

    @Override
    public void setKeyStroke(int key, int modifier) {
        // Key and modifier are stored by two separate calls; when the def is not a JSActionDef the
        // first call throws, so neither is stored.
        getJSActionDef().setKey(key);
        getJSActionDef().setModifier(modifier);
    }

    @Override
    public void setTooltips(String tooltips) {
        getJSActionDef().setToolTips(tooltips);
    }

    @Override
    public void setIcon(String icon) {

        // A relative name such as edit.png becomes /edit.png and is passed to
        // WidgetMaker.verifyImage before being stored; null skips both and is stored as is.
        if (icon != null) {
            icon = new StringBuilder("/").append(icon).toString();

            WidgetMaker.verifyImage(icon);
        }

        getJSActionDef().setIcon(icon);
    }

    private JSActionDef getJSActionDef() {
        if (!(this.actionDef instanceof JSActionDef)) {
            throw new UnsupportedOperationException();
        }

        return (JSActionDef) this.actionDef;
    }
}
