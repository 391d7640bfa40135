/*
 * Chooses node foreground and background colours from the document style's per-level node styles,
 * and falls back to fixed defaults wherever a style gives a null colour. The style is fetched from
 * the panel's model on every call, so style changes take effect at once without any cache.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Color;
import java.util.List;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.NodeStyle;

/**
 * 文書のスタイルによる既定の色.
 * <P>
 * 階層ごとの NodeStyle の色を使い, 指定が無い場合は既定の配色を使う.
 */
public class DefaultColorProperties implements ColorProperties
{

	/** 枠線の既定の色. */
	public static Color DEFAULT_BORDER_COLOR = new Color(0xC0C0C0);

	private static final Color FOREGROUND = Color.black;
	private static final Color SELECTED_FOREGROUND = new Color(0x800000);
	private static final Color BACKGROUND = Color.white;
	private static final Color ODD_BACKGROUND = new Color(0xF0F0F0);
	private static final Color CHECKED_BACKGROUND = new Color(0xFFFFA0);

	private ITreeEditorPanel panel;

	/**
	 * コンストラクタ.
	 * @param panel スタイルを持つモデルのパネル
	 */
	public DefaultColorProperties(ITreeEditorPanel panel)
	{
		if (panel == null) {
			throw new IllegalArgumentException();
		}
		this.panel = panel;
	}

	public Color getColor(Type type, boolean selected, boolean checked, int line, int visibleLine, int level)
	{
		DocumentStyle style = panel.getModel().getStyle();
		List<NodeStyle> styles = style.getNodeStyles();
		// The level is clamped into the list: with three styles, level 5 uses index 2 and a
		// negative level uses index 0.
		NodeStyle nodeStyle = styles.get(Math.max(0, Math.min(level, styles.size() - 1)));
		Color color;
		if (type == Type.FOREGROUND) {
			// For the foreground, the checked state picks which style colour to use; selection
			// matters only when that style colour is null.
			color = checked ? nodeStyle.getForegroundChecked() : nodeStyle.getForeground();
			if (color == null) {
				color = selected ? SELECTED_FOREGROUND : FOREGROUND;
			}
		} else if (checked) {
			color = nodeStyle.getBackgroundChecked();
			if (color == null) {
				color = CHECKED_BACKGROUND;
			}
		} else if (style.isChangeOddColor() && visibleLine % 2 == 0) {
			color = nodeStyle.getBackgroundOdd();
			if (color == null) {
				color = ODD_BACKGROUND;
			}
		} else {
			color = nodeStyle.getBackgroundEven();
			if (color == null) {
				color = BACKGROUND;
			}
		}
		return color;
	}

}
