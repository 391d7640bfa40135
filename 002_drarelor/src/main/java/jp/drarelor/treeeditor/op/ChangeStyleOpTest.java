/*
 * Exercises ChangeStyleOp against a TreeEditorModel built on a two-node tree, checking that
 * executing, undoing and redoing the op through an OperationList swaps the model's whole
 * DocumentStyle in and out. Each test copies the model's current style, edits the copy, wraps it
 * in the op, then walks a fixed execute, undo, redo, undo, reset sequence. After each step it
 * checks both the style contents and the list's undo, redo and repeat flags. TestDataStore
 * supplies the DataStore that the model constructor requires.
 */
package jp.drarelor.treeeditor.op;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.NodeColorStyle;
import jp.drarelor.treeeditor.config.NodeStyle;

import junit.framework.TestCase;

public class ChangeStyleOpTest extends TestCase {
	
	/**
	 * Replaces the color style list with an empty one, so the model has zero color styles after
	 * execute; the checks after undo therefore depend on the model's starting style having at
	 * least one color style.
	 */
	public void testZero() {
		OperationList opList = new OperationList();
		
		TreeNode parent = new TreeNode();
		TreeNode target = new TreeNode();
		parent.add(target);
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);
		
		TreeEditorModel model =new TreeEditorModel(parent, new TestDataStore());
		assertNotNull(model.getStyle());
		assertSame(model.getRootNode(), parent);
		
		// Work on a copy so that edits made before the op runs do not reach the model; the size
		// checks confirm the copy starts with as many node and color styles as the model.
		DocumentStyle style = model.getStyle().copy();
		assertEquals(style.getNodeStyles().size(), model.getStyle().getNodeStyles().size());
		assertEquals(style.getNodeColorStyles().size(), model.getStyle().getNodeColorStyles().size());
		
		List<NodeColorStyle> newNodeColorStyles = new ArrayList<NodeColorStyle>();
		
		style.setNodeColorStyles(newNodeColorStyles);
		
