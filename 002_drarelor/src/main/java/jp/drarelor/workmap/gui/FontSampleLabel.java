/*
 * A clickable label that shows a sample of the selected font and lets the user pick a new one
 * through a font chooser dialog. A single left click on an enabled label opens the chooser, preset
 * to the current selection. On confirm, the chosen font is stored, the label is redrawn in that
 * family and style at a fixed 12 points, and change listeners are notified.
 */
package jp.drarelor.workmap.gui;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import say.swing.JFontChooser;

public class FontSampleLabel extends JLabel {
    /**
     * Holds the font exactly as chosen, including its real size. The label's own display font
     * matches it only in family and style.
     */
    private Font selectedFont;
    private EventListenerList listenerList = new EventListenerList();
    private JFontChooser fontChooser;

    public FontSampleLabel(JFontChooser aChooser) {
        this();
        setFontChooser(aChooser);
    }

    public FontSampleLabel() {
        super("あいう ABC 123" , CENTER);
        setOpaque(true);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isEnabled()) {
                    // Only a single left click opens the chooser, and each click event is checked
                    // on its own.
                    if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 1)) {
                        chooseFont();
                    }
                }
            }
        });
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    protected void fireChangeEvent() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        Object[] listeners = listenerList.getListeners(ChangeListener.class);
        for (int i = 0; i < listeners.length; i++) {
            ((ChangeListener)listeners[i]).stateChanged(changeEvent);
        }
    }

    public JFontChooser getFontChooser() {
        return fontChooser;
    }

    public void setFontChooser(JFontChooser aChooser) {
        fontChooser = aChooser;
    }

    public void setSelectedFont(Font newFont) {
        selectedFont = newFont;
        // The sample is always drawn at 12 points, while the text shows the real size. For
        // example, a 36pt Serif font renders at 12pt and reads "Serif 36pt". newFont must not be
        // null.
        setFont(new Font(newFont.getFamily(), newFont.getStyle(), 12));
        setText(newFont.getFamily() + " " + newFont.getSize() + "pt");
        // Listeners are notified on every call, even when the font passed in is unchanged.
        fireChangeEvent();
    }

    public Font getSelectedFont() {
        return selectedFont;
    }

    protected void chooseFont() {
        // Without a chooser, clicks have no effect.
        if (getFontChooser() == null) return;
        getFontChooser().setSelectedFont(getSelectedFont());
        int retVal = fontChooser.showDialog(this);
        // 0 means the dialog was confirmed
        if (retVal == 0) {
            setSelectedFont(fontChooser.getSelectedFont());
        }
    }

}
