/*
 * Wraps one AWT component as a script-visible tree node, giving access to the raw component, its
 * runtime class name as its type, and its parent.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;
import java.awt.Container;

import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSWindow;

public class JSSwingComponent implements JSComponent<Component> {
    private JSWindow owner;
    private Component component;

    public JSSwingComponent(JSWindow owner, Component component) {
        if(owner == null || component == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.component = component;
    }


    @Override
    public final Component getCore() {
        return this.component;
    }


    @Override
    public final String getType() {
        return this.component.getClass().getName();
    }


    @Override
    public final JSComponent<Component> getParentNode() {
        Container parent = this.getCore().getParent();
        if(parent == null) {
            return null;
        }
        // Any parent is wrapped as a generic container, whatever its concrete class, and a new
        // wrapper is built on every call. Wrapper identity is therefore not stable, which is why
        // the insertBefore methods here match nodes by their core component.
        return new JSSwingContainer(this.owner, parent);
    }
}
