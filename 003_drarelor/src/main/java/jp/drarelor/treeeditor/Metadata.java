package jp.drarelor.treeeditor;

import java.io.Serializable;

public class Metadata implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;
	
	private boolean textEditable;
	
	
	/**
	 * コンストラクタ
	 */
	public Metadata() {
		this.text = "";
		this.textEditable = true;
	}
	
	/**
	 * Null text is rejected. The other fields keep the defaults: empty text, editable.
	 */
	public Metadata(String text) {
		this();
		
		if(text == null) throw new IllegalArgumentException();
		
		this.text = text;
	}
	

	/**
	 * Copies into a fresh instance. The text String is shared, which is harmless since strings are
	 * immutable.
	 */
	public Metadata copy() {
		Metadata mt = new Metadata();
		mt.setText(this.text);
		mt.setTextEditable(this.textEditable);
		
		return mt;
	}


	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}


	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		// Unlike the constructor, this setter does not check for null.
		this.text = text;
	}


	/**
	 * @return the textEditable
	 */
	public boolean isTextEditable() {
		return textEditable;
	}


	/**
	 * @param textEditable the textEditable to set
	 */
	public void setTextEditable(boolean textEditable) {
		this.textEditable = textEditable;
	}
	
	
}
