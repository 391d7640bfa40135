/*
 * Holds an ordered list of font family names parsed from a CSS font-family attribute, with a null
 * array standing for "auto" (no family set). add puts a new family first and rebuilds the
 * fallbacks behind it. It keeps one base system family, and keeps an earlier family able to
 * display JAPANESE_CHAR when the new one cannot. equals and hashCode compare the arrays element by
 * element, so FontFamilyListSegment can merge runs of characters whose lists are equal.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Font;
import java.util.Arrays;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

public class FontFamilyList {
	/**
	 * Null means auto; otherwise the names are trimmed, in priority order.
	 */
	private String[] fontFamilies;

	/**
	 * A missing attribute, an empty or blank value, and "auto" in any letter case all leave the
	 * list auto.
	 */
	public FontFamilyList(AttributeSet attrs) {
		if (attrs == null) {
			throw new IllegalArgumentException();
		}
		fontFamilies = null;
		Object cssFontFamily = attrs.getAttribute(CSS.Attribute.FONT_FAMILY);
		if (cssFontFamily == null) {
			return;
		}
		String fontFamily = cssFontFamily.toString().trim();
		if ("auto".equalsIgnoreCase(fontFamily) || fontFamily.length() == 0) {
			return;
		}
		// A value of ",," splits into zero pieces and becomes ["Monospaced"]; "a,,b" keeps an
		// empty middle entry.
		fontFamilies = fontFamily.split(",");
		if (fontFamilies.length == 0) {
			fontFamilies = new String[] { "Monospaced" };
		}
		for (int i = 0; i < fontFamilies.length; i++) {
			fontFamilies[i] = fontFamilies[i].trim();
		}
	}
	
	public FontFamilyList() {
		fontFamilies = null;
	}
	
	/**
	 * Replaces the whole list rather than appending to it; the result has one, two or three
	 * entries.
	 */
	public void add(String fontFamily) {
		if (fontFamily == null) {
			throw new IllegalArgumentException();
		}
		fontFamily = fontFamily.trim();
		String[] systemFonts = new String[] {
				"SansSerif",
				"Serif",
				"Monospaced"
		};
		// A system family name discards all fallbacks: adding "serif" yields just ["Serif"], in
		// the canonical case.
		for (String systemFont : systemFonts) {
			if (fontFamily.equalsIgnoreCase(systemFont)) {
				this.fontFamilies = new String[] {
						systemFont
				};
				return;
			}
		}
		// With no existing list there is nothing to keep, so the default base SansSerif is used.
		if (this.fontFamilies == null) {
			this.fontFamilies = new String[] {
					fontFamily,
					"SansSerif"
			};
			return;
		}
		if (this.fontFamilies.length == 0) {
			this.fontFamilies = new String[] {
					fontFamily,
					"SansSerif"
			};
			return;
		}
		final char JAPANESE_CHAR = 0x3042;
		// Checks whether the new family can show JAPANESE_CHAR; if it cannot, a previous family
		// that can is kept as a second choice.
		boolean addChar = new Font(fontFamily, 0, 12).canDisplay(JAPANESE_CHAR);
		String baseFontFamily = "SansSerif";
		// The outer loop never stops early, so the system family with the lowest index wins: in
		// ["Serif", "a", "Monospaced"] the base is Serif.
		for (int i = this.fontFamilies.length - 1; i >= 0; i--) {
			for (String systemFont : systemFonts) {
				if (this.fontFamilies[i].equalsIgnoreCase(systemFont)) {
					baseFontFamily = systemFont;
					break;
				}
			}
		}
		if (! addChar) {
			String japaneseFamily = null;
			// The first non-base family in the old list that can display JAPANESE_CHAR is kept;
			// the old first entry is dropped unless it is that family or the base.
			for (String family : this.fontFamilies) {
				if (! baseFontFamily.equalsIgnoreCase(family)) {
					boolean disp = new Font(family, 0, 12).canDisplay(JAPANESE_CHAR);
					if (disp) {
						japaneseFamily = family;
						break;
					}
				}
			}
			if (japaneseFamily == null) {
				this.fontFamilies = new String[] { 
						fontFamily,
						baseFontFamily
				};	
				return;
			}
			else {
				this.fontFamilies = new String[] { 
						fontFamily,
						japaneseFamily,
						baseFontFamily
				};	
				return;
			}
		}
		this.fontFamilies = new String[] { 
				fontFamily,
				baseFontFamily
		};	
	}

	/**
	 * Order and letter case both count, and two auto lists are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(fontFamilies);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FontFamilyList other = (FontFamilyList) obj;
		if (!Arrays.equals(fontFamilies, other.fontFamilies))
			return false;
		return true;
	}

	/**
	 * Joins the names with commas and no spaces, the form the constructor parses back.
	 */
	@Override
	public String toString() {
		if (fontFamilies == null) {
			return "auto";
		}
		StringBuffer buf = new StringBuffer();
		for (String fontFamily : fontFamilies) {
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(fontFamily);
		}
		return buf.toString();
	}
	
	public boolean isAuto() {
		if (fontFamilies == null) {
			return true;
		}
		return false;
	}
	
	public int size() {
		if (fontFamilies == null) {
			return 0;
		}
		return fontFamilies.length;
	}
	
	/**
	 * Auto lists have no entries, so any index throws, matching size() returning 0.
	 */
	public String get(int index) {
		if (fontFamilies == null) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return fontFamilies[index];
	}
	
	public Font getAsFont(int index, int style, int size) {
		if (fontFamilies == null) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return new Font(fontFamilies[index], style, size);
	}
}
