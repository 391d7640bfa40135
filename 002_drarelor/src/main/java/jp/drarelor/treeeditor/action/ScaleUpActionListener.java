/*
 * Raises the context's display scale by 0.1 per action, saves the config and invalidates the
 * editor panel's nodes; the sum is stored without the floor used by the scale-down action.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;

/**
 * 表示倍率上げボタンのアクションリスナー。
 */
public class ScaleUpActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(final ActionEvent e) {
		double scale = context.getScale();
		
		scale += 0.1;
		
		context.setScale(scale);
		context.saveConfig();
		
		// 編集画面のノードを無効化
		final ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
		editPanel.invalidateAllNodes();
		return;
	}

}
