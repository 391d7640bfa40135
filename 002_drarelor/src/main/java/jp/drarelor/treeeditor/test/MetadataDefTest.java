/*
 * Checks MetadataDef defaults and its four properties (name, width, text-editable and visible
 * flags) through construction, setters and clone. A fresh instance must report an empty name,
 * width 100 and both flags true. Each setter is checked on its own instance so that one property
 * cannot mask another.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.MetadataDef;

import junit.framework.TestCase;

public class MetadataDefTest extends TestCase{
	public void testCreate(){
		MetadataDef def = new MetadataDef();
		assertEquals(def.getName(), "");
		assertEquals(def.isTextEditable(), true);
		assertEquals(def.isVisible(), true);
		assertEquals(def.getWidth(), 100);
		
		// Changes all four values away from their defaults at once to show that the setters do not
		// overwrite one another.
		MetadataDef def1 = new MetadataDef();
		def1.setName("abc");
		def1.setWidth(101);
		def1.setTextEditable(false);
		def1.setVisible(false);
		assertEquals(def1.getName(), "abc");
		assertEquals(def1.getWidth(), 101);
		assertFalse(def1.isTextEditable());
		assertFalse(def1.isVisible());
	}
	public void testProperties(){
		MetadataDef def = new MetadataDef();
		def.setName("abc");
		assertEquals(def.getName(), "abc");
		
		MetadataDef def1 = new MetadataDef();
		def1.setWidth(101);
		assertEquals(def1.getWidth(), 101);
		

		MetadataDef def2 = new MetadataDef();
		def2.setTextEditable(false);
		assertFalse(def2.isTextEditable());
		

		MetadataDef def3 = new MetadataDef();
		def3.setVisible(false);
		assertFalse(def3.isVisible());
	}
	public void testCopy(){
		MetadataDef def = new MetadataDef();
		def.setName("abc");
		def.setWidth(101);
		def.setTextEditable(false);
		def.setVisible(false);
		
		// The original is replaced by its clone, so the assertions below only see values that
		// clone carried over.
		def = def.clone();
		assertEquals(def.getName(), "abc");
		assertEquals(def.getWidth(), 101);
		assertFalse(def.isTextEditable());
		assertFalse(def.isVisible());
	}
}
