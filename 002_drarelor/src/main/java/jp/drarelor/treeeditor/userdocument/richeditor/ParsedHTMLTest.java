/*
 * Checks that equality of HTML objects and of ParsedHTML objects follows the visible text and its
 * formatting. Formatting split across spans, or written with its declarations in another order, is
 * expected to compare equal. Each test runs its ten pairs 1000 times and prints the average wall
 * time per round to standard error, so it also gives a rough speed measure. parseHTML feeds markup
 * through RichEditorKit into a new HTMLDocument and passes that to the ParsedHTML constructor.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

import junit.framework.TestCase;

/**
 * {@link ParsedHTML} のテスト。
 */
public class ParsedHTMLTest extends TestCase {

    private static ParsedHTML parseHTML(String text, String html) throws IOException, BadLocationException {

        // 事前条件検査
        if (text == null || html == null) {
            throw new IllegalArgumentException();
        }

        // パース
        RichEditorKit kit = new RichEditorKit();
        // A fresh document per call keeps state from carrying over between the two sides of a
        // comparison.
        HTMLDocument parsed = new HTMLDocument();
        Reader reader = new StringReader(html);
        // Reads the markup into the empty document from offset 0; IOException and
        // BadLocationException pass straight up to the test.
        kit.read(reader, parsed, 0);

        // 変換
        return new ParsedHTML(parsed);
    }

    public void testHTML() throws Exception {

        // The timing covers all REPEAT rounds, each building 20 objects and making 10 comparisons.
        long beginTime = System.currentTimeMillis();
        final int REPEAT = 1000;
        for (int i = 0; i < REPEAT; ++i) {

            // 同じ内容
            HTML html1 = new HTML("Sample", "<p margin=\"0px;\">Test</p>");
            HTML html2 = new HTML("Sample", "<p margin=\"0px;\">Test</p>");
            // assertEquals goes through equals, like the checks below.
            assertEquals(html1, html2);

            // 文字列の違い
            HTML html11 = new HTML("Sample", "<p margin=\"0px;\">Test</p>");
            HTML html21 = new HTML("Sample", "<p margin=\"0px;\">Tes</p>");
            // The texts differ by a trailing character, so they are expected unequal.
            assertFalse(html11.equals(html21));

            HTML html12 = new HTML("Sample", "<p margin=\"0px;\">Test1</p>");
            HTML html22 = new HTML("Sample", "<p margin=\"0px;\">Test2</p>");
            // Same length, last character differs: expected unequal.
            assertFalse(html12.equals(html22));

            // 文字列は同じ
            HTML html13 = new HTML("Sample", "<p margin=\"0px;\"><span>Test1</span></p>");
            HTML html23 = new HTML("Sample", "<p margin=\"0px;\"><span>Test1</span></p>");
            // Identical markup with an unstyled span: expected equal.
            assertTrue(html13.equals(html23));

            HTML html14 = new HTML("Sample", "<p margin=\"0px;\"><span>Test1</span></p>");
            HTML html24 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            // Same text but one span is bold, so only formatting can make these unequal.
            assertFalse(html14.equals(html24));

            HTML html15 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            HTML html25 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            assertTrue(html15.equals(html25));

            HTML html16 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Te</span><span style=\"font-weight: bold;\">st1</span></p>");
            HTML html26 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Te</span><span style=\"font-weight: bold;\">st1</span></p>");
            // Identical split spans: expected equal.
            assertTrue(html16.equals(html26));

