// Stand-in for say.swing.JFontChooser (Masahiko Sawai's font chooser; no Maven Central artifact holds it).
// Written here with the members Beitel calls; same dialog-style API (showDialog returns OK_OPTION or CANCEL_OPTION).
package say.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A font chooser: lists of font families, styles and sizes with a sample text.
 */
public class JFontChooser extends JComponent {
	private static final long serialVersionUID = 1L;

	public static final int OK_OPTION = 0;
	public static final int CANCEL_OPTION = 1;

	private static final String[] STYLE_NAMES = {"Plain", "Bold", "Italic", "BoldItalic"};
	private static final Integer[] SIZES = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

	private JList familyList = new JList(
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	private JList styleList = new JList(STYLE_NAMES);
	private JList sizeList = new JList(SIZES);
	private JLabel sample = new JLabel("AaBbYyZz あいう 123", JLabel.CENTER);
	private String family = Font.SANS_SERIF;
	private int style = Font.PLAIN;
	private int size = 12;
	private int result = CANCEL_OPTION;

	public JFontChooser() {
		setLayout(new BorderLayout(0, 8));
		JPanel lists = new JPanel(new GridLayout(1, 3, 6, 0));
		lists.add(column("Font", familyList));
		lists.add(column("Style", styleList));
		lists.add(column("Size", sizeList));
		add(lists, BorderLayout.CENTER);
		sample.setBorder(BorderFactory.createTitledBorder("Sample"));
		sample.setPreferredSize(new Dimension(420, 80));
		add(sample, BorderLayout.SOUTH);
		ListSelectionListener listener = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (familyList.getSelectedValue() != null) {
					family = (String) familyList.getSelectedValue();
				}
				if (styleList.getSelectedIndex() >= 0) {
					style = styleList.getSelectedIndex();
				}
				if (sizeList.getSelectedValue() != null) {
					size = ((Integer) sizeList.getSelectedValue()).intValue();
				}
				sample.setFont(getSelectedFont());
			}
		};
		familyList.addListSelectionListener(listener);
		styleList.addListSelectionListener(listener);
		sizeList.addListSelectionListener(listener);
		updateLists();
	}

	private static JPanel column(String title, JList list) {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(title), BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(140, 160));
		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}

	private void updateLists() {
		familyList.setSelectedValue(family, true);
		styleList.setSelectedIndex(style);
		// A size not in SIZES, such as 13, keeps size at 13 but leaves the size list with nothing
		// selected. This stub has no text field for typing a size, unlike the published
		// JFontChooser, whose size field accepts any number.
		sizeList.setSelectedValue(Integer.valueOf(size), true);
		sample.setFont(getSelectedFont());
	}

	public String getSelectedFontFamily() {
		return family;
	}

	public int getSelectedFontStyle() {
		return style;
	}

	public int getSelectedFontSize() {
		return size;
	}

	public Font getSelectedFont() {
		return new Font(family, style, size);
	}

	public void setSelectedFontFamily(String name) {
		family = name;
		updateLists();
	}

	/**
	 * @param style Font.PLAIN, Font.BOLD, Font.ITALIC or Font.BOLD | Font.ITALIC
	 */
	public void setSelectedFontStyle(int style) {
		this.style = style & (Font.BOLD | Font.ITALIC);
		updateLists();
	}

	public void setSelectedFontSize(int size) {
		this.size = size;
		updateLists();
	}

	/**
	 * @param font the font to show selected; null keeps the current selection
	 */
	public void setSelectedFont(Font font) {
		if (font == null) {
			return;
		}
		family = font.getFamily();
		style = font.getStyle();
		size = font.getSize();
		updateLists();
	}

	/**
	 * Shows the chooser in a modal dialog.
	 * @return OK_OPTION when the user pressed OK, otherwise CANCEL_OPTION
	 */
	public int showDialog(Component parent) {
		Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		final JDialog dialog = new JDialog(owner, "Select Font", JDialog.DEFAULT_MODALITY_TYPE);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		result = CANCEL_OPTION;
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				result = OK_OPTION;
				dialog.dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(this, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return result;
	}
}
