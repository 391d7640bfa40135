/*
 * Drives the tree editor's rich-text node editors end to end through FEST Swing: setUp builds a
 * real frame on the event dispatch thread, key presses and clicks go through the FEST robot, and
 * results are read back from the Swing documents, the tree model and saved screenshots. Editors
 * are found with stateful matchers that look at document text in the order the lookup visits
 * components. A FEST lookup must end with exactly one match, so many matchers mean "the editor
 * after the one holding this text" or "the second empty editor". The static helpers createNodes
 * and findTextComponentByContent build and find numbered child nodes for the merge tests, and
 * findPositionByText turns text into document offsets for the style checks. Tests expect a fresh
 * frame whose root editor and single content editor start empty, and tearDown releases the robot
 * between tests.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import jp.drarelor.inkpod.gui.ArrowButton;
import jp.drarelor.tarp.desktop.ui.ToolbarToggleButton;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.action.StyleSettingDialog;
import jp.drarelor.treeeditor.ui.FontFamilyComboBox;
import jp.drarelor.treeeditor.ui.HasMargin;
import jp.drarelor.treeeditor.util.ScreenshotUtil;

import junit.framework.TestCase;

import org.fest.swing.core.GenericTypeMatcher;
import org.fest.swing.edt.GuiActionRunner;
import org.fest.swing.edt.GuiQuery;
import org.fest.swing.fixture.DialogFixture;
import org.fest.swing.fixture.FrameFixture;
import org.fest.swing.fixture.JButtonFixture;
import org.fest.swing.fixture.JPanelFixture;
import org.fest.swing.fixture.JSpinnerFixture;
import org.fest.swing.fixture.JTextComponentFixture;
import org.fest.swing.fixture.JToggleButtonFixture;

/**
 * リッチエディタの動作をテストする。
 */
public class RichEditorTest extends TestCase {

	/**
	 * Fixture around the frame built in setUp and released in tearDown; every lookup, click and
	 * key press in the tests goes through it or its robot.
	 */
	private FrameFixture window;