            HTML html17 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Te</span><span style=\"font-weight: bold;\">st1</span></p>");
            HTML html27 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            // The same bold text split into two spans versus one span is expected equal, so the
            // way runs are split must not matter.
            assertTrue(html17.equals(html27));

            HTML html18 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            HTML html28 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;background-color: red;\">Test1</span></p>");
            // An extra background declaration is expected to make them unequal.
            assertFalse(html18.equals(html28));

            HTML html19 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"background-color: red;font-weight: bold;\">Test1</span></p>");
            HTML html29 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;background-color: red;\">Test1</span></p>");
            // The same declarations in reverse order are expected equal; the message prints both
            // objects so a failure shows their contents.
            assertTrue("Eq[" + html19 + ", " + html29 + "]", html19.equals(html29));

            HTML html110 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"background-color: red;font-weight: bold;\">Test1</span></p><p>Test2</p>");
            HTML html210 = new HTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;background-color: red;\">Test1</span></p><p>Test2</p>");
            // A second, unstyled paragraph checks that order independence still holds with more
            // than one run.
            assertTrue("Eq[" + html110 + ", " + html210 + "]", html110.equals(html210));
        }
        long dur = System.currentTimeMillis() - beginTime;
        // Average per round, not per comparison; e.g. 2500 ms over 1000 rounds prints 2.5.
        double avg = (double)dur / (double)REPEAT;
        System.err.println("Average: " + avg + " msec.");
    }

    public void testParsedHTML() throws Exception {

        // Same rounds as testHTML, run directly on ParsedHTML.
        long beginTime = System.currentTimeMillis();
        final int REPEAT = 1000;
        for (int i = 0; i < REPEAT; ++i) {

            // 同じ内容
            ParsedHTML html1 = parseHTML("Sample", "<p margin=\"0px;\">Test</p>");
            ParsedHTML html2 = parseHTML("Sample", "<p margin=\"0px;\">Test</p>");
            // Identical markup yields identical text and segment lists.
            assertEquals(html1, html2);

            // 文字列の違い
            ParsedHTML html11 = parseHTML("Sample", "<p margin=\"0px;\">Test</p>");
            ParsedHTML html21 = parseHTML("Sample", "<p margin=\"0px;\">Tes</p>");
            // The texts differ, so equals returns false at the text check without comparing
            // segments.
            assertFalse(html11.equals(html21));

            ParsedHTML html12 = parseHTML("Sample", "<p margin=\"0px;\">Test1</p>");
            ParsedHTML html22 = parseHTML("Sample", "<p margin=\"0px;\">Test2</p>");
            assertFalse(html12.equals(html22));

            // 文字列は同じ
            ParsedHTML html13 = parseHTML("Sample", "<p margin=\"0px;\"><span>Test1</span></p>");
            ParsedHTML html23 = parseHTML("Sample", "<p margin=\"0px;\"><span>Test1</span></p>");
            assertTrue(html13.equals(html23));

            ParsedHTML html14 = parseHTML("Sample", "<p margin=\"0px;\"><span>Test1</span></p>");
            ParsedHTML html24 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            // The texts are the same, so the result rests on the segment attribute maps of the
            // plain and bold runs differing.
            assertFalse(html14.equals(html24));

            ParsedHTML html15 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            ParsedHTML html25 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            assertTrue(html15.equals(html25));

            ParsedHTML html16 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Te</span><span style=\"font-weight: bold;\">st1</span></p>");
            ParsedHTML html26 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            // Expected equal because the segment walk compares attributes position by position
            // rather than run by run.
            assertTrue(html16.equals(html26));

            ParsedHTML html17 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Te</span><span style=\"font-weight: bold;\">st1</span></p>");
            ParsedHTML html27 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Te</span><span style=\"font-weight: bold;\">st1</span></p>");
            assertTrue(html17.equals(html27));

            ParsedHTML html18 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;\">Test1</span></p>");
            ParsedHTML html28 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;background-color: red;\">Test1</span></p>");
            // Expected unequal because the extra declaration changes the bold run's attribute map.
            assertFalse(html18.equals(html28));

            ParsedHTML html19 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"background-color: red;font-weight: bold;\">Test1</span></p>");
            ParsedHTML html29 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;background-color: red;\">Test1</span></p>");
            // Declaration order differs; the attribute maps compare by content, so these are
            // expected equal.
            assertTrue(html19.equals(html29));

            ParsedHTML html110 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"background-color: red;font-weight: bold;\">Test1</span></p><p>Test2</p>");
            ParsedHTML html210 = parseHTML("Sample", "<p margin=\"0px;\"><span style=\"font-weight: bold;background-color: red;\">Test1</span></p><p>Test2</p>");
            // The message prints both objects, including their segment lists, when the assertion
            // fails.
            assertTrue("Eq[" + html110 + ", " + html210 + "]", html110.equals(html210));
        }
        long dur = System.currentTimeMillis() - beginTime;
        double avg = (double)dur / (double)REPEAT;
        System.err.println("Average: " + avg + " msec.");
    }
}
