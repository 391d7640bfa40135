/*
 * Checks the text form of CSSFontSizePt: a size of -1 prints "auto", and a size of 1 prints
 * "1.0pt".
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import junit.framework.TestCase;

public class CSSFontSizePtTest extends TestCase {
	
	public void test() throws Exception {
		CSSFontSizePt fontSize = new CSSFontSizePt(-1);
		assertEquals(fontSize.toString(), "auto");
		
		CSSFontSizePt fontSize1 = new CSSFontSizePt(1);
		assertEquals(fontSize1.toString(), "1.0pt");
	}

}
