/*
 * Checks Metadata's text and text-editable properties: the defaults are an empty text and an
 * editable flag of true, each setter is read back through its getter, and copy returns an object
 * holding both values.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.Metadata;

import junit.framework.TestCase;

public class MetadataTest extends TestCase{
	public void testCreate(){
		Metadata def = new Metadata();
		assertEquals(def.getText(), "");
		assertEquals(def.isTextEditable(), true);

		Metadata def1 = new Metadata();
		def1.setText("abc");
		def1.setTextEditable(false);
		assertEquals(def1.getText(), "abc");
		assertFalse(def1.isTextEditable());
	}
	public void testProperties(){
		Metadata def = new Metadata();
		def.setText("abc");
		assertEquals(def.getText(), "abc");
		
		Metadata def1 = new Metadata();
		def1.setTextEditable(false);
		assertFalse(def1.isTextEditable());
	}
	public void testCopy(){
		Metadata def = new Metadata();
		def.setText("abc");
		def.setTextEditable(false);
		
		// The reference now points at the copy, so passing the checks shows both fields survive
		// copy.
		def = def.copy();
		assertEquals(def.getText(), "abc");
		assertFalse(def.isTextEditable());
	}
}
