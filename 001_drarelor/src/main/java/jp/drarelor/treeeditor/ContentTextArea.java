/*
 * Provides an abstract, editable text area that shows one tree node's text inside the tree editor
 * panel and hands caret movement, pasting and drag-and-drop on to the surrounding panel. The
 * constructor wires the node, the panel, the key bindings and, for editable areas only, a
 * drop-target wrapper and a listener that reports text changes. The listener keeps the last seen
 * text and caret, compares them on key and focus-loss events, and reports differences through
 * notifyValueChanged. The key adapter decides, from the caret's visual row, whether arrow keys may
 * leave the area, and setCaretX or setCaretY place the caret when focus arrives from a neighbour.
 * Subclasses supply the neighbour lookup and the Tab, Enter, Backspace, Delete and value-change
 * handling.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Keymap;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.action.CopyActionListener;
import jp.drarelor.treeeditor.action.CutActionListener;
import jp.drarelor.treeeditor.action.DownLineActionListener;
import jp.drarelor.treeeditor.action.PasteActionListener;
import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.action.UpLineActionListener;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.TextTransferableFinder;
import jp.drarelor.treeeditor.op.RemoveNodeOp;
import jp.drarelor.treeeditor.ui.DefaultColorProperties;
import jp.drarelor.treeeditor.ui.RowHeightSupport;
import jp.drarelor.treeeditor.ui.TextComponentPaste;

public abstract class ContentTextArea
extends JTextArea
implements
FocusableContentComponent,
TreeNodeListener,
Autoscroll,
RowHeightConfigurable
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes returned by the paste-type dialog; the public ones can be used by other classes, while
	 * isTargetType and getTargetFinder accept only the text, node and image codes.
	 */
	public static final int TYPE_CANCELED = 0;
	private static final int TYPE_TREE_NODES = 1;
	private static final int TYPE_TEXT = 2;
	public static final int TYPE_DEFAULT = 3;
	private static final int TYPE_IMAGE = 4;
	
	/**
	 * Returns true when the transferable offers both an image and a string, or offers the node XML
	 * flavor; an image without a string, or a string alone, gives false.
	 */
	public static boolean isSelectableFlavor(Transferable target) {
		if (target == null) {
			return false;
		}
		if (target.isDataFlavorSupported(DataFlavor.imageFlavor) &&
				target.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			return true;
		}
		if (target.isDataFlavorSupported(TransferableNode.getXmlFlavor())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Always adds the plain-text item; then adds the node item if the XML node flavor is offered,
	 * otherwise the image item if an image is offered, so the node and image items never appear
	 * together.
	 */
	public static void addTextSelectable(
			TypeSelectionDialog dialog,
			Transferable target) {
		if (dialog == null) {
			throw new IllegalArgumentException();
		}
		dialog.addItem("テキストとして貼り付け(T)", 'T', TYPE_TEXT);
		if (target != null) {
			if (target.isDataFlavorSupported(TransferableNode.getXmlFlavor())) {
				dialog.addItem("ノードとして貼り付け(N)", 'N', TYPE_TREE_NODES);
			} else if (target.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				dialog.addItem("画像として貼り付け(T)", 'T', TYPE_IMAGE);
			}
		}
	}
	
	public static boolean isTargetType(Integer selected) {
		if (selected == null) {
			return false;
		}
		if (selected.intValue() != TYPE_TEXT &&
				selected.intValue() != TYPE_TREE_NODES &&
				selected.intValue() != TYPE_IMAGE) {
			return false;
		}
		return true;
	}
	
	/**
	 * Maps a code that passes isTargetType to a finder of matching flavors; the node code lists
	 * the XML flavor before the string flavor. Any other code, for example TYPE_DEFAULT, throws.
	 */
	public static TransferableFinder getTargetFinder(int selected) {
		if (selected == TYPE_TEXT) {
			return new FlavorTransferableFinder(new DataFlavor[] { DataFlavor.stringFlavor });
		} else if (selected == TYPE_IMAGE) {
			return new FlavorTransferableFinder(new DataFlavor[] { DataFlavor.imageFlavor });
		} else if (selected == TYPE_TREE_NODES) {
			return new FlavorTransferableFinder(new DataFlavor[] {
					TransferableNode.getXmlFlavor(),
					DataFlavor.stringFlavor });
		} else {
			throw new IllegalArgumentException("Unexpected type: " + selected);
		}
	}
	
	private TreeNode node;
	private TreeEditorPanel parentPanel;
	/**
	 * Stays null for read-only areas, so setText and dispose must check it before use.
	 */
	private TextListenerImpl listener;
	/**
	 * Only read by paint, which passes it to the panel's selection renderer.
	 */
	private SelectionElement currentSelection;
	/**
	 * Read by TextKeyAdapter: when false, Enter and Tab do nothing and Backspace and Delete return
	 * true without reaching the subclass.
	 */
	private boolean enableKeyOp;
	private RowHeightSupport rowHeightSupport;
	private Border insideBorder;
	private Border outsideBorder;
	
	/**
	 * rowHeightSupport is created before setText, so the text is laid out with the wrapped font
	 * and metrics; setFont and getFontMetrics can already run inside the JTextArea super
	 * constructor while the field is still null, which is why both check for it.
	 */
	public ContentTextArea(TreeNodePanel nodePanel, TreeNode node,
			String text, boolean editable) {
		if (nodePanel == null || node == null) {
			throw new IllegalArgumentException();
		}
		this.node = node;
		parentPanel = nodePanel.getTreeEditorPanel();
		currentSelection = null;
		enableKeyOp = true;
		rowHeightSupport = new RowHeightSupport();
		insideBorder = null;
		outsideBorder = null;
		
		rowHeightSupport.installCaret(this);
		setText(text);
		setDragEnabled(true);
		
		initActions(parentPanel);
		
		setEditable(editable);
		if (editable) {
			// Swing's own drop target is wrapped before being detached, so the new FixedDropTarget
			// receives the events and forwards string drops to it and all other drops to the node
			// panel.
			WrappedDropTargetListener dtl = new WrappedDropTargetListener(nodePanel, getDropTarget());
			setDropTarget(null);
			new FixedDropTarget(this, dtl);
			listener = new TextListenerImpl(this);
			addKeyListener(listener);
			addFocusListener(listener);
			addMouseListener(listener);
			parentPanel.addTreeEditorPanelListener(listener);
		}
		
		// Registered for every area, editable or not; dispose removes it, and the panel listener
		// too when one was added.
		node.addTreeNodeListener(this);
	}
	
	public void dispose() {
		node.removeTreeNodeListener(this);
		if (listener != null) {
			parentPanel.removeTreeEditorPanelListener(listener);
			listener = null;
		}
	}
	
	public TreeEditorKeyAdapter<ContentTextArea> createKeyAdapter() {
		return new TextKeyAdapter(parentPanel, node, this);
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// 下端にボーダー線を描画する
		Dimension size = getSize();
		g.setColor(DefaultColorProperties.DEFAULT_BORDER_COLOR);
		g.drawLine(0, size.height - 1, size.width, size.height - 1);
		parentPanel.getSelectionRenderer().render(g, getSize(), currentSelection);
	}
	
	@Override
	public void setSelection(SelectionElement selection) {
		currentSelection = selection;
		repaint();
	}
	
	@Override
	public void setCaretX(int cursorX, int direction) {
		// Direction 0 limits the candidates to the first visual row and direction 1 to the last
		// row, then picks the offset whose x is closest to cursorX.
		try {
			int min = 0, max = -1;
			int length = getDocument().getLength();
			if (direction == 0) {
				for (int i = 0; i < length; i++) {
					java.awt.Rectangle rect = modelToView(i);
					if (rect == null) {
						break;
					}
					int gap = rect.y;
					// Integer division gives the row index: with a row height of 16, y values 0 to
					// 15 give 0 and y 16 gives 1, which ends the scan at the second row.
					if ((gap /= rect.height) > 0) {
						break;
					} else {
						max = i;
					}
				}
				// When the whole text sits on the first row, the end offset is added so the caret
				// can go after the last character; for empty text max is -1 and length - 1 is -1,
				// so max becomes 0.
				if (max == length - 1) {
					max = length;
				}
			} else if (direction == 1) {
				max = length;
				java.awt.Rectangle rect = modelToView(length);
				if (rect == null) {
					return;
				}
				int tailY = rect.y + rect.height;
				// Walks backwards from the end while the offsets share the last row; for
				// "abc\ndef", offsets 7 down to 4 sit on the last row and min ends at 4.
				for (int i = length; i >= 0; i--) {
					rect = modelToView(i);
					if (rect == null) {
						break;
					}
					int gap = tailY - (rect.y + rect.height);
					if ((gap /= rect.height) > 0) {
						break;
					} else {
						min = i;
					}
				}
			} else {
				throw new IllegalArgumentException();
			}

			// Happens when the first modelToView call returns null, leaving max at -1.
			if (min > max) {
				return;
			}
			int caretPosition = findCaretPosition(min, max, cursorX);
			setCaretPosition(caretPosition);
			requestFocus();
		} catch (BadLocationException e) {
			// 現在のところ発生しない予定だが一応
			new ExceptionDialog(e).show();
		}
	}
	
	@Override
	public void setCaretY(int cursorY, int direction) {
		// cursorY is ignored: direction 0 puts the caret at the start of the text and direction 1
		// at the end.
		if (direction == 0) {
			setCaretPosition(0);
			requestFocus();
		} else if (direction == 1) {
			setCaretPosition(getText().length());
			requestFocus();
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public TransferableTypeSelector createTypeSelector() {
		return new SelectorImpl(this);
	}

	@Override
	public TreeNode getNode() {
		return node;
	}

	@Override
	public void childChanged(TreeNode source, int action, TreeNode child) {}
	@Override
	public void metadataAdded(TreeNode source, Metadata metadata) {}
	@Override
	public void metadataChanged(TreeNode source, Metadata metadata) {}
	@Override
	public void metadataRemoved(TreeNode source, Metadata metadata) {}
	@Override
	public void metadatasUpdated(TreeNode source) {}
	@Override
	public void parentChanged(TreeNode source, TreeNode parent) {}
	@Override
	public void propertyChanged(TreeNode source, int prop, Object value) {}
	
	@Override
	public void setText(String t) {
		super.setText(t);
		if (listener != null) {
			listener.refresh();
		}
	}
	
	@Override
	public void autoscroll(Point cursorLocn) {
		int height = getHeight();
		int width = getWidth();
		Rectangle rect = new Rectangle(0, cursorLocn.y - height / 2, width, height);
		rect.add(new Rectangle(0, 0, width, height));
		scrollRectToVisible(rect);
	}

	@Override
	public Insets getAutoscrollInsets() {
		// Top and bottom insets equal to the full height make the whole component an autoscroll
		// zone vertically; a width of 0 turns horizontal autoscroll off.
		int height = getHeight();
		int width = 0;
		return new Insets(height, width, height, width);
	}
	
	@Override
	public Dimension getPreferredSize() {
		 Dimension size = super.getPreferredSize();
		 if (size == null) {
			 return size;
		 }
		 // The row spacer added by the row-height support is removed from the preferred height,
		 // and the result is clamped so it never goes below zero.
		 int height = size.height - rowHeightSupport.getRowSpacer();
		 if (height < 0) {
			 height = 0;
		 }
		 return new Dimension(size.width, height);
	}
	
	@Override
	public FontMetrics updateRowHeight(Font baseFont, DocumentStyle style, int level) {
		if (baseFont == null || style == null) {
			throw new IllegalArgumentException();
		}
		Set<FontMetrics> fm = new HashSet<FontMetrics>();
		// super.getFontMetrics is used on purpose so the support receives the raw metrics, not the
		// ones already adjusted by this class's override.
		boolean dirty = rowHeightSupport.updateRowHeight(baseFont,
				style, level, super.getFontMetrics(baseFont), fm);
		if (dirty) {
			updateUI();
		}
		// Relies on the support putting at least one metrics object into the set; an empty set
		// would make next() throw NoSuchElementException.
		return fm.iterator().next();
	}
	
	@Override
	public void setOutsideBorder(Border border) {
		outsideBorder = border;
		updateBorder();
	}
	
	@Override
	public void setBorder(Border border) {
		// The given border becomes the inner part and is combined with any outside border, so
		// callers setting an ordinary border keep the outer frame.
		insideBorder = border;
		updateBorder();
	}
	
	protected abstract JComponent getComponentRelative(int direction,
			boolean childEnabled);
	
	protected abstract void doTab(boolean shift);
	protected abstract void doEnter(boolean shift);
	
	protected abstract boolean doBackSpace();
	protected abstract boolean doDelete();
	
	protected abstract void notifyValueChanged(String newValue, int newCursor,
			String oldValue, int oldCursor);
	
	/**
	 * A negative caret position inserts nothing; otherwise the newline goes at the caret.
	 */
	protected void insertNewLine() {
		int pos = getCaretPosition();
		if (pos < 0) {
			return;
		}
		insert("\n", pos);
	}

	@Override
	public void setFont(Font font) {
		if (font == null) {
			throw new IllegalArgumentException();
		}
		if (rowHeightSupport == null) {
			super.setFont(font);
		} else {
			super.setFont(rowHeightSupport.wrap(font));
		}
	}
	
	@Override
	public FontMetrics getFontMetrics(Font font) {
		if (font == null) {
			throw new IllegalArgumentException();
		}
		if (rowHeightSupport != null) {
			return rowHeightSupport.getFontMetrics(font, super.getFontMetrics(font));
		} else {
			return super.getFontMetrics(font);
		}
	}
	
	/**
	 * Skipping identical text avoids setText, which would move the caret and reset the change
	 * listener's baseline.
	 */
	protected void setContentText(String text) {
		if (text == null) {
			throw new IllegalArgumentException();
		}
		if (getText().equals(text)) {
			return;
		}
		setText(text);
	}
	
	protected TreeEditorPanel getTreeEditorPanel() {
		return parentPanel;
	}
	
	/**
	 * Asks the subclass for the component in direction 0 with children allowed and, if it can take
	 * focus, puts its caret at the end of its text.
	 */
	protected void setPreviousEndOfCaret() {
		JComponent comp = getComponentRelative(0, true);
		if (comp == null) {
			return;
		}
		if (!(comp instanceof FocusableContentComponent)) {
			return;
		}
		FocusableContentComponent fcomp = (FocusableContentComponent) comp;
		fcomp.setCaretY(comp.getHeight(), 1);
		
	}
	
	/**
	 * Asks for the component in direction 1 without children and, if it can take focus, puts its
	 * caret at the start of its text.
	 */
	protected void setNextBeginOfCaret() {
		JComponent comp = getComponentRelative(1, false);
		if (comp == null) {
			return;
		}
		if (!(comp instanceof FocusableContentComponent)) {
			return;
		}
		FocusableContentComponent fcomp = (FocusableContentComponent) comp;
		fcomp.setCaretY(0, 0);
		
	}
	
	protected void setEnableKeyOp(boolean enableKeyOp) {
		this.enableKeyOp = enableKeyOp;
	}
	
	/**
	 * Returns the offset between min and max whose left x is nearest to x; ties keep the earlier
	 * offset because only a strictly smaller distance replaces it. For x 25 and edges 0, 10, 20,
	 * 30 the distances are 25, 15, 5, 5 and offset 2 wins.
	 */
	private int findCaretPosition(int min, int max, int x)
	throws BadLocationException {
		// 候補の中で最も近いオフセットを取得する
		int len = getDocument().getLength();
		if (len == 0) {
			return 0;
		}
		
		int minX = -1, targetX = 0;
		
		for (int i = min; i <= max; i++) {
			int rcX = 0;
			// modelToView of the end offset is not used here; the right edge of the last character
			// stands for it instead.
			if (i == len) {
				// 最終端の場合のみ右端をチェックする
				java.awt.Rectangle rect = modelToView(i - 1);
				if (rect == null) {
					continue;
				}
				rcX = rect.x + rect.width;
			} else {
				java.awt.Rectangle rect = modelToView(i);
				if (rect == null) {
					continue;
				}
				rcX = rect.x;
			}
			
			int diffX = Math.abs(rcX - x);
			if (minX < 0) {
				minX = diffX;
				targetX = i;
			} else if (minX > diffX) {
				minX = diffX;
				targetX = i;
			}
		}
		
		return targetX;
	}

	private void initActions(TreeEditorPanel panel) {
		if (panel == null) {
			throw new IllegalArgumentException();
		}
		int ctrlDownMask = InputEvent.CTRL_DOWN_MASK;
		// The platform menu-shortcut modifier replaces the Ctrl mask for paste, cut and copy,
		// while Ctrl+P and Ctrl+N below always use Ctrl.
		ctrlDownMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		
		Keymap keymap = getKeymap();
		// ペースト
		KeyStroke ctrlVKey = KeyStroke.getKeyStroke(KeyEvent.VK_V, ctrlDownMask);
		KeyStroke shiftInsertKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
				InputEvent.SHIFT_DOWN_MASK);
		Action pasteAction = new jp.drarelor.treeeditor.action.TreeEditorAction(new PasteActionListener());
		keymap.addActionForKeyStroke(ctrlVKey, pasteAction);
		keymap.addActionForKeyStroke(shiftInsertKey, pasteAction);
		// カット
		KeyStroke ctrlXKey = KeyStroke.getKeyStroke(KeyEvent.VK_X, ctrlDownMask);
		Action cutAction = new jp.drarelor.treeeditor.action.TreeEditorAction(new CutActionListener());
		keymap.addActionForKeyStroke(ctrlXKey, cutAction);
		// コピー(CTRL + C, CTRL + INSERT)
		KeyStroke ctrlCKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, ctrlDownMask);
		KeyStroke ctrlInsertKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
				ctrlDownMask);
		Action copyAction = new jp.drarelor.treeeditor.action.TreeEditorAction(new CopyActionListener());
		keymap.addActionForKeyStroke(ctrlCKey, copyAction);
		keymap.addActionForKeyStroke(ctrlInsertKey, copyAction);
		keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_P,
				InputEvent.CTRL_MASK),
				new jp.drarelor.treeeditor.action.TreeEditorAction(new UpLineActionListener()));
	
		keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				InputEvent.CTRL_MASK),
				new jp.drarelor.treeeditor.action.TreeEditorAction(new DownLineActionListener()));
	}
	
	/**
	 * Connects the panel's key handling to this area: it decides whether arrow moves may leave the
	 * text, and forwards Enter, Tab, Backspace and Delete to the subclass methods.
	 */
	private class TextKeyAdapter
	extends TreeEditorKeyAdapter<ContentTextArea> {

		
		public TextKeyAdapter(TreeEditorPanel panel, TreeNode node, ContentTextArea component) {
			super(panel, node, component);
		}

		@Override
		protected int acceptMoving(int direction) {
			// フォーカス移動を許可する場合は、移動先の項目に対するカーソル位置（x）
			// 不許可の場合は-1を返す
			try {
				if (direction == 0) {
					return acceptUp();
				} else if (direction == 1) {
					return acceptDown();
				} else if (direction == 3) {
					if (ContentTextArea.this.getCaretPosition() == 0) {
						return 0;
					} else {
						return -1;
					}
				} else if (direction == 2) {
					if (ContentTextArea.this.getCaretPosition() < ContentTextArea.this.getText().length()) {
						return -1;
					} else {
						return 0;
					}
				} else {
					throw new IllegalArgumentException();
				}
			} catch (BadLocationException e) {
				new ExceptionDialog(e).show();
				return -1;
			}
		}
		
		/**
		 * Allows a downward move only when the caret's row is the row of the document end,
		 * returning the caret's x; its own catch returns -1, so the outer catch in acceptMoving
		 * never sees an error from here.
		 */
		private int acceptDown()
		throws BadLocationException {
			
			
			try {
				ContentTextArea area = (ContentTextArea) this.getComponent();
				java.awt.Rectangle rect =
						area.modelToView(area.getCaretPosition());
				if (rect == null) {
					return -1;
				}
				java.awt.Rectangle tailRect =
						area.modelToView(area.getDocument().getLength());
				if (tailRect == null) {
					return -1;
				}
				int tailY = tailRect.y + tailRect.height;
				int gap = tailY - (rect.y + rect.height);
				if ((gap /= rect.height) != 0) {
					return -1;
				}
				return rect.x;
				
			} catch (BadLocationException e) {
				e.printStackTrace();
				return -1;
			}
		}

		/**
		 * Allows an upward move only when the caret is on the first visual row, whose y divided by
		 * row height is 0.
		 */
		private int acceptUp()
		throws BadLocationException {
			ContentTextArea area = (ContentTextArea) this.getComponent();
			java.awt.Rectangle rect =
					area.modelToView(area.getCaretPosition());
			
			if (rect == null) {
				return -1;
			}
			
			int gap = rect.y;
			if ((gap /= rect.height) == 0) {
				return rect.x;
			}
			return -1;
		}

		@Override
		protected void doEnter(boolean shift) {
			if (!isEnableKeyOp()) {
				return;
			}
			((ContentTextArea) this.getComponent()).doEnter(shift);
		}
		
		@Override
		protected void doTab(boolean shift) {
			if (!isEnableKeyOp()) {
				return;
			}
			((ContentTextArea) this.getComponent()).doTab(shift);
		}
		
		@Override
		protected boolean doBackSpace() {
			if (!isEnableKeyOp()) {
				return true;
			}
			return ((ContentTextArea) this.getComponent()).doBackSpace();
		}

		@Override
		protected boolean doDelete() {
			if (!isEnableKeyOp()) {
				return true;
			}
			return ((ContentTextArea) this.getComponent()).doDelete();
		}

		private boolean isEnableKeyOp() {
			return ContentTextArea.this.enableKeyOp;
		}

		@Override
		protected void doAllDelete() {
			int selectionStart = ContentTextArea.this.getSelectionStart();
			int selectionEnd = ContentTextArea.this.getSelectionEnd();
			if (selectionStart < selectionEnd) {
				return;
			}
			if (TreeNodeUtil.isRoot(getPanel().getModel(), ContentTextArea.this.node)) {
				// ルートノードは削除できないように
				return;
			}
			ITreeEditorPanel panel = getPanel();
			TreeEditorContext context = panel.getContext();
			TreeNode[] nodes = new TreeNode[] { ContentTextArea.this.node };
			context.setCopyNode(panel.getOwnerFrame(), nodes,
					panel.getModel().getDataStore());
			if (RemoveNodeOp.isRemovable(panel, nodes)) {
				// Only an empty node is removed by this key; a node with content stays.
				if (!RemoveNodeOp.isEmpty(ContentTextArea.this.node)) {
					return;
				}
				// The caret moves to the neighbour before the remove op runs, while this node is
				// still in the tree for getComponentRelative to find.
				setPreviousEndOfCaret();
				RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
				context.execute(op);
			}
		}
		
		@Override
		protected JComponent getComponentRelative(int direction, boolean childEnabled) {
			return ((ContentTextArea) getComponent()).getComponentRelative(
					direction, childEnabled);
		}
		
	}

	/**
	 * Sends string drops to Swing's original text drop target and every other drag to the node
	 * panel's drop target.
	 */
	private class WrappedDropTargetListener implements DropTargetListener {
		
		private TreeNodePanel nodePanel;
		private DropTarget core;
		/**
		 * Records whether the last drag event went to the text target, so dragExit reaches the
		 * same target that saw the enter or over event.
		 */
		private boolean accepted;
		
		public WrappedDropTargetListener(TreeNodePanel nodePanel,
				DropTarget core) {
			if (nodePanel == null || core == null) {
				throw new IllegalArgumentException();
			}
			this.nodePanel = nodePanel;
			this.core = core;
			accepted = false;
		}

		@Override
		public void dragEnter(DropTargetDragEvent ev) {
			if (!isAcceptable(ev)) {
				nodePanel.getDropTarget().dragEnter(ev);
				return;
			}
			accepted = true;
			core.dragEnter(ev);
		}

		@Override
		public void dragExit(DropTargetEvent ev) {
			if (!accepted) {
				nodePanel.getDropTarget().dragExit(ev);
				return;
			}
			accepted = false;
			core.dragExit(ev);
		}

		@Override
		public void dragOver(DropTargetDragEvent ev) {
			if (!isAcceptable(ev)) {
				nodePanel.getDropTarget().dragOver(ev);
				return;
			}
			accepted = true;
			core.dragOver(ev);
		}

		@Override
		public void drop(DropTargetDropEvent ev) {
			if (!isAcceptable(ev)) {
				nodePanel.getDropTarget().drop(ev);
				return;
			}
			accepted = true;
			core.drop(ev);
		}

		@Override
		public void dropActionChanged(DropTargetDragEvent ev) {
			if (!isAcceptable(ev)) {
				nodePanel.getDropTarget().dropActionChanged(ev);
				return;
			}
			accepted = true;
			core.dropActionChanged(ev);
		}
		
		private boolean isAcceptable(DropTargetDragEvent ev) {
			if (ev == null) {
				throw new IllegalArgumentException();
			}
			Transferable trans;
			trans = ev.getTransferable();
			if (trans == null) {
				return false;
			}
			// 文字列のみ受け入れ可能
			return isAcceptable(ev.getLocation(), trans);
		}
		
		private boolean isAcceptable(DropTargetDropEvent ev) {
			if (ev == null) {
				throw new IllegalArgumentException();
			}
			Transferable trans;
			trans = ev.getTransferable();
			if (trans == null) {
				return false;
			}
			// 文字列のみ受け入れ可能
			return isAcceptable(ev.getLocation(), trans);
		}
		
		/**
		 * Anything the node transfer accepts is left to the panel even if it also carries a
		 * string; otherwise only transferables offering a string are taken.
		 */
		private boolean isAcceptable(Point location, Transferable trans) {
			if (location == null || trans == null) {
				throw new IllegalArgumentException();
			}
			// ノードはパネル側に任せる
			if (TransferableNode.isAcceptable(0, trans)) {
				return false;
			}
			return trans.isDataFlavorSupported(DataFlavor.stringFlavor);
		}
		
	}
	
	/**
	 * Picks how clipboard or dropped data is pasted into this area, asking the user through a
	 * dialog when more than one form is possible.
	 */
	private class SelectorImpl
	implements TransferableTypeSelector {

		private ContentTextArea owner;
		private TransferableTypeSelector.TextArea targetTextArea;
		
		public SelectorImpl(ContentTextArea owner) {
			if (owner == null) {
				throw new IllegalArgumentException();
			}
			this.owner = owner;
			targetTextArea = null;
		}

		@Override
		public TransferableFinder selectType(Transferable trans)
		throws UnsupportedFlavorException, IOException {
			if (trans == null) {
				throw new IllegalArgumentException();
			}

			TreeEditorFrame frame = TreeEditorFrame.getFrame(parentPanel);
			TypeSelectionDialog dlg = new TypeSelectionDialog(frame,
					"貼り付け形式の選択", "貼り付け形式を選択してください。");
			
			// The returned flag says whether the dialog must be shown; an XML node flavor below
			// forces it, and the default paste item is added only when no node flavor is present.
			boolean selDlg = AbstractDnDManager.prepareSelectionDialog(dlg, trans, true,
					frame.getContext().getLinkResolverManager());
			
			if (trans.isDataFlavorSupported(TransferableNode.getXmlFlavor())) {
				// ノードとテキストの選択
				dlg.addItem("テキストとして貼り付け(T)", 'T', TYPE_TEXT);
				dlg.addItem("ノードとして貼り付け(N)", 'N', TYPE_TREE_NODES);
				selDlg = true;
			} else if (selDlg) {
				// リンク以外、無条件にPaste
				dlg.addItem("貼り付け(E)", 'E', TYPE_DEFAULT);
			}
			
			if (selDlg) {
				// トランスファラブルが複数の形式をサポートしているとき、
				// もしくはリンクを含んでいるとき

				dlg.addItem("キャンセル(C)", 'C', TYPE_CANCELED);
				Integer type = dlg.showDialog();
				if (AbstractDnDManager.isLinkType(type)) {
					return new TransferableFinder() {
						@Override
						public Object findFrom(Transferable trans)
						throws IOException, UnsupportedFlavorException {
							if (trans == null) {
								throw new IllegalArgumentException();
							}
							List<Link> links = new ArrayList<Link>();
							for (Link link : AbstractDnDManager.getLinkURLs(
									type, TreeEditorFrame.getFrame(owner), trans)) {
								links.add(link);
							}
							return links;
						}
					};
				} else if (AbstractDnDManager.isTextType(type)) {
					// A null result or a cancel gives null, which makes the caller skip the paste.
					return new TextTransferableFinder(TreeEditorFrame.getFrame(owner));
				} else if (type == null) {
					return null;
				} else if (type.intValue() == TYPE_CANCELED) {
					return null;
				} else if (type.intValue() == TYPE_TEXT) {
					// Kept for getPasteTextArea, because the text can only be inserted after this
					// method returns the finder.
					targetTextArea = new TextComponentPaste(owner);
					// Paste出来る段階にないので後で
					return new FlavorTransferableFinder(new DataFlavor[] { DataFlavor.stringFlavor });
				} else if (type.intValue() == TYPE_TREE_NODES) {
					return new FlavorTransferableFinder(new DataFlavor[] {
							TransferableNode.getXmlFlavor(),
							DataFlavor.stringFlavor });
				} else {
					throw new IllegalStateException();
				}
			}
			// 選択が不要な場合は既定のフレーバで貼り付ける
			return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());
		}

		@Override
		public TransferableTypeSelector.TextArea getPasteTextArea() {
			return targetTextArea;
		}
		
	}
	
	/**
	 * Detects edits by comparing the current text with the last seen text, and collapses a
	 * shift-click selection after the panel has moved focus.
	 */
	private class TextListenerImpl
	implements
	KeyListener,
	FocusListener,
	MouseListener,
	TreeEditorPanelListener {

		private JTextArea source;
		/**
		 * The text and caret from the last check or refresh; refresh is called from setText so
		 * changes made by code are not reported as user edits.
		 */
		private String oldValue;
		private int oldCursor;
		/**
		 * Set by any focus change in the panel; a shift press clears it, so only focus changes
		 * between a shift press and its release count.
		 */
		private boolean focusChanged;
		
		public TextListenerImpl(JTextArea source) {
			this.source = source;
			oldValue = source.getText();
			oldCursor = source.getCaretPosition();
			focusChanged = false;
		}
		
		public void refresh() {
			oldValue = source.getText();
			oldCursor = source.getCaretPosition();
		}

		@Override
		public void keyPressed(KeyEvent ev) {
			notifyChanged();
		}

		@Override
		public void keyReleased(KeyEvent ev) {
			notifyChanged();
		}

		@Override
		public void keyTyped(KeyEvent ev) {
			notifyChanged();
		}

		@Override
		public void focusGained(FocusEvent e) {
			// フォーカス獲得時はチェックしない
		}

		@Override
		public void focusLost(FocusEvent e) {
			notifyChanged();
		}

		@Override
		public void mouseClicked(MouseEvent e) {}

		@Override
		public void mouseEntered(MouseEvent e) {}

		@Override
		public void mouseExited(MouseEvent e) {}

		@Override
		public void mousePressed(MouseEvent e) {
			if (!e.isShiftDown()) {
				return;
			}
			focusChanged = false;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (!e.isShiftDown()) {
				return;
			}
			// setCaretPosition sets both mark and dot to the current dot, dropping the selection
			// the shift-click would otherwise extend.
			if (focusChanged) {
				int dot = getCaret().getDot();
				setCaretPosition(dot);
				focusChanged = false;
			}
		}

		@Override
		public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int colIndex) {
			focusChanged = true;
		}

		@Override
		public void modelChanged(TreeEditorPanel source) {}
		@Override
		public void structureChanged(TreeEditorPanel source) {}
		@Override
		public void selectionChanged(TreeEditorPanel source) {}
		@Override
		public void selectionRendererChanged(TreeEditorPanel source) {
			repaint();
		}

		@Override
		public void openingHoistRequested(ITreeEditorPanel source, TreeNode node) {}
		@Override
		public void closingHoistRequested(ITreeEditorPanel source) {}
		@Override
		public void hoistOpened(ITreeEditorPanel source, ITreeNodePanel node) {}
		@Override
		public void hoistClosed(ITreeEditorPanel source) {}

		/**
		 * The baseline is updated before notifyValueChanged runs, so a nested check during the
		 * callback compares against the new text and does not report the same edit twice; the
		 * cursor passed on is the current caret.
		 */
		private void notifyChanged() {
			String changed = source.getText();
			if (oldValue.equals(changed)) {
				return;
			}
			String oldV = oldValue;
			int oldC = oldCursor;
			oldValue = changed;
			oldCursor = source.getCaretPosition();

			notifyValueChanged(changed, source.getCaretPosition(),
					oldV, oldC);
		}
	}
	
	/**
	 * The outside border wraps the inside one; when only one is set it is used alone, and with
	 * neither the area has no border. super.setBorder is called so the override is not entered
	 * again.
	 */
	private void updateBorder() {
		Border baseBorder = insideBorder;
		if (outsideBorder != null) {
			if (baseBorder != null) {
				baseBorder = new CompoundBorder(outsideBorder, baseBorder);
			} else {
				baseBorder = outsideBorder;
			}
		}
		super.setBorder(baseBorder);
	}

}
