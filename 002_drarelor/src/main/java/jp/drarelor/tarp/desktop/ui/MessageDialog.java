/*
 * Shows a modal dialog with an optional heading, a read-only scrolling text body and an OK button
 * that disposes it. Callers set the text and the heading first. showMessage then blocks until the
 * dialog is closed.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 見出しと本文(スクロールするテキスト)と OK ボタンを持つモーダルダイアログ。
 */
public class MessageDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private JLabel messageLabel = new JLabel();
	private JTextArea textArea = new JTextArea();

	/**
	 * @param owner 親ウィンドウ。null可。
	 * @param title タイトル。
	 */
	public MessageDialog(Frame owner, String title) {
		super(owner, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// The heading stays hidden until setMessage gets a non-empty string.
		messageLabel.setVisible(false);
		textArea.setEditable(false);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		getContentPane().add(messageLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// As the default button, OK also closes the dialog when Enter is pressed.
		getRootPane().setDefaultButton(ok);
		setSize(560, 400);
		setLocationRelativeTo(owner);
	}

	/**
	 * 本文を設定する。
	 */
	public void setText(String text) {
		textArea.setText(text);
		// Moving the caret to 0 scrolls a long text back to its first line.
		textArea.setCaretPosition(0);
	}

	/**
	 * 本文の上に出す見出しを設定する。空なら出さない。
	 */
	public void setMessage(String message) {
		messageLabel.setText(message);
		messageLabel.setVisible(message != null && message.length() > 0);
	}

	/**
	 * モーダルで表示し、閉じられるまで戻らない。
	 */
	public void showMessage() {
		// Because the dialog is modal, this call returns only after OK or the window's close
		// button disposes it.
		setVisible(true);
	}
}
