/*
 * Lowers the display scale by 0.1 with a floor of 1.0, saves the configuration and repaints the
 * whole editor panel.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;

/**
 * 表示倍率を縮小するアクションリスナー。
 */
public class ScaleDownActionListener
extends TreeEditorActionListener
{
	/**
	 * コンストラクタ。
	 */
	public ScaleDownActionListener()
	{
		super();
		return;
	}

	/**
	 * 縮小を実行する。
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		double scale = context.getScale();
		scale -= 0.1;
		// Example: a scale of 1.05 becomes 0.95 and is raised back to 1.0.
		if (scale < 1.0) scale = 1.0;

		// 設定を更新。
		context.setScale(scale);
		// Saving persists the new scale.
		context.saveConfig();

		// アプリ画面を更新。
		TreeEditorPanel editPanel = parent.getTreeEditorPanel();
		editPanel.repaintAll();

		return;
	}
}
