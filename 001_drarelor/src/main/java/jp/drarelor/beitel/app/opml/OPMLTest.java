/*
 * JUnit 3 GUI test that drives the tree editor through FEST fixtures and checks that an outline
 * survives saving and reopening. setUp copies the OPML plugin zip into "test-apps" if needed,
 * builds an update service, and expands zips. It then creates the frame on the event thread
 * through FrameQuery and wraps it in the shared window fixture. testSaveAndLoad types nodes,
 * saves, copies files, reopens them, edits, and uses save-as. Throughout, it treats "更新" in the
 * title as the modified flag and the file name in the title as the sign a load finished. tearDown
 * disposes the fixture.
 */
package jp.drarelor.beitel.app.opml;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import jp.drarelor.beitel.app.appdoit.AppdoitTest;
import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.ApplicationManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.UpdateServiceLoader;
import jp.drarelor.treeeditor.UpdaterProperties;
import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;
import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.UpdateServiceConfig;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.fixture.DialogFixture;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JButtonFixture;
import org.fest.swing.fixture.JMenuItemFixture;
import org.fest.swing.fixture.JTextComponentFixture;

public class OPMLTest extends TestCase {
	
	/**
	 * Set in setUp, used by the test and confirmYes, released and nulled in tearDown.
	 */
	private FrameFixture window;


	/**
	 * Clicks the confirmation dialog: it finds a showing dialog titled "確認", presses its button
	 * labelled "了解" or "OK", and returns focus to the main window so later key presses reach the
	 * frame. A null fixture throws IllegalArgumentException.
	 */
	public static void confirmYes(FrameFixture window) throws InterruptedException {

		if (window == null) {
			throw new IllegalArgumentException();
		}

		DialogFixture dialog = window.dialog(new GenericTypeMatcher<JDialog>(JDialog.class) {

			@Override
			protected boolean isMatching(JDialog dialog) {
				// Only a dialog currently on screen can match, so a hidden dialog with the same
				// title is passed over.
				if (!dialog.isShowing()) {
					return false;
				}

				if ("確認".equals(dialog.getTitle())) return true;
				return false;
			}
		});

		// ダイアログを閉じるためのボタンを取得
		JButtonFixture yesButton = dialog.button(new GenericTypeMatcher<JButton>(JButton.class) {
			@Override
			protected boolean isMatching(JButton button) {
				if ("了解".equals(button.getText())) return true;
				if ("OK".equals(button.getText())) return true;

				return false;
			}
		});

		yesButton.click();
		// The half-second pause gives the dialog time to close before focus is restored.
		Thread.sleep(500);
		window.focus();
	}


