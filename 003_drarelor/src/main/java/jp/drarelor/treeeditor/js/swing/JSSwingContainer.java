/*
 * Adapts an AWT Container to a DOM-like node with append, insert-before, remove and a child list
 * read straight from the container. Every child handed back passes through createWrapper, which
 * picks the menu, menu item or plain container wrapper from the component's class. The same
 * subclass therefore results whichever method produced the child.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSWindow;

public class JSSwingContainer extends JSSwingComponent implements JSContainer<Component> {
    /**
     * Child list tied to the owner's scope; it reads the count and entries from the container on
     * demand, and each item call builds a fresh wrapper.
     */
    private class JSChildComponents extends JSChildNodes<JSComponent<Component>> {
        private static final long serialVersionUID = 1L;

        public JSChildComponents() {
            super(owner.getScope());
        }


        @Override
        protected int getLength() {
            return container.getComponentCount();
        }


        @Override
        protected JSComponent<Component> item(int index) {
            Component comp = container.getComponent(index);
            return createWrapper(owner, comp);
        }
    }

    
    public static JSComponent<Component> createWrapper(JSWindow owner, Component comp) {
        if(owner == null || comp == null) {
            throw new IllegalArgumentException();
        }

        // JMenu is itself a JMenuItem, so it must be tested first, or a menu would be wrapped as a
        // plain item and lose its popup-based child handling.
        if(comp instanceof JMenu) {
            return new JSSwingMenu(owner, (JMenu)comp);

        } else if(comp instanceof JMenuItem) {
            return new JSSwingMenuItem(owner, (JMenuItem)comp);

        } else if(comp instanceof Container) {
            return new JSSwingContainer(owner, (Container)comp);

        } else {
            // A component that is not a Container has no wrapper here and is rejected.
            throw new IllegalArgumentException();
        }
    }



    /**
     * Kept here because the superclass fields are private; both refer to the same objects passed
     * to super.
     */
    private JSWindow owner;
    private Container container;


    public JSSwingContainer(JSWindow owner, Container container) {
        super(owner, container);
        if(owner == null || container == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.container = container;
    }


    @Override
    public JSComponent<Component> appendChild(JSComponent<Component> node) {
        if(node == null) {
            throw new IllegalArgumentException();
        }
        Component comp = this.container.add(node.getCore());
        return createWrapper(owner, comp);
    }


    @Override
    public JSComponent<Component> insertBefore(JSComponent<Component> newNode, JSComponent<Component> refNode) {
        if(newNode == null) {
            throw new IllegalArgumentException();
        }

        if(refNode == null) {
            Component comp = this.container.add(newNode.getCore());
            return createWrapper(owner, comp);
        }

        // Locate the reference child by object identity of its core; for children [a, b, c] and
        // reference b, pos is 1, the new node goes to index 1 and b moves to 2.
        int pos = -1;
        Component refComp = refNode.getCore();

        for(int i = 0; i < this.container.getComponentCount(); i++) {
            Component comp = this.container.getComponent(i);
            if(refComp == comp) {
                pos = i;
                break;
            }
        }

        if(pos < 0) {
            throw new IllegalArgumentException();
        }

        Component comp = this.container.add(newNode.getCore(), pos);
        return createWrapper(owner, comp);
    }


    @Override
    public JSComponent<Component> removeChild(JSComponent<Component> node) {
        if(node == null) {
            throw new IllegalArgumentException();
        }

        this.container.remove(node.getCore());
        return node;
    }


    @Override
    public JSChildNodes<JSComponent<Component>> getChildNodes() {
        return new JSChildComponents();
    }



}
