/*
 * Shows an alert on the parent frame saying the feature is unavailable, and does nothing else.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.TreeEditorActionListener;

public class NopActionListener extends TreeEditorActionListener{
	public void actionPerformed(ActionEvent e) {
		WidgetMaker.alert(parent,"この機能はご利用できません。");
	}
	
}