	public void testSaveAndLoad() throws Exception {

		// The cast holds because setUp builds the fixture from the TreeEditorFrame returned by
		// FrameQuery.
		final TreeEditorFrame frame = (TreeEditorFrame) window.target;

		// テスト用のディレクトリを生成
		File testDir = new File("test/" + UUID.randomUUID().toString());
		// The UUID name makes a fresh folder, so the cleanup below deletes only files this test
		// made.
		assertFalse(testDir.exists());
		testDir.mkdirs();

		try {
			// テスト用ファイル
			File testFile = new File(testDir.getCanonicalPath(), "sample.opml");

			try {
				assertFalse(frame.getTitle().contains("更新"));

				window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

					// count lives in the matcher, so it grows across calls and only the second
					// empty editor visited matches. For editors A empty, B empty, C empty, count
					// becomes 1 at A (false), 2 at B (true), then 3 at C (false).
					private int count = 0;

					/**
					 * 本文が空の領域のうち2番目のものにマッチ
					 */
					@Override
					protected boolean isMatching(JNodeRichEditor comp) {
						Document doc = comp.getDocument();
						try {
							if (doc.getText(0, doc.getLength()).trim().length() == 0) {
								count++;
								if (count != 2) {
									return false;
								}
								return true;
							}
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
						return false;
					}
				}).click().enterText("ABC");

				// 同じ階層に兄弟ノードを追加
				window.robot.pressKey(KeyEvent.VK_ENTER);
				window.robot.releaseKey(KeyEvent.VK_ENTER);
				window.robot.enterText("DEF");

				// 同じ階層に兄弟ノードを追加
				window.robot.pressKey(KeyEvent.VK_ENTER);
				window.robot.releaseKey(KeyEvent.VK_ENTER);
				window.robot.enterText("GHI");

				// 同じ階層に兄弟ノードを追加
				window.robot.pressKey(KeyEvent.VK_ENTER);
				window.robot.releaseKey(KeyEvent.VK_ENTER);

				// After ABC, DEF, GHI and a final Enter, the outline holds four nodes, the last
				// one empty, as checked after each reload.
				assertTrue(frame.getTitle().contains("更新"));

				// 保存
				window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);

				// The first Ctrl+S on an unnamed outline opens a file chooser, so nothing is
				// written until the chooser is approved.
				assertEquals(testDir.listFiles().length, 0);
				assertFalse(testFile.exists());

				// ダイアログを操作
				window.fileChooser().selectFile(testFile).approve();

				confirmYes(window);

				// タイトルから「更新」がなくなるのを待つ
				while (true) {

					if (!frame.getTitle().contains("更新")) {
						break;
					}

					Thread.sleep(1000);
				}
				// Ctrl and S stay held from the press above until the save has finished.
				window.releaseKey(KeyEvent.VK_S).releaseKey(KeyEvent.VK_CONTROL);

				assertTrue(testFile.exists());
				assertEquals(testDir.listFiles().length, 1);

				// 保存されたことを確認
				assertFalse(frame.getTitle().contains("更新"));

				// 2個目テスト

				// テスト用ファイル
				File testFile2 = new File(testDir, "test2.opml");

				assertTrue(testFile.exists());
				assertFalse(testFile2.exists());
				assertEquals(testDir.listFiles().length, 1);

				// The saved file is copied under a new name, so after reopening, the title
				// containing that name shows the load completed.
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(testFile);
					out = new FileOutputStream(testFile2);
					TreeNodeDataManager.copy(in, out);

				} finally {

					// Both streams are closed in finally, then nulled so the third part can reuse
					// the variables.
					TreeNodeDataManager.close(in);
					in = null;
					TreeNodeDataManager.close(out);
					out = null;
				}

