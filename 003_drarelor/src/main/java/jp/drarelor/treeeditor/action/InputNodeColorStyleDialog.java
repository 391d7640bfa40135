/*
 * A modal dialog for editing a style's name, foreground color and background color; it returns a
 * new NodeColorStyle, or null on cancel. The constructor builds the form from a base style. Each
 * color combo uses a model obtained from the context. That model is kept in colorModels and
 * listened to, so a color change recolors the name field as a live preview. showDialog blocks
 * while the dialog is shown, then hands every model back to the context before building the
 * result. Colors are passed as 24-bit RGB ints, where -1 means no color.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;

import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.tarp.desktop.ui.ColorComboBoxModel;
import jp.drarelor.tarp.desktop.ui.SVButtonModel;
import jp.drarelor.tarp.desktop.ui.SVButtonModelListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.config.NodeColorStyle;

/**
 * 色つきテキストの色付け情報入力用ダイアログ
 * @see NodeColorStyle
 */
public class InputNodeColorStyleDialog extends JDialog implements SVButtonModelListener {
	private static final long serialVersionUID = 1L;
	
	private TreeEditorContext context;
	/**
	 * Set to true only by the OK button's ButtonAction; cancelling or closing the window leaves it
	 * false, so showDialog returns null.
	 */
	private boolean completed;
	private JTextField nameField;
	private ColorComboBox foregroundField;
	private ColorComboBox backgroundField;
	/**
	 * Every model obtained from context.createColorComboBoxModel is recorded here, so
	 * disposeModels can detach this listener and hand each one back to the context.
	 */
	private ArrayList<ColorComboBoxModel> colorModels;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param parent 親ダイアログ
	 * @param title タイトル
	 * @param baseStyle 編集するスタイル
	 */
	public InputNodeColorStyleDialog(TreeEditorContext context, JDialog parent, String title, NodeColorStyle baseStyle) {
		// Passing true makes the dialog modal, so setVisible(true) in showDialog does not return
		// until a ButtonAction hides it.
		super(parent, title, true);
		if (context == null || baseStyle == null) {
			throw new IllegalArgumentException();
		}
		
		this.context = context;
		this.colorModels = new ArrayList<ColorComboBoxModel>();
		
		// The fields stay null until init creates them; refreshPreview returns early while any of
		// them is still null.
		this.completed = false;
		this.nameField = null;
		this.foregroundField = null;
		this.backgroundField = null;
		
		init(baseStyle);
		setSize(300, 200);
		setLocationRelativeTo(parent);
	}
	
	/**
	 * ダイアログ表示
	 * @return 編集後のスタイル。キャンセルの場合はnull
	 */
	public NodeColorStyle showDialog() {
		// Blocks here until OK or Cancel hides the dialog.
		setVisible(true);
		// The models are released on both the OK and the cancel path, before completed is checked.
		disposeModels();
		
		if (! completed)
			return null;
	
		NodeColorStyle style = new NodeColorStyle();
		style.setName(nameField.getText());
		// Colors are converted so an unset selection becomes -1 and any chosen color becomes its
		// RGB without alpha.
		style.setForeground(toColorValue(foregroundField.getSelectedColor()));
		style.setBackground(toColorValue(backgroundField.getSelectedColor()));
		
		return style;
	}

	/*
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModelListener#listAdded(jp.drarelor.tarp.desktop.ui.SVButtonModel, javax.swing.ListModel)
	 */
	public void listAdded(SVButtonModel source, ListModel newModel) {}

	/*
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModelListener#selectionChanged(jp.drarelor.tarp.desktop.ui.SVButtonModel)
	 */
	public void selectionChanged(SVButtonModel source) {
		refreshPreview();
	}
	
	/**
	 * Walks from the last index down, so removing each entry never shifts an entry not yet
	 * visited. The listener is removed before the model is returned to the context.
	 */
	private void disposeModels() {
		for (int i = colorModels.size() - 1; i >= 0; i--) {
			ColorComboBoxModel model = colorModels.get(i);
			model.removeSVButtonModelListener(this);
			context.disposeColorComboBoxModel(model);
			colorModels.remove(model);
		}
	}
	
