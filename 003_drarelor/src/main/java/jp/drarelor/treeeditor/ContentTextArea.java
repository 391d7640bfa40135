/*
 * Builds an editable Swing text area for one tree node's text, delegating structural key handling
 * (Tab, Enter, Backspace, Delete, neighbour lookup) to subclasses. An inner listener snapshots the
 * text and reports each real edit through notifyValueChanged. The caret-placement methods and the
 * key adapter use modelToView rectangles to decide whether the caret sits on the first or last
 * visual line, so vertical movement can pass between neighbouring components. For editable areas,
 * a wrapping drop listener sends plain-string drags to this area and node data to the enclosing
 * node panel. A modal dialog lets the user paste clipboard content as text or as nodes.
 */
package jp.drarelor.treeeditor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Keymap;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.action.CopyActionListener;
import jp.drarelor.treeeditor.action.CutActionListener;
import jp.drarelor.treeeditor.action.PasteActionListener;
import jp.drarelor.treeeditor.action.TreeEditorAction;

/**
 * テキストコンテントのエディタ機能を実装した<code>JTextArea</code>。
 */
public abstract class ContentTextArea extends JTextArea implements FocusableContentComponent, TreeNodeListener, Autoscroll {

	private static final long serialVersionUID = 1L;

	/**
	 * Paste-type codes returned by TypeSelectionDialog and checked in SelectorImpl; 0 doubles as
	 * the dialog's initial value, so closing the window without pressing a button reads as
	 * canceled.
	 */
	private static final int TYPE_CANCELED = 0;
	private static final int TYPE_TREE_NODES = 1;
	private static final int TYPE_TEXT = 2;

	/** このコンテントが配置されたツリーノード */
	private TreeNode node;
		
	/** このテキストエリアが配置された親パネル */
	private TreeEditorPanel parentPanel;
	
	/** テキストイベントを扱うリスナー*/
	private TextListenerImpl listener;
	
	/** 現在の選択情報 */
	private SelectionElement currentSelection;

	
	/**
	 * テキストエリアを構築する。
	 * @param panel ノードを含む親{@link TreeNodePanel}。null不可。
	 * @param node このコンポーネントに含まれるツリーノード。null不可。
	 * @param text 初期表示するテキスト。null可。
	 * @param editable 編集可能な場合はtrue、不可能な場合はfalse。
	 */
	public ContentTextArea(TreeNodePanel panel, TreeNode node, String text, boolean editable) {
		if ((panel == null) || (node == null)) throw new IllegalArgumentException();
		this.node = node;
		this.parentPanel = panel.getTreeEditorPanel();
		// setText runs before the listener exists, so the initial text is never reported as a user
		// edit.
		this.currentSelection = null;
		setText(text);
		setDragEnabled(true);
		initActions(parentPanel);
		setEditable(editable);
		if (editable) {
			// The default drop target must be read before setDropTarget(null) detaches it, because
			// the wrapper forwards accepted drags to that original target.
			DropTargetListener dtl = new WrappedDropTargetListener(panel, getDropTarget());
			setDropTarget(null);
			// DropTargetをこのコンポーネントに追加
			new FixedDropTarget(this, dtl);
			// The listener is created after setText, so its first snapshot already holds the
			// initial text.
			listener = new TextListenerImpl(this);
			addKeyListener(listener);
			addFocusListener(listener);
			addMouseListener(listener);
			parentPanel.addTreeEditorPanelListener(listener);
		}
		// Registered for both editable and read-only areas, so dispose must always remove it.
		node.addTreeNodeListener(this);
	}
		
	/**
	 * このテキストエディタを解放する。
	 */
	public void dispose() {
		// Undoes the two registrations that point from longer-lived objects (the node and the
		// panel) back to this area.
		node.removeTreeNodeListener(this);
		if (listener != null) {
			parentPanel.removeTreeEditorPanelListener(listener);
			listener = null;
		}
	}

	/**
	 * このテキストエリアの機能を実装した{@link TreeEditorKeyAdapter}
	 * オブジェクトを返す。
	 * @return {@link TreeEditorKeyAdapter}オブジェクト。
	 */
	public TreeEditorKeyAdapter<ContentTextArea> createKeyAdapter() {
		return new TextKeyAdapter(parentPanel, node, this);
	}
	
