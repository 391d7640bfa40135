/*
 * A toolbar color box that shows and sets the background color of the selected text in a rich
 * editor. When the editor selection changes, selectionChanged collects the background colors of
 * the glyph views under the selection and shows a color only when exactly one is found. When the
 * user picks a color, actionPerformed runs a StyledTextAction that writes the color to the
 * selection as both a Swing background attribute and a CSS background attribute. The performing
 * flag makes actionPerformed ignore calls that arrive while selectionChanged is updating the
 * displayed item.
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

public class BackgroundColorBox extends AbstractColorBoxBase implements RichEditorListener {
	
	private static final long serialVersionUID = 1L;
	private TreeEditorFrame frame;
	/**
	 * True only while selectionChanged is calling setSelectedItem, so that showing the current
	 * color is not applied back to the text.
	 */
	private boolean performing;
	private RichEditorContext context;

	public BackgroundColorBox(TreeEditorFrame frame) {
		super(frame, frame.getContext());
		this.frame = frame;
		this.performing = false;
		// The context is built with this box as its RichEditorListener, and install hands it the
		// editor to work with.
		this.context = new RichEditorContext(this);
		Toolkit tk = Toolkit.getDefaultToolkit();
        // The paint-can icon is looked up from the classpath root through another class's class
        // loader.
        Icon icon = new ImageIcon(tk.getImage(ColorComboBoxTest.class.getClassLoader().getResource(
                "jp/drarelor/tarp/desktop/icons/paintcan.png")));
        init(icon, Color.white);
	}
	
	public void install(RichEditor richEditor) {
		this.context.install(richEditor);
	}

	public void selectionChanged(RichEditor source, List<Element> targetElements, String targetText, AttributeSet selected) {
		if (source == null || targetElements == null || selected == null) {
			throw new IllegalArgumentException();
		}
		// A set removes duplicate colors, so one color spread over several views counts once; for
		// example, red, red and a null background give {red} and red is shown, while red and blue
		// give two entries and no color is selected.
		Set<Color> selectedColors = new HashSet<Color>();
		for (GlyphView view: RichEditorKit.getRelatedViews(source, targetElements, targetText, selected)) {
			Color value = view.getBackground();
			if (value == null) {
				continue;
			}
			selectedColors.add(value);
		}
		Color selectedColor = null;
		if (selectedColors.size() == 1) {
			selectedColor = selectedColors.iterator().next();
		}
		// The flag is cleared in finally so that an exception from setSelectedItem cannot leave
		// actionPerformed blocked for good.
		this.performing = true;
		try {
			this.setSelectedItem(selectedColor);
		} finally {
			this.performing = false;			
		}
	}

	protected void actionPerformed(Color color, java.awt.event.ActionEvent event) {
		if (event == null) {
			throw new IllegalArgumentException();
		}
		if (this.performing) {
			return;
		}
		// No color is turned into fully transparent black, so choosing "none" still writes a
		// background rather than skipping the action.
		if (color == null) {
			color = new Color(0, 0, 0, 0);
		}
		Action a = new TextAction(color);
		a.actionPerformed(event);
	}
	
	private class TextAction extends StyledEditorKit.StyledTextAction {
		private static final long serialVersionUID = 1L;
		private Color color;
		
		public TextAction(Color color) {
			super("Background");
			this.color = color;
		}

		public void actionPerformed(ActionEvent e) {
			JEditorPane editor = getEditor(e);
			if (editor != null) {
				// The selection is captured before the attributes change so that RichEditor.update
				// can restore it afterwards.
				TextSelection selection = TextSelection.getSelection(frame, editor);
				Color fg = this.color;
				// When the event comes from the editor itself, its action command is tried as a
				// color such as "#00ff00"; a command that cannot be decoded leaves the box's color
				// in place.
				if (e != null && e.getSource() == editor) {
					String s = e.getActionCommand();
					try {
						fg = Color.decode(s);
					} catch (NumberFormatException nfe) {}
				}
				if (fg != null) {
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setBackground(attr, fg);
					// The same color is stored both as a Swing background attribute and as a CSS
					// background value.
					attr.addAttribute(CSSBackgroundColor.NAME, new CSSBackgroundColor(fg));
					// The toolbar helper is tried first, and only when it returns false is the
					// attribute merged into the selection through the standard styled-text path
					// (replace is false). The editor must be a RichEditor for this cast.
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
