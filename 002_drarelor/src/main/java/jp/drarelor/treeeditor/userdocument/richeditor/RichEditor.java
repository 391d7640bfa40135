/*
 * Edits one tree node's rich HTML text in a Swing text pane and turns each change into an
 * operation executed through the context. Key presses and releases call updateValue, which parses
 * the document into an HTMLContent and compares it with oldValue; on a difference it runs the
 * change operation the subclass builds. The document listener clears the content, line-separator
 * and baseline caches on every edit, and they are rebuilt lazily on the next read. Caret moves are
 * handled later on the event queue and reported to RichEditorListeners. Dummy spaces (U+FEFF) are
 * skipped when the caret is placed and stripped when another cell takes focus. The constructor
 * does not call init(), which registers the listeners and the border.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import jp.drarelor.tarp.desktop.OS;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.AbstractDnDManager;
import jp.drarelor.treeeditor.DisposableLabel;
import jp.drarelor.treeeditor.FlavorTransferableFinder;
import jp.drarelor.treeeditor.FocusableContentComponent;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.RowHeightConfigurable;
import jp.drarelor.treeeditor.Scalable;
import jp.drarelor.treeeditor.SelectionElement;
import jp.drarelor.treeeditor.TransferableFinder;
import jp.drarelor.treeeditor.TransferableNode;
import jp.drarelor.treeeditor.TransferableTypeSelector;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorKeyAdapter;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorPanelListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.RichText;
import jp.drarelor.treeeditor.op.RemoveNodeOp;
import jp.drarelor.treeeditor.ui.DefaultColorProperties;
import jp.drarelor.treeeditor.ui.HasMargin;
import jp.drarelor.treeeditor.ui.RichEditorCaret;
import jp.drarelor.treeeditor.ui.RowHeightSupport;
import jp.drarelor.treeeditor.ui.TextComponentPaste;

/**
 * ノード単位のリッチテキスト編集部品の基底クラスです。
 * このクラスではリッチテキスト関連のキーバインドを処理します。
 */
