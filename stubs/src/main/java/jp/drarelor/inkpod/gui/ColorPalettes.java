// Stand-in for jp.drarelor.inkpod.gui.ColorPalettes of the maker's Inkpod GUI library (not published).
package jp.drarelor.inkpod.gui;

import java.awt.Color;

/**
 * Colour palettes for ColorPickerPanel.
 */
public class ColorPalettes {

	/** 28 columns x 5 rows: a grey column, then 27 hues from light tint over full colour to dark shade. */
	public static final Color[] PRIMARY_COLORS = createPrimaryColors();

	/** The 216 web-safe colours (each channel 00, 33, ..., FF), 36 columns x 6 rows. */
	public static final Color[] WEB216_COLORS = createWeb216Colors();

	private static Color[] createPrimaryColors() {
		final int columns = 28;
		final float[][] sb = {{0.25f, 1f}, {0.6f, 1f}, {1f, 1f}, {1f, 0.7f}, {1f, 0.4f}};
		Color[] colors = new Color[columns * sb.length];
		for (int row = 0; row < sb.length; row++) {
			for (int col = 0; col < columns; col++) {
				Color c;
				if (col == 0) {
					int v = 255 - row * 255 / (sb.length - 1);
					c = new Color(v, v, v);
				} else {
					float hue = (col - 1) / (float) (columns - 1);
					c = Color.getHSBColor(hue, sb[row][0], sb[row][1]);
				}
				colors[row * columns + col] = c;
			}
		}
		return colors;
	}

	private static Color[] createWeb216Colors() {
		Color[] colors = new Color[216];
		int i = 0;
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 36; col++) {
				int r = (col / 6) * 0x33;
				int g = (col % 6) * 0x33;
				int b = row * 0x33;
				colors[i++] = new Color(r, g, b);
			}
		}
		return colors;
	}
}
