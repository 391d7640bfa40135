/*
 * Presents a JMenu both as a container node and as an editable menu entry with text, mnemonic,
 * tooltip and icon. Children are read and changed through the menu's popup-entry methods rather
 * than the JMenu's own AWT children, and each child is rewrapped via
 * JSSwingContainer.createWrapper. Positional inserts route separators, menu items and other
 * components to different JMenu calls.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSMenuItem;
import jp.drarelor.treeeditor.js.JSWindow;

public class JSSwingMenu extends JSSwingComponent implements JSContainer<Component>, JSMenuItem {

    /**
     * Count and items come from getMenuComponentCount and getMenuComponent because a JMenu keeps
     * its entries in its popup menu, not as its direct AWT children.
     */
    private class JSChildComponents extends JSChildNodes<JSComponent<Component>> {
        private static final long serialVersionUID = 1L;

        public JSChildComponents() {
            super(owner.getScope());
        }


        @Override
        protected int getLength() {
            return menu.getMenuComponentCount();
        }


        @Override
        protected JSComponent<Component> item(int index) {
            Component comp = menu.getMenuComponent(index);
            return JSSwingContainer.createWrapper(owner, comp);
        }
    }

    

    private JSWindow owner;
    private JMenu menu;


    public JSSwingMenu(JSWindow owner, JMenu menu) {
        super(owner, menu);
        if(owner == null || menu == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.menu = menu;
    }


    @Override
    public String getText() {
        return this.menu.getText();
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

        int pos = -1;
        Component refComp = refNode.getCore();

        // Same identity search as in the container wrapper, but over the popup entries, so the
        // index matches what add(comp, index) expects.
        for(int i = 0; i < this.menu.getMenuComponentCount(); i++) {
            Component comp = this.menu.getMenuComponent(i);
            if(refComp == comp) {
                pos = i;
                break;
            }
        }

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

        // JMenu.remove takes the component out of the popup entries; the wrapper passed in is
        // returned as is, not a new one.
        this.menu.remove(node.getCore());
        return node;
    }


    @Override
    public JSChildNodes<JSComponent<Component>> getChildNodes() {
        return new JSChildComponents();
    }


    @Override
    public String getIcon() {
        throw new UnsupportedOperationException();
    }


    @Override
    public int getKey() {
        // The key is the menu's mnemonic key code, the same value setKeyStroke writes.
        return this.menu.getMnemonic();
    }


    @Override
    public int getModifier() {
        throw new UnsupportedOperationException();
    }


    @Override
    public String getTooltips() {
        return this.menu.getToolTipText();
    }


    @Override
    public void setIcon(String icon) {
        // The icon name is treated as a resource path from the root, so "open.png" is looked up as
        // "/open.png". A null name or a lookup that yields no image clears the icon.
        Image image = null;
        if(icon != null) {
            image = WidgetMaker.getImage(this.menu, "/" + icon);
        }
        if(image != null) {
            this.menu.setIcon(new ImageIcon(image));
        } else {
            this.menu.setIcon(null);
        }
    }


    @Override
    public void setKeyStroke(int key, int modifier) {
        // a menu only supports a mnemonic, so modifiers are not allowed
        if(modifier != 0) {
            throw new IllegalArgumentException();
        }
        this.menu.setMnemonic(key);
    }


    @Override
    public void setText(String text) {
        this.menu.setText(text);
    }


    @Override
    public void setTooltips(String tooltips) {
        this.menu.setToolTipText(tooltips);
    }


    /**
     * Appending goes through WidgetMaker.addComponent, and the component it returns is what the
     * caller wraps.
     */
    private Component add(Component comp) {
        return WidgetMaker.addComponent(this.menu, comp);
    }


    /**
     * A separator is not inserted itself. insertSeparator creates a new one at index, and that new
     * separator is returned, so the wrapper refers to a different object than the one passed. Menu
     * items go through insert, which returns the item, and any other component goes through
     * JMenu's add(Component, int).
     */
    private Component add(Component comp, int index) {
        if(comp instanceof JSeparator) {
            this.menu.insertSeparator(index);
            return this.menu.getMenuComponent(index);

        } else if(comp instanceof JMenuItem) {
            JMenuItem item = (JMenuItem)comp;
            return this.menu.insert(item, index);

        } else {
            return this.menu.add(comp, index);
        }
    }
}