public abstract class RichEditor extends JTextPane
		implements DisposableLabel, TreeEditorPanelListener,
		FocusableContentComponent, KeyListener, Scalable,
		RowHeightConfigurable, HasMultilineText, HasMargin {

	/**
	 * 貼り付けを取り消す場合の選択タイプです。
	 */
	public static final int TYPE_CANCELED = 0;

	/**
	 * 貼り付け内容をノードツリーとする場合の選択タイプです。
	 */
	public static final int TYPE_TREE_NODES = 1;

	/**
	 * 貼り付け内容を書式なしテキストとする場合の選択タイプです。
	 */
	public static final int TYPE_TEXT = 2;

	/**
	 * 貼り付け内容をリッチテキストとする場合の選択タイプです。
	 */
	public static final int TYPE_RICH_TEXT = 3;

	/**
	 * 貼り付け内容をデフォルトとする場合の選択タイプです。
	 */
	public static final int TYPE_DEFAULT = 4;

	/** ダミースペースです。実際はU+FEFFとなります。 */
	public static final char DUMMY_SPACE = '\uFEFF';

	private static final long serialVersionUID = 1L;

	private TreeEditorContext context;
	private ITreeEditorPanel editorPanel;
	private TreeNodePanel node;
	private RichEditorKit editorKit;
	private RichEditorDocument htmlDoc;
	private RichEditorToolBar toolBar;
	/**
	 * Last content snapshot that was committed or loaded; updateValue and refreshContent compare
	 * against it, so equal content never creates an operation.
	 */
	private HTMLContent oldValue;
	/**
	 * When false, TextKeyAdapter ignores Enter and Tab and reports Backspace and Delete as
	 * handled, so the subclass handlers are not reached.
	 */
	private boolean enableKeyOp;
	/**
	 * Drawn over the text by paint through the panel's selection renderer; replaced by
	 * setSelection.
	 */
	private SelectionElement currentSelection;
	/**
	 * Set through the overridden setBorder; updateBorder wraps it in outsideBorder, whose insets
	 * getPreferredSize removes again.
	 */
	private Border insideBorder;
	private Border outsideBorder;
	private RowHeightSupport rowHeightSupport;
	private List<RichEditorListener> listeners;
	/**
	 * Width from the previous updateLayout call; null until the first call, so the first call
	 * always fires a resize.
	 */
	private Integer lastContainerWidth;
	/**
	 * Created in init; null before that, which is why selectionChanged checks it.
	 */
	private CaretListenerImpl caretListener;
	/**
	 * Set to true after each committed change; removeDummySpaces without force returns at once
	 * while it is false.
	 */
	private boolean hasDummySpaces;
	/**
	 * Set by every document event and cleared only when focusChanged strips dummy spaces after
	 * focus has left this cell.
	 */
	private boolean contentChanged;
	/**
	 * The three caches below are dropped on every document event; baseLineCache is also dropped on
	 * border and row-height changes.
	 */
	private HTMLContent htmlContentCache;
	private List<Integer> lineSeparatorCache;
	private Integer baseLineCache;

	/**
	 * リッチテキスト編集インターフェースの更新処理を行います。
	 *
	 * @param richEditor 編集部品。nullならば何もしない。
	 * @param selection 復元処理の際の選択情報。復元しないならばnull。
	 */
	public static void update(JEditorPane richEditor, TextSelection selection) {

		// A null pane or one that is not a RichEditor is ignored completely, and the selection is
		// not restored either.
		if (richEditor == null) {
			return;
		}
		if (!(richEditor instanceof RichEditor)) {
			return;
		}
		((RichEditor) richEditor).updateValue();
		// Restored after updateValue, so the selection is applied to the content that has just
		// been committed.
		if (selection != null) {
			selection.restore(richEditor);
		}
	}

	/**
	 * テキストエディタ要素を対象とするカーソルの位置(現在の開始行)を取得します。
	 * ダミー文字や高さのない位置を飛ばした、最初の表示可能な位置を返します。
	 *
	 * @param editor エディタ要素
	 * @return 行頭の文字のカーソル位置
	 * @throws BadLocationException カーソル位置が問題ある場合
	 */
	public static int getCaretHeadPosition(JEditorPane editor)
			throws BadLocationException {

		if (editor == null) {
			throw new IllegalArgumentException();
		}

		// Scans forward from 0, skipping dummy characters and positions whose view is null or has
		// zero height; if every position is skipped, the loop ends at the document length.
		int position = 0;
		int len = editor.getDocument().getLength();
		for (; position < len; position++) {

			if (isDummyChar(editor, position)) {
				continue;
			}

			Rectangle rect = editor.modelToView(position);
			if (rect == null || rect.height == 0) {
				continue;
			}
			break;
		}

		// Steps one further when the found position and the next one map to the same point.
		// Example: positions 0 and 1 both at x=2, y=0 give 1. At the document length isZeroWidth
		// returns false, so no step is taken.
		if (isZeroWidth(editor, position, 1)) { // 最後が改行の場合など
			position++;
		}
		return position;
	}

	/**
	 * カーソル位置と、オフセット分だけずらした位置が同じ表示位置になる(幅がない)かを判定します。<br><br>
	 *
	 * @param editorPane エディタ要素
	 * @param caret カーソル位置(選択時のモデル位置)
	 * @param offset 判定範囲
	 * @return 両方の位置が同じ表示位置ならtrue
	 * @throws BadLocationException 対象のエレメントが不正な場合
	 */
	private static boolean isZeroWidth(JEditorPane editorPane,
			int caret, int offset)
			throws BadLocationException {

		if (editorPane == null) {
			throw new IllegalArgumentException();
		}
		// Offset may be negative; the three range checks return false rather than let modelToView
		// throw for positions outside the document.
		if (caret > editorPane.getDocument().getLength()) { // for 0 length
			return false;
		}
		if (caret + offset > editorPane.getDocument().getLength()) { // for over
			return false;
		}
		if (caret + offset < 0) { // for first
			return false;
		}
		Rectangle rc1 = editorPane.modelToView(caret); // 選択開始
		Rectangle rc2 = editorPane.modelToView(caret + offset); // 選択終了
		if (rc1 == null || rc2 == null) {
			return false;
		}
		if (rc1.height == 0 || rc2.height == 0) {
			return false;
		}
		// Zero width means both rectangles share the same y and x; a different row or column
		// returns false.
		if (rc1.y != rc2.y) {
			return false;
		}
		if (rc1.x != rc2.x) {
			return false;
		}
		return true;
	}

	/**
	 * 第二引数の文字がダミー文字かを判定します。
	 *
	 * @param editor エディタ要素
	 * @param position 対象文字のカーソル位置
	 * @return ダミー文字が含まれているならtrue
	 */
	private static boolean isDummyChar(JEditorPane editor, int position) {
		if (editor == null) {
			throw new IllegalArgumentException();
		}
		// A position outside the document makes getText throw; the exception is printed and the
		// position is treated as not a dummy.
		try {
			String text = editor.getDocument().getText(position, 1);
			if (text.length() == 0) {
				return false;
			}
			if (text.charAt(0) != DUMMY_SPACE) {
				return false;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 新しいリッチテキスト編集コンポーネントを構築します。<br><br>
	 *
	 * @param context 操作コンテキスト
	 * @param editorPanel 編集中のツリーモデル
	 * @param node このセルが対象とするノード
	 */
	public RichEditor(TreeEditorContext context, ITreeEditorPanel editorPanel,
			TreeNodePanel node) {
		if (context == null || editorPanel == null || node == null) {
			throw new IllegalArgumentException();
		}

		this.context = context;
		this.editorPanel = editorPanel;
		this.node = node;
		// The kit and document are created here, and setDocument runs after setEditorKit, so this
		// document replaces any default one the kit installs.
		this.editorKit = new RichEditorKit();
		this.htmlDoc = new DefaultRichEditorDocument(this, editorPanel, node);
		this.toolBar = null;
		this.enableKeyOp = true;
		this.currentSelection = null;
		this.insideBorder = null;
		this.outsideBorder = null;
		this.rowHeightSupport = new RowHeightSupportImpl();
		this.listeners = new ArrayList<RichEditorListener>();
		this.lastContainerWidth = null;
		this.caretListener = null;
		this.hasDummySpaces = true;
		this.contentChanged = true;
		this.htmlContentCache = null;
		this.lineSeparatorCache = null;
		this.baseLineCache = null;

		setEditorKit(editorKit);
		setDocument(htmlDoc);
		// Starts with one empty paragraph with zero margin, so a new node shows a single blank
		// row.
		setText("<p style=\"margin: 0px\"></p>");

		// 現在のHTMLを保持するためのオブジェクト取得
		try {
			// Seeds oldValue from this initial content, so the first updateValue compares against
			// the empty paragraph and not against null.
			String plainText = editorKit.asPlainText(getDocument(), 0,
					getDocument().getLength());
			oldValue = editorKit.parseContent(
					getDocument(), plainText, getText(),
					editorKit.convertCaretPosition(this, 0));
		} catch (BadLocationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Registered after the initial setText, so loading the initial content does not reach it;
		// contentChanged and the caches already start in their invalid state.
		htmlDoc.addDocumentListener(new DocumentListenerImpl());
	}

	/**
	 * ツールバーを設定します。
	 *
	 * @param toolBar ツールバー。無いならnull。
	 */
	public void install(RichEditorToolBar toolBar) {
		this.toolBar = toolBar;
	}

	@Override
	public void dispose() {
		// With the toolbar cleared, focusChanged and selectionChanged return at once.
		toolBar = null;
		editorPanel.removeTreeEditorPanelListener(this);
	}

	/**
	 * リッチ編集関連のリスナーを追加します。
	 *
	 * @param l リスナー
	 */
	public void addRichEditorListener(RichEditorListener l) {
		if (l == null) {
			throw new IllegalArgumentException();
		}
		listeners.add(l);
	}

	/**
	 * リッチ編集関連のリスナーを解除します。
	 *
	 * @param l リスナー
	 */
	public void removeRichEditorListener(RichEditorListener l) {
		if (l == null) {
			throw new IllegalArgumentException();
		}
		listeners.remove(l);
	}

	@Override
	public void paint(Graphics g) {
		// Paints the text first, then the one-pixel bottom separator and the selection overlay, so
		// both are drawn on top of the content.
		super.paint(g);
		Dimension size = getSize();

		g.setColor(DefaultColorProperties.DEFAULT_BORDER_COLOR);
		g.drawLine(0, size.height - 1, size.width, size.height - 1);

		// 選択表示
		editorPanel.getSelectionRenderer().render(g, getSize(), currentSelection);
	}

	@Override
	public void focusChanged(TreeEditorPanel source,
			TreeNode focusedNode, int colIndex) {
		// Without a toolbar nothing is done here, including the dummy-space cleanup below.
		if (toolBar == null) {
			return;
		}
		// When another cell has focus and the text changed since the last cleanup, dummy spaces
		// are removed without notify, so no change operation is created.
		if (!isCellFocused()) {
			if (contentChanged) {
				removeDummySpaces(false, false);
				contentChanged = false;
			}
			return;
		}
		toolBar.setActive(this);
	}

	@Override
	public void selectionChanged(TreeEditorPanel source) {
		if (toolBar == null) {
			return;
		}
		if (!isCellFocused()) {
			return;
		}
		toolBar.setActive(this);
		// Forces the caret listener to report even unchanged attributes, so a newly active toolbar
		// shows the current formatting.
		if (caretListener != null) {
			caretListener.update(true);
		}
	}

	@Override
	public void modelChanged(TreeEditorPanel source) {
		// 現状では処理なし
	}

	@Override
	public void structureChanged(TreeEditorPanel source) {
		// 現状では処理なし
	}

	@Override
	public void selectionRendererChanged(TreeEditorPanel source) {
		// 現状では処理なし
	}

	@Override
	public void openingHoistRequested(ITreeEditorPanel source, TreeNode node) {
		// 現状は処理なし
	}

	@Override
	public void closingHoistRequested(ITreeEditorPanel source) {
		// 現状は処理なし
	}

	@Override
	public void hoistOpened(ITreeEditorPanel source, ITreeNodePanel node) {
		// 現状は処理なし
	}

	@Override
	public void hoistClosed(ITreeEditorPanel source) {
		// 現状は処理なし
	}

	/**
	 * 操作のトランザクションを開始します。
	 *
	 * @return トランザクション
	 */
	public OpTransaction beginTransaction() {
		// end() does nothing, so callers may end the returned transaction or not with the same
		// effect.
		return new TransactionImpl();
	}

	/**
	 * エディタでのキーバインドのためのアダプタを生成します。
	 *
	 * @return キーバインドアダプタ
	 */
	public TreeEditorKeyAdapter<RichEditor> createKeyAdapter() {
		// A new adapter is built on each call; moveFocus uses a fresh one every time.
		return new TextKeyAdapter(editorPanel, node.getNode(), this);
	}

	@Override
	public void moveFocus(FocusableContentComponent.Direction dir) {
		if (dir == null) throw new IllegalArgumentException();
		createKeyAdapter().moveFocus(TreeEditorKeyAdapter.resolveDirection(dir));
	}

	@Override
	public TreeNode getNode() {
		return node.getNode();
	}

	@Override
	public void setSelection(SelectionElement selection) {
		currentSelection = selection;
		repaint();
	}

	/**
	 * Puts the caret on the first row (direction 0) or the last row (direction 1) at the index
	 * whose x is nearest cursorX. For direction 0, min is the index of row 0, column 0, and the
	 * forward scan stops at the first index on a later row. Example: rows 0 for indexes 0–4 and
	 * row 1 at 5 give max=5. For direction 1, max is the actual length and min is the start of the
	 * row that holds the last character.
	 */
	@Override
	public void setCaretX(int cursorX, int direction) {

		// 開始行を取得
		Integer minIndex = editorKit.convertCaretPosition(this,
				new RichEditorCaretPosition(0, 0));
		int min = 0;
		if (minIndex != null) {
			min = minIndex;
		}

		// 終了行を取得
		int max = -1;
		int length = RichEditorKit.getActualLength(getDocument());
		if (direction == 0) { // 先頭行で位置を決める
			for (int i = min; i <= length; i++) {
				RichEditorCaretPosition position =
					editorKit.convertCaretPosition(this, i);
				if (position == null) {
					continue;
				}
				max = i;
				if (position.getRows() <= 0) {
					continue;
				}
				break;
			}
		} else if (direction == 1) { // 最終行で位置を決める
			max = length;

			// 最後の文字の位置を取得
			RichEditorCaretPosition lastPosition = null;
			for (int i = length - 1; i >= 0 && lastPosition == null; i--) {
				lastPosition = editorKit.convertCaretPosition(getDocument(), i);
			}
			if (lastPosition == null) {
				return;
			}

			// 最終行の開始位置を取得
			Integer minValue = editorKit.convertCaretPosition(
					getDocument(), new RichEditorCaretPosition(0, lastPosition.getRows()));
			if (minValue == null) {
				return;
			}
			min = minValue;
		} else {
			throw new IllegalArgumentException();
		}
		// An empty or reversed range leaves the caret and focus unchanged.
		if (min > max) {
			return;
		}

		// x座標から見てターゲットとなる文字の位置を取得
		int caretPosition = findCaretPosition(min, max, cursorX);
		setCaretPosition(caretPosition);
		requestFocus();
	}

	@Override
	public void setCaretY(int cursorY, int direction) {
		if (direction == 0) { // 先頭へ
			setCaretPosition(0);
			requestFocus();
		} else if (direction == 1) { // 末尾へ
			setCaretPosition(getDocument().getLength());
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
	public void setOutsideBorder(Border border) {
		outsideBorder = border;
		updateBorder();
	}

	@Override
	public void setBorder(Border border) {
		insideBorder = border;
		updateBorder();
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// 現状は処理なし
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e == null) {
			throw new IllegalArgumentException();
		}
		updateValue();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e == null) {
			throw new IllegalArgumentException();
		}
		updateValue();
	}

	@Override
	public int getIndentWidth() {
		return 0;
	}

	@Override
	public void setScale(double scale) {
		// Repaints only when the kit reports that the scale actually changed.
		if (editorKit.setScale(scale)) {
			repaint();
		}
	}

	@Override
	public FontMetrics getFontMetrics(Font font) {
		if (font == null) {
			throw new IllegalArgumentException();
		}
		// rowHeightSupport is null while the JTextPane constructor runs, because the field is only
		// assigned in this constructor's body; the check covers calls made before then.
		if (rowHeightSupport != null) {
			return rowHeightSupport.getFontMetrics(font, super.getFontMetrics(font));
		}
		return super.getFontMetrics(font);
	}

	/**
	 * Example: preferred 100x30 with outer insets 2/2 top and bottom and 3/3 left and right gives
	 * 94x26, and a row spacer of 4 gives 94x22. Each dimension is kept at 1 or more after the
	 * insets and the height at 0 or more after the spacer.
	 */
	@Override
	public Dimension getPreferredSize() {
		// 外側の境界線の幅を推奨サイズから除く
		Dimension size = super.getPreferredSize();
		if (outsideBorder != null) {
			Insets insets = outsideBorder.getBorderInsets(this);
			size.height -= (insets.top + insets.bottom);
			size.width -= (insets.left + insets.right);
			if (size.height <= 0) {
				size.height = 1;
			}
			if (size.width <= 0) {
				size.width = 1;
			}
		}

		if (size == null || rowHeightSupport == null) {
			return size;
		}
		int height = size.height - rowHeightSupport.getRowSpacer();
		if (height < 0) {
			// 負の値にはしない
			height = 0;
		}
		return new Dimension(size.width, height);
	}

	@Override
	public FontMetrics updateRowHeight(Font baseFont, DocumentStyle style,
			int level) {
		if (baseFont == null) {
			throw new IllegalArgumentException();
		}
		if (style == null) {
			throw new IllegalArgumentException();
		}

		// Relies on updateRowHeight adding at least one metrics object; an empty set makes next()
		// throw, and with several entries the HashSet order decides which is returned.
		Set<FontMetrics> fm = new HashSet<FontMetrics>();
		boolean dirty = rowHeightSupport.updateRowHeight(
				baseFont, style, level, super.getFontMetrics(baseFont), fm);

		// Only a component that has a parent is rebuilt: the parent is invalidated, the baseline
		// cache dropped, and the text reset so the views are laid out again with the new metrics.
		if (dirty && getParent() != null) {
			getParent().invalidate();
			repaint();
			baseLineCache = null; // キャッシュ初期化
			setText(getText()); // 再描画
		}

		return fm.iterator().next();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// During super construction the document may be null or of another type, so only this
		// editor's own document gets the resize event.
		Document doc = getDocument();
		if (doc == null) {
			return;
		}
		if (!(doc instanceof RichEditorDocument)) {
			return;
		}
		RichEditorDocument rdoc = (RichEditorDocument) doc;
		rdoc.fireResized();
	}

	@Override
	public void updateLayout(int width) {
		// 幅が前回と同じなら更新する必要はない
		if (lastContainerWidth != null && width == lastContainerWidth) {
			return;
		}
		lastContainerWidth = width;
		RichEditorDocument doc = (RichEditorDocument) getDocument();
		doc.fireResized();
	}

	/**
	 * テーブルレイアウトUIなどから行高情報を参照できるようにします。
	 *
	 * @return 行高情報
	 */
	public RowHeightSupport getRowHeightSupport() {
		return rowHeightSupport;
	}

	@Override
	public void setCaretPosition(int position) {
		int len = getDocument().getLength();
		try {
			int head = getCaretHeadPosition(this);
			if (position < head) { // 行頭より前が指定されている場合
				position = head;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
			super.setCaretPosition(position);
			return;
		}
		if (position >= len) { // 最後の文字より大きい位置が指定されている場合
			position = len;
		}
		super.setCaretPosition(position);
	}

	/**
	 * システムによる操作中かを設定します。現状は処理なし。<br><br>
	 *
	 * @param systemOperation システムの操作中ならばtrue
	 */
	public void setSystemOperation(boolean systemOperation) {
	}

	@Override
	public boolean onRunElement(int position) {
		// True only when the character element at the position is an HTMLDocument.RunElement.
		StyledDocument doc = (StyledDocument) getDocument();
		Element elem = doc.getCharacterElement(position);
		if (elem == null) {
			return false;
		}
		if (!(elem instanceof HTMLDocument.RunElement)) {
			return false;
		}
		return true;
	}

	@Override
	public List<Integer> getLineSeparatorLocations() {
		// Kept until the next document event; callers receive the cached list object itself.
		if (lineSeparatorCache != null) {
			return lineSeparatorCache;
		}

		StyledDocument doc = (StyledDocument) getDocument();
		HashMap<Integer, List<HTMLDocument.RunElement>> elems =
			new HashMap<Integer, List<HTMLDocument.RunElement>>();
		RichEditorKit.getRunElements(0, doc, elems);
		List<Integer> indexes = editorKit.getLineSeparatorLocations(doc, elems);
		lineSeparatorCache = indexes;
		return indexes;
	}

	/**
	 * 現在のキャレット位置をリッチエディタの構造で表現します。<br>
	 * キャレット位置が取得できない場合は、先頭の文字の位置とみなします。<br><br>
	 *
	 * @return リッチエディタでのキャレットの位置
	 */
	public RichEditorCaretPosition getRichEditorCaretPosition() {
		// The fallback to row 0, column 0 means callers never get null.
		RichEditorCaretPosition pos =
			editorKit.convertCaretPosition(this, getCaretPosition());
		if (pos == null) {
			pos = new RichEditorCaretPosition(0, 0);
		}
		return pos;
	}

	@Override
	public void paste() {
		// Scratch document with a fixed SansSerif 12 base font, so the pasted content does not
		// depend on this editor's font.
		RichEditorDocument doc = new RichEditorDocument(this) {
			private static final long serialVersionUID = 1L;
			@Override
			protected Font getBaseFont() {
				return new Font("SansSerif", Font.PLAIN, 12);
			}
		};
		JEditorPane editor = new JEditorPane();
		editor.setEditorKit(new RichEditorKit());
		editor.setDocument(doc);

		editor.paste(); // 独自のドキュメントに貼り付け後、独自処理で貼り付ける

		// A line separator in the last place of the scratch document is dropped through endOffset,
		// and one at index 0 through offset below.
		Integer lastIndex = null;
		if (doc.getLength() > 0) {
			lastIndex = doc.getLength() - 1;
		}
		int endOffset = 0;
		try {
			if (lastIndex != null && RichEditorKit.isLineSeparator(doc, lastIndex)) {
				endOffset = 1;
			}

			int selStart = getSelectionStart();
			int selEnd = getSelectionEnd();
			StyledDocument pasteTo = (StyledDocument) getDocument();
			// Any selection is removed first, and insertion starts at its start.
			if (selStart < selEnd) { // 選択されている場合は削除
				pasteTo.remove(selStart, selEnd - selStart);
			}

			StringBuffer text = new StringBuffer();
			Element lastElement = null;
			int insertPos = selStart;
			int offset = 0;
			if (doc.getLength() > 0 && RichEditorKit.isLineSeparator(doc, 0)) {
				offset++;
			}
			// Runs of characters with an equal character element are batched into one insertString
			// with a copy of that element's attributes. Example: scratch "\nAB" + "C\n" with AB in
			// one run skips indexes 0 and 4, inserts "AB" with the first run's attributes, then
			// "C".
			for (int i = offset; i < doc.getLength() - endOffset; i++) {
				Element elem = doc.getCharacterElement(i);
				String ch = doc.getText(i, 1);
				if (elem == null) {
					text.append(ch);
				} else if (lastElement != null && lastElement.equals(elem)) {
					text.append(ch);
				} else {
					if (text.length() > 0) {
						if (lastElement == null) {
							pasteTo.insertString(insertPos, text.toString(),
									new SimpleAttributeSet());
						} else {
							pasteTo.insertString(insertPos, text.toString(),
									new SimpleAttributeSet(lastElement.getAttributes()));
						}
						insertPos += text.length();
					}
					text = new StringBuffer();
					text.append(ch);
					lastElement = elem;
				}
			}
			// Flushes the last run, which the loop only writes when a new element begins.
			if (text.length() > 0) {
				if (lastElement == null) {
					pasteTo.insertString(insertPos, text.toString(),
							new SimpleAttributeSet());
				} else {
					pasteTo.insertString(insertPos, text.toString(),
							new SimpleAttributeSet(lastElement.getAttributes()));
				}
				insertPos += text.length();
			}
		} catch (BadLocationException e) {
			// A bad offset stops the paste with an unchecked exception, after any runs already
			// inserted.
			throw new RuntimeException(e);
		}
		System.err.println("Pasted: " + editor.getText());
		// Prints the scratch HTML to standard error, then commits the pasted text as one change
		// operation.
		updateValue();
	}

	@Override
	public Integer getMargin(Location location) {
		if (location == null) {
			throw new IllegalArgumentException();
		}
		// TOP_BASE is the bottom of the first visible row minus the row spacer. Example: y=3,
		// height 18, spacer 4 gives 17. The value is cached until the content, the border or the
		// row height changes. A missing view or bad offset gives null, and other locations give 0.
		if (location == Location.TOP_BASE) {
			if (baseLineCache != null) {
				return baseLineCache;
			}
			try {
				Rectangle bounds = modelToView(getCaretHeadPosition(this));
				if (bounds == null) {
					return null;
				}
				int baseLine = bounds.y + bounds.height - rowHeightSupport.getRowSpacer();
				baseLineCache = baseLine;
				return baseLine;
			} catch (BadLocationException e) {
				return null;
			}
		}
		return 0;
	}

	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
	}

	/**
	 * 初期化処理を行います。
	 */
	protected void init() {
		// Installs the row-height caret before the listeners are added, so the caret and focus
		// listener below attach to this editor.
		rowHeightSupport.installCaret(this);
		editorPanel.addTreeEditorPanelListener(this);
		addKeyListener(this);

		// OSごとの余白を境界線に設定
		Insets insets = OS.getInstance().getRichEditorInsets();
		// The border goes through the overridden setBorder, so it becomes the inner border; with
		// no OS insets a Swing margin border is used.
		if (insets == null) {
			setBorder(new BasicBorders.MarginBorder());
		} else {
			setBorder(BorderFactory.createEmptyBorder(
					insets.top, insets.left, insets.bottom, insets.right));
		}
		caretListener = new CaretListenerImpl();
		addCaretListener(caretListener);
		addFocusListener(caretListener);
	}

	/**
	 * このコンポーネントと、このコンポーネントを含む親TreeNodePanelの、指定した方向にある相対的なNodePanelを取得します。<br><br>
	 *
	 * @param direction 方向
	 * @param includeChild 子ノードを含める
	 */
	protected abstract JComponent getComponentRelative(
			int direction, boolean includeChild);

	/**
	 * TABキーによる入力処理を行います。<br><br>
	 *
	 * @param withShift SHIFTキーも一緒に押した(インデント解除)
	 */
	protected abstract void doTab(boolean withShift);

	/**
	 * ENTERキーによる入力処理を行います。<br><br>
	 *
	 * @param withAlt ALTキーも一緒に押した
	 */
	protected abstract void doEnter(boolean withAlt);

	/**
	 * BackSpaceキーによる処理を行います。<br><br>
	 *
	 * @return 処理して、通知不要ならtrue
	 */
	protected abstract boolean doBackSpace();

	/**
	 * Deleteによる処理を行います。<br><br>
	 *
	 * @return 処理して、通知不要ならtrue
	 */
	protected abstract boolean doDelete();

	/**
	 * このコンポーネントがフォーカスを取得されているかを判定します。<br>
	 * この情報をどのように算出するかは実装者に依存します。<br><br>
	 *
	 * @return このセルを編集している場合はtrue
	 */
	protected abstract boolean isCellFocused();

	/**
	 * キー操作を有効化します。<br><br>
	 *
	 * @param enableKeyOp キーによる編集を許可する場合はtrue
	 */
	protected void setEnableKeyOp(boolean enableKeyOp) {
		this.enableKeyOp = enableKeyOp;
	}

	/**
	 * この編集コンポーネントが乗っかっているTreeEditorContextを取得します。<br><br>
	 *
	 * @return エディタコンテキスト
	 */
	protected TreeEditorContext getContext() {
		return context;
	}

	/**
	 * この編集コンポーネントが乗っかっているTreeEditorPanelを取得します。<br><br>
	 *
	 * @return ツリーエディタパネル
	 */
	protected ITreeEditorPanel getPanel() {
		return editorPanel;
	}

	/**
	 * このテキストエリアを所有しているNodePanelを取得します。<br><br>
	 *
	 * @return 所有者パネルを返されます。
	 */
	protected TreeNodePanel getNodePanel() {
		return node;
	}

	/**
	 * カーソル位置に改行を挿入します。<br><br>
	 */
	protected void insertNewLine() {
		int pos = getCaretPosition();
		if (pos < 0) {
			return;
		}

		setSystemOperation(true);
		try {
			// 直前の書式を真似する
			StyledDocument doc = (StyledDocument) getDocument();
			MutableAttributeSet styleAttrs = new SimpleAttributeSet();
			// Copies the attributes of the character before the caret; at position 0 the style
			// stays empty.
			if (pos - 1 >= 0) {
				Element elem = doc.getCharacterElement(pos - 1);
				AttributeSet sourceAttrs = elem.getAttributes();
				styleAttrs.addAttributes(sourceAttrs);
			}

			// 改行を挿入
			MutableAttributeSet attrs = new SimpleAttributeSet();
			attrs.addAttribute("", new Boolean(true));
			attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
			// The newline is inserted with the HTML CONTENT tag as its element name.
			doc.insertString(pos, "\n", attrs);

			// 直前の書式で空文字列を挿入
			doc.insertString(pos + 1, new String(new char[]{}), styleAttrs);

			// The copied style is also set as the character attributes and as the kit's input
			// attributes, so text typed after the newline keeps the previous formatting.
			setCharacterAttributes(styleAttrs.copyAttributes(), true);

			// 入力エリアの文字セットを合わせる
			StyledEditorKit k = (StyledEditorKit) getEditorKit();
			MutableAttributeSet inputAttributes = k.getInputAttributes();
			inputAttributes.removeAttributes(inputAttributes);
			inputAttributes.addAttributes(styleAttrs);
		} catch (BadLocationException e) {
			e.printStackTrace();
		} finally {
			setSystemOperation(false);
		}
	}

	/**
	 * 前にあるコンポーネントの末尾へカーソルを移動します。<br>
	 * 存在しない場合は移動しません。<br><br>
	 */
	protected void setPreviousEndOfCaret() {
		// 前のコンポーネントの最後へカレットを移動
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
	 * テキストエディタの内容を更新します。<br><br>
	 *
	 * @param newValue HTMLの内容
	 */
	protected void refreshContent(HTMLContent newValue) {
		if (newValue == null) {
			throw new IllegalArgumentException();
		}
		// Equal content is not reloaded; oldValue is updated before setText, so the next
		// updateValue compares against the new content and does not turn this load into a change
		// operation.
		if (newValue.equals(oldValue)) {
			return;
		}
		oldValue = newValue;
		setSystemOperation(true);
		try {
			setText(newValue.getHTML().getHTML());

			// ダミースペースを強制的に削除
			removeDummySpaces(true, false);
		} finally {
			setSystemOperation(false);
		}
	}

	/**
	 * ダミースペースの削除処理を行います。<br><br>
	 *
	 * @param force 遅延せず強制的に行う処理
	 * @param notify 削除処理が発生した場合、内容の更新を通知するかどうか
	 */
	protected void removeDummySpaces(boolean force, boolean notify) {
		// The flag is cleared before the empty-line check, so when checkEmptyLine returns a
		// position nothing is removed and a later non-forced call does nothing until the next
		// commit.
		if (!hasDummySpaces && !force) { // 強制ではない場合の遅延処理
			return;
		}
		hasDummySpaces = false;

		StyledDocument myDoc = (StyledDocument) getDocument();
		Integer emptyLinePos = RichEditorKit.checkEmptyLine(myDoc);
		if (emptyLinePos != null) {
			return;
		}

		// 末尾からダミースペースを削除
		boolean dirty = false;
		try {
			for (int i = myDoc.getLength() - 1; i >= 0; i--) {
				String part = myDoc.getText(i, 1);
				if (part.length() == 0) {
					continue;
				}
				if (part.charAt(0) == DUMMY_SPACE) {
					myDoc.remove(i, 1);
					dirty = true;
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// With notify, only an actual removal commits the result as a change operation.
		if (dirty && notify) {
			updateValue();
		}
	}

	/**
	 * このセルのテキスト変更のU&Rのための処理を生成します。<br><br>
	 *
	 * @param panel 編集管理対象のパネル
	 * @param fromNode テキスト変更対象のノード
	 * @param newValue 変更後の内容
	 * @param oldValue 変更前の内容
	 * @return この処理を行うためのU&Rのための処理
	 */
	protected abstract Operation createChangeHTMLContentOp(
			ITreeEditorPanel panel, TreeNode fromNode,
			HTMLContent newValue, HTMLContent oldValue);

	private void updateValue() {
		// With no document change since the last parse, the cached object is returned with only
		// its cursor updated; it may be the object already held in oldValue, and then the
		// comparison below returns.
		try {
			HTMLContent newValue = getCurrentHTMLContent();
			if (newValue.equals(oldValue)) {
				return;
			}

			Operation op = createChangeHTMLContentOp(editorPanel,
					node.getNode(), newValue, oldValue);
			// oldValue is set before the operation runs, so a refreshContent with this content
			// during execution returns early.
			oldValue = newValue;
			context.execute(op);
			hasDummySpaces = true; // ダミースペースが発生しうるので設定
		} catch (BadLocationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: outside and inside both set gives a CompoundBorder with the outside border
	 * outermost; only one set uses it alone; neither set gives null.
	 */
	private void updateBorder() {

		baseLineCache = null;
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

	/**
	 * Walks min..max and keeps the index whose view x is nearest x; ties keep the earlier index.
	 * Example: x=50 with candidates at 40, 48 and 56 picks the one at 48. The end of the document
	 * has no character, so its x is taken as the last seen x plus 8, and only on the same row.
	 */
	private int findCaretPosition(int min, int max, int x) {
		int len = RichEditorKit.getActualLength(getDocument());
		if (len == 0) {
			return 0;
		}
		int minX = -1;
		int targetX = 0;
		if (min == max) {
			return min;
		}
		Integer lastX = null;
		Integer lastY = null;
		for (int i = min; i <= max; i++) {
			int rcX = 0;
			if (i == len) {
				try {
					Rectangle rect = modelToView(i);
					if (rect == null) {
						continue;
					}
					if (lastY == null || lastY != rect.y) {
						continue;
					}
					rcX = lastX + 8;
				} catch (BadLocationException e) {
					continue;
				}
			} else {
				try {
					Rectangle rect = modelToView(i);
					if (rect == null) {
						continue;
					}
					rcX = rect.x;
					lastX = rect.x;
					lastY = rect.y;
				} catch (BadLocationException e) {
					continue;
				}
			}

			int diffX = Math.abs(rcX - x);
			if (minX < 0) { // 初回
				minX = diffX;
				targetX = i;
			} else if (minX > diffX) {
				minX = diffX;
				targetX = i;
			}
		}

		return targetX;
	}

	private void notifySelectionChanged(List<Element> targetElements,
			String targetText, AttributeSet attrs) {
		if (targetElements == null || attrs == null) {
			throw new IllegalArgumentException();
		}

		// Iterates over an array copy, so listeners may add or remove listeners while being
		// notified.
		for (RichEditorListener l : listeners.toArray(new RichEditorListener[0])) {
			l.selectionChanged(this, targetElements, targetText, attrs);
		}
	}

	private HTMLContent getCurrentHTMLContent() throws BadLocationException, IOException {
		Document doc = getDocument();
		if (htmlContentCache != null) {
			htmlContentCache.setCursor(
					editorKit.convertCaretPosition(this, getCaretPosition()));
			return htmlContentCache;
		}
		String newText = getText();
		String plainText = editorKit.asPlainText(doc, 0, doc.getLength());
		HTMLContent newValue =
			editorKit.parseContent(doc, plainText, newText,
					editorKit.convertCaretPosition(this, getCaretPosition()));
		htmlContentCache = newValue;
		return newValue;
	}

	/**
	 * 操作のトランザクションの実装です。終了時の処理はありません。
	 */
	private class TransactionImpl implements OpTransaction {

		/** コンストラクタ */
		public TransactionImpl() {
		}

		@Override
		public void end() {
			// 処理なし
		}
	}

	/**
	 * ツリーエディタでのキーバインドのための処理クラスです。
	 */
	private class TextKeyAdapter extends TreeEditorKeyAdapter<RichEditor> {

		/**
		 * 新しいキーバインドアダプタを構築します。<br><br>
		 *
		 * @param panel キーバインド対象のパネル
		 * @param node キーバインド対象のノード
		 * @param component バインドを要求されたコンポーネント
		 */
		public TextKeyAdapter(ITreeEditorPanel panel, TreeNode node,
				RichEditor component) {
			super(panel, node, component);
		}

		@Override
		public void keyPressed(KeyEvent event) {
			// ダミー文字を考慮した削除を先に処理する
			if (doCustomBackspace(event)) {
				return;
			}
			if (doCustomDelete(event)) {
				return;
			}

			// 親で処理させる
			super.keyPressed(event);
		}

		@Override
		protected int acceptMoving(int direction) {
			try {
				if (direction == 0) { // 上に行く場合の処理
					return acceptUp();
				}
				if (direction == 1) { // 下に行く場合の処理
					return acceptDown();
				}

				// Direction 3 is at the edge when the caret is at or before the head position; if
				// the head cannot be computed, 0 is used.
				if (direction == 3) { // 後方へ移動する場合の処理
					int head = 0;
					try {
						head = getCaretHeadPosition(RichEditor.this);
					} catch (BadLocationException e) {
						// 無視
					}

					if (getCaretPosition() <= head) {
						return 0;
					}
					return -1;
				}

				if (direction == 2) { // 前方へ移動する場合の処理
					if (getCaretPosition() < getDocument().getLength()) {
						return -1;
					}
					return 0;
				}
				throw new IllegalArgumentException();
			} catch (BadLocationException e) {
				new ExceptionDialog(e).show();
				return -1;
			}
		}

		@Override
		protected void doEnter(boolean withAlt) {
			if (!isEnableKeyOp()) {
				return;
			}
			getComponent().doEnter(withAlt);
		}

		@Override
		protected void doTab(boolean withShift) {
			if (!isEnableKeyOp()) {
				return;
			}
			getComponent().doTab(withShift);
		}

		@Override
		protected boolean doBackSpace() {
			// Disabled key operations report Backspace and Delete as handled, so nothing is done
			// and nothing is notified.
			if (!isEnableKeyOp()) {
				return true;
			}

			return getComponent().doBackSpace();
		}

		@Override
		protected boolean doDelete() {
			if (!isEnableKeyOp()) {
				return true;
			}

			return getComponent().doDelete();
		}

		@Override
		protected void doAllDelete() {
			// Acts only with no selection and never on the root node.
			int selectionStart = getSelectionStart();
			int selectionEnd = getSelectionEnd();
			if (selectionStart < selectionEnd) { // 選択している場合は何もしない
				return;
			}

			if (TreeNodeUtil.isRoot(getPanel().getModel(), RichEditor.this.node.getNode())) { // ROOTは削除しない
				return;
			}

			ITreeEditorPanel panel = getPanel();
			TreeEditorContext context = panel.getContext();
			TreeNode[] nodes = new TreeNode[] {RichEditor.this.node.getNode()};
			// The node goes into the context's copy slot before the removability and emptiness
			// checks, so this happens even when no removal follows.
			context.setCopyNode(panel.getOwnerFrame(), nodes, panel.getModel().getDataStore());

			if (!RemoveNodeOp.isRemovable(panel, nodes)) {
				return;
			}
			if (!RemoveNodeOp.isEmpty(RichEditor.this.node.getNode())) { // 空でない場合は削除しない
				return;
			}

			// The caret is moved to the previous component before the node is removed.
			setPreviousEndOfCaret();
			RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
			context.execute(op);
		}

		@Override
		protected JComponent getComponentRelative(
				int direction, boolean includeChild) {

			return getComponent().getComponentRelative(
					direction, includeChild);
		}

		/**
		 * Handles only plain Backspace just after a dummy character past the head. Example: caret
		 * 5, head 0 and a dummy at 4 remove indexes 3 and 4, which deletes the dummy and the
		 * visible character before it.
		 */
		private boolean doCustomBackspace(KeyEvent event) {
			if (event.isControlDown() || event.isShiftDown() || event.isAltDown()) {
				return false;
			}
			if (event.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
				return false;
			}

			int target = getCaretPosition() - 1;
			try {
				if (target <= getCaretHeadPosition(RichEditor.this)) {
					return false;
				}
				if (!isDummyChar(RichEditor.this, target)) { // ダミーがある場合のみ
					return false;
				}

				target--;
				if (target < getCaretHeadPosition(RichEditor.this)) {
					return false;
				}
				// ダミーとその1つ前を削除する
				getDocument().remove(target, 2);
				event.consume();
				return true;
			} catch (BadLocationException e) {
				System.err.println("doCustomBackspace: " +
						target + " / " + getDocument().getLength());
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Handles only plain Delete at a dummy with at least one character after it. Example:
		 * caret 2 in a 5-character document removes indexes 2 and 3.
		 */
		private boolean doCustomDelete(KeyEvent event) {
			if (event.isControlDown() || event.isShiftDown() || event.isAltDown()) {
				return false;
			}
			if (event.getKeyCode() != KeyEvent.VK_DELETE) {
				return false;
			}

			int target = getCaretPosition();
			try {
				if (!isDummyChar(RichEditor.this, target)) { // ダミーがある場合のみ
					return false;
				}
				if (target + 1 >= getDocument().getLength()) { // 末尾にカーソルがある場合は処理しない
					return false;
				}

				// ダミーとその1つ後ろを削除する
				getDocument().remove(target, 2);
				event.consume();
				return true;
			} catch (BadLocationException e) {
				System.err.println("doCustomDelete: " +
						target + " / " + getDocument().getLength());
				e.printStackTrace();
				return false;
			}
		}

		private int acceptDown() throws BadLocationException {
			// 最後の行にカーソルがあれば処理する
			try {
				RichEditor area = getComponent();
				Rectangle rect = area.modelToView(area.getCaretPosition());
				if (rect == null) {
					return -1;
				}

				// Searches down from the actual length for the last position with a view, because
				// the end position may not map to one.
				int len = RichEditorKit.getActualLength(area.getDocument());
				Rectangle tailRect = null;
				while (tailRect == null && len >= 0) {
					try {
						tailRect = area.modelToView(len);
						break;
					} catch (BadLocationException e) {
						// 無視
					}
					len--;
				}
				if (tailRect == null) {
					return -1;
				}
				if (tailRect.height == 0) {
					return rect.x;
				}

				// 下に行があるかはyの差分で判定する
				int tailY = tailRect.y + tailRect.height;
				int gap = tailY - (rect.y + rect.height);
				if (gap / tailRect.height == 0) {
					return rect.x;
				}
				return -1;
			} catch (BadLocationException e) {
				e.printStackTrace();
				return -1;
			}
		}

		private int acceptUp() throws BadLocationException {
			// 1段目にカーソルがあれば上カーソル移動を処理する
			RichEditor area = getComponent();
			int pos = area.getCaretPosition();

			Rectangle rect = area.modelToView(pos);
			if (rect == null) {
				return -1;
			}

			// 高さが0の場合は処理しない
			if (rect.height == 0) {
				return -1;
			}

			Rectangle headRect = null;
			int headPosition = getCaretHeadPosition(RichEditor.this);

			try {
				headRect = area.modelToView(headPosition);
			} catch (BadLocationException e) {
				// 無視
			}
			// If the head position has no view, an empty rectangle at y=0 is used instead.
			if (headRect == null) {
				headRect = new Rectangle();
			}
			int charHeight = getFontMetrics(getFont()).getHeight();
			// Example: with a font height of 16, a gap of 10 from the head row gives 0, so the
			// caret is on the first row; a gap of 16 gives 1, so the move is refused.
			int gap = rect.y - headRect.y;
			if (gap / charHeight == 0) {
				return rect.x;
			}

			return -1;
		}

		private boolean isEnableKeyOp() {
			return enableKeyOp;
		}
	}

	/**
	 * リッチテキスト編集コンポーネントへのデータ貼り付け処理を実装します。
	 */
	private class SelectorImpl implements TransferableTypeSelector {

		private RichEditor owner;
		private TextArea targetTextArea;

		/**
		 * 新しい選択肢を作成します。<br><br>
		 *
		 * @param owner 貼り付け先の編集コンポーネント
		 */
		public SelectorImpl(RichEditor owner) {
			if (owner == null) {
				throw new IllegalArgumentException();
			}
			this.owner = owner;
			this.targetTextArea = null;
		}

		@Override
		public TransferableFinder selectType(Transferable trans)
				throws UnsupportedFlavorException, IOException {
			if (trans == null) {
				throw new IllegalArgumentException();
			}

			TreeEditorFrame frame = editorPanel.getOwnerFrame();
			TypeSelectionDialog dlg = new TypeSelectionDialog(frame,
					"貼り付け形式の選択",
					"貼り付け形式を選択してください。");
			// prepareSelectionDialog may add items to the dialog and reports whether the dialog is
			// to be shown.
			boolean selDlg = AbstractDnDManager.prepareSelectionDialog(
					dlg, trans, true, frame.getContext().getLinkResolverManager());

			// Without string or XML flavors, the dialog offers plain paste and cancel beside any
			// items already added. A link type yields a finder that collects links, a text type
			// one that parses a text node, and any other choice the default flavors.
			if (!trans.isDataFlavorSupported(DataFlavor.stringFlavor) &&
					!trans.isDataFlavorSupported(TransferableNode.getXmlFlavor())) {

				// テキスト・XMLのフレーバーが無い場合

				// 選択ダイアログを使わない場合はデフォルトのフレーバーで貼り付け
				if (!selDlg) {
					return new FlavorTransferableFinder(
							TransferableNode.getDefaultFlavors());
				}

				dlg.addItem("貼り付け(E)", 'E', TYPE_DEFAULT);
				dlg.addItem("キャンセル(C)", 'C', TYPE_CANCELED);
				final Integer selected = dlg.showDialog();
				// Closing the dialog and choosing cancel both return null.
				if (selected == null) {
					return null;
				}
				if (selected == TYPE_CANCELED) {
					return null;
				}
				if (AbstractDnDManager.isLinkType(selected)) { // リンク取得
					return new TransferableFinder() {
						@Override
						public Object findFrom(Transferable trans)
								throws IOException, UnsupportedFlavorException {
							if (trans == null) {
								throw new IllegalArgumentException();
							}

							List<Link> links =
								new ArrayList<Link>();
							for (Link link : AbstractDnDManager.getLinkURLs(
									selected,
									TreeEditorFrame.getFrame(owner),
									trans)) {
								links.add(link);
							}
							return links;
						}
					};
				}
				if (AbstractDnDManager.isTextType(selected)) { // テキスト取得
					return new TransferableFinder() {
						@Override
						public Object findFrom(Transferable trans)
								throws IOException, UnsupportedFlavorException {
							if (trans == null) {
								throw new IllegalArgumentException();
							}

							return AbstractDnDManager.parseAsTextNode(
									selected,
									TreeEditorFrame.getFrame(owner),
									trans);
						}
					};
				}
				return new FlavorTransferableFinder(
						TransferableNode.getDefaultFlavors());
			}

			// ここから下では、XML形式・または、テキストデータが存在する場合のみ
			DataFlavor richTextDataFlavor = null;
			// When an HTML MIME flavor is present, rich and plain text are both offered; otherwise
			// the single text item maps to TYPE_RICH_TEXT.
			if ((richTextDataFlavor = AbstractDnDManager.getTransferMIMEType(
					trans, "text/html")) != null) {
				dlg.addItem("リッチテキストとして貼り付け(R)", 'R', TYPE_RICH_TEXT);
				dlg.addItem("プレーンテキストとして貼り付け(T)", 'T', TYPE_TEXT);
			} else {
				dlg.addItem("テキストとして貼り付け(T)", 'T', TYPE_RICH_TEXT);
			}
			dlg.addItem("ノードとして貼り付け(N)", 'N', TYPE_TREE_NODES);
			dlg.addItem("キャンセル(C)", 'C', TYPE_CANCELED);
			final Integer type = dlg.showDialog();
			if (AbstractDnDManager.isLinkType(type)) { // リンク取得
				return new TransferableFinder() {
					@Override
					public Object findFrom(Transferable trans)
							throws IOException, UnsupportedFlavorException {
						if (trans == null) {
							throw new IllegalArgumentException();
						}

						List<Link> links =
							new ArrayList<Link>();
						for (Link link : AbstractDnDManager.getLinkURLs(
								type,
								TreeEditorFrame.getFrame(owner),
								trans)) {
							links.add(link);
						}
						return links;
					}
				};
			}
			if (AbstractDnDManager.isTextType(type)) { // テキスト取得
				return new TransferableFinder() {
					@Override
					public Object findFrom(Transferable trans)
							throws IOException, UnsupportedFlavorException {
						if (trans == null) {
							throw new IllegalArgumentException();
						}

						return AbstractDnDManager.parseAsTextNode(
								type,
								TreeEditorFrame.getFrame(owner),
								trans);
					}
				};
			}
			if (type == null) {
				return null;
			}
			if (type == TYPE_CANCELED) {
				return null;
			}
			// Rich text goes through TextComponentPaste on this editor, with the string flavor as
			// the data read.
			if (type == TYPE_RICH_TEXT) {
				targetTextArea = new TextComponentPaste(owner);
				return new FlavorTransferableFinder(
						new DataFlavor[] {DataFlavor.stringFlavor});
			}
			if (type == TYPE_TEXT) {
				// Plain text is read from the transferable now and later written with
				// replaceSelection.
				targetTextArea = new PlainTextComponentPaste(
						trans.getTransferData(DataFlavor.stringFlavor).toString());
				return new FlavorTransferableFinder(
						new DataFlavor[] {DataFlavor.stringFlavor});
			}
			// Node paste lists the XML flavor, then the HTML flavor when present or else the
			// string flavor; HTML string data is wrapped as RichText by the filter.
			if (type == TYPE_TREE_NODES) {
				DataFlavor df = DataFlavor.stringFlavor;
				if (richTextDataFlavor != null) {
					df = richTextDataFlavor;
				}
				FlavorTransferableFinder finder = new FlavorTransferableFinder(
						new DataFlavor[] {TransferableNode.getXmlFlavor(), df});
				if (richTextDataFlavor != null) {
					finder.addFilter(richTextDataFlavor, new RichTextDataFilter());
				}
				return finder;
			}
			throw new IllegalStateException();
		}

		@Override
		public TextArea getPasteTextArea() {
			// Null until selectType chooses a rich or plain text type.
			return targetTextArea;
		}

		private class RichTextDataFilter implements FlavorTransferableFinder.Filter {

			public RichTextDataFilter() {
			}

			@Override
			public Object extract(Transferable trans, Object data)
					throws IOException, UnsupportedFlavorException {
				if (trans == null || data == null) {
					return data;
				}

				// Only String data is wrapped; null input or other types pass through unchanged.
				if (data instanceof String) {
					return new RichText((String) data);
				}
				return data;
			}
		}

		private class PlainTextComponentPaste implements TextArea {

			private String text;

			public PlainTextComponentPaste(String text) {
				if (text == null) {
					throw new IllegalArgumentException();
				}
				this.text = text;
			}

			@Override
			public void paste() {
				// Replaces the selection with the captured text, then commits it as a change
				// operation.
				replaceSelection(text);
				updateValue();
			}
		}
	}

	private class DocumentListenerImpl implements DocumentListener {

		public DocumentListenerImpl() {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			// All three event kinds invalidate the same state, so insertions, removals and
			// attribute changes all force a fresh parse.
			contentChanged = true;
			htmlContentCache = null;
			lineSeparatorCache = null;
			baseLineCache = null;
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			contentChanged = true;
			htmlContentCache = null;
			lineSeparatorCache = null;
			baseLineCache = null;
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			contentChanged = true;
			htmlContentCache = null;
			lineSeparatorCache = null;
			baseLineCache = null;
		}
	}

	private class CaretListenerImpl
			implements CaretListener, Runnable, FocusListener {

		private AttributeSet lastAttrs;
		private String lastText;

		public CaretListenerImpl() {
			lastAttrs = null;
			lastText = null;
		}

		// 更新処理はイベントキューで後から行う
		@Override
		public void caretUpdate(CaretEvent e) {
			// Runs the update later on the event queue, after the event that moved the caret has
			// finished.
			SwingUtilities.invokeLater(this);
		}

		@Override
		public void run() {
			update(false);
		}

		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			// 選択表示を維持するかを設定
			Caret caret = getCaret();
			if (!(caret instanceof RichEditorCaret)) {
				return;
			}
			RichEditorCaret reCaret = (RichEditorCaret) caret;

			boolean visible = true;
			// The selection highlight stays visible after focus is lost, unless focus moves to
			// another RichEditor.
			if (e.getOppositeComponent() instanceof RichEditor) {
				visible = false; // RichEditorへフォーカスが移るときだけ非表示
			}
			reCaret.setKeepSelectionVisible(visible);
		}

		public void update(boolean force) {
			StyledDocument doc = (StyledDocument) getDocument();

			int start = getSelectionStart();
			String text = getSelectedText();
			try {
				// With no selection, the attributes come from the character before the caret, as
				// chosen by adjustCaretPosition.
				if (text == null) { // null時は選択位置のエレメントを取得
					start = adjustCaretPosition(start);
				}
			} catch (BadLocationException e) {
				System.err.println("Warning: " +
						e.getClass().getName() + ": " + e.getMessage());
				return;
			}

			// 選択開始位置のエレメント属性を取得
			Element elem = doc.getCharacterElement(start);
			AttributeSet attrs = null;
			if (elem != null) {
				attrs = elem.getAttributes();
			}
			if (text == null) { // 選択文字を取得
				try {
					text = doc.getText(start, 1);
				} catch (BadLocationException e) {
					System.err.println("Cannot get selected text: " + start);
					text = "";
				}
			}

			// Listeners hear only when the text or attributes differ from the last report, unless
			// forced.
			if (!isChanged(text, attrs) && !force) { // 変更がなければ無視
				return;
			}
			lastAttrs = attrs;
			lastText = text;

			if (attrs == null) {
				attrs = new SimpleAttributeSet();
			}

			// 選択範囲のエレメントを取得
			List<Element> elements = new ArrayList<Element>();
			elements.add(elem);
			for (int i = start + 1; i < getSelectionEnd(); i++) { // 最初は取得済み
				Element selectedElem = doc.getCharacterElement(i);
				elements.add(selectedElem);
			}

			notifySelectionChanged(elements, text, attrs);
		}

		private boolean isChanged(String text, AttributeSet attrs) {
			// Compares the text first, then the sets of attribute names, then each value by its
			// toString.
			if (lastText != null || text != null) {
				if (lastText == null || text == null) {
					return true;
				}

				if (!lastText.equals(text)) {
					return true;
				}
			}

			// 属性変更を調査
			Set<Object> keys1 = new HashSet<Object>();
			Set<Object> keys2 = new HashSet<Object>();
			if (lastAttrs != null) {
				Enumeration<?> names = lastAttrs.getAttributeNames();
				while (names.hasMoreElements()) {
					keys1.add(names.nextElement());
				}
			}
			if (attrs != null) {
				Enumeration<?> names = attrs.getAttributeNames();
				while (names.hasMoreElements()) {
					keys2.add(names.nextElement());
				}
			}
			if (keys1.size() != keys2.size()) {
				return true;
			}
			for (Object e : keys1) {
				if (!keys2.contains(e)) {
					return true;
				}
			}
			for (Object e : keys2) {
				if (!keys1.contains(e)) {
					return true;
				}
			}

			// 属性値の変更を確認
			for (Object key : keys1) {
				Object v1 = lastAttrs.getAttribute(key);
				Object v2 = attrs.getAttribute(key);
				if (!v1.toString().equals(v2.toString())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Example: caret 3 with 'a' at 2 gives 2. The caret stays as it is when it is at or before
		 * the head, when the character before it is a dummy, or when that character is a line
		 * separator, where stepping back would pick the previous line's element.
		 */
		private int adjustCaretPosition(int start) throws BadLocationException {
			int head = getCaretHeadPosition(RichEditor.this);
			if (head >= start) { // 最初の要素の場合
				return start;
			}

			if (isDummyChar(RichEditor.this, start - 1)) { // ダミースペースの場合
				return start;
			}
			start--;

			// ラインセパレータは前か後かでエレメントが変わる
			StyledDocument doc = (StyledDocument) getDocument();
			if (RichEditorKit.isLineSeparator(doc, start)) {
				start++;
			}
			return start;
		}
	}
}
