/*
 * Drives a TreeEditorFrame through FEST-Swing to check the global style settings dialog: each test
 * types or loads a tree, opens the style dialog from its menu item, edits per-level node styles or
 * the checkbox option, then asserts on component sizes and positions, checkbox visibility and the
 * frame title. setUp builds a fresh frame and wraps it in the shared window fixture, and tearDown
 * releases it, so every test starts from its own frame. A title containing 更新 is the modified flag
 * throughout: tests wait for it to vanish after saving and press undo until it disappears. Static
 * helpers walk the model tree to collect node panels, then climb or descend the Swing hierarchy to
 * reach each panel's checkbox. Test files live under a "test" directory and are deleted in finally
 * blocks.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.fixture.DialogFixture;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JButtonFixture;
import org.fest.swing.fixture.JCheckBoxFixture;
import org.fest.swing.fixture.JMenuItemFixture;
import org.fest.swing.fixture.JSpinnerFixture;
import org.fest.swing.fixture.JTextComponentFixture;

/**
 * {@link jp.drarelor.treeeditor.action.StyleSettingDialog} のテストケースです。
 *
 */
public class StyleSettingDialogTest
    extends TestCase {

  /**
   * Fixture for the frame under test; assigned in setUp, used by every test to locate components,
   * and cleaned up and nulled in tearDown.
   */
  private FrameFixture window;

  //-----------------------------------------------------
  // クラスメソッド
  //-----------------------------------------------------

  /**
   * フレーム内の {@link ITreeNodePanel} を全て返します。
   * @param frame 対象のフレームです。
   * @return 見つかったパネルのリストです。
   */
  public static List<ITreeNodePanel> enumAllPanels(TreeEditorFrame frame){
    // A null frame is rejected before any lookup, so callers get IllegalArgumentException rather
    // than a failure deep in the recursion.
    if(frame == null) throw new IllegalArgumentException();
    List<ITreeNodePanel> panels = new ArrayList<ITreeNodePanel>();
    // Starts the recursive walk at the model's root node with a fresh list; the private overload
    // fills it in pre-order, parent before children, so panels come back in tree order.
    enumAllPanels(frame.getITreeEditorPanel(), frame.getModel().getRootNode(), panels);
    return panels;
  }

  /**
   * {@link TreeNodePanel} を取り出します。
   * @param comp 対象のコンポーネント。
   * @return 見つかった場合は {@link TreeNodePanel} です。
   */
  public static TreeNodePanel getTreeNodePanel(Component comp){
    // Climbs the parent chain from comp and returns the first TreeNodePanel met, or comp itself
    // when it already is one.
    if(comp == null) throw new IllegalArgumentException();
    if(comp instanceof TreeNodePanel) return (TreeNodePanel)comp;
    Container c = comp.getParent();
    // Reaching a null parent means the component is not inside any panel hierarchy, and reaching a
    // Window means the climb left the frame content without meeting a TreeNodePanel; both end the
    // search with IllegalStateException.
    if(c == null) throw new IllegalStateException();
    if(c instanceof Window) throw new IllegalStateException();
    // Recurses on the parent, so the depth equals the number of containers between comp and its
    // TreeNodePanel.
    return getTreeNodePanel(c);
  }

  /**
   * {@link JCheckBox} を検索して返します。
   * @param treeNodePanel 検索対象。
   * @return 見つかった場合は {@link JCheckBox} です。
   */
  public JCheckBox searchCheckBox(Container treeNodePanel){
    // Depth-first search in child index order: each child is checked as a JCheckBox first, then
    // searched recursively when it is a Container, so the first checkbox in pre-order wins.
    if(treeNodePanel == null) throw new IllegalArgumentException();
    for(int i=0;i<treeNodePanel.getComponentCount();i++){
      Component comp = treeNodePanel.getComponent(i);
      if(comp instanceof JCheckBox){
        return (JCheckBox)comp;
      }
      // Every Swing component is a Container, so nested panels at any depth are searched; a branch
      // with no checkbox yields null and the loop moves on to the next sibling.
      if(comp instanceof Container){
        JCheckBox r = searchCheckBox((Container)comp);
        if(r != null) return r;
      }
    }
    // Null tells a recursive caller to keep scanning siblings, and tells the top-level caller that
    // the container holds no checkbox.
    return null;
  }

  /**
   * 親要素の階層の中の {@link ITreeNodePanel} を全て返します。
   * @param node 親要素
   * @param panels 収集したパネルの一時保存リストです。
   */
  private static void enumAllPanels(ITreeEditorPanel editorPanel, TreeNode node, List<ITreeNodePanel> panels){
    // All three arguments are required; the list is the single accumulator shared by every
    // recursive call.
    if(editorPanel==null || node==null || panels == null)  throw new IllegalArgumentException();
    // A node the editor has no panel for is skipped, but its children are still visited, so the
    // list holds only panels that exist.
    ITreeNodePanel targetPanel = editorPanel.getPanel(node);
    if(targetPanel != null){
      panels.add(targetPanel);
    }
    // Children are visited in index order after their parent; a root with no children yields at
    // most one panel.
    for(int i=0;i<node.getChildrenCount();i++){
      enumAllPanels(editorPanel, node.getChild(i), panels);
    }
  }

  //-----------------------------------------------------
  // テストケース
  //-----------------------------------------------------

  /**
   * 広域スタイルの設定のテストです。
   * @throws Exception
   */
  public void testBasicMargin() throws Exception {
    // The target is the frame built in setUp; the save file is test/sample.zte, resolved against
    // the canonical path of the test directory.
    TreeEditorFrame frame = (TreeEditorFrame)window.target;
    File testDir = new File("test");
    testDir.mkdirs();
    File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
    // Removing any leftover file makes the later assertFalse(testFile.exists()) prove that the
    // file is written only after the chooser is approved.
    testFile.delete();
    try{
      // ツリー内容の作成
      assertFalse(frame.getTitle().contains("更新"));
      // Types the first line into the first blank editor and presses Enter; count makes the
      // matcher accept only one component, because a FEST lookup fails when more than one
      // component matches.
      window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){
        private int count = 0;
        protected boolean isMatching(JNodeRichEditor comp){
          if(count > 0){
            // 既に見つかった後は探さない。
            return false;
          }
          Document doc = comp.getDocument();
          try{
            // 内容が空の場合のみに限定する
            if(doc.getText(0, doc.getLength()).trim().length() == 0){
              count++;
              return true;
            }
            return false;
          } catch(BadLocationException e){
            // A BadLocationException is printed and treated as no match.
            e.printStackTrace();
            return false;
          }
        }
      }).enterText("広域スタイル設定のテスト1").pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
      // 内容の変更
      // ウィンドウの高さを調整する
      Dimension currentSize = ((Frame)window.target).getSize();
      // Keeps the width and raises the height to at least 600; Math.max never shrinks the window,
      // so 480 becomes 600 while 700 stays 700.
      window.resizeTo(new Dimension(currentSize.width, Math.max(currentSize.height, 600)));
      // Adds entries 2 to 16; for i = 1 the matcher skips the editor ending in テスト1 and accepts
      // the editor visited after it, into which テスト2 is typed and Enter pressed, giving sixteen
      // entries after the loop.
      for (int i = 1; i < 16; i++) {
        final int index = i;
        window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          // Set once the editor holding the previous entry is visited; every editor visited after
          // that matches, so the lookup succeeds only if exactly one editor follows it in search
          // order.
          private boolean afterPrevious = false;
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              // Suffix match on trimmed text: テスト1 does not match テスト11, because the suffix
              // includes the character before the digit.
              if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + index)) {
                afterPrevious = true;
                return false;
              }
              return afterPrevious;
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        }).enterText("広域スタイル設定のテスト" + String.valueOf(i+1)).pressKey(KeyEvent.VK_ENTER)
            .releaseKey(KeyEvent.VK_ENTER);
      }
      // Presses Tab in the editors for entries 16 down to 3, one at a time, so entries 1 and 2
      // never receive a Tab.
      for(int j=16;j>=3;j--){
        final int index = j;
        window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              // The same suffix rule picks exactly one editor per number, for example テスト3 but not
              // テスト13.
              if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + index)) {
                return true;
              } else {
                return false;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        }).pressKey(KeyEvent.VK_TAB).releaseKey(KeyEvent.VK_TAB);
      }
      // タイトルのチェック
      assertTrue(frame.getTitle().contains("更新"));
      // 一度保存を試みる。
      window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);
      // まだ保存されていないことを確認
      assertFalse(testFile.exists());
      // ファイルの指定
      window.fileChooser().selectFile(testFile).approve();
      // 保存完了の待ち
      while(frame.getTitle().contains("更新")){
        // Polls once a second until the title no longer contains the modified marker, which
        // signals that the save finished; the loop exits only when the marker is gone.
        Thread.sleep(1000);
      }
      // Ctrl and S were pressed before the chooser opened, so they are released only after
      // approval and the finished save.
      window.releaseKey(KeyEvent.VK_S).releaseKey(KeyEvent.VK_CONTROL);
      // The file now exists, showing the save went to the path chosen in the chooser.
      assertTrue(testFile.exists());
      // 保存後の状態の確認
      assertFalse(frame.getTitle().contains("更新"));

      // スタイル設定を開いてキャンセルする
      window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class){
        // Exact text match selects only the style settings item; a null item is rejected with
        // IllegalArgumentException.
        protected boolean isMatching(JMenuItem item){
          if(item == null) throw new IllegalArgumentException();
          if(item.getText().equals("スタイルの設定...")){
            return true;
          }
          return false;
        }
      }).click();
      // Fixed half-second pause before the dialog lookup.
      Thread.sleep(500);
      DialogFixture dialog = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class){
        protected boolean isMatching(StyleSettingDialog dialog){
          // Only a visible StyleSettingDialog is accepted, so a hidden instance from an earlier
          // opening is not picked.
          return dialog.isVisible();
        }
      });
      JButtonFixture button = dialog.button(new GenericTypeMatcher<JButton>(JButton.class){
        protected boolean isMatching(JButton button){
          if(button == null) throw new IllegalArgumentException();
          // Any button whose label contains キャンセル matches; the dialog is closed through it without
          // applying changes.
          if(button.getText().contains("キャンセル")){
            return true;
          } else {
            return false;
          }
        }
      });
      // Cancelling must leave the title without the modified marker, as asserted next.
      button.click();
      // キャンセル後は更新されていないことを確認
      assertFalse(frame.getTitle().contains("更新"));

      // 再度スタイル設定を呼び出す
      window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class){
        protected boolean isMatching(JMenuItem item){
          if(item == null) throw new IllegalArgumentException();
          if(item.getText().equals("スタイルの設定...")){
            return true;
          }
          return false;
        }
      }).click();
      Thread.sleep(500);
      DialogFixture dialog1 = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class){
        protected boolean isMatching(StyleSettingDialog dialog){
          return dialog.isVisible();
        }
      });
      // 値を減らしても高さが増えないことを確認する。
      for(int k=1;k<=9;k++){
        // For levels 1 to 9, finds the preview editor whose text contains that level's label,
        // opens its node style dialog with a double click, lowers the second spinner by five steps
        // and confirms with OK.
        final int index = k;
        // ターゲットを取得
        JTextComponentFixture textBox = dialog1.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              // For index 1 this matches text containing レベル1ノード; レベル10以上のノード does not match,
              // because 0 follows the 1.
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + index + "ノード")) {
                return true;
              } else {
                return false;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        });
        // 変更前の高さを取得
        int oldHeight = textBox.target.getSize().height;
        // Height is read before the double click so it can be compared after the node dialog
        // closes.
        textBox.doubleClick();
        // 編集部分の取得
        DialogFixture nodeDialog = dialog1.dialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
          protected boolean isMatching(JDialog dialog) {
            // Only a visible dialog whose title contains ノードスタイルの変更 is accepted.
            if(dialog.getTitle().contains("ノードスタイルの変更") == false){
              return false;
            }
            return dialog.isVisible();
          }
        });
        // Accepts the second JSpinner in the finder's visiting order; count lives in this matcher
        // instance, so the choice depends on the order the node dialog's spinners are visited.
        JSpinnerFixture spinner = nodeDialog.spinner(new GenericTypeMatcher<JSpinner>(JSpinner.class) {
          private int count = 0;

          protected boolean isMatching(JSpinner spinner) {
            if (spinner == null) throw new IllegalArgumentException();
            count++;
            if(count == 2){
              return true;
            } else {
              return false;
            }
          }
        });
        // Five decrement steps, each of the size set by the spinner's model.
        spinner.decrement(5);
        nodeDialog.button(new GenericTypeMatcher<JButton>(JButton.class){
          protected boolean isMatching(JButton button){
            if(button == null) throw new IllegalArgumentException();
            // OK buttons that are not visible are skipped, so only the node dialog's shown OK is
            // clicked.
            if(button.getText().contains("OK")){
              return button.isVisible();
            } else {
              return false;
            }
          }
        }).click();
        // A lower value may shrink the preview or leave it unchanged, but its height must not
        // grow.
        assertTrue(oldHeight >= textBox.target.getSize().height);
      }
      // Besides a visible OK label, every ancestor up to the top must be visible, which leaves out
      // OK buttons held in hidden containers of the style dialog.
      JButtonFixture button1 = dialog1.button(new GenericTypeMatcher<JButton>(JButton.class){
        protected boolean isMatching(JButton button){
          if(button == null) throw new IllegalArgumentException();
          if(button.isVisible() == false){
            return false;
          }
          // 親が全て表示されているボタンのみに限定する
          for(Container parent = button.getParent(); parent != null; parent = parent.getParent()){
            if(parent.isVisible() == false){
              return false;
            }
          }
          if(button.getText().contains("OK")){
            return true;
          } else {
            return false;
          }
        }
      });
      // Applying the style changes must set the modified marker, as asserted next.
      button1.click();
      // 更新状態のチェック
      assertTrue(frame.getTitle().contains("更新"));

      // 各要素の高さの計算
      // スタイル設定
      window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class){
        protected boolean isMatching(JMenuItem item){
          if(item == null) throw new IllegalArgumentException();
          if(item.getText().equals("スタイルの設定...")){
            return true;
          }
          return false;
        }
      }).click();
      Thread.sleep(500);
      DialogFixture dialog2 = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class){
        protected boolean isMatching(StyleSettingDialog dialog){
          return dialog.isVisible();
        }
      });
      // 全てのレベルのスタイルを変更する。
      for(int k=1;k<=9;k++){
        // For each level, the row height is measured, the second spinner of that level's node
        // dialog is set to 100, and the row height is checked against twice its old value.
        final int index = k;
        // ターゲットを取得
        JTextComponentFixture textBox = dialog2.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + index + "ノード")) {
                return true;
              } else {
                return false;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        });
        // 次のターゲット
        JTextComponentFixture nextTextBox = dialog2.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              String decl = "";
              // Level 10 has a different label: for index 9 the next preview is found by
              // レベル10以上のノード, while for lower indices it is レベルNノード with N = index + 1.
              if(index+1 >= 10){
                decl = "以上の";
              }
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + String.valueOf(index+1) + decl+"ノード")) {
                return true;
              } else {
                return false;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        });
        // 変更前の高さを取得
        int oldHeight = nextTextBox.target.getParent().getY() - textBox.target.getParent().getY();
        // oldHeight, taken just before this double click, is the distance between the parents' y
        // positions of this preview and the next, for example parents at y = 40 and y = 70 give
        // 30.
        textBox.doubleClick();
        // 編集部分の取得
        DialogFixture nodeDialog = dialog2.dialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
          protected boolean isMatching(JDialog dialog) {
            if(dialog.getTitle().contains("ノードスタイルの変更") == false){
              return false;
            }
            return dialog.isVisible();
          }
        });
        JSpinnerFixture spinner = nodeDialog.spinner(new GenericTypeMatcher<JSpinner>(JSpinner.class) {
          private int count = 0;

          protected boolean isMatching(JSpinner spinner) {
            if (spinner == null) throw new IllegalArgumentException();
            count++;
            // Again the second spinner in visiting order is chosen, as in the first loop.
            if(count == 2){
              return true;
            } else {
              return false;
            }
          }
        });
        // Types 100 and commits it, so the value is applied before OK is pressed.
        spinner.enterTextAndCommit("100");
        nodeDialog.button(new GenericTypeMatcher<JButton>(JButton.class){
          protected boolean isMatching(JButton button){
            if(button == null) throw new IllegalArgumentException();
            if(button.getText().contains("OK")){
              return button.isVisible();
            } else {
              return false;
            }
          }
        }).click();
        // 2倍になっているかをチェック
        int currentHeight = nextTextBox.target.getParent().getY() - textBox.target.getParent().getY();
        // Prints old height, new height and the doubled target to stderr for diagnosis.
        System.err.println("Height: " + oldHeight + " -> " + currentHeight + "(" + String.valueOf(oldHeight*2) + ")");
        // The row distance must grow and lie within 10 pixels of double the old one: old 30 gives
        // target 60, so new distances 51 to 69 pass.
        assertTrue(oldHeight < currentHeight);
        assertTrue(Math.abs(oldHeight*2 - currentHeight) < 10);
      }
      JButtonFixture button2 = dialog2.button(new GenericTypeMatcher<JButton>(JButton.class){
        protected boolean isMatching(JButton button){
          if(button == null) throw new IllegalArgumentException();
          if(button.isVisible() == false){
            return false;
          }
          // 親が全て表示されているボタンのみに限定する
          for(Container parent = button.getParent(); parent != null; parent = parent.getParent()){
            if(parent.isVisible() == false){
              return false;
            }
          }
          if(button.getText().contains("OK")){
            return true;
          } else {
            return false;
          }
        }
      });
      // Confirms the style dialog; the document must then be marked modified.
      button2.click();
      // 更新状態のチェック
      assertTrue(frame.getTitle().contains("更新"));
      // 元に戻す
      JTextComponentFixture textBox = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        // Finds the editor holding the first entry, which is used as the target for the undo key
        // presses.
        protected boolean isMatching(JNodeRichEditor comp) {
          Document doc = comp.getDocument();
          try {
            if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + 1)) {
              return true;
            } else {
              return false;
            }
          } catch (BadLocationException e) {
            e.printStackTrace();
            return false;
          }
        }
      });
      // Presses Ctrl+Z repeatedly until the modified marker leaves the title, which returns the
      // document to its saved state; the loop exits only when the marker is gone.
      while(frame.getTitle().contains("更新")){
        textBox.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_CONTROL);
      }
      // 元に戻した後の状態の確認
      assertFalse(frame.getTitle().contains("更新"));
    } finally{
      // Removes the saved file on every exit path, so the next test finds no leftover file.
      if(testFile != null){
        testFile.delete();
        testFile = null;
      }
    }
  }

  /**
   * 行パディングの設定のテストです。
   * @throws Exception
   */
  public void testBasicLineHeight() throws Exception {
    // Same tree building and save steps as the margin test; the node style edits here target the
    // third spinner and expect a growth factor of 1.5.
    TreeEditorFrame frame = (TreeEditorFrame)window.target;
    File testDir = new File("test");
    testDir.mkdirs();
    File testFile = new File(testDir.getCanonicalPath(), "sample.zte");
    // A leftover file from another test is removed so the existence checks around saving hold.
    testFile.delete();
    try{
      // ツリー内容の作成
      assertFalse(frame.getTitle().contains("更新"));
      // Same single-match matcher as before: count stops it after the first blank editor.
      window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class){
        private int count = 0;
        protected boolean isMatching(JNodeRichEditor comp){
          if(count > 0){
            // 既に見つかった後は探さない。
            return false;
          }
          Document doc = comp.getDocument();
          try{
            // 内容が空の場合のみに限定する
            if(doc.getText(0, doc.getLength()).trim().length() == 0){
              count++;
              return true;
            }
            return false;
          } catch(BadLocationException e){
            e.printStackTrace();
            return false;
          }
        }
      }).enterText("広域スタイル設定のテスト1").pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
      // 内容の変更
      // ウィンドウの高さを調整する
      Dimension currentSize = ((Frame)window.target).getSize();
      // Height raised to at least 600 while width is kept.
      window.resizeTo(new Dimension(currentSize.width, Math.max(currentSize.height, 600)));
      // Adds entries 2 to 16 after the first, each typed into the editor visited after the
      // previous entry.
      for (int i = 1; i < 16; i++) {
        final int index = i;
        window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          private boolean afterPrevious = false;
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + index)) {
                afterPrevious = true;
                return false;
              }
              return afterPrevious;
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        }).enterText("広域スタイル設定のテスト" + String.valueOf(i+1)).pressKey(KeyEvent.VK_ENTER)
            .releaseKey(KeyEvent.VK_ENTER);
      }
      // Tab is pressed for entries 16 down to 3.
      for(int j=16;j>=3;j--){
        final int index = j;
        window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + index)) {
                return true;
              } else {
                return false;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        }).pressKey(KeyEvent.VK_TAB).releaseKey(KeyEvent.VK_TAB);
      }
      // タイトルのチェック
      assertTrue(frame.getTitle().contains("更新"));
      // 一度保存を試みる。
      window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);
      // まだ保存されていないことを確認
      assertFalse(testFile.exists());
      // ファイルの指定
      window.fileChooser().selectFile(testFile).approve();
      // 保存完了の待ち
      while(frame.getTitle().contains("更新")){
        // Waits for the save to finish, shown by the modified marker leaving the title.
        Thread.sleep(1000);
      }
      window.releaseKey(KeyEvent.VK_S).releaseKey(KeyEvent.VK_CONTROL);
      // The chooser approval wrote the file.
      assertTrue(testFile.exists());
      // 保存後の状態の確認
      assertFalse(frame.getTitle().contains("更新"));

      // スタイル設定
      window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class){
        protected boolean isMatching(JMenuItem item){
          if(item == null) throw new IllegalArgumentException();
          if(item.getText().equals("スタイルの設定...")){
            return true;
          }
          return false;
        }
      }).click();
      Thread.sleep(500);
      DialogFixture dialog = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class){
        protected boolean isMatching(StyleSettingDialog dialog){
          return dialog.isVisible();
        }
      });
      // 値を減らしても高さが増えないことを確認する。
      for(int k=1;k<=9;k++){
        // For each level 1 to 9 the third spinner is lowered by five steps, and the preview must
        // not get taller.
        final int index = k;
        // ターゲットを取得
        JTextComponentFixture textBox = dialog.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + index + "ノード")) {
                return true;
              } else {
                return false;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        });
        // 変更前の高さを取得
        int oldHeight = textBox.target.getSize().height;
        textBox.doubleClick();
        // 編集部分の取得
        DialogFixture nodeDialog = dialog.dialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
          protected boolean isMatching(JDialog dialog) {
            if(dialog.getTitle().contains("ノードスタイルの変更") == false){
              return false;
            }
            return dialog.isVisible();
          }
        });
        // Accepts the third JSpinner in visiting order, unlike the margin test, which takes the
        // second.
        JSpinnerFixture spinner = nodeDialog.spinner(new GenericTypeMatcher<JSpinner>(JSpinner.class) {
          private int count = 0;

          protected boolean isMatching(JSpinner spinner) {
            if (spinner == null) throw new IllegalArgumentException();
            count++;
            if(count == 3){
              return true;
            } else {
              return false;
            }
          }
        });
        // Five decrement steps on the chosen spinner.
        spinner.decrement(5);
        nodeDialog.button(new GenericTypeMatcher<JButton>(JButton.class){
          protected boolean isMatching(JButton button){
            if(button == null) throw new IllegalArgumentException();
            if(button.getText().contains("OK")){
              return button.isVisible();
            } else {
              return false;
            }
          }
        }).click();
        // Height after confirming must be less than or equal to the height before.
        assertTrue(oldHeight >= textBox.target.getSize().height);
      }
      // Requires the button and all its ancestors to be visible, so only a shown OK in the style
      // dialog matches.
      JButtonFixture button = dialog.button(new GenericTypeMatcher<JButton>(JButton.class){
        protected boolean isMatching(JButton button){
          if(button == null) throw new IllegalArgumentException();
          if(button.isVisible() == false){
            return false;
          }
          // 親が全て表示されているボタンのみに限定する
          for(Container parent = button.getParent(); parent != null; parent = parent.getParent()){
            if(parent.isVisible() == false){
              return false;
            }
          }
          if(button.getText().contains("OK")){
            return true;
          } else {
            return false;
          }
        }
      });
      // Applying must mark the document modified.
      button.click();
      // 更新状態のチェック
      assertTrue(frame.getTitle().contains("更新"));

      // 各要素の高さの計算
      // 再度スタイル設定を呼び出す
      window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class){
        protected boolean isMatching(JMenuItem item){
          if(item == null) throw new IllegalArgumentException();
          if(item.getText().equals("スタイルの設定...")){
            return true;
          }
          return false;
        }
      }).click();
      Thread.sleep(500);
      DialogFixture dialog1 = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class){
        protected boolean isMatching(StyleSettingDialog dialog){
          return dialog.isVisible();
        }
      });
      // 全てのレベルのスタイルを変更する。
      for(int k=1;k<=9;k++){
        // For each level the third spinner is set to 100 and the row distance must reach about 1.5
        // times its old value.
        final int index = k;
        // ターゲットを取得
        JTextComponentFixture textBox = dialog1.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + index + "ノード")) {
                return true;
              } else {
                return false;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        });
        // 次のターゲット
        JTextComponentFixture nextTextBox = dialog1.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              String decl = "";
              // For index 9 the next preview is the one labelled レベル10以上のノード.
              if(index+1 >= 10){
                decl = "以上の";
              }
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + String.valueOf(index+1) + decl+"ノード")) {
                return true;
              } else {
                return false;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
              return false;
            }
          }
        });
        // 変更前の高さを取得
        int oldHeight = nextTextBox.target.getParent().getY() - textBox.target.getParent().getY();
        // oldHeight is taken before opening the node dialog, as the y distance between this
        // preview's parent and the next one's.
        textBox.doubleClick();
        // 編集部分の取得
        DialogFixture nodeDialog = dialog1.dialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
          protected boolean isMatching(JDialog dialog) {
            if(dialog.getTitle().contains("ノードスタイルの変更") == false){
              return false;
            }
            return dialog.isVisible();
          }
        });
        // 編集部分の取得
        JSpinnerFixture spinner = nodeDialog.spinner(new GenericTypeMatcher<JSpinner>(JSpinner.class) {
          private int count = 0;

          protected boolean isMatching(JSpinner spinner) {
            if (spinner == null) throw new IllegalArgumentException();
            count++;
            // Third spinner in visiting order, matching the decrement pass.
            if(count == 3){
              return true;
            } else {
              return false;
            }
          }
        });
        // Types 100 and presses Enter in the spinner to commit it, instead of enterTextAndCommit.
        spinner.enterText("100").pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
        nodeDialog.button(new GenericTypeMatcher<JButton>(JButton.class){
          protected boolean isMatching(JButton button){
            if(button == null) throw new IllegalArgumentException();
            if(button.getText().contains("OK")){
              return button.isVisible();
            } else {
              return false;
            }
          }
        }).click();
        // Half-second pause before reading the new positions.
        Thread.sleep(500);
        // 1.5倍になっているかをチェック
        int currentHeight = nextTextBox.target.getParent().getY() - textBox.target.getParent().getY();
        System.err.println("Height: " + oldHeight + " -> " + currentHeight + "(" + String.valueOf(oldHeight*1.5) + ")");
        assertTrue(oldHeight < currentHeight);
        // Target is a double: old 30 gives 45.0, so distances 36 to 54 pass; the preceding line
        // also requires strict growth.
        assertTrue(Math.abs(oldHeight*1.5 - currentHeight) < 10);
      }
      JButtonFixture button1 = dialog1.button(new GenericTypeMatcher<JButton>(JButton.class){
        protected boolean isMatching(JButton button){
          if(button == null) throw new IllegalArgumentException();
          if(button.isVisible() == false){
            return false;
          }
          // 親が全て表示されているボタンのみに限定する
          for(Container parent = button.getParent(); parent != null; parent = parent.getParent()){
            if(parent.isVisible() == false){
              return false;
            }
          }
          if(button.getText().contains("OK")){
            return true;
          } else {
            return false;
          }
        }
      });
      // Confirms the style dialog; the title must then carry the modified marker.
      button1.click();
      // 更新状態のチェック
      assertTrue(frame.getTitle().contains("更新"));
      // 元に戻す
      JTextComponentFixture textBox = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        protected boolean isMatching(JNodeRichEditor comp) {
          Document doc = comp.getDocument();
          try {
            if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + 1)) {
              return true;
            } else {
              return false;
            }
          } catch (BadLocationException e) {
            e.printStackTrace();
            return false;
          }
        }
      });
      // Undoes until the modified marker disappears, returning to the saved state.
      while(frame.getTitle().contains("更新")){
        textBox.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_CONTROL);
      }
      // 元に戻した後の状態の確認
      assertFalse(frame.getTitle().contains("更新"));
    } finally{
      // Deletes the saved file whether the test passes or fails.
      if(testFile != null){
        testFile.delete();
        testFile = null;
      }
    }
  }

  /**
   * checkbox-test-01.zte のデータに対して
   * チェックボックスの編集が有効である事のテストです。
   * @throws Exception
   */
  public void testCheckBoxVisible1() throws Exception {
    // File name comes from the class name with every dot turned into an underscore, plus 1:
    // sample-jp_drarelor_treeeditor_action_StyleSettingDialogTest1.zte.
    testCheckBoxVisible("sample-" + getClass().getName().replaceAll("\\.", "_")+"1" + ".zte", "checkbox-test-01.zte");
  }

  /**
   * checkbox-test-02.zte のデータに対して
   * チェックボックスの編集が有効であることのテストです。
   * @throws Exception
   */
  public void testCheckBoxVisible2() throws Exception {
    // Same naming with suffix 2, so the two variants write different files and load the second
    // resource.
    testCheckBoxVisible("sample-" + getClass().getName().replaceAll("\\.", "_")+"2" + ".zte", "checkbox-test-02.zte");
  }

  /**
   * 事前の準備を行います。
   */
  public void setUp() {
    // GuiActionRunner.execute runs the query on the event dispatch thread and returns the frame it
    // builds; every test reads window.target as this TreeEditorFrame.
    TreeEditorFrame frame = GuiActionRunner.execute(new StyleSettingDialogTestFrameQuery(this));
    window = new FrameFixture(frame);
    // The frame must be shown before any fixture lookup can find its components.
    window.show(); // shows the frame to test
  }

  /**
   * 事後の処理を行います。
   */
  public void tearDown() {
    // Guards against a setUp that failed before window was assigned; nulling prevents reuse in a
    // later test.
    if(window != null){
      window.cleanUp();
      window = null;
    }
  }

  /**
   * Copies a classpath resource to test/filename, opens it through the menu, then checks every
   * node panel's checkbox while style display is toggled off, on, and back through two undos.
   */
  private void testCheckBoxVisible(String filename, String testResource)
      throws Exception {
    TreeEditorFrame frame = (TreeEditorFrame)window.target;
    File testDir = new File("test");
    testDir.mkdirs();
    File testFile = new File(testDir.getCanonicalPath(), filename);
    // Removes a leftover copy before the resource is written.
    testFile.delete();
    try{
      // テスト用ファイルを開く
      assertFalse(frame.getTitle().contains("更新"));
      JMenuItemFixture menuItem = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
        protected boolean isMatching(JMenuItem menuItem) {
          // Prefix match on 閉じて開く; the file chooser used below is the one this item opens.
          if (menuItem.getText().startsWith("閉じて開く")) {
            return true;
          }
          return false;
        }
      });
      menuItem.click();
      // ファイルを投下する。
      InputStream in = StyleSettingDialogTest.class.getResourceAsStream(testResource);
      try{
        OutputStream out = new FileOutputStream(testFile);
        try{
          TreeNodeDataManager.copy(in, out);
        } finally{
          TreeNodeDataManager.close(out);
          out = null;
        }
      } finally {
        TreeNodeDataManager.close(in);
        in = null;
      }
      // ファイルの選択
      window.fileChooser().selectFile(testFile).approve();
      // 読込完了の待ち
      while(frame.getTitle().contains(testFile.getName()) == false){
        // Polls once a second until the title contains the opened file's name, which marks loading
        // as done; the loop exits only then.
        Thread.sleep(1000);
      }
      // ウィンドウの高さを調整する
      Dimension currentSize = ((Frame)window.target).getSize();
      // Height raised to at least 600, width kept.
      window.resizeTo(new Dimension(currentSize.width, Math.max(currentSize.height, 600)));
      // 状態の確認
      assertFalse(frame.getTitle().contains("更新"));
      // 各パネルに「チェックボックスが付いていて、表示されている」状態であることを確認
      for(ITreeNodePanel panel: enumAllPanels(frame)){
        // For each panel in tree order, climbs from its content component to the enclosing
        // TreeNodePanel and takes the first checkbox inside, which must exist and be visible right
        // after loading.
        TreeNodePanel treeNodePanel = getTreeNodePanel(panel.getContentComponent());
        JCheckBox checkBox = searchCheckBox(treeNodePanel);
        assertNotNull(checkBox);
        assertTrue(checkBox.isVisible());
      }
      // スタイル設定
      window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class){
        protected boolean isMatching(JMenuItem item){
          if(item == null) throw new IllegalArgumentException();
          if(item.getText().equals("スタイルの設定...")){
            return true;
          }
          return false;
        }
      }).click();
      Thread.sleep(500);
      DialogFixture dialog = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class){
        protected boolean isMatching(StyleSettingDialog dialog){
          return dialog.isVisible();
        }
      });
      // Here any button whose label contains OK matches, without the ancestor visibility filter
      // used in the size tests.
      JButtonFixture button = dialog.button(new GenericTypeMatcher<JButton>(JButton.class){
        protected boolean isMatching(JButton button){
          if(button == null) throw new IllegalArgumentException();
          if(button.getText().contains("OK")){
            return true;
          } else {
            return false;
          }
        }
      });
      JCheckBoxFixture checkBoxVis = dialog.checkBox(new GenericTypeMatcher<JCheckBox>(JCheckBox.class){
        protected boolean isMatching(JCheckBox checkBox){
          // Finds the style option whose label contains チェックボックスを; unchecking it turns checkbox
          // display off.
          if(checkBox.getText().contains("チェックボックスを")){
            return true;
          }
          return false;
        }
      });
      checkBoxVis.uncheck();
      button.click();
      // One-second pause after confirming, before checking the node panels.
      Thread.sleep(1000);
      // 更新状態のチェック
      assertTrue(frame.getTitle().contains("更新"));
      // 各パネルに「チェックボックスが付いていて、表示されていない」状態であることを確認
      for(ITreeNodePanel panel: enumAllPanels(frame)){
        TreeNodePanel treeNodePanel = getTreeNodePanel(panel.getContentComponent());
        JCheckBox checkBox = searchCheckBox(treeNodePanel);
        assertNotNull(checkBox);
        // Hidden means invisible or with empty bounds; the assertion fails only when a checkbox is
        // both visible and has non-empty bounds.
        assertFalse(checkBox.isVisible() && checkBox.getBounds().isEmpty() == false);
      }
      // 再度設定を呼び出す
      window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class){
        protected boolean isMatching(JMenuItem item){
          if(item == null) throw new IllegalArgumentException();
          if(item.getText().equals("スタイルの設定...")){
            return true;
          }
          return false;
        }
      }).click();
      Thread.sleep(500);
      // A fresh lookup is needed because only a visible StyleSettingDialog is matched.
      DialogFixture dialog1 = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class){
        protected boolean isMatching(StyleSettingDialog dialog){
          return dialog.isVisible();
        }
      });
      JButtonFixture button1 = dialog1.button(new GenericTypeMatcher<JButton>(JButton.class){
        protected boolean isMatching(JButton button){
          if(button == null) throw new IllegalArgumentException();
          if(button.getText().contains("OK")){
            return true;
          } else {
            return false;
          }
        }
      });
      JCheckBoxFixture checkBoxVis1 = dialog1.checkBox(new GenericTypeMatcher<JCheckBox>(JCheckBox.class){
        protected boolean isMatching(JCheckBox checkBox){
          if(checkBox.getText().contains("チェックボックスを")){
            return true;
          }
          return false;
        }
      });
      // チェックボックスを選択することにより表示されることを確認
      checkBoxVis1.check();
      // Checking the option and confirming turns checkbox display back on.
      button1.click();
      // 更新状態のチェック
      assertTrue(frame.getTitle().contains("更新"));
      // 各パネルに「チェックボックスが付いていて、表示されている」状態であることを確認
      for(ITreeNodePanel panel: enumAllPanels(frame)){
        TreeNodePanel treeNodePanel = getTreeNodePanel(panel.getContentComponent());
        JCheckBox checkBox = searchCheckBox(treeNodePanel);
        assertNotNull(checkBox);
        // Shown requires both visibility and non-empty bounds for every panel's checkbox.
        assertTrue(checkBox.isVisible() && checkBox.getBounds().isEmpty() == false);
      }
      // 「元に戻す」を適用することにより「チェックボックスが付いていて、表示されていない」状態であることを確認
      window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class){
        protected boolean isMatching(JMenuItem item){
          if(item == null) throw new IllegalArgumentException();
          // Contains match on 元に戻す, looser than the exact text match used for the style item.
          if(item.getText().contains("元に戻す")){
            return true;
          }
          return false;
        }
      }).click();
      // After one undo the last style change is reverted, so checkboxes are hidden again while the
      // document still differs from the loaded file.
      Thread.sleep(1000);
      // 更新状態のチェック
      assertTrue(frame.getTitle().contains("更新"));
      // 各パネルに「チェックボックスが付いていて、表示されていない」状態であることを確認
      for(ITreeNodePanel panel: enumAllPanels(frame)){
        TreeNodePanel treeNodePanel = getTreeNodePanel(panel.getContentComponent());
        JCheckBox checkBox = searchCheckBox(treeNodePanel);
        assertNotNull(checkBox);
        // Same hidden rule: invisible or with empty bounds.
        assertFalse(checkBox.isVisible() && checkBox.getBounds().isEmpty() == false);
      }
      // もう一度「元に戻す」を適用することにより「チェックボックスが付いていて、表示されている」状態であることを確認
      window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class){
        protected boolean isMatching(JMenuItem item){
          if(item == null) throw new IllegalArgumentException();
          if(item.getText().contains("元に戻す")){
            return true;
          }
          return false;
        }
      }).click();
      // A second undo reverts the first style change as well; the title losing its marker shows
      // the document matches the loaded file again.
      Thread.sleep(1000);
      // 各状態に戻ったことを確認
      assertFalse(frame.getTitle().contains("更新"));
      for(ITreeNodePanel panel: enumAllPanels(frame)){
        TreeNodePanel treeNodePanel = getTreeNodePanel(panel.getContentComponent());
        JCheckBox checkBox = searchCheckBox(treeNodePanel);
        assertNotNull(checkBox);
        // Every checkbox is shown again, matching the state right after loading.
        assertTrue(checkBox.isVisible() && checkBox.getBounds().isEmpty() == false);
      }
    } finally{
      // Removes the copied file on every exit path.
      if(testFile != null){
        testFile.delete();
        testFile = null;
      }
    }
  }

}
