/*
 * Contract for an action entry: display text, tooltip, icon name, key and modifier codes, and a
 * listener obtained through a Guice injector.
 */
package jp.drarelor.tarp.desktop;

import com.google.inject.Injector;

import java.awt.event.ActionListener;

public interface ActionDef extends ItemDef {
    /** property for visibility. */
    public static final String VISIBILITY = "visibility";
    /** property for selected. */
    public static final String SELECTED = "selected";

    public ActionListener getActionListener(Injector injector);

    public String getIcon();

    public String getText();
    public String getToolTips();
    public int getKey();
    public int getModifier();
}
