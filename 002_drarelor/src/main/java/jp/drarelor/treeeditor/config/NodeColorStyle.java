/*
 * Serializable named pair of foreground and background colors, defaulting to an empty name and
 * both colors unset.
 */
package jp.drarelor.treeeditor.config;

import java.io.Serializable;

/**
 * 名前の付いたノードの配色（前景色と背景色）です。
 * 色は 0xRRGGBB の値で、-1 は未指定を表します。
 */
public class NodeColorStyle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	private int foreground;

	private int background;

	public NodeColorStyle() {
		name = "";
		foreground = -1;
		background = -1;
	}

	/**
	 * コピーを生成します。
	 *
	 * @return コピー
	 */
	public NodeColorStyle copy() {
		// The setters store values without range checks, unlike TreeNode.setForeground, so a copy
		// repeats whatever was set.
		NodeColorStyle style = new NodeColorStyle();
		style.setName(name);
		style.setForeground(foreground);
		style.setBackground(background);
		return style;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getForeground() {
		return foreground;
	}

	public void setForeground(int foreground) {
		this.foreground = foreground;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}
}
