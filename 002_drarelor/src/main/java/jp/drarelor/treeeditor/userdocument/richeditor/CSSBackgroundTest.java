/*
 * Checks that a CSS background color value prints red as the lowercase hex string "#ff0000".
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;

import junit.framework.TestCase;

public class CSSBackgroundTest extends TestCase {
	
	public void test() throws Exception {
		CSSBackgroundColor foreground = new CSSBackgroundColor(Color.red);
		assertEquals(foreground.toString(), "#ff0000");
	}
	
}