	/**
	 * Lays out five grid rows: a prompt spanning both columns, then name, foreground and
	 * background rows with a label in column 0 (weightx 0) and an editor in column 1 (weightx 1,
	 * so editors take the spare width). The last row holds the buttons, anchored bottom-right.
	 * Reusing one constraints object is fine because GridBagLayout copies the constraints on each
	 * add.
	 */
	private void init(NodeColorStyle baseStyle) {
		if (baseStyle == null)
			throw new IllegalArgumentException();
		
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		contentPane.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();

		c.gridheight = 1;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(4, 4, 4, 4);
		c.gridx = 0;
		c.gridy = 0;
		
		JComponent message = new JLabel("スタイルの定義を編集してください。");
		contentPane.add(message, c);
		layout.setConstraints(message, c);
		
		c.weightx = 0.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 1;
		
		message = new JLabel("名前");
		contentPane.add(message, c);
		layout.setConstraints(message, c);
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridy = 1;
		
		nameField = new JTextField(baseStyle.getName());
		contentPane.add(nameField, c);
		layout.setConstraints(nameField, c);
		
		c.weightx = 0.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 2;
		
		message = new JLabel("文字色");
		contentPane.add(message, c);
		layout.setConstraints(message, c);
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridy = 2;
		
		foregroundField = createColorComboBox(baseStyle.getForeground());
		contentPane.add(foregroundField, c);
		layout.setConstraints(foregroundField, c);
		
		c.weightx = 0.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 3;
		
		message = new JLabel("背景色");
		contentPane.add(message, c);
		layout.setConstraints(message, c);
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridy = 3;
		
		backgroundField = createColorComboBox(baseStyle.getBackground());
		contentPane.add(backgroundField, c);
		layout.setConstraints(backgroundField, c);
		
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.gridy = 4;
		c.gridx = 0;
		c.gridwidth = 2;

		JComponent buttonPanel = createButtonPanel();
		contentPane.add(buttonPanel, c);
		layout.setConstraints(buttonPanel, c);
		
		// Applies the initial preview once all three fields exist.
		refreshPreview();
	}

	/**
	 * -1 means no color, so the combo starts with a null selection; any other value is read by new
	 * Color(int) as opaque RGB, with bits above the low 24 ignored. The model is recorded in
	 * colorModels before this dialog starts listening to it.
	 */
	private ColorComboBox createColorComboBox(int colorValue) {
		Color initColor = null;
		if (colorValue != -1) {
			initColor = new Color(colorValue);
		}
		
		ColorComboBoxModel model = context.createColorComboBoxModel();
		colorModels.add(model);
		
		model.setSelectedColor(initColor);
		model.addSVButtonModelListener(this);
		
		ColorComboBox box = new ColorComboBox(
			1,
			model);
		
		return box;
	}

	private int toColorValue(Color color) {
		if (color == null)
			return -1;
	
		// The mask drops the alpha byte. For example, opaque red has getRGB() 0xFFFF0000, which
		// becomes 0xFF0000 (16711680). A non-null color can never map to -1, so -1 keeps its
		// "unset" meaning.
		return (color.getRGB() & 0xffffff);
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		buttonPanel.add(createOKButton());
		buttonPanel.add(createCancelButton());
		
		return buttonPanel;
	}
	
	private JButton createOKButton() {
		JButton button = new JButton("OK");
		button.addActionListener(new ButtonAction(true));
		return button;
	}
	
	private JButton createCancelButton() {
		JButton button = new JButton("キャンセル");
		button.addActionListener(new ButtonAction(false));
		return button;
	}

	/**
	 * Shows the chosen colors on the name field itself; an unset foreground shows as black and an
	 * unset background as white.
	 */
	private void refreshPreview() {
		if (nameField == null || backgroundField == null || foregroundField == null)
			return;
		
		nameField.setForeground(getColor(foregroundField, Color.black));
		nameField.setBackground(getColor(backgroundField, Color.white));
	}

	/**
	 * Returns the combo's selected color, or defaultColor when nothing is selected; null arguments
	 * are rejected.
	 */
	private Color getColor(ColorComboBox colorField, Color defaultColor) {
		if (colorField == null || defaultColor == null)
			throw new IllegalArgumentException();
		
		Color col = colorField.getSelectedColor();
		if (col == null)
			return defaultColor;
		
		return col;
	}

	/**
	 * Shared by both buttons: ok chooses whether completed is set. Either way the dialog is
	 * hidden, which lets showDialog continue.
	 */
	private class ButtonAction implements ActionListener {
		private boolean ok;
		
		public ButtonAction(boolean ok) {
			this.ok = ok;
		}
		
		public void actionPerformed(ActionEvent ev) {
			if (ok) {
				completed = true;
			}
			setVisible(false);
		}
	}

}
