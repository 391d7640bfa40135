/*
 * Exposes a JMenuBar as a container node whose children are its menus. Unlike a JMenu, a menu bar
 * holds its menus as direct AWT children, so counting, lookup and positional insertion use the
 * plain Container methods. Appending is delegated to WidgetMaker.addComponent. Each child returned
 * is rewrapped through JSSwingContainer.createWrapper.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;

import javax.swing.JMenuBar;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSWindow;

public class JSSwingMenuBar extends JSSwingComponent implements JSContainer<Component> {
    /**
     * Child list tied to the owner's scope that reads the bar's count and entries on demand. Each
     * item is wrapped anew, so a JMenu child comes back as a JSSwingMenu.
     */
    private class JSChildComponents extends JSChildNodes<JSComponent<Component>> {
        private static final long serialVersionUID = 1L;


        public JSChildComponents() {
            super(owner.getScope());
        }


        @Override
        protected int getLength() {
            return menu.getComponentCount();
        }


        @Override
        protected JSComponent<Component> item(int index) {
            Component comp = menu.getComponent(index);
            return JSSwingContainer.createWrapper(owner, comp);
        }
    }


    private JSWindow owner;
    private JMenuBar menu;

    
    public JSSwingMenuBar(JSWindow owner, JMenuBar menu) {
        super(owner, menu);
        if(owner == null || menu == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.menu = menu;
    }


    @Override
    public JSComponent<Component> appendChild(JSComponent<Component> node) {
        if(node == null) {
            throw new IllegalArgumentException();
        }
        Component comp = this.add(node.getCore());
        return JSSwingContainer.createWrapper(owner, comp);
    }


    @Override
    public JSComponent<Component> insertBefore(JSComponent<Component> newNode, JSComponent<Component> refNode) {
        if(newNode == null) {
            throw new IllegalArgumentException();
        }
        if(refNode == null) {
            Component comp = this.add(newNode.getCore());
            return JSSwingContainer.createWrapper(owner, comp);
        }

        // Search by core identity among direct children; with menus [File, Edit] and reference
        // Edit, pos is 1 and the new menu lands between them.
        int pos = -1;
        Component refComp = refNode.getCore();

        for(int i = 0; i < this.menu.getComponentCount(); i++) {
            Component comp = this.menu.getComponent(i);
            if(refComp == comp) {
                pos = i;
                break;
            }
        }

        // A reference that is not on this bar is rejected before anything is inserted.
        if(pos < 0) {
            throw new IllegalArgumentException();
        }

        Component comp = this.add(newNode.getCore(), pos);
        return JSSwingContainer.createWrapper(owner, comp);
    }


    @Override
    public JSComponent<Component> removeChild(JSComponent<Component> node) {
        if(node == null) {
            throw new IllegalArgumentException();
        }
        
        // Removes the component directly from the bar and hands back the same wrapper that was
        // passed in.
        this.menu.remove(node.getCore());
        return node;
    }


    @Override
    public JSChildNodes<JSComponent<Component>> getChildNodes() {
        return new JSChildComponents();
    }


    private Component add(Component comp) {
        return WidgetMaker.addComponent(this.menu, comp);
    }


    /**
     * Container.add(Component, int) returns the component given, so the caller's wrapper refers to
     * the inserted object.
     */
    private Component add(Component comp, int index) {
        return this.menu.add(comp, index);
    }

}
