/*
 * JUnit 3 tests that drive RichEditorKit through a JTextPane backed by an HTMLDocument. They check
 * four things: that HTML text round-trips through setText and getText unchanged, that write emits
 * the right HTML for ranges starting at different offsets, that parseContent results compare equal
 * or unequal as expected, and that convertCaretPosition maps document offsets to row and column
 * pairs. Each case builds a fresh pane, kit and document, so no state carries between cases.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.StringWriter;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;

import junit.framework.TestCase;

public class RichEditorKitTest extends TestCase {
    /**
     * Parses both strings with parseContent into one shared HTMLDocument and compares the two
     * resulting HTMLContent objects with their own equals. If either argument is null it throws
     * IllegalArgumentException instead of returning false.
     */
    private static boolean equals(String html1, String html2) throws Exception {
        if (html1 != null && html2 != null) {
            RichEditorKit editorKit = new RichEditorKit();
            HTMLDocument htmlDoc  = new HTMLDocument();
            HTMLContent content1 = (HTMLContent)editorKit.parseContent(htmlDoc, "", html1, 0);
            HTMLContent content2 = (HTMLContent)editorKit.parseContent(htmlDoc, "", html2, 0);
            
            return content1.equals(content2);
        }
        
        throw new IllegalArgumentException();
    }
    
    /**
     * Each block below repeats the same setup. Each asserts that the document's plain text starts
     * with a newline ahead of the first paragraph's text, and that getText returns the input HTML
     * character for character.
     */
    public void test() throws Exception {
        String html;
        
        JTextPane textPane;
        RichEditorKit  editorKit;
        HTMLDocument   htmlDoc;
        
        html = "<p style=\"margin: 0px\">A</p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        // setEditorKit comes first because JEditorPane installs the kit's default document when a
        // kit is set. Calling setDocument afterwards replaces that with htmlDoc, so the assertions
        // read the document the pane actually shows.
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        // For one paragraph holding "A" the document text is "\nA", two characters long.
        assertEquals(htmlDoc.getText(0, htmlDoc.getLength()), "\nA");
        assertEquals(textPane.getText(), html);
        
        html = "<p style=\"margin: 0px\">Test1</p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(htmlDoc.getText(0, htmlDoc.getLength()), "\nTest1");
        assertEquals(textPane.getText(), html);
        
        // The empty middle paragraph still adds its own newline, which gives "\nA\n\nB" and not
        // "\nA\nB".
        html = "<p style=\"margin: 0px\">A</p><p style=\"margin: 0px\"></p><p style=\"margin: 0px\">B</p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(htmlDoc.getText(0, htmlDoc.getLength()), "\nA\n\nB");
        assertEquals(textPane.getText(), html);
        
        // A lone empty paragraph leaves only the leading newline, so the document length is 1.
        html = "<p style=\"margin: 0px\"></p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(htmlDoc.getText(0, htmlDoc.getLength()), "\n");
        assertEquals(textPane.getText(), html);
        
        // The caret is collapsed, so no text is selected. The assertions that follow require that
        // applying a foreground colour here changes neither the plain text nor the serialized
        // HTML, even for an empty paragraph.
        textPane.select(2, 2);
        Action action = new StyledEditorKit.ForegroundAction("Color", Color.red);
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(htmlDoc.getText(0, htmlDoc.getLength()), "\n");
        assertEquals(textPane.getText(), html);
        
        // The first paragraph mixes an unstyled run with a 20pt span, and the second holds only a
        // span. The output must keep both span boundaries exactly as written.
        html = "<p style=\"margin: 0px\">AAAAA<span style=\"font-size: 20.0pt;\">AAAAA</span></p><p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">TestTestHogehog</span></p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(textPane.getText(), html);
        
        // The same collapsed-caret colour action, this time inside the unstyled run of a non-empty
        // paragraph. The HTML must still come back unchanged.
        textPane.select(2, 2);
        action = new StyledEditorKit.ForegroundAction("Color", Color.red);
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(textPane.getText(), html);
        
        
        // Non-breaking space entities inside a styled span must be written back as "&nbsp;"
        // entities and not as literal characters.
        html = "<p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">&nbsp;&nbsp;</span></p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(textPane.getText(), html);
        
        
        // A non-numeric font-size value must be written back verbatim and not normalized to a
        // point size.
        html = "<p style=\"margin: 0px\"><span style=\"font-size: auto;\">&nbsp;&nbsp;</span></p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(textPane.getText(), html);
        
        // Hexadecimal character references for ordinary spaces must be written back in the same
        // "&#x20;" form they were read in.
        html = "<p style=\"margin: 0px\"><span style=\"font-size: auto;\">&#x20;&#x20;</span></p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(textPane.getText(), html);
        
        // Combines the mixed-run paragraph with a paragraph holding only spaced entities, so both
        // rules must hold within one document.
        html = "<p style=\"margin: 0px\">AAAAA<span style=\"font-size: 20.0pt;\">AAAAA</span></p><p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">&nbsp;&nbsp;</span></p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(textPane.getText(), html);
        
        
        // A leading empty paragraph produces "\n\nA": one newline for the empty paragraph and one
        // ahead of "A".
        html = "<p style=\"margin: 0px\"></p><p style=\"margin: 0px\">A</p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(htmlDoc.getText(0, htmlDoc.getLength()), "\n\nA");
        assertEquals(textPane.getText(), html);
        
        // Two non-empty paragraphs give "\nTest1\nTest2", one newline ahead of each paragraph's
        // text.
        html = "<p style=\"margin: 0px\">Test1</p><p style=\"margin: 0px\">Test2</p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(htmlDoc.getText(0, htmlDoc.getLength()), "\nTest1\nTest2");
        assertEquals(textPane.getText(), html);
    }
    
    /**
     * The document text here is "\n0123456789\nTest", length 16. Each write call below starts at
     * offset k and passes length getLength()-k, so every range runs to the end of the document.
     */
    public void testSubHtml() throws Exception {
        String html = "<p style=\"margin: 0px\">01234<span style=\"font-size: 20.0pt;\">56789</span></p><p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">Test</span></p>";
        
        JTextPane textPane = new JTextPane();
        RichEditorKit  editorKit = new RichEditorKit();
        HTMLDocument   htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(textPane.getText(), html);
        
        String subhtml = "<p style=\"margin: 0px\">01234<span style=\"font-size: 20.0pt;\">56789</span></p><p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">Test</span></p>";
        StringWriter sw = new StringWriter();
        // Writing the whole document must reproduce the input exactly.
        editorKit.write(sw, htmlDoc, 0, htmlDoc.getLength());
        assertEquals(sw.toString(), subhtml);
        
        subhtml = "<p style=\"margin: 0px\">01234<span style=\"font-size: 20.0pt;\">56789</span></p><p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">Test</span></p>";
        sw = new StringWriter();
        // Offset 1 is the "0" just after the leading newline. Skipping only that newline still
        // yields the full HTML.
        editorKit.write(sw, htmlDoc, 1, htmlDoc.getLength()-1);
        assertEquals(sw.toString(), subhtml);
        
        subhtml = "<p style=\"margin: 0px\">1234<span style=\"font-size: 20.0pt;\">56789</span></p><p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">Test</span></p>";
        sw = new StringWriter();
        // Offset 2 is "1", so the "0" is dropped and the unstyled run becomes "1234".
        editorKit.write(sw, htmlDoc, 2, htmlDoc.getLength()-2);
        assertEquals(sw.toString(), subhtml);
        
        subhtml = "<p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">56789</span></p><p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">Test</span></p>";
        sw = new StringWriter();
        // Offset 6 is "5", the first character of the span. The unstyled run is left out entirely
        // and the paragraph opens directly with the span.
        editorKit.write(sw, htmlDoc, 6, htmlDoc.getLength()-6);
        assertEquals(sw.toString(), subhtml);
        
        subhtml = "<p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">6789</span></p><p style=\"margin: 0px\"><span style=\"font-size: 20.0pt;\">Test</span></p>";
        sw = new StringWriter();
        // Offset 7 is "6", so the cut falls inside the span and its text is trimmed to "6789"
        // while its style is kept.
        editorKit.write(sw, htmlDoc, 7, htmlDoc.getLength()-7);
        assertEquals(sw.toString(), subhtml);
    }
    
    /**
     * The cases below show which differences count. Text and inline formatting count, and a
     * leading U+FEFF character reference does not.
     */
    public void testEquals() throws Exception {
        String html1;
        String html2;
        
        html1 = "<p style=\"margin: 0px\">AAAAAAAAAAAAA</p>";
        html2 = "<p style=\"margin: 0px\">AAAAAAAAAAAAA</p>";
        assertTrue(equals(html1, html2));
        
        // Same characters, but the last "A" is wrapped in strong. Formatting alone makes the
        // contents unequal.
        html1 = "<p style=\"margin: 0px\">AAAAAAAAAAAA<strong>A</strong></p>";
        html2 = "<p style=\"margin: 0px\">AAAAAAAAAAAAA</p>";
        assertFalse(equals(html1, html2));
        
        html1 = "<p style=\"margin: 0px\">AAAAAAAAAAAAB</p>";
        html2 = "<p style=\"margin: 0px\">AAAAAAAAAAAAA</p>";
        assertFalse(equals(html1, html2));
        
        html1 = "<p style=\"margin: 0px\">AAAAAAAAAAAAA</p>";
        // A leading U+FEFF is ignored, so this matches the plain paragraph.
        html2 = "<p style=\"margin: 0px\">&#xFEFF;AAAAAAAAAAAAA</p>";
        assertTrue(equals(html1, html2));
        
        html1 = "<p style=\"margin: 0px\">AAAAAAAAAAAAA</p>";
        // Once U+FEFF is ignored, the remaining text differs in its last character.
        html2 = "<p style=\"margin: 0px\">&#xFEFF;AAAAAAAAAAAAB</p>";
        assertFalse(equals(html1, html2));
        
        html1 = "<p style=\"margin: 0px\">AAAAAAAAAAAAA</p>";
        // Once U+FEFF is ignored, the remaining text has one extra character.
        html2 = "<p style=\"margin: 0px\">&#xFEFF;AAAAAAAAAAAAAB</p>";
        assertFalse(equals(html1, html2));
        
        html1 = "<p style=\"margin: 0px\"></p>";
        // An empty paragraph equals a paragraph holding only U+FEFF.
        html2 = "<p style=\"margin: 0px\">&#xFEFF;</p>";
        assertTrue(equals(html1, html2));
        
        html1 = "<p style=\"margin: 0px\"></p><p style=\"margin: 0px\">&#xFEFF;</p>";
        // Swapping an empty paragraph with a U+FEFF-only paragraph still compares equal, because
        // both reduce to empty.
        html2 = "<p style=\"margin: 0px\">&#xFEFF;</p><p style=\"margin: 0px\"></p>";
        assertTrue(equals(html1, html2));
        
        html1 = "<p style=\"margin: 0px\">AAAAAAAAAAAAA</p><p style=\"margin: 0px\">&#xFEFF;AAAAAAAAAAAAAB</p>";
        // When the two paragraphs have different text, their order matters.
        html2 = "<p style=\"margin: 0px\">&#xFEFF;AAAAAAAAAAAAAB</p><p style=\"margin: 0px\">AAAAAAAAAAAAA</p>";
        assertFalse(equals(html1, html2));
    }
    
    /**
     * Every offset from 0 through getLength() inclusive is tried. Offsets where
     * convertCaretPosition returns null are skipped. In each non-null result, rows is the
     * paragraph index and cols is the offset within that paragraph's text.
     */
    public void testConvertCaretPosition() throws Exception {
        String html;
        
        html = "<p style=\"margin: 0px\">a</p>";
        JTextPane textPane = new JTextPane();
        RichEditorKit  editorKit = new RichEditorKit();
        HTMLDocument   htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(textPane.getDocument().getText(0, textPane.getDocument().getLength()), "\na");
        
        RichEditorCaretPosition ret = null;
        
        Integer checkpos = null;
        // Document "\na" has length 2. Offset 1 ("a") must give cols 0, rows 0. The end offset 2
        // then gives cols 1. Offset 0, if non-null, comes before any letter and must give 0, 0.
        for (int ii = 0; ii <= htmlDoc.getLength(); ii ++) {
            ret = editorKit.convertCaretPosition(htmlDoc, ii);
            if (ret != null) {
                
                // Reaching the letter resets the expected column to 0. Every later offset adds one
                // character to it.
                if (ii < htmlDoc.getLength() && htmlDoc.getText(ii, 1).equals("a")) {
                    checkpos = new Integer(0);
                    assertEquals(ret.getCols(), checkpos.intValue());
                    assertEquals(ret.getRows(), 0);
                } else if(checkpos == null) {
                    assertEquals(ret.getCols(), 0);
                    assertEquals(ret.getRows(), 0);
                } else {
                    // getText with length 1 returns a single character, so ss is 1 and the
                    // expected column grows by one per offset.
                    int ss = htmlDoc.getText(ii - 1, 1).length();
                    checkpos = new Integer(checkpos.intValue() + ss);
                    assertEquals(ret.getCols(), checkpos.intValue());
                    assertEquals(ret.getRows(), 0);
                }
            }
        }
        assertEquals(textPane.getText(), html);
        
        
        
        // Document "\na\nb" has length 4. Offset 1 gives (0,0). Offset 2, the newline after "a",
        // gives (1,0). Offset 3 ("b") gives (0,1). Offset 4 gives (1,1).
        html = "<p style=\"margin: 0px\">a</p><p style=\"margin: 0px\">b</p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        
        ret = null;
        
        RichEditorCaretPosition checkret = null;
        for (int ii = 0; ii <= htmlDoc.getLength(); ii ++) {
            ret = editorKit.convertCaretPosition(htmlDoc, ii);
            if (ret != null) {
                // Prints each non-null mapping to standard error so a failing offset can be
                // located.
                System.err.println("Location(" + ii + "): " + ret);
                if (ii < htmlDoc.getLength() && htmlDoc.getText(ii, 1).equals("a")) {
                    // RichEditorCaretPosition takes cols first and rows second, as the increment
                    // below shows. assertEquals relies on its equals.
                    checkret = new RichEditorCaretPosition(0, 0);
                    assertEquals(checkret, ret);
                } else if (ii < htmlDoc.getLength() && htmlDoc.getText(ii, 1).equals("b")) {
                    checkret = new RichEditorCaretPosition(0, 1);
                    assertEquals(checkret, ret);
                } else if(checkret == null) {
                    assertEquals(ret.getCols(), 0);
                    assertEquals(ret.getRows(), 0);
                } else {
                    int ss = htmlDoc.getText(ii - 1, 1).length();
                    checkret = new RichEditorCaretPosition(
                            checkret.getCols() + ss, checkret.getRows());
                    assertEquals(checkret, ret);
                }
            }
        }
        assertEquals(textPane.getText(), html);
        
        
        
        // Adds a third paragraph, so the letter "c" must start row 2 at column 0.
        html = "<p style=\"margin: 0px\">a</p><p style=\"margin: 0px\">b</p><p style=\"margin: 0px\">c</p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        
        ret = null;
        
        checkret = null;
        for (int ii = 0; ii <= htmlDoc.getLength(); ii ++) {
            ret = editorKit.convertCaretPosition(htmlDoc, ii);
            if (ret != null) {
                System.err.println("Location(" + ii + "): " + ret);
                if (ii < htmlDoc.getLength() && htmlDoc.getText(ii, 1).equals("a")) {
                    checkret = new RichEditorCaretPosition(0, 0);
                    assertEquals(checkret, ret);
                } else if (ii < htmlDoc.getLength() && htmlDoc.getText(ii, 1).equals("b")) {
                    checkret = new RichEditorCaretPosition(0, 1);
                    assertEquals(checkret, ret);
                } else if (ii < htmlDoc.getLength() && htmlDoc.getText(ii, 1).equals("c")) {
                    checkret = new RichEditorCaretPosition(0, 2);
                    assertEquals(checkret, ret);
                } else if(checkret == null) {
                    assertEquals(ret.getCols(), 0);
                    assertEquals(ret.getRows(), 0);
                } else {
                    int ss = htmlDoc.getText(ii - 1, 1).length();
                    // Keeps the current row and advances the column past the previous character,
                    // the same as the two-paragraph case.
                    checkret = new RichEditorCaretPosition(checkret.getCols() + ss, checkret.getRows());
                    assertEquals(checkret, ret);
                }
            }
        }
        assertEquals(textPane.getText(), html);
        
        
        
        // With a lone empty paragraph, every offset before the end must map to null. The loop
        // stops before getLength(), so the end offset is not checked.
        html = "<p style=\"margin: 0px\"></p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(textPane.getDocument().getText(0, textPane.getDocument().getLength()), "\n");
        
        ret = null;
        
        for (int ii = 0; ii < htmlDoc.getLength(); ii ++) {
            ret = editorKit.convertCaretPosition(htmlDoc, ii);
            assertNull(ret);
        }
        assertEquals(textPane.getText(), html);
        
        
        // Document "\n\n" holds two empty paragraphs. Non-null results may appear at any offset,
        // but each one must have cols 0, and its rows must equal the count of non-null results
        // seen before it.
        html = "<p style=\"margin: 0px\"></p><p style=\"margin: 0px\"></p>";
        textPane = new JTextPane();
        editorKit = new RichEditorKit();
        htmlDoc   = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        assertEquals(textPane.getDocument().getText(0, textPane.getDocument().getLength()), "\n\n");
        
        ret = null;
        
        checkpos = null;
        for (int ii = 0; ii <= htmlDoc.getLength(); ii ++) {
            ret = editorKit.convertCaretPosition(htmlDoc, ii);
            if (ret != null) {
                // The first non-null result expects row 0, and each later one expects the next
                // row.
                if (checkpos == null) {
                    checkpos = new Integer(0);
                } else {
                    checkpos = new Integer(checkpos.intValue() + 1);
                }
                
                System.err.println("Location(" + ii + "): " + ret);
                assertEquals(ret.getCols(), 0);
                assertEquals(ret.getRows(), checkpos.intValue());
                
            }
        }
        // Converting caret positions must leave the document unchanged, so the HTML still
        // round-trips.
        assertEquals(textPane.getText(), html);
        
    }
}
