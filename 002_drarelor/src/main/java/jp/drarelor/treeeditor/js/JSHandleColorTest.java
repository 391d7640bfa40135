/*
 * Tests that the script-side topic and text handle-color wrappers report the same five colors as
 * the model's document style, and that a change made through a wrapper can be undone. Each test
 * builds a root node with two children over a dummy data store. The second child is not
 * text-editable. The test then compares every color, sets background1 to red and calls undo on the
 * dummy top-level object.
 */
package jp.drarelor.treeeditor.js;

import java.awt.Color;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DummyDataStore;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.model.JSTextHandleColor;
import jp.drarelor.treeeditor.js.model.JSTopicHandleColor;

import junit.framework.TestCase;

public class JSHandleColorTest extends TestCase {
  
  public void testTopic() {
    DummyToplevelObject tlObj = new DummyToplevelObject();
    DataStore ds = new DummyDataStore();
    TreeNode rootNode = new TreeNode("ノード");
    TreeNode childNode1 = new TreeNode("子ノード1");
    rootNode.add(childNode1);
    TreeNode childNode2 = new TreeNode("子ノード2");
    childNode2.setTextEditable(false);
    rootNode.add(childNode2);
    TreeEditorModel model = new TreeEditorModel(rootNode, ds);
    
    DocumentStyle style = model.getStyle();
    HandleColor handleColor = style.getTopicHandleColor();
    
    // The wrapper receives the same top-level object that the test later calls undo on, so the
    // test expects the setter to record its change there.
    JSTopicHandleColor jsHandleColor = new JSTopicHandleColor(tlObj, model);
    assertEquals(jsHandleColor.getBackground1(), handleColor.getBackground1());
    assertEquals(jsHandleColor.getBackground2(), handleColor.getBackground2());
    assertEquals(jsHandleColor.getBorder(), handleColor.getBorder());
    assertEquals(jsHandleColor.getFaceHighlight(), handleColor.getFaceHighlight());
    assertEquals(jsHandleColor.getFaceShadow(), handleColor.getFaceShadow());
    
    jsHandleColor.setBackground1(Color.red);
    assertEquals(jsHandleColor.getBackground1(), Color.red);
    tlObj.undo();
    // This checks only that red is no longer reported, not that the earlier value came back
    // exactly.
    assertFalse(jsHandleColor.getBackground1().equals(Color.red));
  }
  
  public void testText() {
    DummyToplevelObject tlObj = new DummyToplevelObject();
    DataStore ds = new DummyDataStore();
    TreeNode rootNode = new TreeNode("ノード");
    TreeNode childNode1 = new TreeNode("子ノード1");
    rootNode.add(childNode1);
    TreeNode childNode2 = new TreeNode("子ノード2");
    childNode2.setTextEditable(false);
    rootNode.add(childNode2);
    TreeEditorModel model = new TreeEditorModel(rootNode, ds);
    
    DocumentStyle style = model.getStyle();
    // This test differs from testTopic only here and in the wrapper class: it uses the text handle
    // color instead of the topic one.
    HandleColor handleColor = style.getTextHandleColor();
    
    JSTextHandleColor jsHandleColor = new JSTextHandleColor(tlObj, model);
    assertEquals(jsHandleColor.getBackground1(), handleColor.getBackground1());
    assertEquals(jsHandleColor.getBackground2(), handleColor.getBackground2());
    assertEquals(jsHandleColor.getBorder(), handleColor.getBorder());
    assertEquals(jsHandleColor.getFaceHighlight(), handleColor.getFaceHighlight());
    assertEquals(jsHandleColor.getFaceShadow(), handleColor.getFaceShadow());
    
    jsHandleColor.setBackground1(Color.red);
    assertEquals(jsHandleColor.getBackground1(), Color.red);
    tlObj.undo();
    assertFalse(jsHandleColor.getBackground1().equals(Color.red));
  }
  
}
