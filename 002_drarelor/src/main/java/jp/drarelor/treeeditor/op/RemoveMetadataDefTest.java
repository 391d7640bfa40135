/*
 * Drives RemoveMetadataDefOp through an OperationList on a root with one child and a single added
 * column. Each test checks that execute leaves no column definitions, that undo brings back one
 * with the same name, width and visibility, that redo removes it again, and that reset clears both
 * undo and redo. The two tests differ only in the root node passed to the op.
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
 * RemoveMetadataDefOpのテストクラス。
 */
public class RemoveMetadataDefTest extends TestCase {
	/**
	 * 単純なテスト。
	 * 
	 * OperationListの不正な値が無い、カラムが実際に削除される、一次Undo、
	 * Redo、Reset、などをテストする。
	 */
	public void testSimple1() {
		// A fresh list per test keeps undo and redo state from leaking between tests.
		OperationList opList = new OperationList();
		
		TreeNode parent = new TreeNode();
		TreeNode target = new TreeNode();
		parent.add(target);
		
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);
		
		// The model starts with no column definitions, so the added one is at index 0.
		TreeEditorModel model = new TreeEditorModel(parent, new TestDataStore());
		assertNotNull(model.getStyle());
		assertEquals(model.getStyle().getMetadataDefs().length, 0);
		assertSame(model.getRootNode(), parent);
		
		// カラムを追加
		MetadataDef newMetadataDef = new MetadataDef();
		newMetadataDef.setName("テスト");
		newMetadataDef.setWidth(30);
		model.getStyle().addMetadataDef(newMetadataDef);
		
		// テスト
		assertEquals(model.getStyle().getMetadataDefs().length, 1);
		MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト");
		assertEquals(curMetadataDef.getWidth(), 30);
		// A new definition is visible by default; the undo checks below rely on this.
		assertTrue(curMetadataDef.isVisible());
		// 値を設定
		parent.setMetadata(0, new Metadata("Hogehoge"));
		
		// Index 0 targets the only column and the root node is given, so the tree can be walked.
		RemoveMetadataDefOp op = new RemoveMetadataDefOp(model.getStyle(), 0, parent);
		assertEquals(op.canRepeat(), false);
		assertEquals(op.getName(), "カラムの削除");
		// After execute the list holds one undoable step and nothing to redo.
		opList.execute(op);
		
		// テスト
		assertEquals(model.getStyle().getMetadataDefs().length, 0);
		// Values written here and after undo go straight to the root; no assertion reads them
		// back.
		parent.setMetadata(0, new Metadata(""));
		
		// 初回のUndo
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		// Undo restores the definition captured by the op, so name 30-width visibility all match.
		opList.undo();
		
		// テスト
		assertEquals(model.getStyle().getMetadataDefs().length, 1);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		parent.setMetadata(0, new Metadata("Hogehoge"));
		
		// 再度
		assertEquals(opList.canUndo(), false);
		// With only one operation in the list, one undo empties undo and fills redo.
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		opList.redo();
		
		assertEquals(model.getStyle().getMetadataDefs().length, 0);
		parent.setMetadata(0, new Metadata(""));
		
		// 二回目以降のUndo
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		// A second undo after redo must give the same result as the first.
		opList.undo();
		
		// テスト
		assertEquals(model.getStyle().getMetadataDefs().length, 1);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		parent.setMetadata(0, new Metadata("Hogehoge"));
		
		// Undo/Redoがなくなる
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		
		// reset(true) leaves neither undo nor redo available.
		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}
	
	/**
	 * 単純なテスト。
	 *
	 * OperationListの不正な値が無い、カラムが実際に削除される、一次Undo、
	 * Redo、Reset、などをテストする。
	 */
	public void testSimple2() {
		// Same steps as testSimple1, except for the root node handed to the op.
		OperationList opList = new OperationList();
		
		TreeNode parent = new TreeNode();
		TreeNode target = new TreeNode();
		parent.add(target);
		
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);
		
		TreeEditorModel model = new TreeEditorModel(parent, new TestDataStore());
		assertNotNull(model.getStyle());
		assertEquals(model.getStyle().getMetadataDefs().length, 0);
		assertSame(model.getRootNode(), parent);
		
		// カラムを追加
		MetadataDef newMetadataDef = new MetadataDef();
		newMetadataDef.setName("テスト");
		newMetadataDef.setWidth(30);
		model.getStyle().addMetadataDef(newMetadataDef);
		
		// テスト
		assertEquals(model.getStyle().getMetadataDefs().length, 1);
		MetadataDef curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		// 値を設定
		parent.setMetadata(0, new Metadata("Hogehoge"));
		
		// Null is passed as the root node; the assertions that follow check only the column
		// definitions and the list flags.
		RemoveMetadataDefOp op = new RemoveMetadataDefOp(model.getStyle(), 0, null);
		assertEquals(op.canRepeat(), false);
		assertEquals(op.getName(), "カラムの削除");
		opList.execute(op);
		
		// テスト
		assertEquals(model.getStyle().getMetadataDefs().length, 0);
		parent.setMetadata(0, new Metadata("Hogehoge"));
		
		// 初回のUndo
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		opList.undo();
		
		// テスト
		assertEquals(model.getStyle().getMetadataDefs().length, 1);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		parent.setMetadata(0, new Metadata("Hogehoge"));
		
		// 再度
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		// Redo repeats the removal on the same definition object.
		opList.redo();
		
		assertEquals(model.getStyle().getMetadataDefs().length, 0);
		
		parent.setMetadata(0, new Metadata("Hogehoge"));
		
		// 二回目以降のUndo
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		opList.undo();
		
		// テスト
		assertEquals(model.getStyle().getMetadataDefs().length, 1);
		curMetadataDef = model.getStyle().getMetadataDefs()[0];
		assertEquals(curMetadataDef.getName(), "テスト");
		assertEquals(curMetadataDef.getWidth(), 30);
		assertTrue(curMetadataDef.isVisible());
		parent.setMetadata(0, new Metadata("Hogehoge"));
		
		// Undo/Redoがなくなる
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		
		// As in testSimple1, reset must clear both directions.
		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}
	
	/**
	 * テスト用のデータストア。
	 */
	private class TestDataStore implements DataStore {
		/** {@inheritDoc} */
		@Override
		public InputStream createThumbnail(String filename, InputStream in, Dimension size) throws IOException {
			// Thumbnail requests are passed through to SHExtractImage; the tests never ask for
			// one.
			return SHExtractImage.createThumbnail(filename, in, size);
		}

		/** {@inheritDoc} */
		@Override
		public void dispose() {
			// Nothing
		}

		/** {@inheritDoc} */
		@Override
		public InputStream load(String filename) throws IOException {
			// Loading and saving return null, since the tests attach no files.
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public void remove(String filename) {
			// Nothing
		}

		/** {@inheritDoc} */
		@Override
		public String save(String defaultName, InputStream in) throws IOException {
			return null;
		}
	}

}
