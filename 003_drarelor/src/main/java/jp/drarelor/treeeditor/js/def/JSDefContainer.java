/*
 * Wraps a ContainerDef so scripts can walk and edit a menu definition tree as DOM-like nodes.
 * createWrapper picks the wrapper class for each child def, JSChildDefs exposes the children as a
 * live indexed view, and appendChild, insertBefore and removeChild change the def list directly
 * through each node's core. The key and modifier accessors throw UnsupportedOperationException,
 * while text, icon and tooltips read and write the def.
 */
package jp.drarelor.treeeditor.js.def;

import java.awt.Container;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.SeparatorDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSMenuItem;
import jp.drarelor.treeeditor.js.JSWindow;

public class JSDefContainer extends JSAbstractDefComponent implements JSContainer<ItemDef>, JSMenuItem {

    /**
     * Held here as well because the inner JSChildDefs needs the window's scope and passes the
     * window on to each child wrapper.
     */
    private JSWindow owner;
    private ContainerDef defs;

    private class JSChildDefs extends JSChildNodes<JSComponent<ItemDef>> {

        private static final long serialVersionUID = 1L;

        public JSChildDefs() {
            super(JSDefContainer.this.owner.getScope());
        }

        @Override
        protected int getLength() {
            // Size and items are read from defs on every call, so the view follows later edits to
            // the container.
            return JSDefContainer.this.defs.size();
        }

        @Override
        protected JSComponent<ItemDef> item(int index) {
            // A new wrapper is made per access, so the same index yields the same core but a
            // different wrapper object each time.
            final ItemDef def = JSDefContainer.this.defs.get(index);

            return JSDefContainer.createWrapper(
                    JSDefContainer.this.owner,
                    def);
        }
    }

    public static JSComponent<ItemDef> createWrapper(
                JSWindow owner,
                ItemDef comp) {

        if (comp == null) {
            throw new IllegalArgumentException();
        }

        // The checks run in this order and the first match wins; a def of any other kind is
        // rejected.
        if (comp instanceof ActionDef) {
            return new JSDefAction(owner, (ActionDef) comp);
        } else if (comp instanceof SeparatorDef) {
            return new JSDefSeparator(owner, (SeparatorDef) comp);
        } else if (comp instanceof ContainerDef) {
            return new JSDefContainer(owner, (ContainerDef) comp);
        }

        throw new IllegalArgumentException();
    }

    public JSDefContainer(
                JSWindow owner,
                ContainerDef defs) {

        super(owner,
                defs,
                Container.class);

        if (owner == null || defs == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.defs = defs;
    }

    @Override
    public JSComponent<ItemDef> appendChild(JSComponent<ItemDef> node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        // Only the wrapped core is stored; the wrapper itself is returned to the caller but not
        // kept.
        this.defs.add(node.getCore());

        return node;
    }

    @Override
    public JSChildNodes<JSComponent<ItemDef>> getChildNodes() {
        return new JSChildDefs();
    }

    @Override
    public JSComponent<ItemDef> insertBefore(
                JSComponent<ItemDef> newNode,
                JSComponent<ItemDef> refNode) {

        if (newNode == null) {
            throw new IllegalArgumentException();
        }

        // A null reference appends at the end, as appendChild does.
        if (refNode == null) {
            this.defs.add(newNode.getCore());
        } else {
            // The position is found by the core. For children A, B, C and refNode C it is 2, so
            // the new core goes in at 2, giving A, B, new, C; a refNode not in this container
            // throws.
            final int pos = this.defs.indexOf(refNode.getCore());
            if (pos < 0) {
                throw new IllegalArgumentException();
            }

            this.defs.add(pos, newNode.getCore());
        }

        return newNode;
    }

    @Override
    public JSComponent<ItemDef> removeChild(JSComponent<ItemDef> oldChild) {
        if (oldChild == null) {
            throw new IllegalArgumentException();
        }

        // The result of remove is not checked; the given wrapper is returned either way.
        this.defs.remove(oldChild.getCore());

        return oldChild;
    }

    @Override
    public String getIcon() {
        return this.defs.getIcon();
    }

    @Override
    public int getKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getModifier() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTooltips() {
        return this.defs.getToolTips();
    }

    @Override
    public void setIcon(String icon) {

        if (icon != null) {
            icon = new StringBuilder("/").append(icon).toString();

            WidgetMaker.verifyImage(icon);
        }

        this.defs.setIcon(icon);
    }

    @Override
    public void setKeyStroke(int key, int modifier) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setText(String text) {
        this.defs.setText(text);
    }

    @Override
    public void setTooltips(String tooltips) {
        this.defs.setToolTips(tooltips);
    }

    @Override
    public String getText() {
        return this.defs.getText();
    }
}
