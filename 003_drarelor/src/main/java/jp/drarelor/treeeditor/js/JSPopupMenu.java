/*
 * Builds entries for the editor's popup menu from scripts. It is a container over the popup item
 * definitions of the owning window's context, and its factory methods wrap new action, separator
 * and submenu definitions for that same window.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.SeparatorDef;
import jp.drarelor.treeeditor.js.def.JSDefAction;
import jp.drarelor.treeeditor.js.def.JSDefContainer;
import jp.drarelor.treeeditor.js.def.JSDefSeparator;

import org.mozilla.javascript.Callable;

/**
 * JavaScript用ポップアップメニューの雛型
 */
public class JSPopupMenu extends JSDefContainer implements JSMenu<ItemDef> {

    private JSWindow owner;

    public JSPopupMenu(JSWindow owner) {
        // The container works on the popup item definition list held by the window core's context.
        super(owner, owner.getCore().getContext().getPopupItemDefs());

        if (owner == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
    }

    /**
     * A popup menu has no label of its own, so its text is null.
     */
    public String getText() {
        return null;
    }

    public JSComponent<ItemDef> createMenuItem(String text, Callable callable) {
        if (text == null || callable == null) {
            throw new IllegalArgumentException();
        }

        // The action definition receives the window's runner and scope together with the text and
        // callable.
        ActionDef def = new JSActionDef(this.owner.getJSRunner(), this.owner.getScope(), text, callable, 1);
        return new JSDefAction(this.owner, def);
    }

    public JSComponent<ItemDef> createSeparator() {
        return new JSDefSeparator(owner, new SeparatorDef());
    }

    public JSContainer<ItemDef> createMenuContainer(String text) {
        if (text == null) {
            throw new IllegalArgumentException();
        }

        // A fresh ContainerDef carrying text backs the returned container.
        ContainerDef container = new ContainerDef();
        container.setText(text);
        return new JSDefContainer(this.owner, container);
    }
}
