/*
 * Content that works out font metrics for its rows from a base font, document style and ascent,
 * and lays itself out to a width.
 */
package jp.drarelor.treeeditor;

import java.awt.Font;
import java.awt.FontMetrics;

import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * 行高さを設定できるコンテンツを表すインターフェースです．
 *
 */
public interface RowHeightConfigurable {
	public FontMetrics updateRowHeight(Font baseFont, DocumentStyle style, int ascent);
	public void updateLayout(int width);
}
