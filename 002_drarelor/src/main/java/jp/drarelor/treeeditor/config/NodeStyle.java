/*
 * Holds a font, an indent, two line-spacing factors and five optional colors for drawing nodes.
 * copy duplicates every field, and equals compares all eleven fields with a null-safe helper.
 * hashCode mixes only the font name, size, style and indent, which equal objects always share.
 */
package jp.drarelor.treeeditor.config;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * 階層ごとのノードの書式（フォント、インデント、行間、色）です。
 * 色が null の場合は既定の色を使います。
 */
public class NodeStyle implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fontName;

	private int fontStyle;

	private int fontSize;

	private int indentSize;

	/** 行間のマージン（フォントの高さに対する倍率） */
	private double lineMargin;

	/** 行の高さに加える間隔（フォントの高さに対する倍率） */
	private double lineSpacer;

	private Color foreground;

	private Color foregroundChecked;

	private Color backgroundChecked;

	private Color backgroundEven;

	private Color backgroundOdd;

	public NodeStyle() {
		// Defaults are the logical sans-serif font, plain, size 12, indent 20, a margin of 0.05 of
		// the font height and no extra spacing, with every color null; at a font height of 20 the
		// margin is 1.
		fontName = Font.SANS_SERIF;
		fontStyle = Font.PLAIN;
		fontSize = 12;
		indentSize = 20;
		lineMargin = 0.05;
		lineSpacer = 0.0;
	}

	/**
	 * コピーを生成します。
	 *
	 * @return コピー
	 */
	public NodeStyle copy() {
		NodeStyle style = new NodeStyle();
		style.fontName = fontName;
		style.fontStyle = fontStyle;
		style.fontSize = fontSize;
		style.indentSize = indentSize;
		style.lineMargin = lineMargin;
		style.lineSpacer = lineSpacer;
		// Color objects are shared rather than duplicated; java.awt.Color has no setters, so the
		// copy cannot change through them.
		style.foreground = foreground;
		style.foregroundChecked = foregroundChecked;
		style.backgroundChecked = backgroundChecked;
		style.backgroundEven = backgroundEven;
		style.backgroundOdd = backgroundOdd;
		return style;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getIndentSize() {
		return indentSize;
	}

	public void setIndentSize(int indentSize) {
		this.indentSize = indentSize;
	}

	public double getLineMargin() {
		return lineMargin;
	}

	public void setLineMargin(double lineMargin) {
		this.lineMargin = lineMargin;
	}

	public double getLineSpacer() {
		return lineSpacer;
	}

	public void setLineSpacer(double lineSpacer) {
		this.lineSpacer = lineSpacer;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getForegroundChecked() {
		return foregroundChecked;
	}

	public void setForegroundChecked(Color foregroundChecked) {
		this.foregroundChecked = foregroundChecked;
	}

	public Color getBackgroundChecked() {
		return backgroundChecked;
	}

	public void setBackgroundChecked(Color backgroundChecked) {
		this.backgroundChecked = backgroundChecked;
	}

	public Color getBackgroundEven() {
		return backgroundEven;
	}

	public void setBackgroundEven(Color backgroundEven) {
		this.backgroundEven = backgroundEven;
	}

	public Color getBackgroundOdd() {
		return backgroundOdd;
	}

	public void setBackgroundOdd(Color backgroundOdd) {
		this.backgroundOdd = backgroundOdd;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NodeStyle)) {
			return false;
		}
		NodeStyle s = (NodeStyle) obj;
		// Doubles are compared with ==, so 0.0 equals -0.0 and a NaN factor never equals itself.
		return equals(fontName, s.fontName) && fontStyle == s.fontStyle && fontSize == s.fontSize
				&& indentSize == s.indentSize && lineMargin == s.lineMargin && lineSpacer == s.lineSpacer
				&& equals(foreground, s.foreground) && equals(foregroundChecked, s.foregroundChecked)
				&& equals(backgroundChecked, s.backgroundChecked) && equals(backgroundEven, s.backgroundEven)
				&& equals(backgroundOdd, s.backgroundOdd);
	}

	@Override
	public int hashCode() {
		// Styles that differ only in spacing or colors share a hash. A null name, size 12, style
		// PLAIN (0) and indent 20 give 0 * 31 + 84 + 0 + 20 = 104.
		return (fontName == null ? 0 : fontName.hashCode()) * 31 + fontSize * 7 + fontStyle + indentSize;
	}

	/**
	 * Null-safe helper: two nulls are equal, and a null and a non-null are not; this two-argument
	 * form does not override equals(Object).
	 */
	private static boolean equals(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}
}
