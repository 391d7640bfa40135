/*
 * Pairs an HTML value with a caret position that may be null. Equality and hashing use only the
 * HTML value, so two contents that differ only in caret are equal.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

public class HTMLContent {
	private final HTML text;
	private RichEditorCaretPosition caret;
	
	public HTMLContent(HTML text, RichEditorCaretPosition caret) {
		if (text == null) {
			throw new IllegalArgumentException();
		}
		this.text = text;
		this.caret = caret;
	}
	
	/**
	 * The second string is the markup, passed to HTML as its html part; the caret may be null.
	 */
	public HTMLContent(String plainText, String text, RichEditorCaretPosition cursor) {
		if ((plainText == null) || (text == null)) {
			throw new IllegalArgumentException();
		}
		this.text = new HTML(plainText, text);
		this.caret = cursor;
	}

	public HTML getHTML() {
		return text;
	}

	public RichEditorCaretPosition getCursor() {
		return this.caret;
	}

	public void setCursor(RichEditorCaretPosition caret) {
		this.caret = caret;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + text.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HTMLContent other = (HTMLContent) obj;
		return text.equals(other.text);
	}

	public void prepare() {
		
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		return new StringBuilder("[").append(buf.toString()).append("]").toString();
	}

}
