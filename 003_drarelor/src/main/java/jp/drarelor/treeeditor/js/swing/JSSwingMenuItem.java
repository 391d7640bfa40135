/*
 * Exposes a JMenuItem as a menu entry node, mapping text, tooltip, icon and keyboard accelerator
 * onto the item, while child handling is inherited from the container wrapper. The accelerator is
 * read back as a separate key code and modifiers, with 0 for both when none is set.
 */
package jp.drarelor.treeeditor.js.swing;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.js.JSMenuItem;
import jp.drarelor.treeeditor.js.JSAppContext;

public class JSSwingMenuItem extends JSSwingContainer implements JSMenuItem {
    private JMenuItem menuItem;

    public JSSwingMenuItem(JSAppContext owner, JMenuItem menuItem) {
        super(owner, menuItem);
        if(menuItem == null) {
            throw new IllegalArgumentException();
        }
        this.menuItem = menuItem;
    }


    @Override
    public String getText() {
        return this.menuItem.getText();
    }


    @Override
    public String getIcon() {
        throw new UnsupportedOperationException();
    }


    @Override
    public int getKey() {
        KeyStroke key = this.menuItem.getAccelerator();
        // No accelerator yields 0, the same key value setKeyStroke takes to clear one, so reading
        // and writing back keeps an empty accelerator empty.
        if(key == null) {
            return 0;
        }
        return key.getKeyCode();
    }


    @Override
    public int getModifier() {
        KeyStroke key = this.menuItem.getAccelerator();
        if(key == null) {
            return 0;
        }
        return key.getModifiers();
    }


    @Override
    public String getTooltips() {
        return this.menuItem.getToolTipText();
    }


    @Override
    public void setIcon(String icon) {
        // As in the menu wrapper, the name is resolved as a root resource path, "/" plus the name,
        // and a null name or missing image clears the icon.
        Image image = null;
        if(icon != null) {
            image = WidgetMaker.getImage(this.menuItem, "/" + icon);
        }
        if(image != null) {
            this.menuItem.setIcon(new ImageIcon(image));
        } else {
            this.menuItem.setIcon(null);
        }
    }


    @Override
    public void setKeyStroke(int key, int modifier) {
        // a key of 0 clears the accelerator
        KeyStroke accs = null;
        if(key != 0) {
            accs = KeyStroke.getKeyStroke(key, modifier);
        }
        this.menuItem.setAccelerator(accs);
    }


    @Override
    public void setText(String text) {
        this.menuItem.setText(text);
    }


    @Override
    public void setTooltips(String tooltips) {
        this.menuItem.setToolTipText(tooltips);
    }

}
