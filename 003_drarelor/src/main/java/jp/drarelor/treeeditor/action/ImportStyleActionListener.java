/*
 * Replaces the document style with one read from a zipped .zte file. A file chooser opens in the
 * frame's current directory or the configured default. The chosen file is loaded with
 * TreeNodeDataManager.loadStyleFromZip and applied through a ChangeStyleOp run by the context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

public class ImportStyleActionListener extends TreeEditorActionListener {
	
	@Override
	public void actionPerformed(ActionEvent event) {
		JFileChooser chooser = new JFileChooser();
		ActionUtils.initCurrentDirectory(this.parent, this.context, chooser);
		ActionUtils.addZipExtension(chooser);
		// Cancelling or closing the chooser leaves the style unchanged, because no operation is
		// built.
		if (chooser.showOpenDialog(this.parent) == JFileChooser.APPROVE_OPTION) {
			File selectedFile = chooser.getSelectedFile();
			try {
				DocumentStyle newStyle = TreeNodeDataManager.loadStyleFromZip(this.context.getSystemFileManager(),
																			selectedFile);
				ChangeStyleOp op = new ChangeStyleOp(this.parent.getModel(),
						newStyle);
				this.context.execute(op);
			} catch (Exception ioe) {
				WidgetMaker.alert(this.parent, "読み込みに失敗しました。:" + ioe.getMessage());
				ioe.printStackTrace();
			}
		}
	}

}
