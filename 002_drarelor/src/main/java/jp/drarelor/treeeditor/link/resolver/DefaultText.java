/*
 * Text summary of a link target that is returned as plain text, or as an HTML fragment when a
 * color or underline is set. The node and HTTP resolvers use it for blue underlined link labels.
 */
package jp.drarelor.treeeditor.link.resolver;

import java.awt.Color;

import jp.drarelor.treeeditor.link.TargetText;

public class DefaultText implements TargetText {

	private String text;
	private boolean valid;
	private boolean underline;
	private Color color;

	public DefaultText(String text, boolean valid) {
		if (text == null) throw new IllegalArgumentException();

		this.text = text;
		this.valid = valid;
		underline = false;
		color = null;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public String getText() {
		StringBuffer buf = new StringBuffer();

		// The html wrapper is added only when some styling is set, so unstyled text comes back
		// exactly as given.
		if (color != null || underline) buf.append("<html>");

		if (color != null) {
			buf.append("<font color=\"#");

			// Each channel is written as two hex digits, padding values below 16 with a zero;
			// Color.blue gives "#0000ff".
			int i[] = { color.getRed(), color.getGreen(), color.getBlue() };

			for (int j : i) {
				if (j < 16) buf.append("0");
				buf.append(Integer.toHexString(j));
			}

			buf.append("\">");
		}

		if (underline) buf.append("<u>");

		buf.append(text);

		if (underline) buf.append("</u>");
		if (color != null) buf.append("</font>");
		if (color != null || underline) buf.append("</html>");

		return buf.toString();
	}



}
