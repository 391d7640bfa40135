/*
 * Modal dialog asking for an update site URL. Every edit of the text field calls refresh. refresh
 * trims the text, shows an error line for empty or unparsable input, and enables OK only when the
 * trimmed text parses as a java.net.URL. showDialog blocks until OK or Cancel hides the dialog,
 * then returns the stored result, which stays null unless OK was pressed.
 */
package jp.drarelor.updater.ui.internal;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.drarelor.widget.PopupMenuAppender;

/**
 * 新規Update Site登録ダイアログ
 *
 */
public class NewUpdateSiteDialog extends JDialog implements DocumentListener {
	private static final long serialVersionUID = 1L;

	private static final String MESSAGE_EMPTY = "URLが入力されていません。";
	private static final String MESSAGE_INVALID_FORMAT = "URL形式が不正です。";

	private JDialog owner;
	private JTextField textField;
	private JButton okButton;
	private JLabel errorMessage;
	private String result;

	public NewUpdateSiteDialog(JDialog owner) {
		super(owner, true);

		// The owner is required; showDialog also uses it to position the dialog.
		if (owner == null) {
			throw new IllegalArgumentException();
		}
		this.owner = owner;
		this.textField = null;
		this.okButton = null;
		this.errorMessage = null;
		this.result = null;

		setTitle("新規Update Siteの追加");
		init();
	}

	/**
	 * pack lays out the components, then the fixed 400 by 180 size replaces the packed one. Since
	 * the dialog is modal, setVisible returns only after an action hides it.
	 */
	public String showDialog() {
		pack();
		setSize(400, 180);
		setLocationRelativeTo(owner);
		setVisible(true);
		return result;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		refresh();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		refresh();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		refresh();
	}

	/**
	 * Builds a four-row grid: prompt, red error line, URL label with the text field, then the
	 * buttons. The final refresh shows the empty-input message and disables OK.
	 */
	private void init() {
		Container contentPane = getContentPane();

		GridBagLayout layout = new GridBagLayout();
		contentPane.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		c.gridheight = 1;
		c.gridwidth = 2;
		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(8, 8, 2, 8);
		c.gridx = c.gridy = 0;
		JLabel message = new JLabel("Update SiteのURLを入力してください。");
		contentPane.add(message, c);
		layout.setConstraints(message, c);

		c.gridheight = 1;
		c.gridwidth = 2;
		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 1;
		errorMessage = new JLabel("");
		errorMessage.setForeground(Color.red);
		contentPane.add(errorMessage, c);
		layout.setConstraints(errorMessage, c);

		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(8, 8, 8, 8);
		c.gridx = 0;
		c.gridy = 2;
		message = new JLabel("URL:");
		contentPane.add(message, c);
		layout.setConstraints(message, c);

		c.weightx = 1.0d;
		c.gridx = 1;
		textField = new JTextField();
		// The listener is attached before the OK button exists; the null guard in refresh makes
		// any earlier call do nothing.
		textField.getDocument().addDocumentListener(this);
		textField.addMouseListener(new PopupMenuAppender(textField));
		contentPane.add(textField, c);
		layout.setConstraints(textField, c);

		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 3;
		c.gridx = 0;
		c.gridwidth = 2;
		JComponent buttonPanel = createButtonPanel();
		contentPane.add(buttonPanel, c);
		layout.setConstraints(buttonPanel, c);

		refresh();
	}

	private void refresh() {
		// Does nothing until init has created the button, the field and the error label.
		if (okButton == null || textField == null || errorMessage == null) {
			return;
		}

		String text = textField.getText();
		text = text.trim();

		boolean enabled = true;
		if (text.length() == 0) {
			enabled = false;
			errorMessage.setText(MESSAGE_EMPTY);
		} else {
			try {
				// Only parsing is checked; the URL is not opened.
				new URL(text);
				errorMessage.setText("");
			} catch (MalformedURLException e) {
				enabled = false;
				errorMessage.setText(MESSAGE_INVALID_FORMAT);
			}
		}
		okButton.setEnabled(enabled);
	}

	private JPanel createButtonPanel() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton button;

		button = new JButton(new OKAction());
		// Enter triggers OK through the default button, which has no effect while OK is disabled.
		getRootPane().setDefaultButton(button);
		panel.add(button);
		okButton = button;

		button = new JButton(new CancelAction());
		// Escape anywhere in the dialog runs a CancelAction, which hides the dialog without
		// setting result.
		InputMap imap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-it");
		getRootPane().getActionMap().put("close-it", new CancelAction());
		panel.add(button);


		return panel;
	}

	private class OKAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public OKAction() {
			super("OK");
		}

		public void actionPerformed(ActionEvent event) {
			// Stores the field's text as typed, then hides the dialog so showDialog returns it.
			result = textField.getText();
			setVisible(false);
		}
	}

	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CancelAction() {
			super("キャンセル");
		}

		public void actionPerformed(ActionEvent event) {
			setVisible(false);
		}
	}
}
