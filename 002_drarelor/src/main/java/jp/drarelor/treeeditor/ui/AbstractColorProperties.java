package jp.drarelor.treeeditor.ui;

import java.awt.Color;

/**
 * 親の ColorProperties を飾る decorator.
 * <P>
 * サブクラスが返す RGB が -1 の場合は親の色を使う.
 */
public abstract class AbstractColorProperties implements ColorProperties
{

	private ColorProperties parent;
	/**
	 * Indexed by Type.ordinal(): 0 for FOREGROUND, 1 for BACKGROUND.
	 */
	private int cachedRGB[] = new int[2];
	private Color cachedColor[] = new Color[2];

	/**
	 * コンストラクタ.
	 * @param parent 親の ColorProperties
	 */
	public AbstractColorProperties(ColorProperties parent)
	{
		if (parent == null) {
			throw new IllegalArgumentException();
		}
		this.parent = parent;
	}

	/**
	 * 前景色の RGB を返す.
	 * @return RGB, 親の色を使う場合は -1
	 */
	protected abstract int getForeground();

	/**
	 * 背景色の RGB を返す.
	 * @return RGB, 親の色を使う場合は -1
	 */
	protected abstract int getBackground();

	/**
	 * 色のキャッシュを捨てる.
	 */
	public void clearCache()
	{
		cachedColor[0] = null;
		cachedColor[1] = null;
	}

	public Color getColor(Type type, boolean selected, boolean checked, int line, int visibleLine, int level)
	{
		int rgb = (type == Type.FOREGROUND) ? getForeground() : getBackground();
		// -1 is 0xFFFFFFFF, so a subclass wanting white must return 0xFFFFFF instead.
		if (rgb == -1) {
			return parent.getColor(type, selected, checked, line, visibleLine, level);
		}
		int i = type.ordinal();
		// A changed RGB rebuilds the Color even without clearCache.
		if (cachedColor[i] == null || cachedRGB[i] != rgb) {
			cachedColor[i] = new Color(rgb);
			cachedRGB[i] = rgb;
		}
		return cachedColor[i];
	}

}
