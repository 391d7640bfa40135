/*
 * JUnit 3 tests for MetadataDef. They check its defaults (empty name, text editable, visible,
 * width 100), that each setter's value is read back, and that clone carries over the name, width,
 * editable and visible values.
 */
package jp.drarelor.treeeditor;

import junit.framework.TestCase;

/**
 * MetadataDef のテスト
 *
 */
public class MetadataDefTest extends TestCase {

  /**
   * コンストラクタのテスト
   */
  public void testCreate() {
    MetadataDef def = new MetadataDef();
    assertEquals(def.getName(), "");
    assertEquals(def.isTextEditable(), true);
    assertEquals(def.isVisible(), true);
    assertEquals(def.getWidth(), 100);

    // A fresh instance is used so that all four setters are checked together, separate from the
    // default checks above.
    def = new MetadataDef();
    def.setName("abc");
    def.setWidth(101);
    def.setTextEditable(false);
    def.setVisible(false);
    assertEquals(def.getName(), "abc");
    assertEquals(def.getWidth(), 101);
    assertFalse(def.isTextEditable());
    assertFalse(def.isVisible());
  } // testCreate()

  /**
   * プロパティのテスト
   */
  public void testProperties() {
    // Each property is set on its own fresh instance, so each assertion sees one setter against
    // otherwise default values.
    MetadataDef def = new MetadataDef();
    def.setName("abc");
    assertEquals(def.getName(), "abc");

    def = new MetadataDef();
    def.setWidth(101);
    assertEquals(def.getWidth(), 101);

    def = new MetadataDef();
    def.setTextEditable(false);
    assertFalse(def.isTextEditable());

    def = new MetadataDef();
    def.setVisible(false);
    assertFalse(def.isVisible());
  } // testProperties()

  /**
   * コピーの試験
   */
  public void testCopy() {
    MetadataDef def = new MetadataDef();
    def.setName("abc");
    def.setWidth(101);
    def.setTextEditable(false);
    def.setVisible(false);
    final MetadataDef oldDef = def;
    def = oldDef.clone();
    assertEquals(def.getName(), "abc");
    assertEquals(def.getWidth(), 101);
    assertFalse(def.isTextEditable());
    assertFalse(def.isVisible());
  } // testCopy()
} // MetadataDefTest
