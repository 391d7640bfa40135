/*
 * Immutable, non-null wrapper for a text background colour, kept as a character attribute under
 * its name key. Equality compares the full colour, alpha included. The CSS text keeps only the low
 * 24 bits, so a half-transparent red 0x80FF0000 prints as #ff0000.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;

/**
 * 文字の背景色 (CSS の background-color) です。透明 (アルファ値 0) の色は指定なしを表します。
 * 文書の文字属性としては {@link #NAME} をキーにして持ちます。
 */
public class CSSBackgroundColor {

	/** 文字属性のキー */
	public static final String NAME = "CSSBackgroundColor";

	private final Color color;

	public CSSBackgroundColor(Color color) {
		if (color == null) {
			throw new IllegalArgumentException();
		}
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public int hashCode() {
		return color.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CSSBackgroundColor)) {
			return false;
		}
		return color.equals(((CSSBackgroundColor) obj).color);
	}

	/**
	 * @return CSS の値 ("#rrggbb")
	 */
	@Override
	public String toString() {
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}
}
