/*
 * Hosts a color combo box in a panel of fixed width and turns its action events into a call
 * carrying the selected color, which subclasses handle. The constructor leaves the combo box
 * unset. A subclass must call init with an icon and a default color before any event arrives or
 * setSelectedItem is used, since both read the combo box. init also registers the panel as the
 * combo box's listener, and that is what routes selections into the abstract actionPerformed.
 */
package jp.drarelor.treeeditor.action;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

import jp.drarelor.inkpod.gui.RecentColorPickerModel;
import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.tarp.desktop.ui.SelectedValueButton;
import jp.drarelor.treeeditor.TreeEditorContext;

public abstract class AbstractColorBoxBase extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Base width, converted to a platform-dependent size in the constructor; only the width of the
     * result is used.
     */
    private static final int PREF_WIDTH=54;

    private Window dialogOwner;

    private TreeEditorContext context;

    private ColorComboBox comboBox;

    private Dimension prefSize;

    public AbstractColorBoxBase(Window dialogOwner, TreeEditorContext context) {
        super(new BorderLayout());
        if ((dialogOwner == null) || (context == null))
            throw new IllegalArgumentException();
        this.dialogOwner = dialogOwner;
        this.context = context;
        this.comboBox = null;
        this.prefSize = SelectedValueButton.toPlatformDependedSize(new Dimension(PREF_WIDTH,0));
    }

    /**
     * Final, so every event goes through the color lookup before it reaches subclass code.
     */
    public final void actionPerformed(ActionEvent event) {
        Color color = comboBox.getSelectedColor();
        actionPerformed(color, event);
    }

    /**
     * All three size overrides keep the height from the superclass but pin the width to prefSize,
     * so layouts cannot stretch or shrink the panel horizontally.
     */
    @Override
    public final Dimension getMaximumSize() {
        Dimension d = super.getMaximumSize();
        if (d==null) return null;
        return new Dimension(prefSize.width, (int)d.getHeight());
    }

    @Override
    public final Dimension getMinimumSize() {
        Dimension d = super.getMinimumSize();
        if (d==null) return null;
        return new Dimension(prefSize.width, (int)d.getHeight());
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (d==null) return null;
        return new Dimension(prefSize.width, (int)d.getHeight());
    }

    protected void init(Icon icon, Color defaultColor){

        if ((icon==null) || (defaultColor==null))
            throw new IllegalArgumentException();

        // Each box gets its own recent-color model from the context.
        RecentColorPickerModel model = context.createRecentColorPickerModel();
        comboBox=new ColorComboBox(dialogOwner, model);
        comboBox.setDefaultColor(defaultColor);
        comboBox.setIcon(icon);

        add(comboBox, BorderLayout.CENTER);

        // Four pixels of empty space on the left and right, none above or below.
        setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

        // The listener is registered last, after the combo box is fully set up.
        comboBox.addActionListener(this);
    }

    protected void setSelectedItem(Color color){
        comboBox.selectItem(0, color);
    }

    protected abstract void actionPerformed(Color color, ActionEvent event);
}
