/*
 * Checks, for the foreground box, the background box and the node color style button, that undoing
 * a change on the focused root cell brings back that cell's own starting colors. setUp adds column
 * A and gives the root a cell with known colors. Each test then runs its change on the event
 * thread and calls undo through the frame context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Color;
import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.SelectedValueButton;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorColumnTest;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.op.AddMetadataDefOp;

import junit.framework.TestCase;

import org.fest.swing.core.ComponentFinder;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiTask;
import org.fest.swing.fixture.FrameFixture;

/**
 * セルの文字色・背景色・配色スタイルの変更を元に戻すと、セル自身の元の色に戻ることを確かめる。
 */
public class MetadataColorUndoTest extends TestCase {
	/**
	 * The root cell's starting colors: each change must move away from this pair, and undo must
	 * restore both values exactly.
	 */
	private static final int FORE = 0x0000FF;
	private static final int BACK = 0xFFFF00;

	private FrameFixture window;
	private TreeEditorFrame frame;

	public void testForegroundBox() {
		final ForegroundBox box = finder().findByType(frame, ForegroundBox.class, true);
		changeAndUndo(new Runnable() {
			public void run() {
				box.actionPerformed(Color.red, new ActionEvent(box, 0, null));
			}
		});
	}

	public void testBackgroundBox() {
		final BackgroundBox box = finder().findByType(frame, BackgroundBox.class, true);
		changeAndUndo(new Runnable() {
			public void run() {
				box.actionPerformed(Color.green, new ActionEvent(box, 0, null));
			}
		});
	}

	public void testNodeColorStyleBox() {
		final SelectedValueButton button = finder().findByType(
				finder().findByType(frame, NodeColorStyleBox.class, true), SelectedValueButton.class, true);
		changeAndUndo(new Runnable() {
			public void run() {
				// Index 1 of the document's node color styles is chosen, which needs at least two
				// styles to exist.
				button.selectItem(0, frame.getModel().getStyle().getNodeColorStyles().get(1));
			}
		});
	}

	/** ルートノードのセルにフォーカスを置いて色を変え、元に戻す。 */
	private void changeAndUndo(final Runnable change) {
		// Focusing column 0 of the root makes it the cell the color controls act on.
		window.textBox(new TreeEditorColumnTest.RootMetadataMatcher(frame, 0)).focus();
		GuiActionRunner.execute(new GuiTask() {
			protected void executeInEDT() {
				change.run();
			}
		});
		Metadata cell = frame.getRootNode().getMetadata(0);
		// Shows the change took effect; without this check the undo asserts would pass even if
		// nothing had changed.
		assertFalse(cell.getForeground() == FORE && cell.getBackground() == BACK);
		GuiActionRunner.execute(new GuiTask() {
			protected void executeInEDT() {
				frame.getContext().undo();
			}
		});
		cell = frame.getRootNode().getMetadata(0);
		assertEquals(FORE, cell.getForeground());
		assertEquals(BACK, cell.getBackground());
	}

	private ComponentFinder finder() {
		return window.robot.finder();
	}

	@Override
	protected void setUp() {
		frame = GuiActionRunner.execute(new StyleSettingDialogTestFrameQuery(null));
		window = new FrameFixture(frame);
		window.show();
		GuiActionRunner.execute(new GuiTask() {
			protected void executeInEDT() {
				MetadataDef def = new MetadataDef();
				def.setName("A");
				// The column is added as an operation, but the cell is set directly. The single
				// undo in changeAndUndo therefore reverts the test's change and leaves the column
				// in place.
				frame.getContext().execute(new AddMetadataDefOp(frame.getTreeEditorPanel(), frame.getModel().getStyle(), def));
				Metadata cell = new Metadata("a");
				cell.setForeground(FORE);
				cell.setBackground(BACK);
				frame.getRootNode().setMetadata(0, cell);
			}
		});
	}

	@Override
	protected void tearDown() {
		window.cleanUp();
	}
}
