/*
 * Tests file-extension checks, extension replacement and save/load round trips on
 * TreeNodeDataManager, using JUnit 3. The serialization test builds one tree step by step. After
 * each change it writes the model to a byte array and reads it back. It then compares the roots
 * with checkEquals, which walks both trees together. TestDataStore is a stub store for the model:
 * only its thumbnail call does real work.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

import junit.framework.TestCase;

public class IOTest extends TestCase {
  
  public void testCheckExt() {
    // isImage
    assertFalse( TreeNodeDataManager.isImage(null) );
    // Empty input, a bare name and a lone dot must all be rejected, so only a dotted suffix counts
    // as an image.
    assertFalse( TreeNodeDataManager.isImage("") );
    assertFalse( TreeNodeDataManager.isImage("a") );
    assertFalse( TreeNodeDataManager.isImage(".") );
    // Upper- and mixed-case variants are expected to pass too, so matching ignores case.
    assertTrue( TreeNodeDataManager.isImage(".jpeg") );
    assertTrue( TreeNodeDataManager.isImage(".JPEG") );
    assertTrue( TreeNodeDataManager.isImage(".jpEG") );
    // A trailing slash must make the check fail, so the extension has to end the string.
    assertFalse( TreeNodeDataManager.isImage(".jpeg/") );
    assertTrue( TreeNodeDataManager.isImage(".jpg") );
    assertTrue( TreeNodeDataManager.isImage(".JPG") );
    assertTrue( TreeNodeDataManager.isImage(".jpG") );
    assertFalse( TreeNodeDataManager.isImage(".jpg/") );
    assertTrue( TreeNodeDataManager.isImage(".png") );
    assertTrue( TreeNodeDataManager.isImage(".PNG") );
    assertTrue( TreeNodeDataManager.isImage(".pnG") );
    assertFalse( TreeNodeDataManager.isImage(".png/") );
    assertTrue( TreeNodeDataManager.isImage(".gif") );
    assertTrue( TreeNodeDataManager.isImage(".GIF") );
    assertTrue( TreeNodeDataManager.isImage(".giF") );
    assertFalse( TreeNodeDataManager.isImage(".gif/") );
    assertTrue( TreeNodeDataManager.isImage(".bmp") );
    
    // isZip
    assertFalse( TreeNodeDataManager.isZip(null) );
    assertFalse( TreeNodeDataManager.isZip("") );
    assertFalse( TreeNodeDataManager.isZip("a") );
    assertFalse( TreeNodeDataManager.isZip(".") );
    // isZip is expected to accept .zte in any case and to reject .zip.
    assertTrue( TreeNodeDataManager.isZip(".zte") );
    assertTrue( TreeNodeDataManager.isZip(".ZTE") );
    assertTrue( TreeNodeDataManager.isZip(".ztE") );
    assertFalse( TreeNodeDataManager.isZip(".zte/") );
    assertFalse( TreeNodeDataManager.isZip(".zip") );
  }
  
  public void testReplaceExt() {
    // With an empty base the result is just the new extension, and its case is kept as given.
    assertEquals( TreeNodeDataManager.replaceExt("", ".tst"), ".tst" );
    assertEquals( TreeNodeDataManager.replaceExt("", ".TST"), ".TST" );
    assertEquals( TreeNodeDataManager.replaceExt("", "."), "." );
    assertEquals( TreeNodeDataManager.replaceExt("a", ".tst"), "a.tst" );
    assertEquals( TreeNodeDataManager.replaceExt("a", ".TST"), "a.TST" );
    assertEquals( TreeNodeDataManager.replaceExt("A", ".tst"), "A.tst" );
    // An existing extension is cut off whatever its case, so "A.xmL" becomes "A.tst".
    assertEquals( TreeNodeDataManager.replaceExt("a.xml", ".tst"), "a.tst" );
    assertEquals( TreeNodeDataManager.replaceExt("A.xmL", ".tst"), "A.tst" );
    // A dot at index zero is not taken as the start of an extension, so ".xml" keeps it and gains
    // ".tst", and "." gives "..tst".
    assertEquals( TreeNodeDataManager.replaceExt(".xml", ".tst"), ".xml.tst" );
    assertEquals( TreeNodeDataManager.replaceExt(".", ".tst"), "..tst" );
    assertEquals( TreeNodeDataManager.replaceExt(".x", ".tst"), ".x.tst" );
    // Only the text after the last dot is replaced, so ".sample.x" becomes ".sample.tst".
    assertEquals( TreeNodeDataManager.replaceExt(".sample.x", ".tst"), ".sample.tst" );
    assertEquals( TreeNodeDataManager.replaceExt("abcdefg.xml", ".tst"), "abcdefg.tst" );
  }
  
  /**
   * Runs three round trips on the same model: a lone root with text, then the root with one child,
   * then the root with its expand flag set to false.
   */
  public void testSerialize() {
    final TreeNode node = new TreeNode();
    final TreeEditorContext context = new TreeEditorContext();
    final FileManager testFileManager = context.getSystemFileManager();
    final TreeEditorModel model = new TreeEditorModel(node, new TestDataStore());
    node.setText("sample data");
    testSerialize(testFileManager, model);
    
    final TreeNode childNode1 = new TreeNode();
    childNode1.setText("child node");
    node.add(childNode1);
    testSerialize(testFileManager, model);
    
    node.setExpand(false);
    testSerialize(testFileManager, model);
  }
  
  /**
   * Saves into memory and reloads from the same bytes. The reload gets the context's file manager,
   * null as its second argument and a fresh TestDataStore.
   */
  private void testSerialize(final FileManager fileManager, final TreeEditorModel model) {
    try {
      final ByteArrayOutputStream testOut = new ByteArrayOutputStream();
      TreeNodeDataManager.save(model, testOut, new NullTaskStatus());
      final ByteArrayInputStream testIn = new ByteArrayInputStream(testOut.toByteArray());
      final TreeEditorModel testModel = TreeNodeDataManager.load(fileManager, null, testIn, new TestDataStore(), new NullTaskStatus());
      assertTrue( checkEquals(model.getRootNode(), testModel.getRootNode()) );
    }catch (IOException e) {
      assertTrue(false);
    }
  }
  
  /**
   * Compares text, expand flag and children in order, recursing into each child pair; no other
   * node property is compared.
   */
  private boolean checkEquals(final TreeNode node1, final TreeNode node2) {
    if( !node1.getText().equals(node2.getText()) ) return false;
    if( node1.isExpand() != node2.isExpand() ) return false;
    // Child counts are checked first so the loop below never indexes past node2's children.
    if( node1.getChildrenCount() != node2.getChildrenCount() ) return false;
    for(int i = 0; i < node1.getChildrenCount(); i++) {
      TreeNode cnode1 = node1.getChild(i);
      TreeNode cnode2 = node2.getChild(i);
      if( !checkEquals(cnode1, cnode2) ) return false;
    }
    
    return true;
  }
  
  /**
   * Stub store: createThumbnail delegates to SHExtractImage, load and save return null, and
   * dispose and remove do nothing.
   */
  private class TestDataStore implements DataStore {

    @Override
    public InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
      return SHExtractImage.createThumbnail(filename, in, size);
    }

    @Override
    public void dispose() {
    }

    @Override
    public InputStream load(String filename) throws IOException {
      return null;
    }

    @Override
    public void remove(String filename) {
    }

    @Override
    public String save(String defaultName, InputStream in) throws IOException {
      return null;
    }
    
  }
  
}