				// 読み込み
				JMenuItemFixture menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {

					@Override
					protected boolean isMatching(JMenuItem menuItem) {
						// Selects the close-and-open command by the start of its label.
						if (menuItem.getText().startsWith("閉じて開く")) {
							return true;
						}
						return false;
					}
				});
				menuItem.click();

				// ダイアログを操作
				window.fileChooser().selectFile(testFile2).approve();

				// タイトルを確認して読み込みの完了を待つ
				while (true) {

					// Four children are expected, the trailing empty node included, which shows
					// that empty nodes are saved too.
					if (frame.getTitle().contains(testFile2.getName())) {

						TreeNode rootNode = frame.getModel().getRootNode();
						assertEquals(rootNode.getChildrenCount(), 4);
						assertEquals(rootNode.getChild(0).getText(), "ABC");
						assertEquals(rootNode.getChild(1).getText(), "DEF");
						assertEquals(rootNode.getChild(2).getText(), "GHI");
						assertEquals(rootNode.getChild(3).getText(), "");
						break;
					}

					Thread.sleep(1000);
				}

				// 兄弟ノード(GHI)にカーソル移動
				JTextComponentFixture textBox = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {

					/**
					 * 本文がGHIの領域のみマッチ
					 */
					@Override
					protected boolean isMatching(JNodeRichEditor comp) {
						Document doc = comp.getDocument();
						try {
							if (doc.getText(0, doc.getLength()).trim().equals("GHI")) {
								return true;
							}
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
						return false;
					}
				}).click();

				// Right is pressed until the caret stops moving, leaving it at the end of the
				// text: for "GHI" the caret goes 0, 1, 2, 3, then stays at 3 and the loop ends.
				int lastPosition = ((JTextComponent) textBox.target).getCaretPosition();
				while (true) {

					textBox.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
					if (lastPosition == ((JTextComponent) textBox.target).getCaretPosition()) {
						break;
					}
					lastPosition = ((JTextComponent) textBox.target).getCaretPosition();
				}

				// 更新されていないことを確認
				assertFalse(frame.getTitle().contains("更新"));

				Document doc = ((JTextComponent) textBox.target).getDocument();

				// 本文が空になるまでBSで消す
				while (doc.getText(0, doc.getLength()).trim().length() > 0) {

					// 末尾でbsキーを押す
					textBox.pressKey(KeyEvent.VK_BACK_SPACE).releaseKey(KeyEvent.VK_BACK_SPACE);
				}

				// あらためて
				textBox.enterText("ghi");

				// 更新されたことを確認
				assertTrue(frame.getTitle().contains("更新"));

				// 保存
				window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);

				// The outline already has a file name, so Ctrl+S goes straight to the confirmation
				// without a chooser.
				confirmYes(window);

				window.releaseKey(KeyEvent.VK_CONTROL).releaseKey(KeyEvent.VK_S);

				// タイトルから「更新」がなくなるのを待つ
				while (true) {

					if (!frame.getTitle().contains("更新")) {
						break;
					}
					Thread.sleep(1000);
				}

				// 保存されたことを確認
				assertFalse(frame.getTitle().contains("更新"));

				// 3個目テスト

				// テスト用ファイル
				File testFile3 = new File(testDir, "test3.opml");

				// テスト用ファイル
				File testFile4 = new File(testDir, "test4.opml");

				assertTrue(testFile.exists());
				assertTrue(testFile2.exists());
				assertFalse(testFile3.exists());
				assertFalse(testFile4.exists());
				// At this point the folder holds exactly the first save and its copy.
				assertEquals(testDir.listFiles().length, 2);

				in = null;
				out = null;
				try {
					in = new FileInputStream(testFile2);
					out = new FileOutputStream(testFile3);
					TreeNodeDataManager.copy(in, out);

				} finally {

					TreeNodeDataManager.close(in);
					in = null;
					TreeNodeDataManager.close(out);
					out = null;
				}

				// 読み込み
				menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {

					@Override
					protected boolean isMatching(JMenuItem menuItem) {
						if (menuItem.getText().startsWith("閉じて開く")) {
							return true;
						}
						return false;
					}
				});
				menuItem.click();

				// ダイアログを操作
				window.fileChooser().selectFile(testFile3).approve();

				// タイトルを確認して読み込みの完了を待つ
				while (true) {

					if (frame.getTitle().contains(testFile3.getName())) {

						TreeNode rootNode = frame.getModel().getRootNode();
						assertEquals(rootNode.getChildrenCount(), 4);
						assertEquals(rootNode.getChild(0).getText(), "ABC");
						assertEquals(rootNode.getChild(1).getText(), "DEF");
						assertEquals(rootNode.getChild(2).getText(), "ghi");
						assertEquals(rootNode.getChild(3).getText(), "");
						break;
					}

					Thread.sleep(1000);
				}

				// 更新されていないことを確認
				assertFalse(frame.getTitle().contains("更新"));

				// 名前を付けて保存
				menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {

					@Override
					protected boolean isMatching(JMenuItem menuItem) {
						// Selects the save-as command by the start of its label.
						if (menuItem.getText().startsWith("名前を付けて保存")) {
							return true;
						}
						return false;
					}
				});
				menuItem.click();

				// ダイアログを操作
				window.fileChooser().selectFile(testFile4).approve();

				confirmYes(window);

				while (true) {

					// Save-as is done when the title shows test4's name, and the outline must then
					// count as unmodified.
					if (frame.getTitle().contains(testFile4.getName())) {

						// 更新されていないことを確認
						assertFalse(frame.getTitle().contains("更新"));

						break;
					}
					Thread.sleep(1000);
				}

				// 4個目テスト

				// 読み込み
				menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {

					@Override
					protected boolean isMatching(JMenuItem menuItem) {
						if (menuItem.getText().startsWith("閉じて開く")) {
							return true;
						}
						return false;
					}
				});
				// Reopening test4 checks that save-as wrote the same four nodes as test3.
				menuItem.click();

				// ダイアログを操作
				window.fileChooser().selectFile(testFile4).approve();

				// タイトルを確認して読み込みの完了を待つ
				while (true) {

					if (frame.getTitle().contains(testFile4.getName())) {

						TreeNode rootNode = frame.getModel().getRootNode();
						assertEquals(rootNode.getChildrenCount(), 4);
						assertEquals(rootNode.getChild(0).getText(), "ABC");
						assertEquals(rootNode.getChild(1).getText(), "DEF");
						assertEquals(rootNode.getChild(2).getText(), "ghi");
						assertEquals(rootNode.getChild(3).getText(), "");
						break;
					}

					Thread.sleep(1000);

				}

				// 更新されていないことを確認
				assertFalse(frame.getTitle().contains("更新"));

			} finally {

				// テストファイルを消す
				if (testFile != null) {
					// Only the first test file is removed here; the outer finally removes the
					// rest.
					testFile.delete();
					testFile = null;
				}
			}

		} finally {

			// フォルダ内の一時ファイルを消す
			if (testDir != null) {

				// ファイルを消す
				for (File f : testDir.listFiles()) {

					// Every file directly in the test folder is deleted before the folder itself.
					f.delete();
					f = null;
				}

				// フォルダを消す
				testDir.delete();
				testDir = null;
			}
		}
		
	}


	@Override
	public void setUp() throws Exception {

		// "test-apps", "lib" and ".updater.properties" are resolved against the working directory.
		File appsDir = new File("test-apps");
		appsDir.mkdirs();

		File appdoitDir = new File(appsDir, "jp.drarelor.beitel.app.opml");
		// The plugin zip is copied only when the unpacked plugin folder is absent. The first entry
		// in lib named beitel-opml-*.zip is used, and if none exists IllegalStateException is
		// thrown. listFiles has no fixed order, so with several matching zips the choice is not
		// fixed.
		if (!appdoitDir.exists()) {

			// libフォルダ内からプラグインを探して、コピー
			File libDir = new File("lib");
			File zipFile = null;
			for (File jarFile : libDir.listFiles()) {

				String name = jarFile.getName();
				if (name.startsWith("beitel-opml-") && name.endsWith(".zip")) {
					zipFile = jarFile;
					break;
				}
			}

			if (zipFile == null) throw new IllegalStateException();
			
			InputStream in = new FileInputStream(zipFile);
			try {
				OutputStream out = new FileOutputStream(new File(appsDir, zipFile.getName()));
				try {

					TreeNodeDataManager.copy(in, out);
				} finally {
					TreeNodeDataManager.close(out);
					out = null;
				}
			} finally {
				TreeNodeDataManager.close(in);
				in = null;
			}
		}

		UpdaterProperties props = new UpdaterProperties(new File(".updater.properties"));

		// アップデーター用クラスローダーを取得
		final ClassLoader cl = AppdoitTest.class.getClassLoader();

		// The loader is created by reflection from its class name through AppdoitTest's class
		// loader.
		UpdateServiceLoader updateServiceLoader = (UpdateServiceLoader) cl.loadClass(
				"jp.drarelor.treeeditor.updater.UpdateServiceLoaderImpl").newInstance();
		
		// アップデーターを生成
		try {
			// setMainPackageId throws IllegalStateException when an id is already set, for example
			// by an earlier test in the same JVM. That case is ignored so setUp can run again.
			UpdateServiceConfig.getInstance().setMainPackageId("jp.drarelor.beitel");
		} catch (IllegalStateException e) {
			// メインパッケージが設定済みの場合
		}
		UpdateService updateService = updateServiceLoader.getUpdateService(props, appsDir, new File(".update"));

		// 展開タスクを実行
		Task expandZipTask = new ApplicationManager(updateService, appsDir).getExpandZipFilesTask();

		// A null task means there is nothing to expand; otherwise it runs under a ProgressDialog
		// with no owner.
		if (expandZipTask != null) {

			Dialog owner = null;

			ProgressDialog dlg = new ProgressDialog(owner);;
			dlg.start(expandZipTask);
		}


		// The frame is built on the event thread through FrameQuery before the fixture wraps and
		// shows it.
		TreeEditorFrame frame = GuiActionRunner.execute(new FrameQuery(this, updateService, appsDir));

		window = new FrameFixture(frame);

		window.show();

	}

	
	@Override
	public void tearDown() {
		
		// The guard covers a setUp that failed before the fixture was assigned.
		if (window != null) {

			// ウィンドウを閉じる
			window.cleanUp();
			
			// あとかたづけ
			window = null;
		}
	}
}
