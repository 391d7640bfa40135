package jp.drarelor.treeeditor.action;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.fixture.DialogFixture;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JButtonFixture;
import org.fest.swing.fixture.JMenuItemFixture;
import org.fest.swing.fixture.JSpinnerFixture;
import org.fest.swing.fixture.JTextComponentFixture;

/**
 * JUnit 3 test case, so setUp and tearDown run around each test method and each test gets its own
 * frame and fixture.
 */
public class StyleSettingDialogTest extends TestCase {
  /**
   * Set in setUp and released and nulled in tearDown; its target is cast to TreeEditorFrame to
   * read the title and to Frame to read the size.
   */
  private FrameFixture window;

  /**
   * Works on the second spinner of the node style dialog. Lowering it by five steps must not make
   * any level sample taller. Setting it to 100 must roughly double the vertical distance from each
   * level sample to the next. Cancelling the style dialog must leave the document unmodified.
   */
  public void testBasicMargin() throws Exception {
    TreeEditorFrame target = (TreeEditorFrame)window.target;
    //保存するファイルを準備する
    File saveDir = new File("test");
    saveDir.mkdirs();
    File saveFile = new File(saveDir.getCanonicalPath(), "sample.zte");
    // Deleting any leftover file first lets the later assertFalse and assertTrue on exists() prove
    // that this run's save created it.
    saveFile.delete();

    try {
      //起動直後なので更新はないはず
      assertFalse(target.getTitle().contains("更新"));

      //テキストを入力して編集モードにする
      window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        private int count = 0;
        // FEST fails a lookup that matches more than one component, so count lets only the first
        // empty editor visited match and rejects any later empty one.
        protected boolean isMatching(JNodeRichEditor comp) {
          if (count > 0) return false;
          Document doc = comp.getDocument();
          try {
            // trim makes a whitespace-only document count as empty.
            if (doc.getText(0, doc.getLength()).trim().length() == 0) {
              count++;
              return true;
            }
          } catch (BadLocationException e) {
            // An exception here is printed and treated as no match.
            e.printStackTrace();
          }
          return false;
        }
      }).enterText("広域スタイル設定のテスト1").pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);

      //画面サイズを稼いでおく
      Dimension orgSize = ((Frame)window.target).getSize();
      // Raises the height to at least 600 px while keeping the width: a 480-high frame becomes
      // 600, and a 700-high frame stays 700.
      window.resizeTo(new Dimension(orgSize.width, Math.max(orgSize.height, 600)));
      
      //十六行目まで行を追加する
      for (int i = 1; i < 16; i++) {
        final int index = i;
        //直前に入力した行の次のエディタに入力する
        window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          private boolean afterPrevious = false;
          // Returns false for the editor whose text ends with the previous line and sets
          // afterPrevious, then accepts editors visited after it. The lookup therefore relies on
          // the finder's visiting order and on the editor created by the last Enter being the only
          // one accepted. For i = 1 it skips the editor ending with テスト1 and types テスト2 into the
          // next.
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              // Suffix matching still tells lines apart: テスト11 does not end with テスト1, because the
              // character before the final 1 is 1, not ト.
              if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + index)) {
                afterPrevious = true;
                return false;
              }
              return afterPrevious;
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
            return false;
          }
        })
          .enterText("広域スタイル設定のテスト" + (i + 1))
          .pressKey(KeyEvent.VK_ENTER)
          .releaseKey(KeyEvent.VK_ENTER);
      }
      
      //十六行目から三行目までタブキーを押す
      for (int i = 16; i > 2; i--) {
        final int index = i;
        window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              // Each line's text is unique by its number suffix, so exactly one editor matches.
              if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + index)) {
                return true;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
            return false;
          }
        }).pressKey(KeyEvent.VK_TAB).releaseKey(KeyEvent.VK_TAB);
      }

      //更新がかかっているはず
      assertTrue(target.getTitle().contains("更新"));

      //保存操作をしておく
      window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);
      assertFalse(saveFile.exists());
      window.fileChooser().selectFile(saveFile).approve();

      //更新がなくなるまで待つ…
      while (target.getTitle().contains("更新")) {
        Thread.sleep(1000);
      }

      //キーを解放しておく
      window.releaseKey(KeyEvent.VK_S).releaseKey(KeyEvent.VK_CONTROL);

      //保存ができたことを確認
      assertTrue(saveFile.exists());
      assertFalse(target.getTitle().contains("更新"));

      //スタイルの設定メニューを選ぶ
      JMenuItemFixture editMenu = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
        protected boolean isMatching(JMenuItem comp) {
          // A null component aborts the lookup with IllegalArgumentException.
          if (comp == null) throw new IllegalArgumentException();
          if (comp.getText().equals("スタイルの設定...")) return true;
          return false;
        }
      });
      editMenu.click();

      // Fixed pause so the dialog has appeared before the lookup below, which matches on
      // visibility.
      Thread.sleep(500);

      //スタイル設定ダイアログを取得する
      DialogFixture styleDialog = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class) {
        // Only a visible StyleSettingDialog matches, so instances closed earlier are skipped on
        // the second and third openings.
        protected boolean isMatching(StyleSettingDialog comp) {
          return comp.isVisible();
        }
      });

      //Cancelボタンを押して閉じる
      JButtonFixture button = styleDialog.button(new GenericTypeMatcher<JButton>(JButton.class) {
        protected boolean isMatching(JButton comp) {
          if (comp == null) throw new IllegalArgumentException();
          // Matched by containment of キャンセル, so surrounding text or a mnemonic suffix in the label
          // still matches.
          if (comp.getText().contains("キャンセル")) return true;
          return false;
        }
      });
      button.click();

      //更新は発生していないはず
      assertFalse(target.getTitle().contains("更新"));

      //スタイルの設定メニューを選ぶ
      JMenuItemFixture editMenu2 = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
        protected boolean isMatching(JMenuItem comp) {
          if (comp == null) throw new IllegalArgumentException();
          if (comp.getText().equals("スタイルの設定...")) return true;
          return false;
        }
      });
      editMenu2.click();
      Thread.sleep(500);

      //スタイル設定ダイアログを取得する
      DialogFixture styleDialog2 = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class) {
        protected boolean isMatching(StyleSettingDialog comp) {
          return comp.isVisible();
        }
      });

      //各レベルの値を減らしても高さが増えないことを確認
      for (int i = 1; i <= 9; i++) {
        final int index = i;
        // Each level 1 to 9 has a sample editor whose text contains レベルNノード. レベル1ノード does not
        // match レベル10以上のノード because 0 follows the 1.
        JTextComponentFixture fixture = styleDialog2.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + index + "ノード")) {
                return true;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
            return false;
          }
        });
        // The height is taken before the double-click, and fixture.target is read again after OK,
        // so the same sample component is compared.
        final int oldHeight = ((JTextComponent)fixture.target).getSize().height;
        fixture.doubleClick();

        // Looked up inside the style dialog by title and visibility, so node dialogs already
        // closed in earlier iterations are skipped.
        DialogFixture nodeDialog = styleDialog2.dialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
          protected boolean isMatching(JDialog comp) {
            if (!comp.getTitle().contains("ノードスタイルの変更")) return false;
            return comp.isVisible();
          }
        });
        JSpinnerFixture spinnerField = nodeDialog.spinner(new GenericTypeMatcher<JSpinner>(JSpinner.class) {
          private int count = 0;
          // count rises for every spinner the finder visits, so only the second one visited
          // matches. The choice depends on the dialog's component order, and a new matcher is
          // created each iteration.
          protected boolean isMatching(JSpinner comp) {
            if (comp == null) throw new IllegalArgumentException();
            count++;
            if (count == 2) return true;
            return false;
          }
        });

        // Five decrement steps; the size of each step comes from the spinner's model.
        spinnerField.decrement(5);

        //ダイアログを閉じる
        nodeDialog.button(new GenericTypeMatcher<JButton>(JButton.class) {
          protected boolean isMatching(JButton comp) {
            if (comp == null) throw new IllegalArgumentException();
            // An OK button matches only while visible.
            if (comp.getText().contains("OK")) return comp.isVisible();
            return false;
          }
        }).click();

        // Equal height passes; only growth fails the test.
        assertTrue(oldHeight >= ((JTextComponent)fixture.target).getSize().height);
      }

      //ダイアログを閉じる
      JButtonFixture dialogCloseButton = styleDialog2.button(new GenericTypeMatcher<JButton>(JButton.class) {
        protected boolean isMatching(JButton comp) {
          if (comp == null) throw new IllegalArgumentException();
          if (!comp.isVisible()) return false;
          // Walks every ancestor up to the top-level window and rejects the button if any ancestor
          // is hidden. This keeps OK buttons in hidden containers reachable from the dialog from
          // making the lookup ambiguous.
          Container current = comp.getParent();
          while (current != null) {
            if (!current.isVisible()) return false;
            current = current.getParent();
          }
          if (comp.getText().contains("OK")) return true;
          return false;
        }
      });
      // Confirming the style dialog is what must mark the document as updated, unlike the Cancel
      // path above.
      dialogCloseButton.click();

      //更新したはずだ…
      assertTrue(target.getTitle().contains("更新"));

      //スタイルの設定メニューを選ぶ
      JMenuItemFixture editMenu3 = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
        protected boolean isMatching(JMenuItem comp) {
          if (comp == null) throw new IllegalArgumentException();
          if (comp.getText().equals("スタイルの設定...")) return true;
          return false;
        }
      });
      editMenu3.click();
      Thread.sleep(500);

      //スタイル設定ダイアログを取得する
      DialogFixture styleDialog3 = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class) {
        protected boolean isMatching(StyleSettingDialog comp) {
          return comp.isVisible();
        }
      });

      for (int i = 1; i <= 9; i++) {
        final int index = i;
        // The upper sample, whose container's y is the start of the measured distance.
        JTextComponentFixture fixture = styleDialog3.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + index + "ノード")) {
                return true;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
            return false;
          }
        });
        // The lower sample, one level deeper. For i = 9 it is the one whose text contains
        // レベル10以上のノード.
        final JTextComponentFixture fixture2 = styleDialog3.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              String appendix = "";
              // appendix is 以上の only when index + 1 reaches 10, that is, only for i = 9.
              if (index + 1 >= 10) appendix = "以上の";
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + (index + 1) + appendix + "ノード")) {
                return true;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
            return false;
          }        
        });
        // Distance between the tops of the two samples' parent containers. It covers the upper
        // sample plus any space after it: parents at y = 40 and y = 70 give 30.
        final int oldHeight = ((JTextComponent)fixture2.target).getParent().getY() - ((JTextComponent)fixture.target).getParent().getY();
        fixture.doubleClick();

        DialogFixture nodeDialog = styleDialog3.dialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
          protected boolean isMatching(JDialog comp) {
            if (!comp.getTitle().contains("ノードスタイルの変更")) return false;
            return comp.isVisible();
          }
        });
        JSpinnerFixture spinnerField = nodeDialog.spinner(new GenericTypeMatcher<JSpinner>(JSpinner.class) {
          private int count = 0;
          protected boolean isMatching(JSpinner comp) {
            if (comp == null) throw new IllegalArgumentException();
            count++;
            if (count == 2) return true;
            return false;
          }
        });

        //値を100にする
        spinnerField.enterTextAndCommit("100");

        //ダイアログを閉じる
        nodeDialog.button(new GenericTypeMatcher<JButton>(JButton.class) {
          protected boolean isMatching(JButton comp) {
            if (comp == null) throw new IllegalArgumentException();
            if (comp.getText().contains("OK")) return comp.isVisible();
            return false;
          }
        }).click();

        // Measured right after OK with no pause.
        final int currentHeight = ((JTextComponent)fixture2.target).getParent().getY() - ((JTextComponent)fixture.target).getParent().getY();
        System.err.println("Height: " + oldHeight + " -> " + currentHeight + "(" + (oldHeight * 2) + ")");
        // The distance must grow and land within 10 px of double. With an old distance of 30, the
        // expected value is 60 and 51 to 69 is accepted.
        assertTrue(oldHeight < currentHeight);
        assertTrue(Math.abs(oldHeight * 2 - currentHeight) < 10);
      }

      //ダイアログを閉じる
      JButtonFixture dialogCloseButton2 = styleDialog3.button(new GenericTypeMatcher<JButton>(JButton.class) {
        protected boolean isMatching(JButton comp) {
          if (comp == null) throw new IllegalArgumentException();
          if (!comp.isVisible()) return false;
          Container current = comp.getParent();
          while (current != null) {
            if (!current.isVisible()) return false;
            current = current.getParent();
          }
          if (comp.getText().contains("OK")) return true;
          return false;
        }
      });
      dialogCloseButton2.click();

      //更新したはずだ…
      assertTrue(target.getTitle().contains("更新"));

      //最初の行に戻る
      final JTextComponentFixture first = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        protected boolean isMatching(JNodeRichEditor comp) {
          Document doc = comp.getDocument();
          try {
            if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + 1)) {
              return true;
            }
          } catch (BadLocationException e) {
            e.printStackTrace();
          }
          return false;
        }
      });

      //すべて取り消す
      while (target.getTitle().contains("更新")) {
        first.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_CONTROL);
      }

      //更新表示が隠れるはず…
      assertFalse(target.getTitle().contains("更新"));
    } finally {
      // Runs whether the test passes or fails, so the next run starts without sample.zte.
      if (saveFile != null) {
        saveFile.delete();
        saveFile = null;
      }
    }
  }

  /**
   * Same flow as testBasicMargin, but it works on the third spinner of the node style dialog and
   * has no Cancel check. It expects a value of 100 to make the level-to-level distance about 1.5
   * times the original.
   */
  public void testBasicLineHeight() throws Exception {
    TreeEditorFrame target = (TreeEditorFrame)window.target;
    //保存するファイルを準備する
    File saveDir = new File("test");
    saveDir.mkdirs();
    File saveFile = new File(saveDir.getCanonicalPath(), "sample.zte");
    saveFile.delete();

    try {
      //起動直後なので更新はないはず
      assertFalse(target.getTitle().contains("更新"));

      //テキストを入力して編集モードにする
      window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        // Same single-match guard as in testBasicMargin: only the first empty editor visited is
        // accepted.
        private int count = 0;
        protected boolean isMatching(JNodeRichEditor comp) {
          if (count > 0) return false;
          Document doc = comp.getDocument();
          try {
            if (doc.getText(0, doc.getLength()).trim().length() == 0) {
              count++;
              return true;
            }
          } catch (BadLocationException e) {
            e.printStackTrace();
          }
          return false;
        }
      }).enterText("広域スタイル設定のテスト1").pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);

      //画面サイズを稼いでおく
      Dimension orgSize = ((Frame)window.target).getSize();
      window.resizeTo(new Dimension(orgSize.width, Math.max(orgSize.height, 600)));
      
      //十六行目まで行を追加する
      for (int i = 1; i < 16; i++) {
        final int index = i;
        //直前に入力した行の次のエディタに入力する
        window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          // Accepts the editors visited after the one holding the previous line; relies on the
          // finder's visiting order as above.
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
            }
            return false;
          }
        })
          .enterText("広域スタイル設定のテスト" + (i + 1))
          .pressKey(KeyEvent.VK_ENTER)
          .releaseKey(KeyEvent.VK_ENTER);
      }
      
      //十六行目から三行目までタブキーを押す
      for (int i = 16; i > 2; i--) {
        final int index = i;
        // Selects line index by its unique suffix so Tab goes to that line's editor.
        window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + index)) {
                return true;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
            return false;
          }
        }).pressKey(KeyEvent.VK_TAB).releaseKey(KeyEvent.VK_TAB);
      }

      //更新がかかっているはず
      assertTrue(target.getTitle().contains("更新"));

      //保存操作をしておく
      window.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_S);
      assertFalse(saveFile.exists());
      // Ctrl+S is still held here; the chooser's approval triggers the save into test/sample.zte.
      window.fileChooser().selectFile(saveFile).approve();

      //更新がなくなるまで待つ…
      while (target.getTitle().contains("更新")) {
        Thread.sleep(1000);
      }

      //キーを解放しておく
      window.releaseKey(KeyEvent.VK_S).releaseKey(KeyEvent.VK_CONTROL);

      //保存ができたことを確認
      assertTrue(saveFile.exists());
      assertFalse(target.getTitle().contains("更新"));

      //スタイルの設定メニューを選ぶ
      JMenuItemFixture editMenu = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
        protected boolean isMatching(JMenuItem comp) {
          if (comp == null) throw new IllegalArgumentException();
          if (comp.getText().equals("スタイルの設定...")) return true;
          return false;
        }
      });
      editMenu.click();

      Thread.sleep(500);

      //スタイル設定ダイアログを取得する
      DialogFixture styleDialog = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class) {
        protected boolean isMatching(StyleSettingDialog comp) {
          return comp.isVisible();
        }
      });

      //各レベルの値を減らしても高さが増えないことを確認
      for (int i = 1; i <= 9; i++) {
        final int index = i;
        // Same sample lookup by level text; the level 1 to 9 labels do not overlap each other.
        JTextComponentFixture fixture = styleDialog.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + index + "ノード")) {
                return true;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
            return false;
          }
        });
        final int oldHeight = ((JTextComponent)fixture.target).getSize().height;
        fixture.doubleClick();

        DialogFixture nodeDialog = styleDialog.dialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
          protected boolean isMatching(JDialog comp) {
            if (!comp.getTitle().contains("ノードスタイルの変更")) return false;
            return comp.isVisible();
          }
        });
        JSpinnerFixture spinnerField = nodeDialog.spinner(new GenericTypeMatcher<JSpinner>(JSpinner.class) {
          private int count = 0;
          protected boolean isMatching(JSpinner comp) {
            if (comp == null) throw new IllegalArgumentException();
            count++;
            // Takes the third spinner visited, where testBasicMargin takes the second.
            if (count == 3) return true;
            return false;
          }
        });

        spinnerField.decrement(5);

        //ダイアログを閉じる
        nodeDialog.button(new GenericTypeMatcher<JButton>(JButton.class) {
          protected boolean isMatching(JButton comp) {
            if (comp == null) throw new IllegalArgumentException();
            if (comp.getText().contains("OK")) return comp.isVisible();
            return false;
          }
        }).click();

        // Equal height passes; only growth fails.
        assertTrue(oldHeight >= ((JTextComponent)fixture.target).getSize().height);
      }

      //ダイアログを閉じる
      JButtonFixture dialogCloseButton = styleDialog.button(new GenericTypeMatcher<JButton>(JButton.class) {
        // Rejects buttons with any hidden ancestor, so only the displayed dialog's OK is clicked.
        protected boolean isMatching(JButton comp) {
          if (comp == null) throw new IllegalArgumentException();
          if (!comp.isVisible()) return false;
          Container current = comp.getParent();
          while (current != null) {
            if (!current.isVisible()) return false;
            current = current.getParent();
          }
          if (comp.getText().contains("OK")) return true;
          return false;
        }
      });
      dialogCloseButton.click();

      //更新したはずだ…
      assertTrue(target.getTitle().contains("更新"));

      //スタイルの設定メニューを選ぶ
      JMenuItemFixture editMenu2 = window.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
        protected boolean isMatching(JMenuItem comp) {
          if (comp == null) throw new IllegalArgumentException();
          if (comp.getText().equals("スタイルの設定...")) return true;
          return false;
        }
      });
      editMenu2.click();
      Thread.sleep(500);

      //スタイル設定ダイアログを取得する
      DialogFixture styleDialog2 = window.dialog(new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class) {
        protected boolean isMatching(StyleSettingDialog comp) {
          return comp.isVisible();
        }
      });

      for (int i = 1; i <= 9; i++) {
        final int index = i;
        JTextComponentFixture fixture = styleDialog2.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + index + "ノード")) {
                return true;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
            return false;
          }
        });
        // Lower neighbour sample; for i = 9 its label carries 以上の.
        final JTextComponentFixture fixture2 = styleDialog2.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
          protected boolean isMatching(JNodeRichEditor comp) {
            Document doc = comp.getDocument();
            try {
              String appendix = "";
              if (index + 1 >= 10) appendix = "以上の";
              if (doc.getText(0, doc.getLength()).trim().contains("レベル" + (index + 1) + appendix + "ノード")) {
                return true;
              }
            } catch (BadLocationException e) {
              e.printStackTrace();
            }
            return false;
          }        
        });
        // Distance between the parents' tops, as in testBasicMargin: parents at y = 40 and y = 70
        // give 30.
        final int oldHeight = ((JTextComponent)fixture2.target).getParent().getY() - ((JTextComponent)fixture.target).getParent().getY();
        fixture.doubleClick();

        DialogFixture nodeDialog = styleDialog2.dialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
          protected boolean isMatching(JDialog comp) {
            if (!comp.getTitle().contains("ノードスタイルの変更")) return false;
            return comp.isVisible();
          }
        });
        JSpinnerFixture spinnerField = nodeDialog.spinner(new GenericTypeMatcher<JSpinner>(JSpinner.class) {
          private int count = 0;
          protected boolean isMatching(JSpinner comp) {
            if (comp == null) throw new IllegalArgumentException();
            count++;
            if (count == 3) return true;
            return false;
          }
        });

        //値を100にする
        spinnerField.enterText("100").pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);

        //ダイアログを閉じる
        nodeDialog.button(new GenericTypeMatcher<JButton>(JButton.class) {
          protected boolean isMatching(JButton comp) {
            if (comp == null) throw new IllegalArgumentException();
            if (comp.getText().contains("OK")) return comp.isVisible();
            return false;
          }
        }).click();

        // Unlike testBasicMargin, the distance is measured only after this pause.
        Thread.sleep(500);

        final int currentHeight = ((JTextComponent)fixture2.target).getParent().getY() - ((JTextComponent)fixture.target).getParent().getY();
        System.err.println("Height: " + oldHeight + " -> " + currentHeight + "(" + (oldHeight * 1.5) + ")");
        // The expected value oldHeight * 1.5 is a double, so the check runs in floating point.
        // With an old distance of 30, the expected value is 45.0 and 36 to 54 is accepted.
        assertTrue(oldHeight < currentHeight);
        assertTrue(Math.abs(oldHeight * 1.5 - currentHeight) < 10);
      }

      //ダイアログを閉じる
      JButtonFixture dialogCloseButton2 = styleDialog2.button(new GenericTypeMatcher<JButton>(JButton.class) {
        protected boolean isMatching(JButton comp) {
          if (comp == null) throw new IllegalArgumentException();
          if (!comp.isVisible()) return false;
          Container current = comp.getParent();
          while (current != null) {
            if (!current.isVisible()) return false;
            current = current.getParent();
          }
          if (comp.getText().contains("OK")) return true;
          return false;
        }
      });
      dialogCloseButton2.click();

      //更新したはずだ…
      assertTrue(target.getTitle().contains("更新"));

      //最初の行に戻る
      final JTextComponentFixture first = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        protected boolean isMatching(JNodeRichEditor comp) {
          Document doc = comp.getDocument();
          try {
            if (doc.getText(0, doc.getLength()).trim().endsWith("広域スタイル設定のテスト" + 1)) {
              return true;
            }
          } catch (BadLocationException e) {
            e.printStackTrace();
          }
          return false;
        }
      });

      //すべて取り消す
      while (target.getTitle().contains("更新")) {
        // Presses Ctrl+Z repeatedly with no cap until the title loses 更新.
        first.pressKey(KeyEvent.VK_CONTROL).pressKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_Z).releaseKey(KeyEvent.VK_CONTROL);
      }

      //更新表示が隠れるはず…
      assertFalse(target.getTitle().contains("更新"));
    } finally {
      // Removes the saved file even when an assertion above failed.
      if (saveFile != null) {
        saveFile.delete();
        saveFile = null;
      }
    }
  }

  @Override
  public void setUp() {
    // GuiActionRunner.execute runs the query on the Swing event thread and returns its result. The
    // query receives this test case, and its result is cast to TreeEditorFrame.
    TreeEditorFrame frame = (TreeEditorFrame)GuiActionRunner.execute(new StyleSettingDialogTestFrameQuery(this));
    window = new FrameFixture(frame);
    // Shows the frame so the robot can find and drive its components.
    window.show();
  }

  @Override
  public void tearDown() {
    if (window != null) {
      // cleanUp releases the robot and the windows it opened. Nulling the field makes a repeated
      // tearDown do nothing.
      window.cleanUp();
      window = null;
    }
  }
}
