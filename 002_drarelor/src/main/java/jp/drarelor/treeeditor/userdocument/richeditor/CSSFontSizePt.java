package jp.drarelor.treeeditor.userdocument.richeditor;

/**
 * ポイント単位の文字の大きさ (CSS の font-size) です。負の値は "auto" (指定なし) を表します。
 * 文書の文字属性としては {@link #NAME} をキーにして持ちます。
 */
public class CSSFontSizePt {

	/** 文字属性のキー */
	public static final String NAME = "CSSFontSizePt";

	private static final CSSFontSizePt AUTO = new CSSFontSizePt(-1);

	private final float size;

	/**
	 * @param size ポイント数。負ならば "auto"
	 */
	public CSSFontSizePt(float size) {
		this.size = size;
	}

	/**
	 * @return "auto" を表す値
	 */
	public static CSSFontSizePt getAuto() {
		return AUTO;
	}

	public float getSize() {
		return size;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(size);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CSSFontSizePt)) {
			return false;
		}
		// Compares the CSS text, so every negative size equals "auto".
		return toString().equals(obj.toString());
	}

	/**
	 * @return CSS の値 ("12.0pt" または "auto")
	 */
	@Override
	public String toString() {
		if (size < 0.0f) {
			return "auto";
		}
		// 12 prints as "12.0pt" and 10.5 as "10.5pt".
		return size + "pt";
	}
}