		ChangeStyleOp op = new ChangeStyleOp(model, style);
		assertEquals(op.canRepeat(), false);
		assertEquals(op.getName(), "スタイルの変更");
		// After execute only undo is possible, and repeat stays off because the op itself reports
		// canRepeat false.
		opList.execute(op);
		assertEquals(model.getStyle().getNodeColorStyles().size(), 0);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		// Undo moves the single op to the redo side, so canUndo turns false and canRedo true; with
		// one op in the list these two flags flip together on every undo and redo.
		opList.undo();
		assertFalse(model.getStyle().getNodeColorStyles().size() == 0);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		opList.redo();
		assertEquals(model.getStyle().getNodeColorStyles().size(), 0);
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		opList.undo();
		assertFalse(model.getStyle().getNodeColorStyles().size() == 0);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		// reset(true) empties both sides, leaving all three flags false.
		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}
	
	public void testSimple() {
		OperationList opList = new OperationList();
		
		TreeNode parent = new TreeNode();
		TreeNode target = new TreeNode();
		parent.add(target);
		assertEquals(parent.getChildrenCount(), 1);
		assertEquals(target.getChildrenCount(), 0);
		
		TreeEditorModel model =new TreeEditorModel(parent, new TestDataStore());
		assertNotNull(model.getStyle());
		assertSame(model.getRootNode(), parent);
		
		DocumentStyle style = model.getStyle().copy();
		assertEquals(style.getNodeStyles().size(), model.getStyle().getNodeStyles().size());
		assertEquals(style.getNodeColorStyles().size(), model.getStyle().getNodeColorStyles().size());
		
		// These are the copy's own node style objects, edited in place; the later undo checks for
		// "SansSerif" can pass only if copy() gives node styles separate from the model's.
		List<NodeStyle> newNodeStyles = style.getNodeStyles();
		for (int i = 0; i < newNodeStyles.size(); i++) {
			newNodeStyles.get(i).setFontName("Test" + i);
		}
		
		Color[] foregroundColors = new Color[] {Color.red, Color.blue, Color.yellow};
		Color[] backgroundColors = new Color[] {Color.white, Color.black, Color.cyan};
		// Builds three named color styles, pairing each foreground with the background at the same
		// index and storing both as packed RGB ints from getRGB, e.g. Color1 is blue on black.
		List<NodeColorStyle> newNodeColorStyles = new ArrayList<NodeColorStyle>();
		for (int i = 0; i < foregroundColors.length; i++) {
			NodeColorStyle nodeColorStyle = new NodeColorStyle();
			nodeColorStyle.setName("Color" + i);
			nodeColorStyle.setForeground(foregroundColors[i].getRGB());
			nodeColorStyle.setBackground(backgroundColors[i].getRGB());
			newNodeColorStyles.add(nodeColorStyle);
		}
		style.setNodeColorStyles(newNodeColorStyles);
		
		// Record the node style count so every later step can check that the op leaves the count
		// unchanged.
		int nodeCount = newNodeStyles.size();
		
		ChangeStyleOp op = new ChangeStyleOp(model, style);
		assertEquals(op.canRepeat(), false);
		assertEquals(op.getName(), "スタイルの変更");
		opList.execute(op);
		assertEquals(model.getStyle().getNodeStyles().size(), nodeCount);
		for (int i = 0 ; i < nodeCount; i++) {
			assertEquals(model.getStyle().getNodeStyles().get(i).getFontName(), "Test" + i);
		}
		assertEquals(model.getStyle().getNodeColorStyles().size(), foregroundColors.length);
		for (int i = 0; i < foregroundColors.length; i++) {
			assertEquals(model.getStyle().getNodeColorStyles().get(i).getName(), "Color" + i);
			assertEquals(model.getStyle().getNodeColorStyles().get(i).getForeground(), foregroundColors[i].getRGB());
			assertEquals(model.getStyle().getNodeColorStyles().get(i).getBackground(), backgroundColors[i].getRGB());
		}
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		// After undo every font name reads "SansSerif", the value held by the model's style before
		// the op ran.
		opList.undo();
		assertEquals(model.getStyle().getNodeStyles().size(), nodeCount);
		for (int i = 0; i < nodeCount; i++) {
			assertEquals(model.getStyle().getNodeStyles().get(i).getFontName(), "SansSerif");
		}
		// The restored color list must differ in size from three yet be indexed at 0 to 2 below,
		// so these checks pass only when the original list has more than three entries; each of
		// its first three entries must differ in name and in at least one of its two colors.
		assertFalse(model.getStyle().getNodeColorStyles().size() == foregroundColors.length);
		for (int i = 0; i < foregroundColors.length; i++) {
			assertFalse(model.getStyle().getNodeColorStyles().get(i).getName().equals("Color" + i));
			assertFalse((model.getStyle().getNodeColorStyles().get(i).getForeground() == foregroundColors[i].getRGB()) &&
					(model.getStyle().getNodeColorStyles().get(i).getBackground() == backgroundColors[i].getRGB()));
		}
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		// Redo reapplies the same edited style, so the checks repeat those made right after
		// execute.
		opList.redo();
		assertEquals(model.getStyle().getNodeStyles().size(), nodeCount);
		for (int i = 0 ; i < nodeCount; i++) {
			assertEquals(model.getStyle().getNodeStyles().get(i).getFontName(), "Test" + i);
		}
		assertEquals(model.getStyle().getNodeColorStyles().size(), foregroundColors.length);
		for (int i = 0; i < foregroundColors.length; i++) {
			assertEquals(model.getStyle().getNodeColorStyles().get(i).getName(), "Color" + i);
			assertEquals(model.getStyle().getNodeColorStyles().get(i).getForeground(), foregroundColors[i].getRGB());
			assertEquals(model.getStyle().getNodeColorStyles().get(i).getBackground(), backgroundColors[i].getRGB());
		}
		assertEquals(opList.canUndo(), true);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
		opList.undo();
		assertEquals(model.getStyle().getNodeStyles().size(), nodeCount);
		for (int i = 0; i < nodeCount; i++) {
			assertEquals(model.getStyle().getNodeStyles().get(i).getFontName(), "SansSerif");
		}
		assertFalse(model.getStyle().getNodeColorStyles().size() == foregroundColors.length);
		for (int i = 0; i < foregroundColors.length; i++) {
			assertFalse(model.getStyle().getNodeColorStyles().get(i).getName().equals("Color" + i));
			assertFalse((model.getStyle().getNodeColorStyles().get(i).getForeground() == foregroundColors[i].getRGB()) &&
					(model.getStyle().getNodeColorStyles().get(i).getBackground() == backgroundColors[i].getRGB()));
		}
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), true);
		assertEquals(opList.canRepeat(), false);
		opList.reset(true);
		assertEquals(opList.canUndo(), false);
		assertEquals(opList.canRedo(), false);
		assertEquals(opList.canRepeat(), false);
	}
	
	/**
	 * Minimal DataStore so the model can be built: thumbnails go to SHExtractImage, load and save
	 * return null, and dispose and remove do nothing; neither test calls any of them directly.
	 */
	private class TestDataStore implements DataStore {

		@Override
		public InputStream createThumbnail(String filename, InputStream in,
				Dimension size) throws IOException {
			return SHExtractImage.createThumbnail(filename, in, size);
		}

		@Override
		public void dispose() {}

		@Override
		public InputStream load(String filename) throws IOException {
			return null;
		}

		@Override
		public void remove(String filename) {}

		@Override
		public String save(String defaultName, InputStream in)
				throws IOException {
			return null;
		}
		
	}
}
