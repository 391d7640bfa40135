/*
 * Ordered list of child item definitions, with text, tooltip and icon. It keeps each child's
 * parent link in step with membership: adding sets the child's parent to this container, and
 * removing clears it.
 */
package jp.drarelor.tarp.desktop;

import java.util.ArrayList;

public class ContainerDef extends AbstractItemDef {

    /**
     * Children in insertion order; nothing checks for duplicates.
     */
    private ArrayList<ItemDef> defs = new ArrayList<ItemDef>();
    private String text = null;

    private String tooltips = null;

    private String icon = null;

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public int size() {
        return defs.size();
    }

    public ItemDef get(final int index) {
        return defs.get(index);
    }

    public int indexOf(final ItemDef def) {
        // Null is rejected with IllegalArgumentException here and in both add methods and remove;
        // an item not in the list gives -1.
        if (def == null) {
            throw new IllegalArgumentException();
        }
        return defs.indexOf(def);
    }

    public void add(final ItemDef def) {
        if (def == null) {
            throw new IllegalArgumentException();
        }
        def.setParent(this);
        defs.add(def);
    }

    /**
     * Inserts at index and shifts later children right; index must be from 0 to size() inclusive.
     */
    public void add(final int index, final ItemDef def) {
        if (def == null) {
            throw new IllegalArgumentException();
        }
        def.setParent(this);
        defs.add(index, def);
    }

    public void remove(final ItemDef def) {
        if (def == null) {
            throw new IllegalArgumentException();
        }
        // The parent is cleared even if the item is not in this list; List.remove drops only the
        // first occurrence.
        def.setParent(null);
        defs.remove(def);
    }

    public String getIcon() {
        return icon;
    }

    public String getToolTips() {
        return tooltips;
    }

    public void setToolTips(final String tooltips) {
        this.tooltips = tooltips;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

}
