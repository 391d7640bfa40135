/*
 * Serializable, cloneable column definition with a name, width, text-editability and visibility,
 * defaulting to an empty name, width 100, editable and visible.
 */
package jp.drarelor.treeeditor;

import java.io.Serializable;

/**
 * メタデータ（カラム）の定義です。
 */
public class MetadataDef implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String name;

	private int width;

	private boolean textEditable;

	private boolean visible;

	public MetadataDef() {
		name = "";
		width = 100;
		textEditable = true;
		visible = true;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isTextEditable() {
		return textEditable;
	}

	public void setTextEditable(boolean textEditable) {
		this.textEditable = textEditable;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public MetadataDef clone() {
		try {
			// Object.clone copies every field; all are primitives or a String, so the clone shares
			// no mutable state. The exception cannot occur because the class implements Cloneable.
			return (MetadataDef) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
