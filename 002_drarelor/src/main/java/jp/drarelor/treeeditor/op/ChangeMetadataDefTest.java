/*
 * Checks that ChangeMetadataDefOp replaces only the first of two column definitions in a
 * TreeEditorModel's style, and that undo and redo through an OperationList switch it back and
 * forth. Each step also checks that the cell texts stored on the nodes stay the same and that the
 * list's undo, redo and repeat flags follow the history. The two tests differ only in passing
 * either the root node or null to the operation. TestDataStore is the minimal store the model is
 * built with.
 */
package jp.drarelor.treeeditor.op;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;

import junit.framework.TestCase;

/**
 * メタデータ項目の定義を変更する操作のテストです。
 *
 */
public class ChangeMetadataDefTest extends TestCase {

	/**
	 * テスト。
	 */
	public void testSimple1() {
		// Each test has its own history, so the first flags checked reflect only this operation.
		OperationList opList = new OperationList();

		// テストデータ
		TreeNode parent = new TreeNode();
		TreeNode target = new TreeNode();
		parent.add(target);
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);
		// The model takes parent as its root, and its style starts with no column definitions, as
		// checked next.
		TreeEditorModel model = new TreeEditorModel(parent, new TestDataStore());

		assertNotNull(model.getStyle());
		assertEquals(model.getStyle().getMetadataDefs().length, 0);
		assertSame(model.getRootNode(), parent);

		// とりあえずカラムを追加
		MetadataDef newMetadataDef = new MetadataDef();
		newMetadataDef.setName("テスト1");
		newMetadataDef.setWidth(30);
		// Definitions are appended, so 'テスト1' lands at index 0 with width 30 and 'テスト2' at index 1
		// with width 60.
		model.getStyle().addMetadataDef(newMetadataDef);
		newMetadataDef = new MetadataDef();
		newMetadataDef.setName("テスト2");
		newMetadataDef.setWidth(60);
		model.getStyle().addMetadataDef(newMetadataDef);

		// Cell data on both nodes, column 0 on the parent and column 1 on the child, lets later
		// steps show that a definition change leaves node contents alone.
		parent.setMetadata(0, new Metadata("test1"));
		target.setMetadata(1, new Metadata("test2"));
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1");
		assertEquals(curMetadataDef.getWidth(), 30);
		// Visibility is never set here, so these checks rely on a new MetadataDef being visible by
		// default.
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");

		// 変更点
		newMetadataDef = new MetadataDef();
		newMetadataDef.setName("テスト1update");
		newMetadataDef.setWidth(400);

		// Index 0 targets the first definition, and the second must come through every step
		// untouched.
		ChangeMetadataDefOp op = new ChangeMetadataDefOp(model.getStyle(), newMetadataDef, 0, parent);
		assertEquals(op.canRepeat(), false);
		// The operation's name is the fixed label ChangeMetadataDefOp passes to its base class.
		assertEquals(op.getName(), "カラムの変更");

		// After execute, index 0 holds the new name and width 400 while the count stays 2 and
		// index 1 is unchanged, so the definition is replaced in place.
		opList.execute(op);
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1update");
		assertEquals(curMetadataDef.getWidth(), 400);
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// Undo restores the earlier name and width 30 at index 0 and leaves only redo available.
		opList.undo();
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// Redo reapplies the same definition and reaches the same state as after execute.
		opList.redo();
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1update");
		assertEquals(curMetadataDef.getWidth(), 400);
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		// A second undo shows the operation can be toggled back and forth without drift.
		opList.undo();
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		// reset(true) empties the history even while a redo is pending.
		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}

	/**
	 * テスト。
	 */
	public void testSimple2() {
		// Uses the same data and steps as testSimple1; only the operation's root node argument
		// differs.
		OperationList opList = new OperationList();

		// テストデータ
		TreeNode parent = new TreeNode();
		TreeNode target = new TreeNode();
		parent.add(target);
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);
		TreeEditorModel model = new TreeEditorModel(parent, new TestDataStore());

		assertNotNull(model.getStyle());
		assertEquals(model.getStyle().getMetadataDefs().length, 0);
		// The model hands back the very node it was built with.
		assertSame(model.getRootNode(), parent);

		// とりあえずカラムを追加
		MetadataDef newMetadataDef = new MetadataDef();
		newMetadataDef.setName("テスト1");
		newMetadataDef.setWidth(30);
		model.getStyle().addMetadataDef(newMetadataDef);
		newMetadataDef = new MetadataDef();
		newMetadataDef.setName("テスト2");
		newMetadataDef.setWidth(60);
		model.getStyle().addMetadataDef(newMetadataDef);

		parent.setMetadata(0, new Metadata("test1"));
		target.setMetadata(1, new Metadata("test2"));
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");

		// 変更点
		newMetadataDef = new MetadataDef();
		newMetadataDef.setName("テスト1update");
		newMetadataDef.setWidth(400);

		// rootNodeはnull!
		ChangeMetadataDefOp op = new ChangeMetadataDefOp(model.getStyle(), newMetadataDef, 0, null);
		assertEquals(op.canRepeat(), false);
		assertEquals(op.getName(), "カラムの変更");

		opList.execute(op);
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1update");
		assertEquals(curMetadataDef.getWidth(), 400);
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		// Cell texts stay unchanged even though no root node was given to the operation.
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.redo();
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1update");
		assertEquals(curMetadataDef.getWidth(), 400);
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);

		opList.undo();
		assertEquals(model.getStyle().getMetadataDefs().length, 2);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト1");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		curMetadataDef = model.getStyle().getMetadataDefs()[1];
		assertEquals(curMetadataDef.getName(), "テスト2");
		assertEquals(curMetadataDef.getWidth(), 60);
		assertTrue(curMetadataDef.isVisible());
		assertEquals(parent.getMetadata(0).getText(), "test1");
		assertEquals(target.getMetadata(1).getText(), "test2");
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);

		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}

	/**
	 * Minimal DataStore used only to build the model: thumbnails are delegated to SHExtractImage,
	 * load and save return null, and remove and dispose do nothing.
	 */
	private class TestDataStore implements DataStore {
		@Override
		public InputStream createThumbnail(String filename, InputStream in, Dimension size)
						throws IOException {
			return SHExtractImage.createThumbnail(filename, in, size);
		}

		@Override
		public void dispose() {
		}

		@Override
		public InputStream load(String filename) throws IOException {
			// This store has no file content to hand out.
			return null;
		}

		@Override
		public void remove(String filename) {
		}

		@Override
		public String save(String defaultName, InputStream in) throws IOException {
			// Saving stores nothing and returns no name.
			return null;
		}
	}
}
