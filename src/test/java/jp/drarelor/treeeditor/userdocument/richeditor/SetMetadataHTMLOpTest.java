/*
 * Gives a node an attachment stored in a DummyDataStore and runs SetMetadataHTMLOp on column 0
 * through the dummy top-level object. After checking the cell's HTML it undoes, then checks that
 * the cell is empty and that the attachment's content and thumbnail still load.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DummyDataStore;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.js.test.DummyToplevelObject;

import junit.framework.TestCase;

/** 列の HTML を設定し (JSColumn.setHTML の操作)、元に戻しても、ノードの添付ファイルはデータストアに残る。 */
public class SetMetadataHTMLOpTest extends TestCase {

	public void testSetColumnHTMLKeepsTheNodesFile() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG, whose bytes feed both the content stream and the thumbnail stream.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		DataStore dataStore = new DummyDataStore();
		AttachedContent file = new AttachedContent(dataStore, "red.png", 0,
				new ByteArrayInputStream(png.toByteArray()), new ByteArrayInputStream(png.toByteArray()));
		TreeNode node = new TreeNode();
		node.setContent(file);
		DummyToplevelObject tlObj = new DummyToplevelObject();
		// Running the op through getOwnerOp is what lets tlObj.undo revert it.
		tlObj.getOwnerOp().executeAndAddOperation(
				new SetMetadataHTMLOp(node, 0, dataStore, new HTML("bold", "<b>bold</b>")));
		assertEquals("<b>bold</b>", ((UserDocument)node.getMetadata(0).getContent()).getValue("content"));
		tlObj.undo();
		// The node had no cell at column 0 before the op, so after undo its text reads as empty.
		assertEquals("", node.getMetadata(0).getText());
		assertNotNull(file.getContentInputStream(dataStore)); // DummyDataStore.load throws once the data is removed
		assertNotNull(file.getThumbnailInputStream(dataStore));
	}
}
