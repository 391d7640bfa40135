/*
 * Static helpers shared by the file actions: they point a JFileChooser at the frame's current
 * directory or the configured default, restrict it to the zipped .zte format, and ask whether an
 * existing file may be overwritten.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Component;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;

public class ActionUtils {

	public static void initCurrentDirectory(TreeEditorFrame frame,
											TreeEditorContext context,
											JFileChooser fileChooser) {
		// With no current directory recorded on the frame, the configured default file is used as
		// the starting location.
		if (frame.getCurrentDirectory() == null) {
			TreeEditorConfig config = context.getConfig();
			fileChooser.setCurrentDirectory(config.getDefaultFile());
		}
		else {
			File file = new File(frame.getCurrentDirectory());
			fileChooser.setCurrentDirectory(file);
		}
	}
	
	public static void addZipExtension(JFileChooser fileChooser) {
		ExtensionFileFilter zipFilter = new ExtensionFileFilter();
		// substring(1) drops the leading dot, so the filter receives "zte".
		zipFilter.addExtension(".zte".substring(1));
		zipFilter.setDescription("Zipped TreeEditor files");
		fileChooser.setFileFilter(zipFilter);
	}
	
	public static int showFileExistsDialog(Component comp) {
		final String msg = "ファイルが既に存在しています。上書きしますか?";
		final String title = "ファイルが存在している。";
		JOptionPane pane = new JOptionPane(msg,
				JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.YES_NO_CANCEL_OPTION);
		// The dialog from createDialog is modal, so setVisible blocks until the user answers or
		// closes it.
		JDialog dialog = pane.createDialog(comp, title);
		dialog.setVisible(true);
		Object value = pane.getValue();
		// closing the dialog leaves no Integer value
		if (!(value instanceof Integer)) {
			return JOptionPane.CLOSED_OPTION;
		}
		// Otherwise the value is YES_OPTION, NO_OPTION or CANCEL_OPTION, set by the pressed
		// button.
		return (Integer) value;
	}
}
