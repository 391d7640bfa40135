/*
 * Every action event delegates directly to the parent frame's movePreviousPage.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;

public class PageUpActionListener extends TreeEditorActionListener {
	public void actionPerformed(ActionEvent e) {
		parent.movePreviousPage();
	}
}
