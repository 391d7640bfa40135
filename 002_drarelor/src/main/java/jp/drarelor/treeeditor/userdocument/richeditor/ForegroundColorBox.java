/*
 * Toolbar color box that shows and sets the foreground color of text in a RichEditor. When the
 * selection changes, selectionChanged reads the colors of the affected glyph views and shows
 * either the one shared color or none. When the user picks a color, actionPerformed builds a
 * TextAction that writes both a Swing foreground attribute and a CSS foreground attribute onto the
 * selection. The performing flag connects the two paths, so updating the displayed color does not
 * write back into the text.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

import jp.drarelor.tarp.desktop.ui.test.ColorComboBoxTest;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.action.AbstractColorBoxBase;

public class ForegroundColorBox extends AbstractColorBoxBase implements RichEditorListener {
	private static final long serialVersionUID = 1L;
    private TreeEditorFrame frame;
    /**
     * True only while selectionChanged updates the displayed item, so the action fired by that
     * update is ignored.
     */
    private boolean performing;
    private RichEditorContext context;

    public ForegroundColorBox(TreeEditorFrame frame) {
        super(frame, frame.getContext());
        this.frame = frame;
        this.performing = false;
        // The context receives this box; install later hands it the editor to follow.
        this.context = new RichEditorContext(this);
        Toolkit tk = Toolkit.getDefaultToolkit();
        Icon icon = new ImageIcon(
                tk.getImage(ColorComboBoxTest.class.getClassLoader()
                        .getResource("jp/drarelor/tarp/desktop/icons/font.png")));
        // Black is the displayed color until a selection reports one.
        init(icon, Color.black);
    }
    
    public void install(RichEditor richEditor) {
        // Without this call the box is not connected to any editor through its context.
        context.install(richEditor);
    }
    
    @Override
    public void selectionChanged(
            RichEditor source, List<Element> targetElements, String targetElement, AttributeSet selected) {
        if ((source == null) || (targetElements == null) || (selected == null)) {
            throw new IllegalArgumentException();
        }
        // The set merges repeated colors: three all-red views give one entry, red and blue views
        // give two, and views with a null foreground add nothing.
        Set<Color> selectedColors = new HashSet<Color>();
        for (GlyphView view : RichEditorKit.getRelatedViews(source, targetElements, targetElement, selected)) {
            Color value = view.getForeground();
            if (value == null) {
                continue;
            }
            selectedColors.add(value);
        }
        
        Color selectedColor = null;
        // Only a single shared color is shown; mixed colors, or no colored views at all, show no
        // selection (null).
        if (selectedColors.size() == 1) {
            selectedColor = selectedColors.iterator().next();
        }
        // Raised before setSelectedItem and cleared in finally, so the flag never stays set and
        // blocks later user picks, even if setSelectedItem throws.
        this.performing = true;
        try {
            setSelectedItem(selectedColor);
        } finally {
            this.performing = false;
        }
    }
    
    @Override
    protected void actionPerformed(Color color, ActionEvent event) {
        if (event == null) {
            throw new IllegalArgumentException();
        }
        if (performing) {
            return;
        }
        if (color == null) {
            // A null pick becomes fully transparent black (alpha 0), so TextAction always receives
            // a color object.
            color = new Color(0, 0, 0, 0);
        }
        Action action = new TextAction(color);
        action.actionPerformed(event);
    }
    
    private class TextAction extends StyledEditorKit.StyledTextAction {
        private static final long serialVersionUID = 1L;
        private Color color;
        
        public TextAction(Color color) {
            super("Foreground");
            this.color = color;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            JEditorPane editor = getEditor(e);
            if (editor != null) {
                // The selection is captured before the attributes change and passed to
                // RichEditor.update afterwards.
                TextSelection selection = TextSelection.getSelection(frame, editor);
                Color fg = this.color;
                // When the event comes from the editor itself, its action command is tried as a
                // color string; for example "#00FF00" gives green. A command that cannot be parsed
                // keeps the color that was picked.
                if ((e != null) && (e.getSource() == editor)) {
                    String s = e.getActionCommand();
                    try {
                        fg = Color.decode(s);
                    } catch (NumberFormatException nfe) {}
                }
                if (fg != null) {
                    MutableAttributeSet attr = new SimpleAttributeSet();
                    StyleConstants.setForeground(attr, fg);
                    attr.addAttribute(CSSForegroundColor.NAME, new CSSForegroundColor(fg));
                    // The toolbar helper is tried first. Only when it returns false does the
                    // standard merge (replace=false) apply, which keeps the other character
                    // attributes. The cast requires the editor to be a RichEditor.
                    boolean r = RichEditorToolBar.setCharacterAttr(frame, (RichEditor) editor, attr);
                    if (!r) {
                        setCharacterAttributes(editor, attr, false);
                    }
                    RichEditor.update(editor, selection);
                } else {
                    UIManager.getLookAndFeel().provideErrorFeedback(editor);
                }
            }
        }
        
    }
    
}
