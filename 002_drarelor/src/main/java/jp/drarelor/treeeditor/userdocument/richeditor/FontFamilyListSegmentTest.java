/*
 * Reads a paragraph with one serif span into an HTML document and checks that it splits into three
 * segments: auto on [0, 2), "serif" on [2, 4) and auto on [4, 6).
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.io.StringReader;
import java.util.List;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import junit.framework.TestCase;

public class FontFamilyListSegmentTest extends TestCase {
	public void test() throws Exception {
		HTMLDocument doc = new HTMLDocument();
		HTMLEditorKit editorKit = new HTMLEditorKit();
		String html = "<p>1<span style=\"font-family: serif;\">23</span>45</p>";
		editorKit.read(new StringReader("<p>1<span style=\"font-family: serif;\">23</span>45</p>"), doc, 0);
		List<FontFamilyListSegment> segments = FontFamilyListSegment.getFontFamilies(doc, 0, doc.getLength());
		assertEquals(segments.size(), 3);
		
		FontFamilyListSegment segment = segments.get(0);
		assertEquals(segment.getStart(), 0);
		assertEquals(segment.getEnd(), 2);
		assertEquals(segment.getFontFamilies().toString(), "auto");
		
		segment = segments.get(1);
		assertEquals(segment.getStart(), 2);
		assertEquals(segment.getEnd(), 4);
		assertEquals(segment.getFontFamilies().toString(), "serif");
		
		segment = segments.get(2);
		assertEquals(segment.getStart(), 4);
		assertEquals(segment.getEnd(), 6);
		assertEquals(segment.getFontFamilies().toString(), "auto");
	}
}
