/*
 * Base for the script-facing wrappers around an ItemDef. The constructor rejects any null
 * argument, getCore returns the wrapped def, getType reports a Swing or AWT class name chosen by
 * the subclass, and getParentNode moves up to the def's parent container.
 */
package jp.drarelor.treeeditor.js.def;

import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSWindow;

public abstract class JSAbstractDefComponent implements JSComponent<ItemDef> {

    private JSWindow owner;
    private ItemDef itemDef;
    /**
     * getType returns this class's fully qualified name, e.g. JMenuItem gives
     * javax.swing.JMenuItem.
     */
    private Class<?> itemType;

    public JSAbstractDefComponent(
            JSWindow owner,
            ItemDef itemDef,
            Class<?> itemType) {

        if (owner == null || itemDef == null || itemType == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.itemDef = itemDef;
        this.itemType = itemType;
    }

    @Override
    public final ItemDef getCore() {
        return this.itemDef;
    }

    @Override
    public final String getType() {
        return this.itemType.getName();
    }

    @Override
    public final JSDefContainer getParentNode() {
        // Each call builds a new JSDefContainer, so two calls give distinct wrappers over the same
        // parent; null means the def has no parent.
        final ContainerDef container = getCore().getParent();

        if (container == null) {
            return null;
        }

        return new JSDefContainer(
                this.owner,
                container);
    }
}
