/*
 * Builds the default node color styles from three parallel arrays, where index i gives the name,
 * foreground and background of style i.
 */
package jp.drarelor.treeeditor;

import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.config.NodeColorStyle;

/**
 * 既定の色の定義です。
 */
public class Colors {

	private static final String[] NAMES = { "標準", "赤", "青", "緑", "黄色の背景", "水色の背景", "灰色" };

	/**
	 * -1 leaves that color unspecified; the loop runs over NAMES, so each array needs at least as
	 * many entries as NAMES.
	 */
	private static final int[] FOREGROUNDS = { -1, 0xcc0000, 0x0000cc, 0x008000, -1, -1, 0x808080 };

	private static final int[] BACKGROUNDS = { -1, -1, -1, -1, 0xffff99, 0xcceeff, -1 };

	/**
	 * 既定のノード配色の一覧を生成します。
	 *
	 * @return 新しく生成した一覧
	 */
	public static List<NodeColorStyle> createDefaultNodeColorStyles() {
		ArrayList<NodeColorStyle> styles = new ArrayList<NodeColorStyle>();
		for (int i = 0; i < NAMES.length; i++) {
			NodeColorStyle style = new NodeColorStyle();
			style.setName(NAMES[i]);
			style.setForeground(FOREGROUNDS[i]);
			style.setBackground(BACKGROUNDS[i]);
			styles.add(style);
		}
		return styles;
	}
}