    /**
     * Builds count numbered nodes "ノード1", "ノード2" and so on as children of base and returns one
     * fixture per node in order. Each node after the first is found as the editor that directly
     * follows the editor holding the previous number. With count of 1 or less the loop is skipped
     * and the list holds only the first node.
     */
    public static List<JTextComponentFixture> createNodes(FrameFixture window, JTextComponentFixture base, int count) {
    	// A null argument is refused before any lookup or key press happens.
    	if ((window == null) || (base == null)) {
    		throw new IllegalArgumentException();
    	}
        {
        	// Gets a fixture in this window for the very component that base wraps, matched by
        	// identity, so the click below reaches that editor.
        	JTextComponentFixture comp = window.textBox(
    		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
    			protected boolean isMatching(JNodeRichEditor comp) {
    				if (base.target == comp) {
    					return true;
    				} else {
    					return false;
    				}
    			}
    		});
        	// The click gives base the focus, so the raw robot keys that follow go to it.
        	comp.click();

        	// ノードを作成
    		window.robot.pressKey(KeyEvent.VK_ENTER);
    		window.robot.releaseKey(KeyEvent.VK_ENTER);
        	// Enter after the click made a new node next to base; Tab then indents it, and
        	// testCombineUndo reads the resulting nodes as base's children.
        	window.robot.pressKey(KeyEvent.VK_TAB);
        	window.robot.releaseKey(KeyEvent.VK_TAB);
        	// Robot text goes to whatever has the focus, which at this point is the new, indented
        	// empty node.
        	window.robot.enterText("ノード1");
    		// This Enter leaves a new empty node after "ノード1", which the loop below fills with the
    		// next number.
    		window.robot.pressKey(KeyEvent.VK_ENTER);
    		window.robot.releaseKey(KeyEvent.VK_ENTER);
        }
        // Fixtures are collected in creation order, so index 0 is the first node and index 1 is
        // the second.
        List<JTextComponentFixture> compList = new ArrayList<>();
        {
        	// ノード1の内容を確かめる
        	compList.add(findTextComponentByContent(window, "ノード1"));
        }
        // Trace for count 3: with i = 1 the editor after "ノード1" gets "ノード2" and Enter; with i = 2
        // the editor after "ノード2" gets "ノード3" and Enter. Each Enter leaves one more empty node
        // behind the last filled one.
        for (int i = 1; i < count; i++) {
            {
            	// The anonymous matcher can only read a final local, so the loop counter is
            	// copied.
            	final int index = i;
    			JTextComponentFixture comp = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
    				// Per-lookup flag that stays set from the editor holding the current number
    				// until the next editor visited.
    				private boolean afterRoot = false;
    				protected boolean isMatching(JNodeRichEditor comp) {
    					Document doc = comp.getDocument();
    					try {
    						// The test is containment on trimmed text, so for index 1 any editor
    						// whose text contains "ノード1", such as one holding "ノード10", also sets
    						// the flag.
    						if (doc.getText(0, doc.getLength()).trim().contains("ノード" + index)) {
    							afterRoot = true;
    							return false;
    						} else if (! afterRoot) {
    							return false;
    						} else {
    							// Clearing the flag lets only the editor visited directly after
    							// the numbered one match; later editors return false until another
    							// numbered editor sets the flag again.
    							afterRoot = false;
    							return true;
    						}
    					} catch (BadLocationException e) {
    						// An editor whose text can't be read is treated as no match rather
    						// than failing the lookup.
    						e.printStackTrace();
    						return false;
    					}
    				}
    			});
    			// Fills the empty node and presses Enter, which creates the empty node the next
    			// pass looks up.
    			comp
    				.enterText("ノード" + String.valueOf(i + 1))
    				.pressKey(KeyEvent.VK_ENTER)
    				.releaseKey(KeyEvent.VK_ENTER);
    			compList.add(comp);
            }
        }
        return compList;
    }

    /**
     * Same job as the count-based overload, but node texts come from the array, and each node
     * after the first is typed straight into whichever editor has the focus after the previous
     * Enter. texts needs at least one element, and each text has to be unique among the editors'
     * contents because every node is found again by containment.
     */
    public static List<JTextComponentFixture> createNodes(FrameFixture window, JTextComponentFixture base, String[] texts) throws InterruptedException {
    	if ((window == null) || (base == null)) {
    		throw new IllegalArgumentException();
    	}
        {
        	JTextComponentFixture comp = window.textBox(
    		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
    			protected boolean isMatching(JNodeRichEditor comp) {
    				if (base.target == comp) {
    					return true;
    				} else {
    					return false;
    				}
    			}
    		});
    		comp.click();
    		// Confirms the click actually moved the focus before the robot starts typing blind
    		// into the focused component.
    		assertTrue(((JTextComponent)comp.target).hasFocus());

        	// ノードを作成
    		window.robot.pressKey(KeyEvent.VK_ENTER);
    		window.robot.releaseKey(KeyEvent.VK_ENTER);
        	window.robot.pressKey(KeyEvent.VK_TAB);
        	window.robot.releaseKey(KeyEvent.VK_TAB);
        	// The first text goes into the new indented node made by Enter then Tab.
        	window.robot.enterText(texts[0]);
    		window.robot.pressKey(KeyEvent.VK_ENTER);
    		window.robot.releaseKey(KeyEvent.VK_ENTER);
        }
        List<JTextComponentFixture> compList = new ArrayList<>();
        {
        	// 最初のノードの内容を確かめる
        	compList.add(findTextComponentByContent(window, texts[0]));
        }
        // No lookup happens before typing here; the code relies on each Enter moving the focus
        // into the newly created empty node.
        for (int i = 1; i < texts.length; i++) {
        	window.robot.enterText(texts[i]);
       		window.robot.pressKey(KeyEvent.VK_ENTER);
       		window.robot.releaseKey(KeyEvent.VK_ENTER);
			// Finding the node by its own text fails the lookup if the text landed somewhere else
			// or if another editor also contains it.
			compList.add(findTextComponentByContent(window, texts[i]));
        }
        return compList;
    }

    /**
     * Returns the fixture for the one editor whose trimmed text contains text. FEST fails the
     * lookup when no editor or more than one editor matches, and an empty text matches every
     * editor.
     */
    public static JTextComponentFixture findTextComponentByContent(FrameFixture window, final String text) {
    	if ((window == null) || (text == null)) {
    		throw new IllegalArgumentException();
    	}
        {
			JTextComponentFixture comp = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
				protected boolean isMatching(JNodeRichEditor comp) {
					Document doc = comp.getDocument();
					try {
						// Trimming drops surrounding whitespace, so a text padded with blanks or
						// line breaks still matches.
						if (doc.getText(0, doc.getLength()).trim().contains(text)) {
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
            return comp;
        }
    }

	/**
	 * Checks that the bold toggle applies to a selection, toggles back off, sets the style for
	 * text typed at a bare caret, carries across a line break inside a node and across Enter into
	 * a new node, and is not carried once it has been switched off.
	 */
	public void testBold() throws Exception {
        // Tooltip text used to tell the bold toggle apart from the other toolbar toggle buttons.
        final String TOOLTIP = "太字";

        // 太字ボタンを取得する
        JToggleButtonFixture boldButton = window.toggleButton(new GenericTypeMatcher<ToolbarToggleButton>(ToolbarToggleButton.class) {
            // Matches on the button's own tooltip first and then on its Action's short
            // description, so a button whose tooltip sits only on the Action is still found.
            protected boolean isMatching(ToolbarToggleButton comp) {
            	if (TOOLTIP.equals(comp.getToolTipText())) {
            		return true;
            	}
                // A button with no Action and a different tooltip can't be the bold toggle.
                Action action = comp.getAction();
                if (action == null) {
                	return false;
                }
                if (TOOLTIP.equals(action.getValue(Action.SHORT_DESCRIPTION))) {
                	return true;
                }
               	return false;
            }
        });

        // ノードを作成
        JTextComponentFixture comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	// Counts only empty editors: the first empty editor visited gets count 1 and is
        	// rejected, and every later one matches. With the empty root editor and one empty
        	// content editor this picks the content editor; a third empty editor would make two
        	// matches and the lookup would fail.
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		// The count rises only for empty editors, so editors with text never shift
            		// which empty editor is picked.
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        }).enterText("スタイルのテスト1");

        // テキストを確認する
        StyledDocument targetDocument = (StyledDocument)((JTextComponent)comp1.target).getDocument();
        // Offset of the first character of the checked text; every assertion loop below walks from
        // this offset one character at a time.
        int pos = findPositionByText(targetDocument, "スタイルのテスト");
        for (int i = 0; i < "スタイルのテスト".length(); i++) {
        	// getCharacterElement returns the leaf element that holds the given offset, and its
        	// attributes carry the bold flag for that single character.
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertFalse(StyleConstants.isBold(attrs));
        }

        // テキストを全選択する
        comp1.pressKey(KeyEvent.VK_BACK_SPACE).releaseKey(KeyEvent.VK_BACK_SPACE);
    	// Selecting everything first means the next toggle click styles the whole existing text.
    	comp1.selectAll();

    	// 太字ボタンを押す
        boldButton.click();

        // テキストを確認する
        pos = findPositionByText(targetDocument, "スタイルのテスト");
        // After one click on a plain selection, every character must now be bold.
        for (int i = 0; i < "スタイルのテスト".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertTrue(StyleConstants.isBold(attrs));
        }

        // テキストを全選択する
        comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
    	comp1.selectAll();

    	// 太字ボタンを押す
        boldButton.click();

        // テキストを確認する
        pos = findPositionByText(targetDocument, "スタイルのテスト");
        for (int i = 0; i < "スタイルのテスト".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertFalse(StyleConstants.isBold(attrs));
        }

        // カーソルの位置を変えて太字ボタンを押す
        comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
        boldButton.click();
        comp1.enterText("スタイルつき");

        // テキストを確認する
        pos = findPositionByText(targetDocument, "スタイルのテスト");
        // The earlier text must stay plain, which shows the click with no selection did not
        // restyle text around the caret.
        for (int i = 0; i < "スタイルのテスト".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertFalse(StyleConstants.isBold(attrs));
        }
        pos = findPositionByText(targetDocument, "スタイルつき");
        for (int i = 0; i < "スタイルつき".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertTrue(StyleConstants.isBold(attrs));
        }

        // 改行を入力する
        comp1.pressKey(KeyEvent.VK_ALT).pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ALT);
        comp1.enterText("改行");

        // テキストを確認する
        pos = findPositionByText(targetDocument, "スタイルのテスト");
        for (int i = 0; i < "スタイルのテスト".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertFalse(StyleConstants.isBold(attrs));
        }
        pos = findPositionByText(targetDocument, "スタイルつき");
        for (int i = 0; i < "スタイルつき".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertTrue(StyleConstants.isBold(attrs));
        }
        // Text typed after the in-node line break must still be bold, so the style the caret
        // carries survives the break.
        pos = findPositionByText(targetDocument, "改行");
        for (int i = 0; i < "改行".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertTrue(StyleConstants.isBold(attrs));
        }

        // 新しいノードを作成する。太字が新しいノードに引き継がれることを確かめる。
        comp1.pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
        // Once an editor containing "スタイル" has been visited, every later editor matches and the
        // flag is never cleared, so the lookup works only while exactly one editor follows that
        // one, namely the new node.
        JTextComponentFixture comp2 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
            private boolean afterFirstNode = false;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		String text = doc.getText(0, doc.getLength());
            		if (afterFirstNode) {
            			return true;
            		} else if (! text.trim().contains("スタイル")) {
            			return false;
            		} else {
            			afterFirstNode = true;
            			return false;
            		}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        }).enterText("新規ノード");
        // From here on the checks read the new node's document, not the first node's.
        targetDocument = (StyledDocument)((JTextComponent)comp2.target).getDocument();
        pos = findPositionByText(targetDocument, "新規ノード");
        for (int i = 0; i < "新規ノード".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertTrue(StyleConstants.isBold(attrs));
        }

        // カーソルをノードの末尾に移動
        {
        	// Starting at -1 makes the loop run at least once; Right is pressed until the caret
        	// position stops changing, which reaches the end without knowing the document length.
        	int oldPosition = -1;
            while (oldPosition != ((JTextComponent)comp1.target).getCaretPosition()) {
            	oldPosition = ((JTextComponent)comp1.target).getCaretPosition();
            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
            }
        }

        // テキストを全選択する
        comp1.selectAll();

    	// 太字ボタンを押す
        boldButton.click();

        // テキストを確認する
        targetDocument = (StyledDocument)((JTextComponent)comp1.target).getDocument();
        // The selection mixes plain text and bold text here, and one click is expected to make all
        // of it bold.
        pos = findPositionByText(targetDocument, "スタイルのテスト");
        for (int i = 0; i < "スタイルのテスト".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertTrue(StyleConstants.isBold(attrs));
        }
        pos = findPositionByText(targetDocument, "スタイルつき");
        for (int i = 0; i < "スタイルつき".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertTrue(StyleConstants.isBold(attrs));
        }
        pos = findPositionByText(targetDocument, "改行");
        for (int i = 0; i < "改行".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertTrue(StyleConstants.isBold(attrs));
        }

        // カーソルを移動してテキストを全選択する
        comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
        comp1.selectAll();

    	// 太字ボタンを押す
        boldButton.click();
        // Moves the caret to the end so the Enter below splits at the end of the node with bold
        // switched off at the caret.
        comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);

        // 改行の太字を確認
        pos = findPositionByText(targetDocument, "改行");
        for (int i = 0; i < "改行".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertFalse(StyleConstants.isBold(attrs));
        }

        // 新しいノードを作成する
        comp1.pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
        // Editors containing "新規ノード" or "スタイル" set the flag but are never matched themselves; any
        // other editor visited after a flagged one matches. So the earlier bold new node can't be
        // picked, and the lookup lands on the one editor without either text that follows a
        // flagged editor.
        comp2 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
            private boolean afterFirstNode = false;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		String text = doc.getText(0, doc.getLength());
            		if (text.trim().contains("新規ノード")) {
            			afterFirstNode = true;
            			return false;
            		} else if (afterFirstNode) {
            			return true;
            		} else if (! text.trim().contains("スタイル")) {
            			return false;
            		} else {
            			afterFirstNode = true;
            			return false;
            		}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        }).enterText("New node");
        // The node made after bold was switched off must come out plain, so the carried style
        // follows the caret's current state.
        targetDocument = (StyledDocument)((JTextComponent)comp2.target).getDocument();
        pos = findPositionByText(targetDocument, "New node");
        for (int i = 0; i < "New node".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
    		assertFalse(StyleConstants.isBold(attrs));
        }
	}

	/**
	 * Changes font family and size through the toolbar, saves trimmed screenshots to test-output,
	 * and uses image containment to check that a new node keeps the family and size of the node it
	 * came from and that changing the family changes the rendering.
	 */
	public void testFont() throws Exception {
		// mkdirs returns false when the directory already exists; the result is ignored, and the
		// images below are simply written over.
		File testDir = new File("test-output");
		testDir.mkdirs();

        // フォントの選択ボタン
        JPanelFixture fontBoxPanel = window.panel(new GenericTypeMatcher<FontFamilyComboBox>(FontFamilyComboBox.class) {
        	// Any font family combo box matches, so exactly one has to be showing in the frame.
        	protected boolean isMatching(FontFamilyComboBox comp) {
        		return true;
        	}
		});
        JButtonFixture fontBoxButton = fontBoxPanel.button(new GenericTypeMatcher<JButton>(JButton.class) {
        	protected boolean isMatching(JButton button) {
        		// Inside the combo box panel, the arrow button is skipped, which leaves the one
        		// other button whose click applies the chosen family.
        		if (button instanceof ArrowButton) {
        			return false;
        		} else {
        			return true;
        		}
        	}
        });

        // フォントのサイズテキストボタン
        JTextComponentFixture fontSizeButton = window.textBox(new GenericTypeMatcher<JTextField>(JTextField.class) {
        	// Matches any JTextField; the node editors are JEditorPane subclasses, not JTextField,
        	// so this finds the font size field as long as it is the only showing text field.
        	protected boolean isMatching(JTextField button) {
        		return true;
        	}
        });

        // ノードを作成
        JTextComponentFixture comp1 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	// Same rule as elsewhere: the second empty editor visited, which is the empty content
        	// node of a fresh frame.
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        }).enterText("スタイルのテスト" + "abcd0123" + "です。");

        // テキストを確認する
        StyledDocument targetDocument = (StyledDocument)((JTextComponent)comp1.target).getDocument();
        int pos = findPositionByText(targetDocument, "スタイルのテスト");
        for (int i = 0; i < "スタイルのテスト".length(); i++) {
        	AttributeSet attrs = targetDocument.getCharacterElement(pos + i).getAttributes();
        	assertFalse(StyleConstants.isBold(attrs));
        }

        // テキストを全選択する
        comp1.pressKey(KeyEvent.VK_BACK_SPACE).releaseKey(KeyEvent.VK_BACK_SPACE);
    	comp1.selectAll();
		// The pauses give the toolbar time to update after the selection changes.
		Thread.sleep(1000);

		// フォントをメイリオに変更
		FontFamilyComboBox fontFamilyComboBox = (FontFamilyComboBox)fontBoxPanel.target;
		// The item is set on the combo box directly, without opening its list; the button click
		// below is what applies it to the selected text.
		fontFamilyComboBox.setSelectedItem("メイリオ");
		Thread.sleep(2000);	// フォントの情報の取得に時間がかかる
		fontBoxButton.click();
		// The selection is made again before the size change, so the new size covers the whole
		// text as well.
		comp1.selectAll();
		Thread.sleep(1000);
		// Enter in the size field commits the value 24 to the selection.
		fontSizeButton.enterText("24");
		fontSizeButton.pressKey(KeyEvent.VK_ENTER);
		fontSizeButton.releaseKey(KeyEvent.VK_ENTER);

		Thread.sleep(1000);
		// Moving the focus back and clicking clears the selection highlight before the capture.
		comp1.focus().click();

		// 画像をとってコンポーネントの大きさを取得 : メイリオ
		BufferedImage image1 = ScreenshotUtil.captureImage(comp1);
		ScreenshotUtil.removeCaret(image1);
		image1 = ScreenshotUtil.trimImage(image1);
		File output1 = new File(testDir, "richText-Meiryo-mixed.png");
		ImageIO.write(image1, "png", output1);

		// テキストを全選択する
		comp1.selectAll();

		Thread.sleep(1000);
		// フォントをセンチュリーに変更
		fontFamilyComboBox.setSelectedItem("Century");

		Thread.sleep(1000);
		fontBoxButton.click();
		Thread.sleep(1000);

		comp1.focus().click();

		// 画像をとってコンポーネントの大きさを取得 : センチュリー
		BufferedImage image2 = ScreenshotUtil.captureImage(comp1);
		ScreenshotUtil.removeCaret(image2);
		image2 = ScreenshotUtil.trimImage(image2);
		File output2 = new File(testDir, "richText-Century-mixed.png");
		ImageIO.write(image2, "png", output2);

		// テキストを全選択する
		comp1.selectAll();

		Thread.sleep(1000);
		// フォントをメイリオに変更
		fontFamilyComboBox.setSelectedItem("メイリオ");

		Thread.sleep(1000);
		fontBoxButton.click();
		Thread.sleep(1000);

		comp1.focus().click();

		// 画像をとってコンポーネントの大きさを取得 : メイリオ
		BufferedImage image3 = ScreenshotUtil.captureImage(comp1);
		ScreenshotUtil.removeCaret(image3);
		image3 = ScreenshotUtil.trimImage(image3);
		File output3 = new File(testDir, "richText-Meiryo-mixed-reset.png");
		ImageIO.write(image3, "png", output3);

		// カーソルをノードの末尾に移動
        {
        	// The focus is still in the first node after the click, so raw robot Right presses
        	// move its caret to the end.
        	int oldPosition = -1;
            while (oldPosition != ((JTextComponent)comp1.target).getCaretPosition()) {
            	oldPosition = ((JTextComponent)comp1.target).getCaretPosition();
            	window.robot.pressKey(KeyEvent.VK_RIGHT);
            	window.robot.releaseKey(KeyEvent.VK_RIGHT);
            }
        }

        // 新しいノードを作成する。
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);
        // After the first editor containing "スタイルのテスト", every later editor matches and the flag
        // stays set, so exactly one editor may follow it.
        JTextComponentFixture comp2 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
            private boolean afterFirstNode = false;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		String text = doc.getText(0, doc.getLength());
            		if (afterFirstNode) {
            			return true;
            		} else if (! text.trim().contains("スタイルのテスト")) {
            			return false;
            		} else {
            			afterFirstNode = true;
            			return false;
            		}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        }).enterText("スタイル");

		// 部分的な画像をとってコンポーネントの大きさを取得 : メイリオ
		BufferedImage image4 = ScreenshotUtil.captureImage(comp2);
		ScreenshotUtil.removeCaret(image4);
		image4 = ScreenshotUtil.trimImage(image4);
		File output4 = new File(testDir, "richText-Meiryo-part.png");
		ImageIO.write(image4, "png", output4);
		// The short text in the new node can appear inside the first image only if it is drawn
		// with the same family and size, so this checks that both were carried into the new node.
		assertTrue(ScreenshotUtil.containsImage(image1, image4));

		// テキストを全選択する
		comp2.selectAll();

		Thread.sleep(1000);
		// フォントをMS Gothicに変更
		fontFamilyComboBox.setSelectedItem("MS Gothic");

		Thread.sleep(2000);
		fontBoxButton.click();
		Thread.sleep(1000);

		comp2.focus().click();

		// 画像をとってコンポーネントの大きさを取得 : MS Gothic
		BufferedImage image5 = ScreenshotUtil.captureImage(comp2);
		ScreenshotUtil.removeCaret(image5);
		image5 = ScreenshotUtil.trimImage(image5);
		File output5 = new File(testDir, "richText-MSGothic.png");
		ImageIO.write(image5, "png", output5);
		assertFalse(ScreenshotUtil.containsImage(image1, image5));

        // 新しいノードを作成する。
		comp2.pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
        // Any editor containing "スタイル" sets the flag and is rejected, and every later editor
        // without that text matches, so the lookup needs exactly one such editor after the last
        // flagged one.
        JTextComponentFixture comp3 = window.textBox(new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
            private boolean afterFirstNode = false;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		String text = doc.getText(0, doc.getLength());
            		if (text.trim().contains("スタイル")) {
            			afterFirstNode = true;
            			return false;
            		} else if (! afterFirstNode) {
            			return false;
            		} else {
            			return true;
            		}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        });

		// 高さがほぼ同じであることを確認する
		assertTrue(Math.abs(((JTextComponent)comp2.target).getHeight() - ((JTextComponent)comp3.target).getHeight()) < 2);
		comp3.enterText("abcd0123");
		assertTrue(Math.abs(((JTextComponent)comp2.target).getHeight() - ((JTextComponent)comp3.target).getHeight()) < 2);

		// 部分的な画像をとってコンポーネントの大きさを取得 : MS Gothic
		BufferedImage image6 = ScreenshotUtil.captureImage(comp3);
		ScreenshotUtil.removeCaret(image6);
		image6 = ScreenshotUtil.trimImage(image6);
		File output6 = new File(testDir, "richText-Gothic-part-e.png");
		ImageIO.write(image6, "png", output6);
		// Text in the third family must not appear in any of the three reference captures.
		assertFalse(ScreenshotUtil.containsImage(image1, image6));
		assertFalse(ScreenshotUtil.containsImage(image2, image6));
		assertFalse(ScreenshotUtil.containsImage(image3, image6));

		// テキストを全選択する
		comp3.selectAll();

		Thread.sleep(1000);
		// フォントをセンチュリーに変更
		fontFamilyComboBox.setSelectedItem("Century");

		Thread.sleep(2000);
		fontBoxButton.click();
		Thread.sleep(1000);

		comp3.focus().click();

		// 部分的な画像をとってコンポーネントの大きさを取得 : センチュリー
		BufferedImage image7 = ScreenshotUtil.captureImage(comp3);
		ScreenshotUtil.removeCaret(image7);
		image7 = ScreenshotUtil.trimImage(image7);
		File output7 = new File(testDir, "richText-Century-part-e.png");
		ImageIO.write(image7, "png", output7);
		assertFalse(ScreenshotUtil.containsImage(image1, image7));
		// After switching to the second family, the new node's text must be found in the
		// second-family capture only, not in either first-family capture.
		assertTrue(ScreenshotUtil.containsImage(image2, image7));
		assertFalse(ScreenshotUtil.containsImage(image3, image7));
	}

	/**
	 * Scans every start offset from 0 up to length minus text length and returns the first offset
	 * whose substring equals text. Example: in "abスタイル" the text "スタイル" is found at 2. An empty
	 * text returns 0, and a text longer than the document skips the loop and fails the test.
	 */
	private int findPositionByText(Document doc, String text) throws BadLocationException {
		if ((doc == null) || (text == null)) {
			throw new IllegalArgumentException();
		}
		int len = doc.getLength();
		// Stopping at len - text.length() keeps each getText call inside the document, so
		// BadLocationException isn't raised by the scan itself.
		for (int i = 0; i <= len - text.length(); i++) {
			String part = doc.getText(i,  text.length());
			if (part.equals(text)) {
				return i;
			}
		}
		// fail() throws, so a missing text ends the test here rather than returning an offset.
		fail();
		return -1;	// Don't come here
	}

	/**
	 * Creates a content root and an indented styled child, splits off further nodes with Enter,
	 * removes one with Backspace, and then checks that the node above goes back to its earlier
	 * rendered height.
	 */
	public void testCursor() throws Exception {
		File testDir = new File("test-output");
		testDir.mkdirs();

        // Makes the frame at least 700 pixels tall, so the added nodes have room in the window; a
        // frame that is already taller keeps its height.
        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

		// 空のノードを取得する
    	JTextComponentFixture base = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	// Picks the second empty editor visited, the empty content node of a fresh frame.
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        });
    	// Enter after the content root text creates the empty node that is found next and indented
    	// with Tab.
    	base.click().enterText("コンテンツルート");
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);

        JTextComponentFixture comp1 = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			// Matches only the editor visited directly after the one holding "コンテンツルート", the new
			// empty node.
			private boolean afterRoot = false;
			protected boolean isMatching(JNodeRichEditor comp) {
				Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().contains("コンテンツルート")) {
						afterRoot = true;
						return false;
					} else if (! afterRoot) {
						return false;
					} else {
						afterRoot = false;
						return true;
					}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		})
		.pressKey(KeyEvent.VK_TAB)
		.releaseKey(KeyEvent.VK_TAB)
		.enterText("スタイルのテスト" + "abcd0123" + "です。");
        // Backspace drops the final full stop before everything is selected.
        comp1.pressKey(KeyEvent.VK_BACK_SPACE).releaseKey(KeyEvent.VK_BACK_SPACE);
    	comp1.selectAll();
		Thread.sleep(1000);
		comp1.focus().click();
		// Writes the editor's full getText output and caret position to standard error as a
		// diagnostic.
		System.err.println("HTML=" + ((JTextComponent)comp1.target).getText() + ", caretPosition=" + ((JTextComponent)comp1.target).getCaretPosition());
        // Enter in the styled node creates the next node, found below as the first editor after
        // it.
        comp1.pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
		JTextComponentFixture comp2 = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			// Unlike the flag-and-reset matchers, the count here keeps rising for every editor
			// after the styled node, so count == 1 picks the first following editor and no other.
			private boolean afterRoot = false;
			private int count = 0;
			protected boolean isMatching(JNodeRichEditor comp) {
				Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().contains("スタイルのテスト")) {
						afterRoot = true;
						return false;
					} else if (! afterRoot) {
						return false;
					} else {
						count++;
						return (count == 1);
					}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		});
		comp2.click();
		// The long pause lets layout and painting settle before the reference capture.
		Thread.sleep(10000);
		// The height of this capture, taken before the extra node exists, is the baseline for the
		// final comparison.
		BufferedImage image1 = ScreenshotUtil.captureImage(comp2);
		File output1 = new File(testDir, "richText-tab-0001.png");
		ImageIO.write(image1, "png", output1);

		// ノードを作成
		comp2.pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
		JTextComponentFixture comp3 = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			// Same scheme with count == 2, so this picks the second editor after the styled node,
			// the one created by the Enter above.
			private boolean afterRoot = false;
			private int count = 0;
			protected boolean isMatching(JNodeRichEditor comp) {
				Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().contains("スタイルのテスト")) {
						afterRoot = true;
						return false;
					} else if (! afterRoot) {
						return false;
					} else {
						count++;
						return (count == 2);
					}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		});

		// 高さを取得する
		int oldHeight = 0;

		{
        	// Backspaceキーを押す
    		window.pressKey(KeyEvent.VK_BACK_SPACE);
    		window.releaseKey(KeyEvent.VK_BACK_SPACE);

    		// コンポーネントをセレクトする
			comp2.click();
			Thread.sleep(10000);

			System.err.println("comp2: " + ((JTextComponent)comp2.target).getHeight());
			System.err.println("comp3: " + ((JTextComponent)comp3.target).getHeight());
			// The baseline is the pixel height of the first screenshot, not the component height
			// printed above.
			oldHeight = image1.getHeight();
		}

		{
			BufferedImage image2 = ScreenshotUtil.captureImage(comp2);
			File output2 = new File(testDir, "richText-tab-0002.png");
			ImageIO.write(image2, "png", output2);

			// 高さが元に戻っていることを確認する
			assertEquals(image2.getHeight(), oldHeight);
			// Requiring more than 4 pixels stops two near-empty captures from passing the equality
			// check by chance.
			assertTrue(oldHeight > 4);
		}
	}

	/**
	 * Typing into the empty content node and pressing Enter must leave the typed text in the first
	 * child and add an empty second child.
	 */
	public void testDivideWithoutBackspace() throws Exception {
        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

		// 空のノードを取得する
    	JTextComponentFixture base = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        });

		// The checks read the tree model directly instead of the editors, so they show what the
		// key presses did to the nodes.
		TreeNode rootNode = ((TreeEditorFrame)window.target).getTreeEditorPanel().getRootNode();

		// ノードの数を確認する
		assertEquals(rootNode.getChildrenCount(), 1);
		assertEquals(rootNode.getChild(0).getText(), "");

		// 文字を入力する
		base.click();
		base.enterText("Test");
		// Enter with the caret at the end of "Test" splits nothing off; the new sibling is empty.
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);

		// ノードの数を確認する
		assertEquals(rootNode.getChildrenCount(), 2);
		assertEquals(rootNode.getChild(0).getText(), "Test");
		assertEquals(rootNode.getChild(1).getText(), "");
	}

	/**
	 * Runs the same key sequence as testDivideWithoutBackspace and expects the same two children,
	 * "Test" and an empty node.
	 */
	public void testDivideWithBackspace() throws Exception {
        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

		// 空のノードを取得する
    	JTextComponentFixture base = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        });

		TreeNode rootNode = ((TreeEditorFrame)window.target).getTreeEditorPanel().getRootNode();

		// ノードの数を確認する
		assertEquals(rootNode.getChildrenCount(), 1);
		assertEquals(rootNode.getChild(0).getText(), "");

		// 文字を入力する
		base.click();
		base.enterText("Test");
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);

		// ノードの数を確認する
		assertEquals(rootNode.getChildrenCount(), 2);
		assertEquals(rootNode.getChild(0).getText(), "Test");
		assertEquals(rootNode.getChild(1).getText(), "");
	}

	/**
	 * Merges two sibling nodes in eleven setups, with Backspace at the start of the second node or
	 * Delete at the end of the first. After each merge it deletes backward to the head of the
	 * merged editor and checks that exactly the second node's former text remains. Every case
	 * creates fresh nodes under the same base, and the cleanup removes each case's "ノード1" text,
	 * which keeps the containment lookups in later cases unique.
	 */
	public void testCombine() throws Exception {
        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

		// 空のノードを取得する
    	JTextComponentFixture base = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        });

		// 結合のテスト Backspace
		// Case 1: 段落1とテキストあり 段落2とテキストあり 段落2の先頭でBackspace
		{
			// Gives the fixtures for "ノード1" and "ノード2", in that order.
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

	        // ノード1の末尾にカーソルを移動
			JTextComponentFixture comp1 = compList.get(0);
			comp1.click();
	        {
	        	// Moves the caret to the end of the first node by pressing Right until the
	        	// position stops changing.
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        // The extra "A" makes the merged text "ノード1Aノード2" unlike anything else in the window,
	        // so the lookup after the merge is unique.
	        window.robot.enterText("A");

	        // With two nodes this runs once, merging the pair at index 0 and 1.
	        for (int i = 0; i < compList.size() - 1; i++) {
	        	JTextComponentFixture comp1i = compList.get(i);
	        	JTextComponentFixture comp2i = compList.get(i + 1);
	        	// The second node's text is saved before the merge; it is what must remain once
	        	// the first node's part has been deleted.
	        	String content2 = comp2i.text();
	        	{
	        		int lastCaret = -1;
	        		// Left is pressed until the caret stops moving, which puts it at the start of
	        		// the second node.
	        		while (lastCaret != ((JTextComponent)comp2i.target).getCaretPosition()) {
	        			lastCaret = ((JTextComponent)comp2i.target).getCaretPosition();
	        			comp2i.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
	        		}
	        	}
	        	// Backspace at the start of a node is expected to merge it into the node above.
	        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
	        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);

	        	// ノード1の内容を確かめる
	        	comp1i = findTextComponentByContent(window, "ノード1A");

	        	// 行頭まで文字を削除する
	        	while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
		        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
		        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
	        	}
	        	// Equality with the saved text shows the merge appended the second node's text
	        	// unchanged after the caret.
	        	assertEquals(content2, comp1i.text());
	        }
		}

		// Case 2: 段落1とテキストあり 段落2とテキストあり 段落1の最後でDelete
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

	        // ノード1の末尾にカーソルを移動
			JTextComponentFixture comp1 = compList.get(0);
			comp1.click();
	        {
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        window.robot.enterText("A");

	        for (int i = 0; i < compList.size() - 1; i++) {
	        	JTextComponentFixture comp1i = compList.get(i);
	        	JTextComponentFixture comp2i = compList.get(i + 1);
	        	String content2 = comp2i.text();
	        	{
	        		int lastCaret = -1;
	        		// This time the caret goes to the end of the first node, where Delete is
	        		// pressed.
	        		while (lastCaret != ((JTextComponent)comp1i.target).getCaretPosition()) {
	        			lastCaret = ((JTextComponent)comp1i.target).getCaretPosition();
	        			comp1i.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	        		}
	        	}
	        	// Delete at the end of a node is expected to pull the next node's text into it,
	        	// with the caret staying at the join.
	        	window.robot.pressKey(KeyEvent.VK_DELETE);
	        	window.robot.releaseKey(KeyEvent.VK_DELETE);

	        	// ノード1の内容を確かめる
	        	comp1i = findTextComponentByContent(window, "ノード1A");

	        	// 行頭まで文字を削除する
	        	while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
		        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
		        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
	        	}
	        	assertEquals(content2, comp1i.text());
	        }
		}

		// Case 3: 段落1に改行を入れてから段落2の先頭でBackspace
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

	        // ノード1の末尾にカーソルを移動
			JTextComponentFixture comp1 = compList.get(0);
			comp1.click();
	        {
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        // Alt+Enter adds a second line inside the first node, so the merge happens after an
	        // in-node line break.
	        comp1.pressKey(KeyEvent.VK_ALT).pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ALT);

	        comp1.enterText("ノード1b");

	        // Clicking the second node and then the first moves the focus out and back; since a
	        // click can leave the caret anywhere, the Right loop below runs again.
	        compList.get(1).click();
	        comp1.click();	// ノード1の末尾にカーソルを移動
	        {
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        window.robot.enterText("A");

	        {
	        	JTextComponentFixture comp1i = compList.get(0);
	        	JTextComponentFixture comp2i = compList.get(1);
	        	String content2 = comp2i.text();
	        	{
	        		int lastCaret = -1;
	        		while (lastCaret != ((JTextComponent)comp2i.target).getCaretPosition()) {
	        			lastCaret = ((JTextComponent)comp2i.target).getCaretPosition();
	        			comp2i.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
	        		}
	        	}
	        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
	        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);

	        	// ノード1の内容を確かめる
	        	comp1i = findTextComponentByContent(window, "ノード1bA");

	        	// 行頭まで文字を削除する
	        	while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
		        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
		        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
	        	}
	        	assertEquals(content2, comp1i.text());
	        }
		}

		// Case 4: 段落1に改行を入れてから段落1の最後でDelete
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

	        // ノード1の末尾にカーソルを移動
			JTextComponentFixture comp1 = compList.get(0);
			comp1.click();
	        {
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        comp1.pressKey(KeyEvent.VK_ALT).pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ALT);

	        comp1.enterText("ノード1b");

	        compList.get(1).click();
	        comp1.click();	// ノード1の末尾にカーソルを移動
	        {
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        window.robot.enterText("A");

	        {
	        	// Case 4 uses the same two-line first node as Case 3 but merges with Delete at its
	        	// end.
	        	JTextComponentFixture comp1i = compList.get(0);
	        	JTextComponentFixture comp2i = compList.get(1);
	        	String content2 = comp2i.text();
	        	{
	        		int lastCaret = -1;
	        		while (lastCaret != ((JTextComponent)comp1i.target).getCaretPosition()) {
	        			lastCaret = ((JTextComponent)comp1i.target).getCaretPosition();
	        			comp1i.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	        		}
	        	}
	        	window.robot.pressKey(KeyEvent.VK_DELETE);
	        	window.robot.releaseKey(KeyEvent.VK_DELETE);

	        	// ノード1の内容を確かめる
	        	comp1i = findTextComponentByContent(window, "ノード1bA");

	        	// 行頭まで文字を削除する
	        	while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
		        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
		        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
	        	}
	        	assertEquals(content2, comp1i.text());
	        }
		}

		// Case 5: 文字を追加せずに段落2の先頭でBackspace
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

			// No text is added, so the merged node is found by "ノード1" alone, which only works
			// because earlier cases deleted their own "ノード1" text.
			compList.get(0).click();

	        for (int i = 0; i < compList.size() - 1; i++) {
	        	JTextComponentFixture comp1i = compList.get(i);
	        	JTextComponentFixture comp2i = compList.get(i + 1);
	        	String content2 = comp2i.text();
	        	{
	        		int lastCaret = -1;
	        		while (lastCaret != ((JTextComponent)comp2i.target).getCaretPosition()) {
	        			lastCaret = ((JTextComponent)comp2i.target).getCaretPosition();
	        			comp2i.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
	        		}
	        	}
	        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
	        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);

	        	// ノード1の内容を確かめる
	        	comp1i = findTextComponentByContent(window, "ノード1");

	        	// 行頭まで文字を削除する
	        	while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
		        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
		        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
	        	}
	        	assertEquals(content2, comp1i.text());
	        }
		}

		// Case 6: 各段落をクリックしてから段落1の最後でDelete
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

			compList.get(0).click();

	        for (int i = 0; i < compList.size() - 1; i++) {
	        	JTextComponentFixture comp1i = compList.get(i);
	        	JTextComponentFixture comp2i = compList.get(i + 1);
	        	// Clicking the first node, the second and the first again changes the focus before
	        	// the Delete merge.
	        	comp1i.click();
	        	comp2i.click();
	        	comp1i.click();
	        	String content2 = comp2i.text();

	        	// ノード1の末尾にカーソルを移動
	            {
	            	int lastCaret = -1;
	                while (lastCaret != ((JTextComponent)comp1i.target).getCaretPosition()) {
	                	lastCaret = ((JTextComponent)comp1i.target).getCaretPosition();
	                	comp1i.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	                }
	            }

	        	window.robot.pressKey(KeyEvent.VK_DELETE);
	        	window.robot.releaseKey(KeyEvent.VK_DELETE);

	        	// ノード1の内容を確かめる
	        	comp1i = findTextComponentByContent(window, "ノード1");

	        	// 行頭まで文字を削除する
	        	while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
		        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
		        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
	        	}
	        	assertEquals(content2, comp1i.text());
	        }
		}

		// Case 7: 各段落をクリックしてから段落2の先頭でBackspace
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

			compList.get(0).click();

	        for (int i = 0; i < compList.size() - 1; i++) {
	        	JTextComponentFixture comp1i = compList.get(i);
	        	JTextComponentFixture comp2i = compList.get(i + 1);
	        	// The same focus changes as Case 6, followed by the Backspace merge from the start
	        	// of the second node.
	        	comp1i.click();
	        	comp2i.click();
	        	comp1i.click();
	        	String content2 = comp2i.text();
	        	{
	        		int lastCaret = -1;
	        		while (lastCaret != ((JTextComponent)comp2i.target).getCaretPosition()) {
	        			lastCaret = ((JTextComponent)comp2i.target).getCaretPosition();
	        			comp2i.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
	        		}
	        	}
	        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
	        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);

	        	// ノード1の内容を確かめる
	        	comp1i = findTextComponentByContent(window, "ノード1");

	        	// 行頭まで文字を削除する
	        	while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
		        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
		        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
	        	}
	        	assertEquals(content2, comp1i.text());
	        }
		}

		// Case 8: 文字を追加せずに段落1の最後でDelete
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

			compList.get(0).click();

	        for (int i = 0; i < compList.size() - 1; i++) {
	        	JTextComponentFixture comp1i = compList.get(i);
	        	JTextComponentFixture comp2i = compList.get(i + 1);
	        	String content2 = comp2i.text();
	        	{
	        		int lastCaret = -1;
	        		while (lastCaret != ((JTextComponent)comp1i.target).getCaretPosition()) {
	        			lastCaret = ((JTextComponent)comp1i.target).getCaretPosition();
	        			comp1i.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	        		}
	        	}
	        	// Delete at the end of an unchanged first node, the Delete counterpart of Case 5.
	        	window.robot.pressKey(KeyEvent.VK_DELETE);
	        	window.robot.releaseKey(KeyEvent.VK_DELETE);

	        	// ノード1の内容を確かめる
	        	comp1i = findTextComponentByContent(window, "ノード1");

	        	// 行頭まで文字を削除する
	        	while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
		        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
		        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
	        	}
	        	assertEquals(content2, comp1i.text());
	        }
		}

		// Case 9: 段落1に改行と文字を入れてから段落2の先頭でBackspace
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

	        // ノード1の末尾にカーソルを移動
			JTextComponentFixture comp1 = compList.get(0);
			comp1.click();
	        {
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        // The second line "ノード1b" is typed right after Alt+Enter, with no focus change before
	        // the Backspace merge.
	        comp1.pressKey(KeyEvent.VK_ALT).pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ALT);
	        comp1.enterText("ノード1b");

	        for (int i = 0; i < compList.size() - 1; i++) {
	        	JTextComponentFixture comp1i = compList.get(i);
	        	JTextComponentFixture comp2i = compList.get(i + 1);
	        	String content2 = comp2i.text();
	        	{
	        		int lastCaret = -1;
	        		while (lastCaret != ((JTextComponent)comp2i.target).getCaretPosition()) {
	        			lastCaret = ((JTextComponent)comp2i.target).getCaretPosition();
	        			comp2i.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
	        		}
	        	}
	        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
	        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);

	        	// ノード1の内容を確かめる
	        	comp1i = findTextComponentByContent(window, "ノード1b");

	        	// 行頭まで文字を削除する
	        	while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
		        	window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
		        	window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
	        	}
	        	assertEquals(content2, comp1i.text());
	        }
		}

		// Case 10: 段落1に2行追加し、先頭の行を削除してから段落1の最後でDelete
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

	        // ノード1の末尾にカーソルを移動
			JTextComponentFixture comp1 = compList.get(0);
			comp1.click();
	        {
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        // Two extra lines are added, so the first node holds three lines before its first line
	        // is removed.
	        comp1.pressKey(KeyEvent.VK_ALT).pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ALT);
	        comp1.enterText("ノード1a");
	        comp1.pressKey(KeyEvent.VK_ALT).pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ALT);
	        comp1.enterText("ノード1b");

	        // 先頭から「ノード1a」の手前まで削除する
			RichEditor richEditor = (RichEditor)comp1.target;
			((JTextComponent)comp1.target).setCaretPosition(0);
			// The caret sits at 0, and Delete is pressed until the editor's plain text starts with
			// "ノード1a", which removes the first line and its line break; the plain text is re-read
			// on every pass.
			while (! ((RichEditorKit)richEditor.getEditorKit()).asPlainText(richEditor.getDocument(), 0, richEditor.getDocument().getLength()).startsWith("ノード1a")) {
				comp1.pressKey(KeyEvent.VK_DELETE).releaseKey(KeyEvent.VK_DELETE);
			}

			// The merge and cleanup then run on a node whose first line was removed by deletion
			// rather than typed that way.
			for (int i = 0; i < compList.size() - 1; i++) {
				JTextComponentFixture comp1i = compList.get(i);
				JTextComponentFixture comp2i = compList.get(i + 1);
				String content2 = comp2i.text();
				{
					int lastCaret = -1;
					while (lastCaret != ((JTextComponent)comp1i.target).getCaretPosition()) {
						lastCaret = ((JTextComponent)comp1i.target).getCaretPosition();
						comp1i.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
					}
				}
				window.robot.pressKey(KeyEvent.VK_DELETE);
				window.robot.releaseKey(KeyEvent.VK_DELETE);

				// ノード1の内容を確かめる
				comp1i = findTextComponentByContent(window, "ノード1b");

				// 行頭まで文字を削除する
				while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
					window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
					window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
				}
				assertEquals(content2, comp1i.text());
			}
		}

		// Case 11: Case 10と同じ準備の後、段落2をクリックしてから段落1の最後でDelete
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

	        // ノード1の末尾にカーソルを移動
			JTextComponentFixture comp1 = compList.get(0);
			comp1.click();
	        {
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        comp1.pressKey(KeyEvent.VK_ALT).pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ALT);
	        comp1.enterText("ノード1a");
	        comp1.pressKey(KeyEvent.VK_ALT).pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ALT);
	        comp1.enterText("ノード1b");

	        // 先頭から「ノード1a」の手前まで削除する
			RichEditor richEditor = (RichEditor)comp1.target;
			((JTextComponent)comp1.target).setCaretPosition(0);
			while (! ((RichEditorKit)richEditor.getEditorKit()).asPlainText(richEditor.getDocument(), 0, richEditor.getDocument().getLength()).startsWith("ノード1a")) {
				comp1.pressKey(KeyEvent.VK_DELETE).releaseKey(KeyEvent.VK_DELETE);
			}
			// Clicking the second node first means the merge starts after a focus change away from
			// the edited node.
			compList.get(1).click();

			for (int i = 0; i < compList.size() - 1; i++) {
				JTextComponentFixture comp1i = compList.get(i);
				JTextComponentFixture comp2i = compList.get(i + 1);
				String content2 = comp2i.text();
				// Clicking the first node again gives it the focus before its caret is moved to
				// the end.
				comp1i.click();
				{
					int lastCaret = -1;
					while (lastCaret != ((JTextComponent)comp1i.target).getCaretPosition()) {
						lastCaret = ((JTextComponent)comp1i.target).getCaretPosition();
						comp1i.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
					}
				}
				window.robot.pressKey(KeyEvent.VK_DELETE);
				window.robot.releaseKey(KeyEvent.VK_DELETE);

				// ノード1の内容を確かめる
				comp1i = findTextComponentByContent(window, "ノード1b");

				// 行頭まで文字を削除する
				while (((JTextComponent)comp1i.target).getCaretPosition() > RichEditor.getCaretHeadPosition((JEditorPane)comp1i.target)) {
					window.robot.pressKey(KeyEvent.VK_BACK_SPACE);
					window.robot.releaseKey(KeyEvent.VK_BACK_SPACE);
				}
				assertEquals(content2, comp1i.text());
			}
		}
	}

	/**
	 * Merges two child nodes with Delete, undoes with Ctrl+Z, and checks through the model that
	 * both texts come back and that the caret ends at the end of the restored first node.
	 */
	public void testCombineUndo() throws Exception {
        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

		// 空のノードを取得する
    	JTextComponentFixture base = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	// Picks the second empty editor visited, the empty content node.
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        });
		TreeEditorFrame frame = (TreeEditorFrame)window.target;
		// The first child of the model root is the content node, and createNodes indents the
		// numbered nodes under it, so they are this node's children.
		TreeNode baseNode = frame.getTreeEditorPanel().getModel().getRootNode().getChild(0);

		// 結合のテスト Delete
		// Case 1: 段落1とテキストあり 段落2とテキストあり 段落1の最後でDeleteしてアンドゥ
		{
			final List<JTextComponentFixture> compList = createNodes(window, base, 2);

	        // ノード1の末尾にカーソルを移動
			JTextComponentFixture comp1 = compList.get(0);
			comp1.click();
	        {
	        	int lastCaret = -1;
	            while (lastCaret != ((JTextComponent)comp1.target).getCaretPosition()) {
	            	lastCaret = ((JTextComponent)comp1.target).getCaretPosition();
	            	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            }
	        }
	        window.robot.enterText("A");

	        for (int i = 0; i < compList.size() - 1; i++) {
	        	JTextComponentFixture comp1i = compList.get(i);
	        	{
		        	// ノード1の末尾にカーソルを移動
		        	int lastCaret = -1;
					// Clicking before the Right loop gives the first node the focus.
					comp1i.click();
		            while (lastCaret != ((JTextComponent)comp1i.target).getCaretPosition()) {
		                lastCaret = ((JTextComponent)comp1i.target).getCaretPosition();
		                comp1i.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
		            }
	        		// Model checks before the merge: the first child holds the text with the added
	        		// "A", and the second child is unchanged.
	        		assertEquals(baseNode.getChild(0).getText(), "ノード1A");
	        		assertEquals(baseNode.getChild(1).getText(), "ノード2");
	        	}

	        	window.robot.pressKey(KeyEvent.VK_DELETE);
	        	window.robot.releaseKey(KeyEvent.VK_DELETE);
	        	// After Delete the first child holds both texts joined with nothing between them.
	        	assertEquals(baseNode.getChild(0).getText(), "ノード1Aノード2");

	        	// アンドゥ
	        	window.robot.pressKey(KeyEvent.VK_CONTROL);
	            // Ctrl+Z is sent as raw robot keys while Control is held down, so it goes to the
	            // focused editor.
	            window.robot.pressKey(KeyEvent.VK_Z);
	            window.robot.releaseKey(KeyEvent.VK_Z);
	            window.robot.releaseKey(KeyEvent.VK_CONTROL);
		       	// The undo must restore both children's texts in the model, not only the editor's
		       	// display.
		       	assertEquals(baseNode.getChild(0).getText(), "ノード1A");
		       	assertEquals(baseNode.getChild(1).getText(), "ノード2");
		       	// The caret is recorded, Right is pressed once, and the caret must not move, which
		       	// shows it sits at the end of the restored first node after the undo.
		       	int lastCaret = -1;
	        	lastCaret = ((JTextComponent)comp1i.target).getCaretPosition();
	            comp1i.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
	            assertEquals(lastCaret, ((JTextComponent)comp1i.target).getCaretPosition());
	        }
		}
	}

	/**
	 * Checks that key handling still works after a node is reached by a mouse click: the content
	 * root text reaches the model on Enter, a child is split by Enter in the middle of its text,
	 * and another Enter adds a third child.
	 */
	public void testKeyOperationMouse() throws Exception {
		File testDir = new File("test-output");
		testDir.mkdirs();

        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

		// The second empty editor visited is clicked and typed into; the fixture isn't kept
		// because the following steps use the model and raw robot keys.
		window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        })
        .click()
		.enterText("コンテンツルート");

		TreeEditorFrame frame = (TreeEditorFrame)window.target;
		TreeNode rootNode = frame.getModel().getRootNode();
		TreeNode contentsRoot = rootNode.getChild(0);
		// While the text is only typed, both the root and the content root still have empty text
		// in the model.
		assertEquals(rootNode.getText(), "");
		assertEquals(contentsRoot.getText(), "");
		// The content root's panel reports itself selected once its editor has been clicked and
		// typed into.
		assertTrue(frame.getTreeEditorPanel().getPanel(contentsRoot).isSelected());
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);
		// After Enter the typed text is in the content root's model node.
		assertEquals(rootNode.getText(), "");
		assertEquals(contentsRoot.getText(), "コンテンツルート");

		JTextComponentFixture comp1 = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			private boolean afterRoot = false;
			protected boolean isMatching(JNodeRichEditor comp) {
				Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().contains("コンテンツルート")) {
						afterRoot = true;
						return false;
					} else if (! afterRoot) {
						return false;
					} else {
						afterRoot = false;
						return true;
					}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		})
		.pressKey(KeyEvent.VK_TAB)
		.releaseKey(KeyEvent.VK_TAB)
		.enterText("キーイベントが無効化されないことのテストです。");
        // "テストです。" is six characters, so six Left presses put the caret just before "テ".
        for (int i = 0; i < 6; i++) {
            comp1.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
        }
        // Enter with the caret in mid-text splits the node; the part from the caret on goes into a
        // new node.
        comp1.pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
		Thread.sleep(1000);
		// Only the split-off node contains "テストです", because the first part ends just before it.
		JTextComponentFixture comp2 = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			protected boolean isMatching(JNodeRichEditor comp) {
				Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().contains("テストです")) {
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
		// Clicking the split-off node and pressing Enter again adds one more node, so the content
		// root ends with three children and the root still has one.
		comp2.click().pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
		assertEquals(rootNode.getChildrenCount(), 1);
		TreeNode node = rootNode.getChild(0);
		assertEquals(node.getChildrenCount(), 3);
	}

	/**
	 * Same steps and checks as testKeyOperationMouse, except that Down is pressed first and the
	 * empty editor is typed into without a click of its own.
	 */
	public void testKeyOperationKey() throws Exception {
		File testDir = new File("test-output");
		testDir.mkdirs();

        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

		// The Down arrow is sent before any editor has been clicked.
		window.robot.pressKey(KeyEvent.VK_DOWN);
		window.robot.releaseKey(KeyEvent.VK_DOWN);

		window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        })
        .enterText("コンテンツルート");
        TreeEditorFrame frame = (TreeEditorFrame)window.target;
		TreeNode rootNode = frame.getModel().getRootNode();
		TreeNode contentsRoot = rootNode.getChild(0);
		assertEquals(rootNode.getText(), "");
		assertEquals(contentsRoot.getText(), "");
		// The content root's panel has to be selected even though no click selected it.
		assertTrue(frame.getTreeEditorPanel().getPanel(contentsRoot).isSelected());
        window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);
		assertEquals(rootNode.getText(), "");
		assertEquals(contentsRoot.getText(), "コンテンツルート");

		JTextComponentFixture comp1 = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			private boolean afterRoot = false;
			protected boolean isMatching(JNodeRichEditor comp) {
				Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().contains("コンテンツルート")) {
						afterRoot = true;
						return false;
					} else if (! afterRoot) {
						return false;
					} else {
						afterRoot = false;
						return true;
					}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
			}
		})
		.pressKey(KeyEvent.VK_TAB)
		.releaseKey(KeyEvent.VK_TAB)
		.enterText("キーイベントが無効化されないことのテストです。");
        for (int i = 0; i < 6; i++) {
            comp1.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
        }
        comp1.pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
		Thread.sleep(1000);
		JTextComponentFixture comp2 = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
			protected boolean isMatching(JNodeRichEditor comp) {
				Document doc = comp.getDocument();
				try {
					if (doc.getText(0, doc.getLength()).trim().contains("テストです")) {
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
		comp2.click().pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
		assertEquals(rootNode.getChildrenCount(), 1);
		TreeNode node = rootNode.getChild(0);
		assertEquals(node.getChildrenCount(), 3);
	}

	/**
	 * Walks the caret one step at a time over a one-line node and a two-line node, forward and
	 * backward, checking that each step lands on the next expected character.
	 */
	public void testCaretMove() throws Exception {
		JTextComponentFixture comp1 = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        })
    	.enterText("キャレット移動のテスト" + "1");
        // Enter creates the second node, found next as the one editor after the first.
        comp1.pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);

        // Every editor after the one containing "キャレット" matches, so the lookup relies on exactly
        // one editor following it.
        JTextComponentFixture comp2 = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
            private boolean afterFirstNode = false;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		String text = doc.getText(0, doc.getLength());
            		if (afterFirstNode) {
            			return true;
            		} else if (! text.trim().contains("キャレット")) {
            			return false;
            		} else {
            			afterFirstNode = true;
            			return false;
            		}
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        }).enterText("キャレット移動のテスト" + "2").pressKey(KeyEvent.VK_ALT).pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ALT)
        .enterText("キャレット移動のテスト" + "3");

        // テキストを確認する
        StyledDocument targetDocument = (StyledDocument)((JTextComponent)comp1.target).getDocument();
        String text = "キャレット移動のテスト1";

    	// キャレットを先頭から進める
        int oldPosition = -1;
        // Left is pressed until the caret stops moving, so it starts at the head of the node.
        while (oldPosition != ((JTextComponent)comp1.target).getCaretPosition()) {
        	oldPosition = ((JTextComponent)comp1.target).getCaretPosition();
        	comp1.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
        }
        // One Right press per character, checking the character at the caret each time, shows each
        // character takes exactly one caret step.
        for (int i = 0; i < text.length(); i++) {
        	String part = targetDocument.getText(((JTextComponent)comp1.target).getCaretPosition(), 1);
        	assertEquals(part, text.substring(i, i + 1));
            comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
        }

    	// キャレットを末尾から戻す
        oldPosition = -1;
        while (oldPosition != ((JTextComponent)comp1.target).getCaretPosition()) {
        	oldPosition = ((JTextComponent)comp1.target).getCaretPosition();
        	comp1.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
        }
        // From the end, one Left puts the caret before the last character, which the backward loop
        // reads first.
        comp1.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
        for (int i = 0; i < text.length(); i++) {
        	String part = targetDocument.getText(((JTextComponent)comp1.target).getCaretPosition(), 1);
        	// Trace: the text has 12 characters, so i = 0 gives offset 11 ("1") and i = 11 gives
        	// offset 0.
        	int offset = text.length() - i - 1;
        	assertEquals(part, text.substring(offset, offset + 1));
            comp1.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
        }

        // テキストを確認する
        targetDocument = (StyledDocument)((JTextComponent)comp2.target).getDocument();
        // The line break from Alt+Enter is expected in the document as a single "\n" with a caret
        // stop of its own.
        text = "キャレット移動のテスト2\nキャレット移動のテスト3";

    	// キャレットを先頭から進める
        oldPosition = -1;
        while (oldPosition != ((JTextComponent)comp2.target).getCaretPosition()) {
        	oldPosition = ((JTextComponent)comp2.target).getCaretPosition();
        	comp2.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
        }
        for (int i = 0; i < text.length(); i++) {
        	String part = targetDocument.getText(((JTextComponent)comp2.target).getCaretPosition(), 1);
        	assertEquals(part, text.substring(i, i + 1));
        	comp2.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
        }

    	// キャレットを末尾から戻す
        oldPosition = -1;
        while (oldPosition != ((JTextComponent)comp2.target).getCaretPosition()) {
        	oldPosition = ((JTextComponent)comp2.target).getCaretPosition();
        	comp2.pressKey(KeyEvent.VK_RIGHT).releaseKey(KeyEvent.VK_RIGHT);
        }
        comp2.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
        for (int i = 0; i < text.length(); i++) {
        	String part = targetDocument.getText(((JTextComponent)comp2.target).getCaretPosition(), 1);
        	// ゼロ幅の文字は読み飛ばす
        	if ((part.length() == 1) && (part.charAt(0) == 0xFEFF)) {
        		part = targetDocument.getText(((JTextComponent)comp2.target).getCaretPosition() + 1, 1);
        	}
        	int offset = text.length() - i - 1;
        	assertEquals(part, text.substring(offset, offset + 1));
            comp2.pressKey(KeyEvent.VK_LEFT).releaseKey(KeyEvent.VK_LEFT);
        }
	}

	public void testUpDownCursor() throws Exception {
        // -1 skips changeMargin, so the first pass runs with the default margins and the others
        // with each value set through the style dialog.
        int[] margins = new int[] {-1, 0, 50, 100, 200};
        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

        // 編集項目を作成
        JTextComponentFixture comp = window.textBox(
        new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        }).enterText("ノード1").pressKey(KeyEvent.VK_ENTER).releaseKey(KeyEvent.VK_ENTER);
        // The first node's fixture comes from the empty-editor lookup, so it is added to the list
        // before the loop fills the rest.
        List<JTextComponentFixture> compList = new ArrayList<>();
        compList.add(comp);
        // Trace: with i from 1 to 9 the loop types "ノード2" up to "ノード10", each into the editor
        // after the previous number, giving ten editors.
        for (int i = 1; i < 10; i++) {
    		final int index = i;
			comp = window.textBox(
			new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
				private boolean afterRoot = false;
				protected boolean isMatching(JNodeRichEditor comp) {
					Document doc = comp.getDocument();
					try {
						if (doc.getText(0, doc.getLength()).trim().contains("ノード" + index)) {
							afterRoot = true;
							return false;
						} else if (! afterRoot) {
							return false;
						} else {
							afterRoot = false;
							return true;
						}
					} catch (BadLocationException e) {
						e.printStackTrace();
						return false;
					}
				}
			}).enterText("ノード" + String.valueOf(i + 1))
			.pressKey(KeyEvent.VK_ENTER)
			.releaseKey(KeyEvent.VK_ENTER);
			compList.add(comp);
        }

        // The same up and down walk runs again after every margin change.
        for (final int margin : margins) {

        	if (margin >= 0) {
            	changeMargin(margin);
        	}

    		// 最初のコンポーネントにフォーカスを移動
            compList.get(0).click();

            // 次のコンポーネントをチェック
            for (int i = 0; i < compList.size() - 1; i++) {
                {
                	JTextComponentFixture comp1 = compList.get(i);
                	JTextComponentFixture comp2 = compList.get(i + 1);
                	// Before each Down press exactly the upper editor of the pair has the focus,
                	// and afterwards exactly the lower one has it.
                	assertTrue(((JTextComponent)comp1.target).hasFocus());
                	assertFalse(((JTextComponent)comp2.target).hasFocus());
            		window.robot.pressKey(KeyEvent.VK_DOWN);
            		window.robot.releaseKey(KeyEvent.VK_DOWN);
                	assertFalse(((JTextComponent)comp1.target).hasFocus());
                	assertTrue(((JTextComponent)comp2.target).hasFocus());
                }
            }

            // 戻っていく
            for (int i = compList.size() - 2; i >= 0; i--) {
                {
                	JTextComponentFixture comp1 = compList.get(i);
                	JTextComponentFixture comp2 = compList.get(i + 1);
                	// Walking back up, each Up press moves the focus from the lower editor to the
                	// upper one.
                	assertFalse(((JTextComponent)comp1.target).hasFocus());
                	assertTrue(((JTextComponent)comp2.target).hasFocus());
            		window.robot.pressKey(KeyEvent.VK_UP);
            		window.robot.releaseKey(KeyEvent.VK_UP);
                	assertTrue(((JTextComponent)comp1.target).hasFocus());
                	assertFalse(((JTextComponent)comp2.target).hasFocus());
                }
            }
        }
	}

	/**
	 * An Alt+Enter line break followed by Enter must keep both lines in the first child and add an
	 * empty second child.
	 */
	public void testDivideWithEnter1() throws Exception {
        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

		// 空のノードを取得する
    	JTextComponentFixture base = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        });

		TreeNode rootNode = ((TreeEditorFrame)window.target).getTreeEditorPanel().getRootNode();

		// ノードの数を確認する
		assertEquals(rootNode.getChildrenCount(), 1);
		assertEquals(rootNode.getChild(0).getText(), "");

		// 文字を入力する
		base.click();
		base.enterText("Test1");
		// Alt is held down around Enter, which makes a line break inside the node instead of a new
		// node.
		window.robot.pressKey(KeyEvent.VK_ALT);
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ALT);
		base.enterText("Test2");
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);

		// ノードの数を確認する
		assertEquals(rootNode.getChildrenCount(), 2);
		// The model text of the first child is both lines joined by "\n".
		assertEquals(rootNode.getChild(0).getText(), "Test1\nTest2");
		assertEquals(rootNode.getChild(1).getText(), "");
	}

	/**
	 * Same as testDivideWithEnter1, but the focus goes to the root editor and back before Enter.
	 */
	public void testDivideWithEnter2() throws Exception {
        Dimension size = ((Frame)window.target).getSize();
		size.height = Math.max(size.height, 700);
		((Frame)window.target).setSize(size);

		// 最初の空のノードを取得する
		JTextComponentFixture root = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	// count == 1 picks the first empty editor visited, the root's editor, while the second
        	// matcher below picks every later empty one.
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count == 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        });

    	JTextComponentFixture base = window.textBox(
		new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
        	private int count = 0;
            protected boolean isMatching(JNodeRichEditor comp) {
            	Document doc = comp.getDocument();
            	try {
            		if (doc.getText(0, doc.getLength()).trim().length() != 0) {
            			return false;
            		}
            		count++;
           			return (count != 1);
				} catch (BadLocationException e) {
					e.printStackTrace();
					return false;
				}
            }
        });

		TreeNode rootNode = ((TreeEditorFrame)window.target).getTreeEditorPanel().getRootNode();

		// ノードの数を確認する
		assertEquals(rootNode.getChildrenCount(), 1);
		assertEquals(rootNode.getChild(0).getText(), "");

		// 文字を入力する
		base.click();
		base.enterText("Test1");
		window.robot.pressKey(KeyEvent.VK_ALT);
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ALT);
		base.enterText("Test2");
		// The expected texts show that Enter after the focus comes back still keeps both lines in
		// the first child and adds one empty node.
		root.click();
		base.click();
		window.robot.pressKey(KeyEvent.VK_ENTER);
		window.robot.releaseKey(KeyEvent.VK_ENTER);

		// ノードの数を確認する
		assertEquals(rootNode.getChildrenCount(), 2);
		assertEquals(rootNode.getChild(0).getText(), "Test1\nTest2");
		assertEquals(rootNode.getChild(1).getText(), "");
	}

	/**
	 * まだ大きさもレイアウトも決まっていないエディタは、基準線を持たない（null を返す）。
	 */
	public void testMarginBeforeLayout() {
		// GuiActionRunner runs the query on the event dispatch thread and returns its result to
		// the test thread.
		Integer margin = GuiActionRunner.execute(new GuiQuery<Integer>() {
			protected Integer executeInEDT() {
				TreeEditorPanel panel = ((TreeEditorFrame)window.target).getTreeEditorPanel();
				// The editor already shown for the content node is only used to reach its
				// TreeNodePanel ancestor.
				JComponent shown = panel.getPanel(panel.getRootNode().getChild(0)).getContentComponent();
				TreeNodePanel nodePanel = (TreeNodePanel)SwingUtilities.getAncestorOfClass(TreeNodePanel.class, shown);
				// The factory builds a new editor for that panel, which is never added to a
				// container or laid out before its margin is read.
				RichEditor editor = (RichEditor)panel.getContentComponentFactory().create(nodePanel, true, true);
				return editor.getMargin(HasMargin.Location.TOP_BASE);
			}
		});
		assertNull(margin);
	}

	public void setUp() {
		// The frame is built on the event dispatch thread by a query that receives this test
		// instance.
		TreeEditorFrame frame = (TreeEditorFrame)GuiActionRunner.execute(new RichEditorTestFrameQuery(this));
        window = new FrameFixture(frame);
		// Showing the frame is needed before any lookup, since the tests find showing components.
		window.show(); // shows the frame to test
	}

	public void tearDown() {
		if (window != null) {
			// cleanUp releases the robot and the windows it opened; setting the field to null
			// makes a second tearDown do nothing.
			window.cleanUp();
			window = null;
		}
	}

	/**
	 * Sets one margin value on each of the nine level nodes in the style settings dialog,
	 * confirming each node dialog and then the settings dialog.
	 */
	private void changeMargin(final int margin) throws InterruptedException {
		// 設定メニューを開く
		{
			// The menu item is matched by its exact text; a null item passed to the matcher makes
			// it throw.
			window.menuItem(
			new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
	    		protected boolean isMatching(JMenuItem item) {
					if (item == null) {
						throw new IllegalArgumentException();
					}
	    			if (item.getText().equals("スタイルの設定...")) {
						return true;
					} else {
						return false;
					}
				}
			}).click();
		}

		// ダイアログを表示させる
		{
			// The short pause gives the settings dialog time to appear before it is looked up.
			Thread.sleep(500);

			// Only a visible style settings dialog matches.
			DialogFixture dialog = window.dialog(
					new GenericTypeMatcher<StyleSettingDialog>(StyleSettingDialog.class) {
						protected boolean isMatching(StyleSettingDialog dialog) {
							return dialog.isVisible();
						}
					});

			// The preview editors in the dialog are labelled "レベル1ノード" up to "レベル9ノード", and each
			// is edited in turn.
			for (int i = 1; i <= 9; i++) {
				final int index = i;
				// ノードのテキストをダブルクリックする
				JTextComponentFixture textBox = dialog.textBox(
						new GenericTypeMatcher<JNodeRichEditor>(JNodeRichEditor.class) {
							protected boolean isMatching(JNodeRichEditor comp) {
								Document doc = comp.getDocument();
								try {
									if (doc.getText(0, doc.getLength()).trim().contains("レベル" + String.valueOf(index) + "ノード")) {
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
				// Double-clicking a level's preview editor opens that level's node style dialog.
				textBox.doubleClick();

				// 編集ダイアログが表示された
				DialogFixture nodeDialog = dialog.dialog(
				new GenericTypeMatcher<JDialog>(JDialog.class) {
					// A dialog matches only if its title contains the node-style text and it is
					// visible, so node dialogs already closed are skipped.
					protected boolean isMatching(JDialog dialog) {
						if (! dialog.getTitle().contains("ノードスタイルの変更")) {
							return false;
						} else {
							return dialog.isVisible();
						}
					}
				});

				JSpinnerFixture spinner = nodeDialog.spinner(
				new GenericTypeMatcher<JSpinner>(JSpinner.class) {
					// The count rises for every spinner visited, so count == 2 picks the second
					// spinner in traversal order; which spinner that is depends on the order of
					// the node dialog's components.
					private int count = 0;
					protected boolean isMatching(JSpinner spinner) {
						if (spinner == null) {
							throw new IllegalArgumentException();
						}
						count++;
						if (count == 2) {
							return true;
						} else {
							return false;
						}
					}
				});
				// enterTextAndCommit types the value and commits it to the spinner model, so the
				// OK click below sees the new number.
				spinner.enterTextAndCommit(String.valueOf(margin));
				JButtonFixture nodeOKButton = nodeDialog.button(
				new GenericTypeMatcher<JButton>(JButton.class) {
					protected boolean isMatching(JButton button) {
						if (button == null) {
							throw new IllegalArgumentException();
						}
						// Only a visible button whose text contains "OK" matches inside the node
						// dialog.
						if (button.getText().contains("OK")) {
							return button.isVisible();
						} else {
							return false;
						}
					}
				});
				nodeOKButton.click();
			}

			// ダイアログのOKボタンの取得
			JButtonFixture okButton = dialog.button(
			new GenericTypeMatcher<JButton>(JButton.class) {
				// The settings dialog's OK button has to be visible, and so must every ancestor up
				// to the top, so an OK button inside a hidden container, such as one in a closed
				// node dialog, is not counted.
				protected boolean isMatching(JButton button) {
					if (button == null) {
						throw new IllegalArgumentException();
					}
					if (! button.isVisible()) {
						return false;
					}
					Container parent = button.getParent();
					while (parent != null) {
						if (! parent.isVisible()) {
							return false;
						}
						parent = parent.getParent();
					}
					// After the visibility checks, the button text must contain "OK".
					if (button.getText().contains("OK")) {
						return true;
					} else {
						return false;
					}
				}
			});

			// ダイアログを閉じる
			okButton.click();
		}
	}
}
