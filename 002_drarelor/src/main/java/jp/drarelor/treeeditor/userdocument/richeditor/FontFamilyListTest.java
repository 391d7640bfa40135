/*
 * Exercises how FontFamilyList parses CSS font-family values and how add rebuilds the list.
 * Several add expectations depend on which installed fonts can display JAPANESE_CHAR.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;

import junit.framework.TestCase;

public class FontFamilyListTest extends TestCase {
	public void test() {
		// No-argument construction, an attribute set lacking font-family, an empty value and
		// "auto" must all produce an auto list of size 0.
		FontFamilyList fontFamilies = new FontFamilyList();
		assertTrue(fontFamilies.isAuto());
		assertEquals(fontFamilies.size(), 0);
		
		MutableAttributeSet attrs = new SimpleAttributeSet();
		FontFamilyList fontFamilies1 = new FontFamilyList(attrs);
		assertTrue(fontFamilies1.isAuto());
		assertEquals(fontFamilies1.size(), 0);
		
		MutableAttributeSet attrs1 = new SimpleAttributeSet();
		attrs1.addAttribute(CSS.Attribute.FONT_FAMILY, "");
		FontFamilyList fontFamilies2 = new FontFamilyList(attrs1);
		assertTrue(fontFamilies2.isAuto());
		assertEquals(fontFamilies2.size(), 0);
		
		MutableAttributeSet attrs2 = new SimpleAttributeSet();
		attrs2.addAttribute(CSS.Attribute.FONT_FAMILY, "auto");
		FontFamilyList fontFamilies3 = new FontFamilyList(attrs2);
		assertTrue(fontFamilies3.isAuto());
		assertEquals(fontFamilies3.size(), 0);
		
		MutableAttributeSet attrs3 = new SimpleAttributeSet();
		attrs3.addAttribute(CSS.Attribute.FONT_FAMILY, "SansSerif");
		FontFamilyList fontFamilies4 = new FontFamilyList(attrs3);
		assertFalse(fontFamilies4.isAuto());
		assertEquals(fontFamilies4.size(), 1);
		assertEquals(fontFamilies4.get(0), "SansSerif");
		
		MutableAttributeSet attrs4 = new SimpleAttributeSet();
		attrs4.addAttribute(CSS.Attribute.FONT_FAMILY, "Serif");
		FontFamilyList fontFamilies5 = new FontFamilyList(attrs4);
		assertFalse(fontFamilies5.isAuto());
		assertEquals(fontFamilies5.size(), 1);
		assertEquals(fontFamilies5.get(0), "Serif");
		
		MutableAttributeSet attrs5 = new SimpleAttributeSet();
		// Comma-separated values keep their order, and the spaces around each name are trimmed
		// away.
		attrs5.addAttribute(CSS.Attribute.FONT_FAMILY, "メイリオ,Serif");
		FontFamilyList fontFamilies6 = new FontFamilyList(attrs5);
		assertFalse(fontFamilies6.isAuto());
		assertEquals(fontFamilies6.size(), 2);
		assertEquals(fontFamilies6.get(0), "メイリオ");
		assertEquals(fontFamilies6.get(1), "Serif");
		
		MutableAttributeSet attrs6 = new SimpleAttributeSet();
		attrs6.addAttribute(CSS.Attribute.FONT_FAMILY, " メイリオ , Serif");
		FontFamilyList fontFamilies7 = new FontFamilyList(attrs6);
		assertFalse(fontFamilies7.isAuto());
		assertEquals(fontFamilies7.size(), 2);
		assertEquals(fontFamilies7.get(0), "メイリオ");
		assertEquals(fontFamilies7.get(1), "Serif");
	}
	
	public void testAdd() {
		FontFamilyList fontFamilies = new FontFamilyList();
		fontFamilies.add("SansSerif");
		assertFalse(fontFamilies.isAuto());
		assertEquals(fontFamilies.size(), 1);
		assertEquals(fontFamilies.get(0), "SansSerif");
		
		MutableAttributeSet attrs = new SimpleAttributeSet();
		attrs.addAttribute(CSS.Attribute.FONT_FAMILY, "Serif");
		FontFamilyList fontFamilies1 = new FontFamilyList(attrs);
		// A system family wipes out the previous list, leaving only ["SansSerif"].
		fontFamilies1.add("SansSerif");
		assertFalse(fontFamilies1.isAuto());
		assertEquals(fontFamilies1.size(), 1);
		assertEquals(fontFamilies1.get(0), "SansSerif");
		
		MutableAttributeSet attrs1 = new SimpleAttributeSet();
		FontFamilyList fontFamilies2 = new FontFamilyList(attrs1);
		// An auto list has nothing to keep, so the result is the new name followed by the default
		// base SansSerif.
		fontFamilies2.add("メイリオ");
		assertFalse(fontFamilies2.isAuto());
		assertEquals(fontFamilies2.size(), 2);
		assertEquals(fontFamilies2.get(0), "メイリオ");
		assertEquals(fontFamilies2.get(1), "SansSerif");
		
		MutableAttributeSet attrs2 = new SimpleAttributeSet();
		attrs2.addAttribute(CSS.Attribute.FONT_FAMILY, "Serif");
		FontFamilyList fontFamilies3 = new FontFamilyList(attrs2);
		// The old list ["Serif"] has only the base, so the result has two entries whether or not
		// the new family can display JAPANESE_CHAR.
		fontFamilies3.add("メイリオ");
		assertFalse(fontFamilies3.isAuto());
		assertEquals(fontFamilies3.size(), 2);
		assertEquals(fontFamilies3.get(0), "メイリオ");
		assertEquals(fontFamilies3.get(1), "Serif");
		
		// Three entries require that the added family cannot display JAPANESE_CHAR and that the
		// Japanese-named family can, so this passes only where the fonts installed behave that
		// way.
		fontFamilies3.add("Arial");
		assertFalse(fontFamilies3.isAuto());
		assertEquals(fontFamilies3.size(), 3);
		assertEquals(fontFamilies3.get(0), "Arial");
		assertEquals(fontFamilies3.get(1), "メイリオ");
		assertEquals(fontFamilies3.get(2), "Serif");
		
		// The earlier entry at index 0 is skipped in the search because it cannot display
		// JAPANESE_CHAR, so the Japanese-named family is still the one kept.
		fontFamilies3.add("Verdana");
		assertFalse(fontFamilies3.isAuto());
		assertEquals(fontFamilies3.size(), 3);
		assertEquals(fontFamilies3.get(0), "Verdana");
		assertEquals(fontFamilies3.get(1), "メイリオ");
		assertEquals(fontFamilies3.get(2), "Serif");
		
		// The added family can display JAPANESE_CHAR itself, so no extra fallback is kept and the
		// list shrinks to two.
		fontFamilies3.add("メイリオ");
		assertFalse(fontFamilies3.isAuto());
		assertEquals(fontFamilies3.size(), 2);
		assertEquals(fontFamilies3.get(0), "メイリオ");
		assertEquals(fontFamilies3.get(1), "Serif");
		
		MutableAttributeSet attrs3 = new SimpleAttributeSet();
		attrs3.addAttribute(CSS.Attribute.FONT_FAMILY, "Serif");
		FontFamilyList fontFamilies4 = new FontFamilyList(attrs3);
		// Starting from ["Serif"], only the base can be kept, so each add here yields the new name
		// followed by Serif.
		fontFamilies4.add("Arial");
		assertFalse(fontFamilies4.isAuto());
		assertEquals(fontFamilies4.size(), 2);
		assertEquals(fontFamilies4.get(0), "Arial");
		assertEquals(fontFamilies4.get(1), "Serif");
		
		fontFamilies4.add("Verdana");
		assertFalse(fontFamilies4.isAuto());
		assertEquals(fontFamilies4.size(), 2);
		assertEquals(fontFamilies4.get(0), "Verdana");
		assertEquals(fontFamilies4.get(1), "Serif");
		
		fontFamilies4.add("メイリオ");
		assertFalse(fontFamilies4.isAuto());
		assertEquals(fontFamilies4.size(), 2);
		assertEquals(fontFamilies4.get(0), "メイリオ");
		assertEquals(fontFamilies4.get(1), "Serif");
	}

}
