/*
 * Splits a character range of a styled document into consecutive segments that share an equal
 * FontFamilyList, reading each character's element attributes one by one. Each segment covers
 * [start, end) in document offsets, the segments are contiguous, and an empty range (start >= end)
 * yields an empty list.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

public class FontFamilyListSegment {
	public static List<FontFamilyListSegment> getFontFamilies(StyledDocument doc, int start, int end) {
		if (doc == null) {
			throw new IllegalArgumentException();
		}
        ArrayList<FontFamilyListSegment> r = new ArrayList<FontFamilyListSegment>();
        int lastIndex = start;
        FontFamilyList lastFontFamilies = null;
        for (int i = start; i < end; i++) {
        	Element elem = doc.getCharacterElement(i);
        	AttributeSet attrs = elem.getAttributes();
        	FontFamilyList fontFamilies = new FontFamilyList(attrs);

        	// On the first character lastFontFamilies is null, so the lists differ, but lastIndex
        	// equals i and no empty segment is emitted.
        	if (! fontFamilies.equals(lastFontFamilies)) {
        		if (lastIndex < i) {
        			r.add(new FontFamilyListSegment(lastIndex, i, lastFontFamilies));
        		}
        		lastIndex = i;
        		lastFontFamilies = fontFamilies;
        	}
        }
        // The last run is closed here; lastFontFamilies is not null at this point because the loop
        // ran at least once.
        if (lastIndex < end) {
        	r.add(new FontFamilyListSegment(lastIndex, end, lastFontFamilies));
        }
        return r;
	}
	
	private int start;
	private int end;
	private FontFamilyList fontFamilies;
	
	/**
	 * Segments with a null list are rejected, including auto ones, which use an auto list and not
	 * null.
	 */
	public FontFamilyListSegment(int start, int end, FontFamilyList fontFamilies) {
		if (fontFamilies == null) {
			throw new IllegalArgumentException();
		}
		this.start = start;
		this.end = end;
		this.fontFamilies = fontFamilies;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public FontFamilyList getFontFamilies() {
		return fontFamilies;
	}
}
