/*
 * Adds columns A and B, opens スタイルの設定... from the menu, unchecks the box whose label contains 直線
 * and presses OK. It then checks that the level line setting was applied and that both column
 * definitions remain.
 */
package jp.drarelor.treeeditor.action;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.op.AddMetadataDefOp;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiTask;
import org.fest.swing.fixture.DialogFixture;
import org.fest.swing.fixture.FrameFixture;

/**
 * スタイルの設定ダイアログの OK が、カラムのある文書にも設定を適用することを確かめる。
 */
public class StyleSettingDialogColumnTest extends TestCase {

	public void testOkOnDocumentWithColumns() throws Exception {
		final TreeEditorFrame frame = GuiActionRunner.execute(new StyleSettingDialogTestFrameQuery(null));
		FrameFixture window = new FrameFixture(frame);
		window.show();
		try {
			final DocumentStyle style = frame.getModel().getStyle();
			GuiActionRunner.execute(new GuiTask() {
				protected void executeInEDT() {
					// The columns are added as operations on the event thread, so the style holds
					// two MetadataDefs before the dialog opens.
					for (String name : new String[] {"A", "B"}) {
						MetadataDef def = new MetadataDef();
						def.setName(name);
						frame.getContext().execute(new AddMetadataDefOp(frame.getTreeEditorPanel(), style, def));
					}
				}
			});
			window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
				protected boolean isMatching(JMenuItem item) {
					return "スタイルの設定...".equals(item.getText());
				}
			}).click();
			// Matching by type and visibility picks out the dialog the menu item has just shown.
			DialogFixture dialog = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class) {
				protected boolean isMatching(StyleSettingDialog dialog) {
					return dialog.isVisible();
				}
			});
			dialog.checkBox(new GenericTypeMatcher<JCheckBox>(JCheckBox.class) {
				protected boolean isMatching(JCheckBox box) {
					return box.getText().contains("直線");
				}
			}).uncheck();
			dialog.button(new GenericTypeMatcher<JButton>(JButton.class) {
				protected boolean isMatching(JButton button) {
					return "OK".equals(button.getText());
				}
			}).click();
			// waitForIdle lets the OK handling finish on the event thread before the model is
			// read.
			window.robot.waitForIdle();
			// 設定が文書に適用され、カラムはそのまま残る
			assertFalse(frame.getModel().getStyle().isLevelLineVisible());
			assertEquals(2, frame.getModel().getStyle().getMetadataDefs().length);
		} finally {
			// cleanUp is in finally, so the frame is disposed even when an assertion fails.
			window.cleanUp();
		}
	}
}
