/*
 * Action listener that closes the parent frame, passing false to its close method.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;

public class ExitActionListener extends TreeEditorActionListener {

	public void actionPerformed(ActionEvent event) {

		parent.close(false);
	}
}