	/* (非 Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		super.paint(g);
		// Drawn after super.paint so the selection overlay sits on top of the text.
		parentPanel.getSelectionRenderer().render(g, getSize(), currentSelection);
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.PhysicalContentComponent#setSelection(jp.drarelor.treeeditor.SelectionElement)
	 */
	public void setSelection(SelectionElement selection) {
		this.currentSelection = selection;
		// Repaint is needed because paint is the only place the selection is drawn.
		repaint();
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.FocusableContentComponent#setCaretX(int, int)
	 */
	public void setCaretX(int cursorX, int direction) {
		try {
			int min = 0;
			int max = -1;
			int length = getDocument().getLength();
			// 0: 先頭行から探す、1: 末尾行から探す
			if (direction == 0) {
				// Walks forward while each character's rectangle is still on the top line: y
				// divided by line height is 0 there, e.g. y=16 with height 16 gives 1 and stops
				// the scan.
				for (int i = 0; i < length; i++) {
					Rectangle rect = modelToView(i);
					if (rect == null) break;
					int gap = rect.y;
					if (gap / rect.height > 0) break;
					max = i;
				}
				// When the whole text fits on one line, max is widened to length so the position
				// after the last character can also be chosen.
				if (max == length - 1) {
					max = length;
				}
			} else if (direction == 1) {
				max = length;
				Rectangle tailRect = modelToView(length);
				if (tailRect == null) return;
				int tailY = tailRect.y + tailRect.height;
				// Walks backward from the end while each position's bottom edge shares the bottom
				// line with the end-of-text rectangle, leaving min at the first position of that
				// line.
				for (int i = length; i >= 0; i--) {
					Rectangle rect = modelToView(i);
					if (rect == null) break;
					int gap = tailY - (rect.y + rect.height);
					if (gap / rect.height > 0) break;
					min = i;
				}
			} else {
				throw new IllegalArgumentException();
			}
			// Guards the case where neither scan found a usable range.
			if (min > max) return;
			int caretPosition = findCaretPosition(min, max, cursorX);
			setCaretPosition(caretPosition);
			requestFocus();
		} catch (BadLocationException e) {
			new ExceptionDialog(e).show();
		}
	}
	
	/**
	 * キャレットをテキストの先頭(0)または末尾(1)に移動する。
	 */
	public void setCaretY(int cursorY, int direction) {
		if (direction == 0) {
			setCaretPosition(0);
			requestFocus();
		} else if (direction == 1) {
			// getText().length() is the position after the last character, so the caret goes past
			// the final character.
			setCaretPosition(getText().length());
			requestFocus();
		} else {
			throw new IllegalArgumentException();
		} 
	}

	/**
	 * コンテントに貼り付ける{@link Transferable}に含まれる
	 * データタイプを選択するための{@link TransferableTypeSelector}
	 * オブジェクトを生成する。
	 * @return {@link TransferableTypeSelector}インターフェースを実装した
	 * オブジェクト。
	 */
	public TransferableTypeSelector createTypeSelector() {
		return new SelectorImpl(this);
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.ContentComponent#getNode()
	 */
	public TreeNode getNode() {
		return node;
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#childChanged(jp.drarelor.treeeditor.TreeNode, int, jp.drarelor.treeeditor.TreeNode)
	 */
	public void childChanged(TreeNode source, int action, TreeNode child) {
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#metadataAdded(jp.drarelor.treeeditor.TreeNode, jp.drarelor.treeeditor.Metadata)
	 */
	public void metadataAdded(TreeNode source, Metadata metadata) {
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#metadataChanged(jp.drarelor.treeeditor.TreeNode, jp.drarelor.treeeditor.Metadata)
	 */
	public void metadataChanged(TreeNode source, Metadata metadata) {
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#metadataRemoved(jp.drarelor.treeeditor.TreeNode, jp.drarelor.treeeditor.Metadata)
	 */
	public void metadataRemoved(TreeNode source, Metadata metadata) {
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#metadatasUpdated(jp.drarelor.treeeditor.TreeNode)
	 */
	public void metadatasUpdated(TreeNode source) {
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#parentChanged(jp.drarelor.treeeditor.TreeNode, jp.drarelor.treeeditor.TreeNode)
	 */
	public void parentChanged(TreeNode source, TreeNode parent) {
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#propertyChanged(jp.drarelor.treeeditor.TreeNode, int, java.lang.Object)
	 */
	public void propertyChanged(TreeNode source, int prop, Object value) {
	}

	/* (非 Javadoc)
	 * @see javax.swing.text.JTextComponent#setText(java.lang.String)
	 */
	public void setText(String t) {
		// Refreshing the listener's snapshot makes a programmatic text change invisible to
		// notifyValueChanged; the next comparison starts from this new text.
		super.setText(t);
		if (listener != null) listener.refresh();
	}

	/* (非 Javadoc)
	 * @see java.awt.dnd.Autoscroll#autoscroll(java.awt.Point)
	 */
	public void autoscroll(Point cursorLocn) {
		int height = getHeight();
		int width = getWidth();
		Rectangle rect = new Rectangle(0, cursorLocn.y - (height / 2), width, height);
		rect.add(new Rectangle(0, 0, width, height));
		scrollRectToVisible(rect);
	}

	/* (非 Javadoc)
	 * @see java.awt.dnd.Autoscroll#getAutoscrollInsets()
	 */
	public Insets getAutoscrollInsets() {
		// Top and bottom insets equal the full height and side insets are zero, so the vertical
		// inset bands cover the whole area.
		int height = getHeight();
		int width = 0;
		return new Insets(height, width, height, width);
	}

	/**
	 * このテキストエリアの上下で
	 * 最も近いコンポーネントを取得する。
	 * @param direction 検索する方向。
	 * @param includeChild 子コンポーネントを検索対象に含める場合はtrue。
	 * @return 該当するコンポーネント。
	 * 存在しなかった場合は<code>null</code>。
	 */
	protected abstract JComponent getComponentRelative(int direction, boolean includeChild);
	
	/**
	 * テキストエリアのキーイベントのうち
	 * TABキーを処理する。
	 * サブクラスは、この処理を行うための最小限の処理のみを
	 * 実装しなければならない。
	 * @param withShift SHIFTキーが押下されている場合はtrue。
	 */
	protected abstract void doTab(boolean withShift);
	
	/**
	 * テキストエリアのキーイベントのうち
	 * Enterキーを処理する。
	 * サブクラスは、この処理を行うための最小限の処理のみを
	 * 実装しなければならない。
	 * @param withAlt ALTキーが押下されている場合はtrue。
	 */
	protected abstract void doEnter(boolean withAlt);
	
	/**
	 * テキストエリアのキーイベントのうち
	 * 後方削除を処理する。
	 * サブクラスは、この処理を行うための最小限の処理のみを
	 * 実装しなければならない。
	 * @return 処理結果。
	 */
	protected abstract boolean doBackSpace();
	
	/**
	 * テキストエリアのキーイベントのうち
	 * 前方削除を処理する。
	 * サブクラスは、この処理を行うための最小限の処理のみを
	 * 実装しなければならない。
	 * @return 処理結果。
	 */
	protected abstract boolean doDelete();
	
	/**
	 * このテキストエリアの値が変化した際の通知を処理する。
	 * サブクラスは、これを実装しなければならない。
	 * @param newValue このテキストエリアの変更内容。
	 * @param newCursor 新しいキャレット位置。
	 * @param oldValue 変更前のテキスト。
	 * @param oldCursor 変更前のキャレット位置。
	 */
	protected abstract void notifyValueChanged(String newValue, int newCursor, String oldValue, int oldCursor);

	/**
	 * 改行文字を現在の文字位置に挿入する。
	 */
	protected void insertNewLine() {
		// A negative caret position is skipped instead of passed to insert.
		int pos = getCaretPosition();
		if (pos < 0) return;
		insert("\n", pos);
	}

	/**
	 * コンテントのテキストを変更する。
	 * 値が現在と異なる場合に変更を実行する。
	 * @param text 新しいテキスト。null不可。
	 */
	protected void setContentText(String text) {
		// Equal text returns early, so setText and the listener refresh it triggers run only for a
		// real change.
		if (text == null) throw new IllegalArgumentException();
		if (this.getText().equals(text)) return;
		setText(text);
	}

	/**
	 * このコンポーネントが配置されている{@link TreeEditorPanel}を返す。
	 * @return {@link TreeEditorPanel}オブジェクト。
	 */
	protected TreeEditorPanel getTreeEditorPanel() {
		return this.parentPanel;
	}

	/**
	 * 直前のコンポーネントのキャレットを末尾に設定する。
	 */
	protected void setPreviousEndOfCaret() {
		// Searches backwards with includeChild true; a neighbour that is not a
		// FocusableContentComponent is ignored.
		JComponent comp = getComponentRelative(0, true);
		if (comp == null) return;
		if (!(comp instanceof FocusableContentComponent)) return;
		FocusableContentComponent fcomp = (FocusableContentComponent)comp;
		// 本来はModel座標なので本当はよくない実装だが、Yパラメータは使われていないのであえてこれで行く
		fcomp.setCaretY(comp.getHeight(), 1);
	}
	
	/**
	 * 次のコンポーネントのキャレットを先頭に設定する。
	 */
	protected void setNextBeginOfCaret() {
		// Searches forwards with includeChild false, so only components after this one are
		// candidates.
		JComponent comp = getComponentRelative(1, false);
		if (comp == null) return;
		if (!(comp instanceof FocusableContentComponent)) return;
		FocusableContentComponent fcomp = (FocusableContentComponent)comp;
		// 本来はModel座標なので本当はよくない実装だが、Yパラメータは使われていないのであえてこれで行く
		fcomp.setCaretY(0, 0);
	}

	/**
	 * minからmaxの間で最もxに近いキャレット位置を返す。
	 * @param min minより小さい値を持つキャレット位置への移動は許可しない。
	 * @param max maxより大きい値を持つキャレット位置への移動は許可しない。
	 * @param x 近傍のキャレット位置を見つけるためのcursorX値。
	 * @return キャレット位置。
	 * @throws BadLocationException テキストのサイズが不正な場合。
	 */
	private int findCaretPosition(int min, int max, int x) throws BadLocationException {
		// Empty documents return 0 at once because the length-1 lookup below would be invalid.
		int len = getDocument().getLength();
		if (len == 0) return 0;
		int minX = -1;
		int targetX = 0;
		// Scans min..max inclusive and keeps the position whose x is closest to x; only a strictly
		// smaller distance replaces the best, so ties keep the earlier position. Example:
		// positions at x 0,10,20 with x=14 pick the one at 10 (distance 4).
		for (int i = min; i <= max; i++) {
			int rcX = 0;
			// The end-of-text position has no character of its own, so its x is taken from the
			// right edge of the last character.
			if (i == len) {
				Rectangle rect = modelToView(i - 1);
				if (rect == null) continue;
				rcX = rect.x + rect.width;
			} else {
				Rectangle rect = modelToView(i);
				if (rect == null) continue;
				rcX = rect.x;
			}
			int diffX = Math.abs(rcX - x);
			// minX starts negative as a "no candidate yet" marker; if every rectangle is null the
			// method returns 0.
			if (minX < 0)  {
				minX = diffX;
				targetX = i;
			} else if (minX > diffX) {
				minX = diffX;
				targetX = i;
			}
		}
		return targetX;
	}
	
	/**
	 * テキストエリアのキーアクションを初期化する。
	 */
	private void initActions(TreeEditorPanel panel) {
		if (panel == null) throw new IllegalArgumentException();
		int ctrlDownMask = InputEvent.CTRL_DOWN_MASK;
		// The platform menu shortcut mask is what the bindings below use.
		ctrlDownMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		Keymap keymap = getKeymap();
		
		// CTRL-Vキーバインド：貼り付け
		KeyStroke ctrlVKey = KeyStroke.getKeyStroke(KeyEvent.VK_V, ctrlDownMask);
		KeyStroke shiftInsertKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK);
		// Each shortcut pair shares a single Action instance, so both keys run the same listener.
		Action pasteAction = new TreeEditorAction(new PasteActionListener());
		keymap.addActionForKeyStroke(ctrlVKey, pasteAction);
		keymap.addActionForKeyStroke(shiftInsertKey, pasteAction);

		// CTRL-Xキー：カット
		KeyStroke ctrlXKey = KeyStroke.getKeyStroke(KeyEvent.VK_X, ctrlDownMask);
		KeyStroke shiftDeleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK);
		Action cutAction = new TreeEditorAction(new CutActionListener());
		keymap.addActionForKeyStroke(ctrlXKey, cutAction);
		keymap.addActionForKeyStroke(shiftDeleteKey, cutAction);

		// CTRL-Cキー：コピー
		KeyStroke ctrlCKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, ctrlDownMask);
		KeyStroke ctrlInsertKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ctrlDownMask);
		Action copyAction = new TreeEditorAction(new CopyActionListener());
		keymap.addActionForKeyStroke(ctrlCKey, copyAction);
		keymap.addActionForKeyStroke(ctrlInsertKey, copyAction);
	}
	


	/**
	 * コンテントに貼り付ける時のデータタイプを選択するための
	 * <code>TransferableTypeSelector</code>の実装。
	 */
	private class SelectorImpl implements TransferableTypeSelector {
		private ContentTextArea owner;
		private JTextArea targetTextArea;
		
		public SelectorImpl(ContentTextArea owner) {
			if (owner == null) throw new IllegalArgumentException();
			this.owner = owner;
			this.targetTextArea = null;
		}

		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.TransferableTypeSelector#selectType(java.awt.datatransfer.Transferable)
		 */
		public DataFlavor[] selectType(Transferable trans) {
			if (trans == null) throw new IllegalArgumentException();
			// Content with neither a string nor the node XML flavor skips the dialog and returns
			// the default flavors.
			if (!trans.isDataFlavorSupported(DataFlavor.stringFlavor) 
				&& !trans.isDataFlavorSupported(TransferableNode.getXmlFlavor())) {
				return TransferableNode.getDefaultFlavors();
			}
			TreeEditorFrame frame = TreeEditorFrame.getFrame(parentPanel);
			TypeSelectionDialog dlg = new TypeSelectionDialog(frame);
			// showDialog blocks until a button closes the modal dialog.
			int type = dlg.showDialog();
			if (type == TYPE_CANCELED) {
				return null;
			} else if (type == TYPE_TEXT) {
				// Only the text choice records the paste target; for node pastes getPasteTextArea
				// keeps returning null.
				targetTextArea = owner;
				return new DataFlavor[] {
					DataFlavor.stringFlavor,
				};
			} else if (type == TYPE_TREE_NODES) {
				// Node pasting lists the XML flavor first, with the string flavor after it.
				return new DataFlavor[] {
					TransferableNode.getXmlFlavor(),
					DataFlavor.stringFlavor,
				};
			} else {
				throw new IllegalStateException();
			}
		}

		/**
		 * Returns null until selectType has returned for the text choice.
		 */
		public JTextArea getPasteTextArea() {
			return targetTextArea;
		}
	}

	/**
	 * 文字列扱いでの貼り付けとノードとしての貼り付けのうち
	 * どちらかを選択するためのダイアログを実装したクラス。
	 */
	private class TypeSelectionDialog extends JDialog {
		private static final long serialVersionUID = 1L;

		private int type;
		private JButton[] buttons;
		
		public TypeSelectionDialog(JFrame owner) {
			// Modal, so setVisible(true) in showDialog blocks until close hides the dialog.
			super(owner, true);
			setTitle("\u8cbc\u308a\u3064\u3051\u5f62\u5f0f\u306e\u9078\u629e");
			type = 0;
			buttons = null;
			init(owner);
		}
		
		public int showDialog() {
			// Requires init to have filled buttons; the first button is the text-paste option, so
			// Enter picks text pasting by default.
			getRootPane().setDefaultButton(buttons[0]);
			buttons[0].requestFocusInWindow();
			setVisible(true);
			return type;
		}
				
		/**
		 * Stores the choice before hiding; hiding ends the blocked setVisible call and showDialog
		 * then returns this value.
		 */
		private void close(int type) {
			this.type = type;
			setVisible(false);
		}
		
		private void init(JFrame owner) {
			if (owner == null) throw new IllegalArgumentException();
			Container c = getContentPane();
			c.setLayout(new BorderLayout());
			JLabel label = new JLabel("\u8cbc\u308a\u3064\u3051\u5f62\u5f0f\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
			label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			c.add(label, BorderLayout.CENTER);
			c.add(createButtonPanel(), BorderLayout.SOUTH);
	
			pack();
			Point ownerPoint = owner.getLocation();
			Dimension ownerSize = owner.getSize();
			Dimension baseSize = getSize();
			// Centres the packed dialog over the owner. Example: owner at (100,100) sized 800x600,
			// dialog 300x100 gives (350,350).
			Point p = new Point(ownerPoint.x + (ownerSize.width - baseSize.width) / 2, 
								ownerPoint.y + (ownerSize.height - baseSize.height) / 2);
			setLocation(p);
		}
		
		private JPanel createButtonPanel() {
			JPanel panel = new JPanel(new FlowLayout());
			// Button order fixes which action showDialog makes the default: text, then nodes, then
			// cancel.
			buttons = new JButton[] {
				createButton(
					new ImportTypeAction("\u30c6\u30ad\u30b9\u30c8\u3068\u3057\u3066\u8cbc\u308a\u3064\u3051(T)", TYPE_TEXT), 
					'T'),
				createButton(
						new ImportTypeAction("\u30ce\u30fc\u30c9\u3068\u3057\u3066\u8cbc\u308a\u3064\u3051(N)", TYPE_TREE_NODES), 
						'N'),
				createButton(
						new ImportTypeAction("\u30ad\u30e3\u30f3\u30bb\u30eb(C)", TYPE_CANCELED), 
						'C'),
			};
			for (int i = 0; i < buttons.length; i++) {
				panel.add(buttons[i]);
			}
			return panel;
		}
		
		private JButton createButton(Action action, char mnemonic) {
			if (action == null) throw new IllegalArgumentException();
			JButton bt = new JButton(action);
			bt.setMnemonic(mnemonic);
			// Each label ends in a three-character suffix such as "(T)", so length-2 points at the
			// letter inside the parentheses and underlines it.
			int pos = ((String)action.getValue(Action.NAME)).length() - 2;
			bt.setDisplayedMnemonicIndex(pos);
			return bt;
		}
		
		private class ImportTypeAction extends AbstractAction {
			private static final long serialVersionUID = 1L;

			private int targetType;
			
			/**
			 * インスタンスを構築する。
			 * @param text アクションのテキスト。
			 * @param type 対応するモード。
			 */
			public ImportTypeAction(String text, int type) {
				super(text);
				this.targetType = type;
			}
			
			/* (非 Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent event) {
				// Every button closes the dialog and reports its own type code.
				close(targetType);
			}
			
		}
	}

	/**
	 * <code>JTextArea</code>で発生したイベントを
	 * リスンするリスナーの実装クラス。
	 */
	private class TextListenerImpl 
			implements KeyListener, 
			FocusListener, 
			MouseListener, 
			TreeEditorPanelListener 
	{
		/** イベントソース */
		private JTextArea source;
		/** 変更前の値 */
		private String oldValue;
		/** 変更前のキャレット位置 */
		private int oldCursor;
		/** フォーカスが別のコンポーネントから入ったことを示すフラグ */
		private boolean focusChanged;
		
		/**
		 * インスタンスを構築する。
		 * @param source リスンの対象となるテキスト部品。
		 */
		public TextListenerImpl(JTextArea source) {
			this.source = source;
			this.oldValue = source.getText();
			this.focusChanged = false;
		}

		/**
		 * Called from setText so programmatic changes become the new baseline without a
		 * notification.
		 */
		public void refresh() {
			this.oldValue = source.getText();
			this.oldCursor = source.getCaretPosition();
		}
		
		/*
		 * 以下キーイベントに関して
		 * 「入力で値が変化したかどうか」を監視する。
		 */
		/* (非 Javadoc)
		 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
		 */
		public void keyPressed(KeyEvent ev) {
			// Every key event only compares text; no notification fires unless the text differs
			// from the snapshot.
			notifyChanged();
		}

		/* (非 Javadoc)
		 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
		 */
		public void keyReleased(KeyEvent ev) {
			notifyChanged();
		}

		/* (非 Javadoc)
		 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
		 */
		public void keyTyped(KeyEvent ev) {
			notifyChanged();
		}

		/* (非 Javadoc)
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
		}

		/* (非 Javadoc)
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			// Losing focus flushes a pending change that no key event caught.
			notifyChanged();
		}

		/* (非 Javadoc)
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(MouseEvent e) { }

		/* (非 Javadoc)
		 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
		 */
		public void mouseEntered(MouseEvent e) { }

		/* (非 Javadoc)
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent e) { }

		/* (非 Javadoc)
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent e) {
			if (!e.isShiftDown()) return;
			// Clears the flag at the start of a shift-click so only a focus change during the
			// click is detected.
			this.focusChanged = false;
		}

		/* (非 Javadoc)
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e) {
			if (!e.isShiftDown()) return;
			// If focus moved between shift-press and shift-release, the caret is set to its dot,
			// which collapses the selection to the caret.
			if (focusChanged) {
				int dot = getCaret().getDot();
				setCaretPosition(dot);
				focusChanged = false;
			}
		}

		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#focusChanged(jp.drarelor.treeeditor.TreeEditorPanel, jp.drarelor.treeeditor.TreeNode, int)
		 */
		public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int colIndex) {
			this.focusChanged = true;
		}

		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#modelChanged(jp.drarelor.treeeditor.TreeEditorPanel)
		 */
		public void modelChanged(TreeEditorPanel source) {
		}
		
		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#structureChanged(jp.drarelor.treeeditor.TreeEditorPanel)
		 */
		public void structureChanged(TreeEditorPanel source) {
		}

		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#selectionChanged(jp.drarelor.treeeditor.TreeEditorPanel)
		 */
		public void selectionChanged(TreeEditorPanel source) {
		}

		/* (非 Javadoc)
		 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#selectionRendererChanged(jp.drarelor.treeeditor.TreeEditorPanel)
		 */
		public void selectionRendererChanged(TreeEditorPanel source) {
			// paint reads the renderer from the panel each time, so a repaint is enough to apply a
			// new renderer.
			repaint();
		}
		
		/**
		 * 編集による値の変更通知を行う。
		 */
		private void notifyChanged() {
			String changed = source.getText();
			// Returns early when text is unchanged, so repeated key events do not notify twice.
			if (oldValue.equals(changed)) return;
			String oldV = oldValue;
			int oldC = oldCursor;
			// The snapshot is updated before the subclass is notified, so a setText inside
			// notifyValueChanged refreshes it and the same edit is not reported again.
			oldValue = changed;
			oldCursor = source.getCaretPosition();
			notifyValueChanged(changed, source.getCaretPosition(), oldV, oldC);
		}
		
	}
	
	/**
	 * テキストエリアのキーボード、マウスイベントを管理する。
	 * {@link TreeEditorKeyAdapter}の具象クラスとして定義される。
	 */
	private class TextKeyAdapter extends TreeEditorKeyAdapter<ContentTextArea> {
		
		/**
		 * インスタンスを構築する。
		 * @param panel このアダプタが配置されたパネル。
		 * @param node このアダプタが配置されたノード。
		 * @param component このインスタンスをリスナーとする源であるコンポーネント。
		 */
		public TextKeyAdapter(TreeEditorPanel panel, TreeNode node, ContentTextArea component) {
			super(panel, node, component);
		}

		/**
		 * カレットを引数で指定された方向に移動可能かどうか判定する。
		 * 方向は 0: 上、1: 下、3: 後方、2: 前方。
		 */
		protected int acceptMoving(int direction) {
			try {
				if (direction == 0) {
					return acceptUp();
				} else if (direction == 1) {
					return acceptDown();
				} else if (direction == 3) {
					// Backward: only the position before the first character counts as the edge.
					if (getCaretPosition() == 0) {
						return 0;
					} else {
						return -1;
					}
				} else if (direction == 2) {
					// Forward: the edge is reached only at the position after the last character.
					if (getCaretPosition() < getText().length()) {
						return -1;
					} else {
						return 0;
					}
				} else {
					throw new IllegalArgumentException();
				}
			} catch (BadLocationException e) {
				// A layout failure shows a dialog and returns -1, which is the non-edge value.
				new ExceptionDialog(e).show();
				return -1;
			}
		}

		/**
		 * エンターキーイベントを処理する。
		 * {@link ContentTextArea#doEnter}に委譲する。
		 */
		protected void doEnter(boolean withAlt) {
			((ContentTextArea)getComponent()).doEnter(withAlt);
		}

		/**
		 * TABキーイベントを処理する。
		 * {@link ContentTextArea#doTab}に委譲する。
		 */
		protected void doTab(boolean withShift) {
			((ContentTextArea)getComponent()).doTab(withShift);
		}
		
		/**
		 * 1文字後方削除を処理する。
		 * {@link ContentTextArea#doBackSpace}に委譲する。
		 */
		protected boolean doBackSpace() {
			return ((ContentTextArea)getComponent()).doBackSpace();
		}

		/**
		 * 1文字前方削除を処理する。
		 * {@link ContentTextArea#doDelete}に委譲する。
		 */
		protected boolean doDelete() {
			return ((ContentTextArea)getComponent()).doDelete();
		}
		
		/**
		 * コンポーネントの相対位置を取得する。
		 * {@link ContentTextArea#getComponentRelative}に委譲する。
		 */
		protected JComponent getComponentRelative(int direction, boolean includeChild) {
			return ((ContentTextArea)getComponent()).getComponentRelative(direction, includeChild);
		}

		/**
		 * 現カレットを下方向に移動可能かどうかを判定する。
		 * @return -1 移動不可能な場合。
		 * x 座標値を持つ移動可能な場合。
		 * @throws BadLocationException テキストの不正な場合。
		 */
		private int acceptDown() throws BadLocationException {
			try {
				ContentTextArea area = (ContentTextArea)getComponent();
				// Compares the caret's rectangle with the end-of-text rectangle to see whether
				// they share a line.
				Rectangle rect = area.modelToView(area.getCaretPosition());
				if (rect ==null) return -1;
				Rectangle tailRect = area.modelToView(area.getDocument().getLength());
				if (tailRect == null) return -1;
				int tailY = tailRect.y + tailRect.height;
				// Example: height 16, end bottom 48 and caret bottom 32 give gap 16, 16/16=1, so
				// -1; on the last line the gap is 0 and the caret's x is returned.
				int gap = tailY - (rect.y + rect.height);
				if (gap / rect.height != 0) return -1;
				return rect.x;
			} catch (BadLocationException e) {
				e.printStackTrace();
				return -1;
			}
		}
		
		/**
		 * 現カレットを上方向に移動可能かどうかを判定する。
		 * @return -1 移動不可能な場合。
		 * x 座標値を持つ移動可能な場合。
		 * @throws BadLocationException テキストの不正な場合。
		 */
		private int acceptUp() throws BadLocationException {
			ContentTextArea area = (ContentTextArea)getComponent();
			Rectangle rect = area.modelToView(area.getCaretPosition());
			if (rect ==null) return -1;
			int gap = rect.y;
			// The caret is on the top line when its y divided by line height is 0, e.g. y=0
			// returns x while y=16 with height 16 returns -1.
			if (gap / rect.height == 0) return rect.x;
			return -1;
		}

	}
	
	/**
	 * このコンポーネントがドロップ受け付けを拒否した際に、
	 * 内包する<code>TreeNodePanel</code>のドロップターゲットへ
	 * 処理を委譲するドロップターゲットリスナーを実装する。
	 */
	private class WrappedDropTargetListener implements DropTargetListener {
		private TreeNodePanel nodePanel;
		private DropTarget core;
		/**
		 * Records whether the last drag event went to this area's own target, so dragExit reaches
		 * the same target as the events before it.
		 */
		private boolean accepted;
		
		/**
		 * インスタンスを構築する。
		 * @param nodePanel このコンポーネントを内包するノードパネル。
		 * @param core このコンポーネントのドロップターゲット。
		 */
		public WrappedDropTargetListener(TreeNodePanel nodePanel, DropTarget core) {
			if ((nodePanel == null) || (core == null)) throw new IllegalArgumentException();
			this.nodePanel = nodePanel;
			this.core = core;
			this.accepted = false;
		}

		/* (非 Javadoc)
		 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
		 */
		public void dragEnter(DropTargetDragEvent ev) {
			if (!this.isAcceptable(ev)) {
				// Rejected drags go to the node panel's drop target, which handles node data over
				// the text.
				nodePanel.getDropTarget().dragEnter(ev);
			} else {
				this.accepted = true;
				core.dragEnter(ev);
			}
		}

		/* (非 Javadoc)
		 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
		 */
		public void dragExit(DropTargetEvent ev) {
			// dragExit has no transferable to test, so the stored flag picks the target.
			if (!accepted) {
				nodePanel.getDropTarget().dragExit(ev);
			} else {
				this.accepted = false;
				core.dragExit(ev);
			}
		}

		/* (非 Javadoc)
		 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
		 */
		public void dragOver(DropTargetDragEvent ev) {
			if (!this.isAcceptable(ev)) {
				nodePanel.getDropTarget().dragOver(ev);
			} else {
				this.accepted = true;
				core.dragOver(ev);
			}
		}

		/* (非 Javadoc)
		 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
		 */
		public void drop(DropTargetDropEvent ev) {
			if (!this.isAcceptable(ev)) {
				nodePanel.getDropTarget().drop(ev);
			} else {
				this.accepted = true;
				core.drop(ev);
			}
		}

		/* (非 Javadoc)
		 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
		 */
		public void dropActionChanged(DropTargetDragEvent ev) {
			if (!this.isAcceptable(ev)) {
				nodePanel.getDropTarget().dropActionChanged(ev);
			} else {
				this.accepted = true;
				core.dropActionChanged(ev);
			}
		}
		
		/**
		 * 受け入れ可能な{@link Transferable}が
		 * コンテントに受け入れ可能かどうかを取得する。
		 * @param ev ドラッグイベントオブジェクト。
		 * @return このコンテントに受け入れ可能なデータを
		 * 含む{@link Transferable}の場合はtrue、
		 * そうでない場合はfalse。
		 */
		private boolean isAcceptable(DropTargetDragEvent ev) {
			if (ev == null) throw new IllegalArgumentException();
			Transferable trans = ev.getTransferable();
			if (trans == null) return false;
			return isAcceptable(ev.getLocation(), trans);
		}
		
		/**
		 * 受け入れ可能な{@link Transferable}が
		 * コンテントに受け入れ可能かどうかを取得する。
		 * @param ev ドロップイベントオブジェクト。
		 * @return このコンテントに受け入れ可能なデータを
		 * 含む{@link Transferable}の場合はtrue、
		 * そうでない場合はfalse。
		 */
		private boolean isAcceptable(DropTargetDropEvent ev) {
			if (ev == null) throw new IllegalArgumentException();
			Transferable trans = ev.getTransferable();
			if (trans == null) return false;
			return isAcceptable(ev.getLocation(), trans);
		}

		/**
		 * 受け入れ可能な{@link Transferable}が指定位置の
		 * コンテントに受け入れ可能かどうかを取得する。
		 * @param location 受け入れ可能性を調べる際のコンテント
		 * コンポーネントの位置座標。
		 * @param trans ドラッグイベントおよびドロップイベントから
		 * 取得した{@link Transferable}オブジェクト。
		 * @return このコンテントに受け入れ可能なデータを
		 * 含む{@link Transferable}の場合はtrue、
		 * そうでない場合はfalse。
		 */
		private boolean isAcceptable(Point location, Transferable trans) {
			if ((location == null) || (trans == null)) throw new IllegalArgumentException();
			// Data the node transfer accepts at position 0 is declined here so the panel handles
			// it as nodes; other data is accepted only if it offers a string flavor.
			if (TransferableNode.isAcceptable(
					0, 
					trans)) {
				return false;
			} else if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				return true;
			}
			return false;
		}
		
	}
	
}
