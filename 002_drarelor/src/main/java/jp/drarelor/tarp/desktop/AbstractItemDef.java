/*
 * Base for item definitions; keeps the owning container in one field, so subclasses get the
 * ItemDef parent link without storing it themselves.
 */
package jp.drarelor.tarp.desktop;

public abstract class AbstractItemDef implements ItemDef {

    private ContainerDef parent = null;

    /* (non Javadoc)
     * @see jp.drarelor.tarp.desktop.ItemDef#getParent()
     */
    @Override
    public ContainerDef getParent() {
        // Null until a ContainerDef adds this item; its remove resets it to null.
        return parent;
    }

    /* (non Javadoc)
     * @see jp.drarelor.tarp.desktop.ItemDef#setParent(jp.drarelor.tarp.desktop.ContainerDef)
     */
    @Override
    public void setParent(final ContainerDef container) {
        this.parent = container;
    }

}
