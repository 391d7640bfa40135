/*
 * Parent-link contract for items held inside a ContainerDef.
 */
package jp.drarelor.tarp.desktop;

public interface ItemDef {

    public ContainerDef getParent();

    public void setParent(ContainerDef container);

}
