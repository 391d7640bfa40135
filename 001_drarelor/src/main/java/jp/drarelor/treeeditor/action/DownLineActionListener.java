/*
 * Moves keyboard focus down from the focused node's focused field. It does so only when that field
 * is a FocusableContentComponent; otherwise nothing happens.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.FocusableContentComponent;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeNode;

/**
 * フォーカスのある行の次の行へフォーカスを移動するActionLister.
 * 
 */
public class DownLineActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {

		ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
		TreeNode node = editPanel.getFocusedNode();
		if (node == null) return;

		ITreeNodePanel nodePanel = editPanel.getPanel(node);
		if (nodePanel == null) return;

		// テキスト中の状態.
		int metadataIndex = nodePanel.getFocusedColumnIndex();

		// A non-negative column index selects that metadata component; a negative one selects the
		// node's content component.
		JComponent comp = null;
		if (metadataIndex >= 0) {
			comp = nodePanel.getMetadataComponent(metadataIndex);
		}
		else {
			comp = nodePanel.getContentComponent();
		}
		// Components that cannot move focus themselves make the action do nothing, as does a
		// missing focused node or panel.
		if ((comp instanceof FocusableContentComponent) == false) return;

		((FocusableContentComponent)comp).moveFocus(FocusableContentComponent.Direction.DOWN);
	}
}
