/*
 * Fills a message dialog with the text of an input stream, sized 420 by 300 and centered on the
 * owner.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * バージョン情報(ストリームから読んだテキスト)を表示するダイアログ。
 */
public class VersionDialog extends MessageDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * @param owner 親ウィンドウ。
	 * @param in バージョン情報のテキスト。読み終えたら閉じる。
	 */
	public VersionDialog(Frame owner, InputStream in) throws IOException {
		super(owner, "バージョン情報");
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with '\n', so CR LF endings become LF; the reader decodes
				// with the platform default charset.
				text.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		setText(text.toString());
		setSize(420, 300);
		setLocationRelativeTo(owner);
	}
}
