/*
 * Mutable, serializable set of colours for drawing a handle: two backgrounds, a border, a face
 * highlight and a face shadow. Each field starts at a default, and each setter rejects null with
 * IllegalArgumentException, so the getters never return null. The two static factories build the
 * topic and text presets by setting only the backgrounds and the border, which leaves both face
 * colours at their shared defaults. copy builds a new instance holding the same five Color
 * references.
 */
package jp.drarelor.treeeditor.config;

import java.awt.Color;
import java.io.Serializable;

public class HandleColor implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The field initialisers below use the topic defaults for backgrounds and border, so a new
	 * HandleColor() has the same colours as getDefaultTopicColor().
	 */
	private static final Color DEFAULT_TOPIC_BACKGROUND1 = new Color(0xc3, 0xd4, 0xe8);
    private static final Color DEFAULT_TOPIC_BACKGROUND2 = new Color(0x3040e0);
    private static final Color DEFAULT_TEXT_BACKGROUND1 = Color.white;
    private static final Color DEFAULT_TEXT_BACKGROUND2 = Color.white;
    private static final Color DEFAULT_TOPIC_BORDER = new Color(0x3040e0);
    private static final Color DEFAULT_TEXT_BORDER = Color.lightGray;
    private static final Color DEFAULT_FACE_HIGHLIGHT = Color.white;
    private static final Color DEFAULT_FACE_SHADOW = new Color(0x606060);

    public static HandleColor getDefaultTopicColor() {
    	HandleColor color = new HandleColor();
        color.setBackground1(DEFAULT_TOPIC_BACKGROUND1);
        color.setBackground2(DEFAULT_TOPIC_BACKGROUND2);
        color.setBorder(DEFAULT_TOPIC_BORDER);
        return color;
    }

    /**
     * Text preset: both backgrounds are white and the border is light gray, while the face colours
     * keep their defaults.
     */
    public static HandleColor getDefaultTextColor() {
    	HandleColor color = new HandleColor();
        color.setBackground1(DEFAULT_TEXT_BACKGROUND1);
        color.setBackground2(DEFAULT_TEXT_BACKGROUND2);
        color.setBorder(DEFAULT_TEXT_BORDER);
        return color;
    }

    public HandleColor() {
    }

    /**
     * Copies each of the five colours through the setters. java.awt.Color has no mutators, so
     * sharing the references does not tie the copy to the original.
     */
    public HandleColor copy() {
    	HandleColor newColor = new HandleColor();
    	newColor.setBackground1(background1);
    	newColor.setBackground2(background2);
    	newColor.setBorder(border);
    	newColor.setFaceHighlight(faceHighlight);
    	newColor.setFaceShadow(faceShadow);
    	return newColor;
    }

    private Color background1 = DEFAULT_TOPIC_BACKGROUND1;
    public Color getBackground1() {
        return background1;
    }
    public void setBackground1(Color background1) {
    	// Null is rejected when it is set rather than when it is drawn, which keeps every getter
    	// non-null.
    	if (background1 == null) throw new IllegalArgumentException();
        this.background1 = background1;
    }

    private Color background2 = DEFAULT_TOPIC_BACKGROUND2;
    public Color getBackground2() {
        return background2;
    }
    public void setBackground2(Color background2) {
    	if (background2 == null) throw new IllegalArgumentException();
        this.background2 = background2;
    }

    private Color border = DEFAULT_TOPIC_BORDER;
    public Color getBorder() {
        return border;
    }
    public void setBorder(Color border) {
    	if (border == null) throw new IllegalArgumentException();
        this.border = border;
    }

    private Color faceHighlight = DEFAULT_FACE_HIGHLIGHT;
    public Color getFaceHighlight() {
        return faceHighlight;
    }
    public void setFaceHighlight(Color faceHighlight) {
    	if (faceHighlight == null) throw new IllegalArgumentException();
        this.faceHighlight = faceHighlight;
    }

    private Color faceShadow = DEFAULT_FACE_SHADOW;
    public Color getFaceShadow() {
        return faceShadow;
    }
    public void setFaceShadow(Color faceShadow) {
    	if (faceShadow == null) throw new IllegalArgumentException();
        this.faceShadow = faceShadow;
    }
}
