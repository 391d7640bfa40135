/*
 * Menu action that replaces the document style with one loaded from a file the user picks. The
 * chooser opens in the directory ActionUtils chooses and filters for zip files the model type
 * manager can load. The loaded style is applied as a ChangeStyleOp run through the context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.ModelTypeManager;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

/**
 * スタイルをファイルから読み込むアクションリスナー。
 */
public class ImportStyleActionListener extends TreeEditorActionListener {

	public void actionPerformed(ActionEvent event) {
		JFileChooser chooser = new JFileChooser();
		ActionUtils.initCurrentDirectory(parent, context, chooser);
		ActionUtils.addZipExtension(context.getModelTypeManager(), chooser,
				ModelTypeManager.LOAD_SUPPORT);
		// Cancelling the chooser does nothing.
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			File selectedFile = chooser.getSelectedFile();
			try {
				DocumentStyle newStyle
					= TreeNodeDataManager.loadStyleFromZip(this.context.getSystemFileManager(),
							selectedFile);
				ChangeStyleOp op = new ChangeStyleOp(parent.getModel(), newStyle);
				context.execute(op);
			} catch (Exception ioe) {
				// Any failure in loading or applying is shown to the user with its message and
				// printed. If loading fails, no operation is run and the style is unchanged.
				WidgetMaker.alert(parent,
						"読み込みに失敗しました。:" + ioe.getMessage());
				ioe.printStackTrace();
			}
		}
	}
}
