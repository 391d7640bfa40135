package jp.drarelor.treeeditor.ui;

import java.awt.Color;

/**
 * ノードの表示コンポーネントに使う色を決める.
 */
public interface ColorProperties
{

	/** 色の種類. */
	enum Type { FOREGROUND, BACKGROUND }

	/**
	 * 表示状態に応じた色を返す.
	 * @param type 前景色か背景色か
	 * @param selected 選択されている場合は true
	 * @param checked チェックされている場合は true
	 * @param line 行番号
	 * @param visibleLine 表示されている行の番号
	 * @param level ノードの階層
	 * @return 色
	 */
	Color getColor(Type type, boolean selected, boolean checked, int line, int visibleLine, int level);

}
