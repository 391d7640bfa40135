/*
 * Checks that a CSS foreground color value prints red as the lowercase hex string "#ff0000".
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;

import junit.framework.TestCase;

public class CSSForegroundTest extends TestCase {
	
	public void test() throws Exception {
		CSSForegroundColor foreground = new CSSForegroundColor(Color.red);
		assertEquals(foreground.toString(), "#ff0000");
	}

}
