/*
 * Provides an abstract Swing text area that shows and edits the text of one tree node inside a
 * tree editor panel, and leaves model updates, Tab, Enter, Backspace, Delete and neighbour lookup
 * to subclasses. The constructor installs row-height support and keymap bindings. For editable
 * areas it also adds a drop-target wrapper and a listener that compares the text after key and
 * focus events and reports each difference through notifyValueChanged. The key adapter decides
 * whether caret motion may leave the area and forwards editing keys unless key operations are
 * disabled. A selector asks the user how clipboard or dropped data should be pasted. Fonts,
 * metrics, preferred height and borders pass through overrides that apply row height and combine
 * two borders.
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
import jp.drarelor.treeeditor.action.TreeEditorAction;
import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.action.UpLineActionListener;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.op.RemoveNodeOp;
import jp.drarelor.treeeditor.ui.DefaultColorProperties;
import jp.drarelor.treeeditor.ui.RowHeightSupport;
import jp.drarelor.treeeditor.ui.TextComponentPaste;

/**
 *
 * テキストとして編集を行う{@link FocusableContentComponent}の基本実装を提供する抽象クラス<br>
 * 子クラスでは、
 * {@link #doTab}、{@link #doEnter}、{@link #doBackSpace}、
 * {@link #doDelete}、{@link #getComponentRelative}および{@link #notifyValueChanged}を
 * 実装する必要がある。<br><br>
 * サブクラスの実装によっては、{@link #setEnableKeyOp}を利用してキー操作を
 * 無効にする必要がある。
 *
 */
public abstract class ContentTextArea extends JTextArea
implements FocusableContentComponent, TreeNodeListener, Autoscroll, RowHeightConfigurable {

	/* ***************************************************************
	 * 定数
	 */

	private static final long serialVersionUID = 1L;

	/**
	 * キャンセルされたときの選択タイプ
	 */
	public static final int TYPE_CANCELED = 0;

	/**
	 * ツリーノードとしての貼り付けの選択タイプ
	 */
	public static final int TYPE_TREE_NODES = 1;

	/**
	 * テキストとしての貼り付けの選択タイプ
	 */
	public static final int TYPE_TEXT = 2;

	/**
	 * デフォルトの貼り付けの選択タイプ
	 */
	public static final int TYPE_DEFAULT = 3;



	/* ***************************************************************
	 * インスタンス変数
	 */

	/**
	 * 対象となるノード
	 */
	private TreeNode node;

	/**
	 * ツリーエディタパネル
	 */
	private TreeEditorPanel parentPanel;

	/**
	 * コンポーネントリスナ
	 */
	private TextListenerImpl listener;

	/**
	 * 現在のテキストの選択状態を描画する要素
	 */
	private SelectionElement currentSelection;

	/**
	 * キー操作が有効かどうかのフラグ
	 */
	private boolean enableKeyOp;

	/**
	 * 行の高さを実現するオブジェクト
	 */
	private RowHeightSupport rowHeightSupport;

	/**
	 * 内側の境界線オブジェクト
	 */
	private Border insideBorder;


	/**
	 * 外側の境界線オブジェクト
	 */
	private Border outsideBorder;



	/* ***************************************************************
	 * コンストラクタ
	 */

	/**
	 *
	 * コンストラクタ
	 * @param panel 親となるパネル
	 * @param node 対象となるノード
	 * @param init 初期状態のテキスト
	 * @param editable trueの場合、編集可能
	 */
	public ContentTextArea(TreeNodePanel panel, TreeNode node, String init, boolean editable) {
		// Both arguments are needed at once: the panel supplies the tree editor panel and node
		// panel for drops, and the node receives this area as a listener at the end of
		// construction.
		if ( (panel == null) || (node == null) )
			throw new IllegalArgumentException();

		this.node = node;
		this.parentPanel = panel.getTreeEditorPanel();
		this.currentSelection = null;
		this.enableKeyOp = true;
		// Until this assignment the field is null, because the JTextArea super constructor has
		// already run. That is why setFont and getFontMetrics check it for null and fall back to
		// the plain Swing behaviour.
		this.rowHeightSupport = new RowHeightSupport();
		this.insideBorder = null;
		this.outsideBorder = null;

		// The caret is installed before the initial text is set, so caret placement for that text
		// already goes through the row-height support.
		this.rowHeightSupport.installCaret(this);

		//初期テキストをセットする。
		setText(init);

		//ドラッグを有効にする
		setDragEnabled(true);

		//初期アクションを登録する。
		initActions(this.parentPanel);

		//編集可否をセットする。
		//編集可能な場合は、ドロップ対象に変更し、リスナにも登録する。
		setEditable(editable);

		// Only editable areas take drops and track edits. A read-only area gets neither the drop
		// wrapper nor the text listener, so this.listener stays null and dispose and setText skip
		// it.
		if (editable) {
			DropTarget rawTarget = getDropTarget();
			WrappedDropTargetListener d = new WrappedDropTargetListener(panel, rawTarget);
			// The drop target the text area already has is kept as the core handler inside the
			// wrapper and then detached from this component. Text drops reach it only through the
			// wrapper.
			setDropTarget((DropTarget)null);

			// The FixedDropTarget is built from this component and the wrapper; the local variable
			// only holds the new instance.
			@SuppressWarnings("unused")
			FixedDropTarget fixed = new FixedDropTarget(this, d);

			//キーを監視するので、キーリスナを登録する。
			this.listener = new TextListenerImpl(this);
			// The listener reads its baseline text and caret in its constructor, after setText
			// above, so the initial text is never reported as an edit.
			addKeyListener(this.listener);
			addFocusListener(this.listener);
			addMouseListener(this.listener);

			//選択状況が変わるときにリスナとして登録する。
			this.parentPanel.addTreeEditorPanelListener(this.listener);
		}

		//リスナへの登録
		node.addTreeNodeListener(this);
	}



	/* ***************************************************************
	 * インスタンスメソッド
	 */

	/**
	 *
	 * このオブジェクトで利用したリソースを終了する。<br>
	 * このメソッドではノードおよびパネルとのリスナの登録を解除する。
	 */
	public void dispose() {
		// The key, focus and mouse listeners stay attached to the component; only the node
		// listener and the panel listener are removed here.
		this.node.removeTreeNodeListener(this);
		// The panel listener exists only for editable areas, so read-only areas skip this step.
		if (this.listener != null) {
			this.parentPanel.removeTreeEditorPanelListener(this.listener);
			this.listener = null;
		}
	}



	/* ***************************************************************
	 * 実装
	 */

	public TreeEditorKeyAdapter<ContentTextArea> createKeyAdapter() {
		// Each call returns a new adapter bound to the current panel, node and this component.
		return new TextKeyAdapter(this.parentPanel, this.node, this);
	}



	public void paint(Graphics g) {
		super.paint(g);

		//下端の境界線と選択状態の描画を行う。
		Dimension d = this.getSize();
		// The bottom border line is drawn after the normal painting, on the last pixel row, so the
		// text never covers it.
		g.setColor(DefaultColorProperties.DEFAULT_BORDER_COLOR);
		g.drawLine(0, d.height - 1, d.width, d.height - 1);

		// The selection overlay is drawn last, on top of the text, with whatever renderer the
		// panel currently holds. selectionRendererChanged repaints for this reason.
		this.parentPanel.getSelectionRenderer().render(g, getSize(), this.currentSelection);
	}



	/**
	 * The element is only stored here; the repaint makes paint hand it to the panel's selection
	 * renderer.
	 */
	public void setSelection(SelectionElement sel) {
		this.currentSelection = sel;
		repaint();
	}



	/**
	 * 実装<br>
	 * キャレット位置を、文章のX座標に対して最も近い位置に移動することで実現する。<br>
	 * directionが0の場合は先頭行、1の場合は最終行を対象とする。
	 */
	public void setCaretX(int x, int direction) {
		/*
		 * コンポーネントのサイズに行の高さを設定する実装のため、行の高さがgetFontMetricsと違ってくるので
		 * 注意。
		 */

		try {
			// The start values min 0 and max -1 mean no candidate range. If a branch finds no
			// positions, min stays greater than max and the method returns without moving the
			// caret.
			int min = 0;
			int max = -1;
			int length = getDocument().getLength();

			// Rows are found from the views of the model positions rather than from font metrics,
			// because the row-height support makes the component's row height differ from
			// getFontMetrics.
			switch (direction) {
				case 0:
					// The scan walks forward from index 0 and stops at the first character not on
					// the top row, so max ends as the last index of the top row. With empty text
					// the loop never runs and max is -1, which equals length-1, so max becomes 0
					// and the caret goes to 0.
					for (int i = 0; i < length; i++) {
						Rectangle r = modelToView(i);
						if (r == null)
							break;

						int d = r.y;
						// Integer division treats any offset smaller than one row as the top row.
						// With a row height of 16, y=0 gives 0 and the scan continues, while y=16
						// gives 1 and the scan stops.
						if (d / r.height > 0)
							break;

						max = i;
					}

					//最後の文字まで先頭行にある場合は、テキストの末尾も対象に含める。
					if (max == (length - 1))
						max = length;

					break;

				case 1:
					//最終行の下端のy座標を取得する
					max = length;
					// The view of the end-of-text position gives the bottom of the last visual
					// row. Every other position is measured against that bottom.
					Rectangle last = modelToView(length);
					if (last == null)
						return;
					int lastY = last.y + last.height;

					// The scan walks backward from the end and stops at the first position more
					// than a row above the bottom, so min ends as the first index of the last row.
					// With lastY 48 and height 16, a bottom of 48 gives 0 and the scan continues;
					// a bottom of 32 gives 1 and the scan stops.
					for (int i = length; i >= 0; i--) {
						Rectangle r = modelToView(i);
						if (r == null)
							break;

						int d = lastY - (r.y + r.height);
						if (d / r.height > 0)
							break;

						min = i;
					}
					break;

				default:
					throw new IllegalArgumentException();
			}

			//対象となる範囲がない場合は、何もしない。
			if (min > max)
				return;

			// The chosen position lies within the first or last row found above. Focus is
			// requested so that the caret move takes effect as keyboard navigation into this area.
			int pos = findCaretPosition(min, max, x);
			this.setCaretPosition(pos);
			requestFocus();
		} catch (BadLocationException e) {
			new ExceptionDialog(e).show();
		}
	}



	/**
	 * 実装<br>
	 * <code>direction</code>=1の場合は、テキストの末尾にキャレットを移動し、
	 * <code>direction</code>=0の場合は、テキストの先頭にキャレットを移動する。
	 */
	public void setCaretY(int y, int direction) {

		// The y coordinate is ignored; only the direction chooses between the start and the end of
		// the text.
		switch (direction) {
			case 0:
				setCaretPosition(0);
				requestFocus();
				break;

			case 1:
				setCaretPosition(getText().length());
				requestFocus();
				break;

			default:
				throw new IllegalArgumentException();
		}
	}



	/**
	 * Each call makes a new selector, so the paste text area chosen in one paste does not carry
	 * over to the next.
	 */
	public TransferableTypeSelector createTypeSelector() {
		return new SelectorImpl(this);
	}



	public TreeNode getNode() {
		return this.node;
	}



	/**
	 * Every TreeNodeListener callback in this class is empty. Registering in the constructor and
	 * removing in dispose are the only use of the node's events.
	 */
	public void childChanged(TreeNode node, int fieldId, TreeNode child) {
		//nothing
	}



	public void metadataAdded(TreeNode node, Metadata metadata) {
		//nothing
	}



	public void metadataChanged(TreeNode node, Metadata metadata) {
		//nothing
	}



	public void metadataRemoved(TreeNode node, Metadata metadata) {
		//nothing
	}



	public void metadatasUpdated(TreeNode node) {
		//nothing
	}



	public void parentChanged(TreeNode node, TreeNode old) {
		//nothing
	}



	public void propertyChanged(TreeNode node, int id, Object old) {
		//nothing
	}



	public void setText(String text) {
		// After a programmatic change the listener's baseline is reset, so the next key or focus
		// event does not report text set by the model as a user edit.
		super.setText(text);
		if (this.listener != null)
			this.listener.refresh();
	}



	/**
	 * The target rectangle is one component height centred on the cursor's y, joined with the
	 * component's own bounds. With height 40 and cursor y 5, (0,-15,w,40) joined with (0,0,w,40)
	 * gives (0,-15,w,55), which scrolls the area above into view.
	 */
	public void autoscroll(Point cursorLocn) {
		int height = getHeight();
		int width = getWidth();

		//カーソル位置を中心に上下を表示する。
		Rectangle r = new Rectangle(0, cursorLocn.y - (height / 2), width, height);

		//コンポーネント全体の矩形と合成する。
		r.add(new Rectangle(0, 0, width, height));
		scrollRectToVisible(r);
	}



	/**
	 * The top and bottom insets equal the full height, so anywhere over the component counts as an
	 * autoscroll zone vertically. The zero side insets turn off horizontal autoscroll.
	 */
	public Insets getAutoscrollInsets() {
		int height = getHeight();
		int width = 0;

		return new Insets(height, width, height, width);
	}



	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (d == null)
			return d;

		// The row spacer that the row-height support adds is removed from the preferred height. A
		// preferred height of 40 with a spacer of 4 gives 36, and a spacer larger than the height
		// is clamped to 0.
		int h = d.height - this.rowHeightSupport.getRowSpacer();
		if (h < 0)
			h = 0;

		return new Dimension(d.width, h);
	}



	public FontMetrics updateRowHeight(Font base, DocumentStyle style, int level) {
		if ( (base == null) || (style == null) )
			throw new IllegalArgumentException();

		Set<FontMetrics> fm = new HashSet<>();
		// The super version of getFontMetrics is used on purpose, so the support receives the
		// plain metrics of the base font and not metrics it has already adjusted. It fills fm and
		// reports whether the layout must be rebuilt.
		boolean dirty = this.rowHeightSupport.updateRowHeight(base, style, level,  super.getFontMetrics(base), fm);
		if (dirty)
			updateUI();

		// This expects the support to have put at least one metrics object into the set; an empty
		// set makes next() throw NoSuchElementException.
		return fm.iterator().next();
	}

	/**
	 * The outside border is kept separately so that borders set later through setBorder stay
	 * nested inside it.
	 */
	public void setOutsideBorder(Border b) {
		this.outsideBorder = b;
		updateBorder();
	}


	/**
	 * Any border set on this component, including one set by the look and feel, becomes the inner
	 * border. The combined result is applied through updateBorder.
	 */
	public void setBorder(Border b) {
		this.insideBorder = b;
		updateBorder();
	}



	public void setFont(Font font) {
		if (font == null)
			throw new IllegalArgumentException();

		// While the super constructor runs, the support does not exist yet, so the font is set
		// unwrapped.
		if (this.rowHeightSupport == null) {
			super.setFont(font);
		} else {
			super.setFont(this.rowHeightSupport.wrap(font));
		}
	}



	@SuppressWarnings("deprecation")
	public FontMetrics getFontMetrics(Font font) {
		if (font == null)
			throw new IllegalArgumentException();

		// The adjusted metrics make Swing's layout use the configured row height instead of the
		// font's own line height.
		if (this.rowHeightSupport != null) {
			return this.rowHeightSupport.getFontMetrics(font, super.getFontMetrics(font));
		} else {
			return super.getFontMetrics(font);
		}
	}



	/* ***************************************************************
	 * 抽象メソッドの宣言
	 */

	/**
	 *
	 * 編集対象テキストが変更された際に発生する抽象メソッド<br>
	 * サブクラスはこのメソッドで受け取った情報を利用して、モデルの変更を実装すること。
	 * @param newValue 変更されたテキスト
	 * @param newCursor 変更後の新しいカーソル位置
	 * @param oldValue 以前のテキスト
	 * @param oldCursor 以前のカーソル位置
	 * @see javax.swing.text.JTextComponent#getCaretPosition()
	 */
	protected abstract void notifyValueChanged(String newValue, int newCursor,
			String oldValue, int oldCursor);



	/**
	 *
	 * テキストが編集状態にある際にタブキーが入力された際に実行される。<br>
	 * サブクラスでのみどのような動作をさせるかが実装される。
	 * @param shift shiftキーが押されているかのフラグ
	 */
	protected abstract void doTab(boolean shift);



	/**
	 *
	 * テキストが編集状態にある際にEnterキーが入力された際に実行される。<br>
	 * サブクラスでのみどのような動作をさせるかが実装される。
	 * @param alt altキーが押されているかのフラグ
	 */
	protected abstract void doEnter(boolean alt);



	/**
	 *
	 * テキストが編集状態にある際にバックスペースキーが入力された際に実行される。<br>
	 * サブクラスでのみどのような動作をさせるかが実装される。
	 * @return trueの場合、この操作を実行する。falseの場合は実行しない。
	 */
	protected abstract boolean doBackSpace();



	/**
	 *
	 * テキストが編集状態にある際にデリートキーが入力された際に実行される。<br>
	 * サブクラスでのみどのような動作をさせるかが実装される。
	 * @return trueの場合、この操作を実行する。falseの場合は実行しない。
	 */
	protected abstract boolean doDelete();



	/**
	 *
	 * キャレット位置に、改行文字を挿入する。<br>
	 * 必要に応じて、{@link #setEnableKeyOp(boolean)}でキー操作を無効にしておくこと。
	 */
	protected void insertNewLine() {
		int cursor = getCaretPosition();
		if (cursor < 0)
			return;

		// The newline is inserted at the caret directly. Whether the key handler acts as well
		// depends on setEnableKeyOp.
		insert("\n", cursor);
	}



	/**
	 * 表示するテキストをセットする。<br>
	 * 現在のテキストと同じ場合は何もしない。
	 * @param text セットするテキスト
	 */
	protected void setContentText(String text) {
		if (text == null)
			throw new IllegalArgumentException();

		// Equal text is skipped because setText replaces the whole document, which would move the
		// caret and drop the selection for no change.
		if (getText().equals(text))
			return;

		setText(text);
	}



	/**
	 *
	 * ツリーエディタパネルを取得する。
	 * @return ツリーエディタパネル
	 */
	protected TreeEditorPanel getTreeEditorPanel() {
		return this.parentPanel;
	}



	/**
	 *
	 * 前のコンポーネントのテキスト末尾にカーソルを動かす。
	 */
	protected void setPreviousEndOfCaret() {
		JComponent cell = getComponentRelative(0, true);
		if (cell == null)
			return;

		if (cell instanceof FocusableContentComponent) {
			FocusableContentComponent fcl = (FocusableContentComponent)cell;
			// Passing direction 1 puts the caret at the end of the previous component's text; the
			// height argument is ignored by this class's setCaretY.
			fcl.setCaretY(cell.getHeight(), 1);
		}
	}



	/**
	 *
	 * 次のコンポーネントのテキスト先頭にカーソルを動かす。
	 */
	protected void setNextBeginOfCaret() {
		JComponent cell = getComponentRelative(1, false);
		if (cell == null)
			return;

		if (cell instanceof FocusableContentComponent) {
			FocusableContentComponent fcl = (FocusableContentComponent)cell;
			// Direction 0 puts the caret at the start of the next component's text.
			fcl.setCaretY(0, 0);
		}
	}



	/**
	 *
	 * デフォルトのキー操作を有効にするかのフラグをセットする。
	 * @param b 有効にする場合はtrue。
	 */
	protected void setEnableKeyOp(boolean b) {
		// The flag is read by the key adapter: when it is false, Tab and Enter do nothing and
		// Backspace and Delete return true instead of asking the subclass.
		this.enableKeyOp = b;
	}



	/**
	 *
	 * 隣接するコンポーネントを取得する。
	 * @param direction コンポーネントを取得するための方向。
	 * @param includeChild 子のコンポーネントを含めるかのフラグ。
	 * @return direction方向にある隣接するコンポーネントを取得する。なければnullを返す。
	 */
	protected abstract JComponent getComponentRelative(int direction, boolean includeChild);



	/* ***************************************************************
	 * プライベートメソッド
	 */

	/**
	 *
	 * 指定されたＸ座標における、キャレット位置を取得する。
	 * @param min 最小行テキストインデックス
	 * @param max 最大行テキストインデックス
	 * @param x 対象となるxの座標
	 * @return キャレットを移動する位置（最小位置0、最大位置テキストの長さ）
	 * @throws BadLocationException 対象の文字位置が存在しない場合（内部エラー）
	 */
	private int findCaretPosition(int min, int max, int x) throws BadLocationException {

		// Empty text has only position 0, so no views need to be measured.
		int len = getDocument().getLength();
		if (len == 0)
			return 0;

		// A minX below zero marks that no distance has been recorded yet. If every view is null,
		// the method returns 0 whatever min is.
		int minX = -1;
		int targetX = 0;
		int rcX = 0;
		int diffX = 0;

		for (int i = min; i <= max; i++) {

			// The end of the text has no character of its own, so its x is the right edge of the
			// last character.
			if (i == len) {
				//テキストの末尾の位置は、最後の文字の右端の座標を使用する。
				Rectangle r = modelToView(i - 1);

				if (r == null)
					continue;
				else
					rcX = r.x + r.width;

			} else {
				Rectangle r = modelToView(i);
				if (r == null)
					continue;
				else
					rcX = r.x;
			}

			// Distance is measured from the left edge of each position. Left edges 0, 8 and 16 and
			// an end edge of 24 with x=13 give distances 13, 5, 3 and 11, so index 2 wins.
			diffX = Math.abs(rcX - x);

			// The strict comparison keeps the earlier index on a tie. With edges 8 and 16 and
			// x=12, both distances are 4 and the position at 8 is kept.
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



	/**
	 *
	 * ショートカットキー入力などによる処理を実装する。
	 * @param panel 操作が実行されるツリーエディタパネル。
	 */
	private void initActions(TreeEditorPanel panel) {
		if (panel == null)
			throw new IllegalArgumentException();

		int ctrlDownMask = InputEvent.CTRL_DOWN_MASK;

		// The menu shortcut mask is the platform's usual modifier for copy and paste, such as
		// Command on macOS and Ctrl elsewhere.
		ctrlDownMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		Keymap keymap = getKeymap();

		//###### 「貼り付け」の設定 ######
		KeyStroke ctrlV = KeyStroke.getKeyStroke(KeyEvent.VK_V, ctrlDownMask);
		// Shift+Insert is a second paste binding that shares the same action object as the
		// menu-shortcut V.
		KeyStroke inserted = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK);
		Action pasteAction;

		pasteAction = new TreeEditorAction(new PasteActionListener());
		keymap.addActionForKeyStroke(ctrlV, pasteAction);
		keymap.addActionForKeyStroke(inserted, pasteAction);

		//###### 「切り取り」の設定 ######
		KeyStroke ctrlX = KeyStroke.getKeyStroke(KeyEvent.VK_X, ctrlDownMask);
		Action cutAction = new TreeEditorAction(new CutActionListener());
		keymap.addActionForKeyStroke(ctrlX, cutAction);

		//###### 「コピー」の設定 ######
		KeyStroke ctrlC = KeyStroke.getKeyStroke(KeyEvent.VK_C, ctrlDownMask);
		// Ctrl+Insert here uses the menu shortcut mask, so it gives a second copy binding next to
		// the menu-shortcut C.
		KeyStroke ctrlInserted = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ctrlDownMask);
		Action copyAction;

		copyAction = new TreeEditorAction(new CopyActionListener());
		keymap.addActionForKeyStroke(ctrlC, copyAction);
		keymap.addActionForKeyStroke(ctrlInserted, copyAction);

		//###### UpLine 移動アクション #######
		KeyStroke ctrlPKey = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK);
		// The line moves for P and N always use the Ctrl key, not the platform menu mask.
		keymap.addActionForKeyStroke(ctrlPKey, new TreeEditorAction(new UpLineActionListener()));

		//###### DownLine 移動アクション #######
		KeyStroke ctrlNKey = KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK);
		keymap.addActionForKeyStroke(ctrlNKey, new TreeEditorAction(new DownLineActionListener()));
	}




	/* ***************************************************************
	 * プライベートクラス
	 */

	/**
	 *
	 * キーイベントに対する操作を実装するためのクラス
	 */
	private class TextKeyAdapter extends TreeEditorKeyAdapter<ContentTextArea> {

		/**
		 *
		 * コンストラクタ
		 */
		public TextKeyAdapter(TreeEditorPanel panel, TreeNode node, ContentTextArea comp) {
			super(panel, node, comp);
		}



		/**
		 * A return of -1 refuses to leave this area. Up and down return the caret's x when the
		 * caret is on the first or last visual row. Direction 3 returns 0 only at position 0, and
		 * direction 2 returns 0 only at the end of the text.
		 */
		protected int acceptMoving(int direction) {
			try {
				if (direction == 0) {
					return acceptUp();

				} else if (direction == 1) {
					return acceptDown();

				} else if (direction == 3) {
					if (ContentTextArea.this.getCaretPosition() == 0)
						return 0;
					return -1;

				} else if (direction == 2) {
					//最後の文字にカーソルがない場合は、移動を受け付けない。
					int c = ContentTextArea.this.getCaretPosition();
					// The caret never goes past the text length, so c equal to len means the caret
					// is at the end.
					int len = ContentTextArea.this.getText().length();
					if (c < len)
						return -1;
					return 0;

				} else {
					throw new IllegalArgumentException();
				}
			} catch (BadLocationException e) {
				new ExceptionDialog(e).show();
				return -1;
			}
		}



		protected void doEnter(boolean alt) {
			if (!isEnableKeyOp())
				return;

			getComponent().doEnter(alt);
		}



		protected void doTab(boolean shift) {
			if (!isEnableKeyOp())
				return;

			getComponent().doTab(shift);
		}



		/**
		 * With key operations disabled, true lets the key's normal processing go ahead without
		 * consulting the subclass; Delete below works the same way.
		 */
		protected boolean doBackSpace() {
			if (!isEnableKeyOp())
				return true;

			return getComponent().doBackSpace();
		}



		protected boolean doDelete() {
			if (!isEnableKeyOp())
				return true;

			return getComponent().doDelete();
		}



		/**
		 * The node is deleted only when no range is selected, it is not the root, it is removable
		 * and it is empty. Before the removable check the node is set as the copy node.
		 */
		protected void doAllDelete() {
			//範囲が選択されている場合は処理しない。
			if (ContentTextArea.this.getSelectionStart() < ContentTextArea.this.getSelectionEnd())
				return;

			//ルートノードだったら処理しない。
			if (TreeNodeUtil.isRoot(getPanel().getModel(), ContentTextArea.this.node))
				return;

			ITreeEditorPanel panel = getPanel();
			TreeEditorContext context = panel.getContext();
			TreeNode[] nodes = new TreeNode[] { ContentTextArea.this.node };

			//削除するノードをコピー対象としてセットする。
			context.setCopyNode(panel.getOwnerFrame(), nodes, panel.getModel().getDataStore());

			// The copy node was set above whether or not the removal happens, so this step runs
			// after the copy buffer already holds the node.
			if (RemoveNodeOp.isRemovable(panel, nodes)) {
				//ノードが空でない場合は処理しない。
				if (!RemoveNodeOp.isEmpty(ContentTextArea.this.node)) {
					return;
				}

				//前のコンポーネントの末尾にカーソルを移動してから削除する。
				setPreviousEndOfCaret();
				// The caret has already moved to the previous component's end. That move happens
				// while this node is still present, so the neighbour can be looked up relative to
				// it.
				RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
				context.execute(op);
			}
		}



		/**
		 * The lookup goes to the subclass's implementation on the owning component.
		 */
		protected JComponent getComponentRelative(int direction, boolean includeChild) {
			return getComponent().getComponentRelative(direction, includeChild);
		}



		/**
		 *
		 * 下方向への移動を担当する。
		 * @return 移動を受け付ける場合はキャレットのX座標。受け付けない場合は-1
		 */
		private int acceptDown() throws BadLocationException {
			try {
				ContentTextArea c = getComponent();
				// The caret's view gives the row it sits on. If it has no view, the move is
				// refused.
				Rectangle r = c.modelToView(c.getCaretPosition());
				if (r == null)
					return -1;

				Rectangle last = c.modelToView(c.getDocument().getLength());
				if (last == null)
					return -1;

				int lastY = last.y + last.height;
				int d = lastY - (r.y + r.height);

				// A zero quotient means the caret row's bottom lies less than one row above the
				// text's bottom, so the caret is on the last row. With lastY 48 and height 16, a
				// bottom of 48 gives 0 and the move is accepted; a bottom of 32 gives 1 and it is
				// refused.
				if (d / r.height != 0)
					return -1;

				return r.x;
			} catch (BadLocationException e) {
				e.printStackTrace();
				return -1;
			}
		}



		private int acceptUp() throws BadLocationException {
			ContentTextArea c = getComponent();
			Rectangle r = c.modelToView(c.getCaretPosition());
			if (r == null)
				return -1;

			// A y smaller than one row height means the caret is on the first visual row, and only
			// then is its x returned.
			int d = r.y;
			if (d / r.height == 0)
				return r.x;
			else
				return -1;
		}



		private boolean isEnableKeyOp() {
			return ContentTextArea.this.enableKeyOp;
		}
	}



	/**
	 *
	 * ドロップ操作を受け付けた場合は、自コンポーネントにのみドラッグ形式のドロップを行うリスナ。<br>
	 * 自コンポーネントで操作を受け付けなかった場合は、ノードパネルのドロップターゲットを呼び出す。
	 *
	 */
	private class WrappedDropTargetListener implements DropTargetListener {

		/* ***************************************************************
		 * インスタンス変数
		 */

		/**
		 * 受け付けない操作を委譲するノードパネル
		 */
		private TreeNodePanel nodePanel;

		/**
		 * テキストエリア本来のドロップターゲット
		 */
		private DropTarget core;


		/**
		 * 操作を受け付けたかどうかのフラグ
		 */
		private boolean accepted;


		/* ***************************************************************
		 * コンストラクタ
		 */

		/**
		 *
		 * コンストラクタ
		 */
		public WrappedDropTargetListener(TreeNodePanel nodePanel, DropTarget core) {
			// The node panel receives every drag event that this text area refuses, so it must be
			// present.
			if ( (nodePanel == null) || (core == null) )
				throw new IllegalArgumentException();

			this.nodePanel = nodePanel;
			this.core = core;
			this.accepted = false;
		}



		/* ***************************************************************
		 * 実装
		 */

		public void dragEnter(DropTargetDragEvent ev) {
			// Data that this text area refuses goes to the node panel's drop target, so the same
			// gesture can still drop nodes.
			if (!isAcceptable(ev)) {
				this.nodePanel.getDropTarget().dragEnter(ev);
				return;
			}

			// The flag records that the core received the drag. dragExit carries no transferable,
			// so the flag alone decides which target gets the exit.
			this.accepted = true;
			this.core.dragEnter(ev);
		}



		public void dragExit(DropTargetEvent ev) {
			// An exit after a refused drag goes to the node panel, matching the target that
			// received the enter.
			if (!this.accepted) {
				this.nodePanel.getDropTarget().dragExit(ev);
				return;
			}

			this.accepted = false;
			this.core.dragExit(ev);
		}



		/**
		 * Acceptance is checked again on every move, because the node panel and the text core can
		 * take turns during one drag.
		 */
		public void dragOver(DropTargetDragEvent ev) {
			if (!isAcceptable(ev)) {
				this.nodePanel.getDropTarget().dragOver(ev);
				return;
			}

			this.accepted = true;
			this.core.dragOver(ev);
		}



		/**
		 * Drops take the same path: refused data is dropped on the node panel, accepted text goes
		 * to the text area's core target.
		 */
		public void drop(DropTargetDropEvent ev) {
			if (!isAcceptable(ev)) {
				this.nodePanel.getDropTarget().drop(ev);
				return;
			}

			this.accepted = true;
			this.core.drop(ev);
		}



		public void dropActionChanged(DropTargetDragEvent ev) {
			if (!isAcceptable(ev)) {
				this.nodePanel.getDropTarget().dropActionChanged(ev);
				return;
			}

			this.accepted = true;
			this.core.dropActionChanged(ev);
		}



		/* ***************************************************************
		 * プライベートメソッド
		 */

		/**
		 * 操作を受け付けるかどうかを判定する。
		 * @param ev 対象となるイベント
		 * @return 操作を受け付けるデータを持つ場合はtrue。
		 */
		private boolean isAcceptable(DropTargetDragEvent ev) {
			if (ev == null)
				throw new IllegalArgumentException();

			// Without a transferable there is nothing to test, so the event is refused and goes to
			// the node panel.
			Transferable trans = ev.getTransferable();
			if (trans == null)
				return false;

			return isAcceptable(ev.getLocation(), trans);
		}



		private boolean isAcceptable(DropTargetDropEvent ev) {
			if (ev == null)
				throw new IllegalArgumentException();

			Transferable trans = ev.getTransferable();
			if (trans == null)
				return false;

			return isAcceptable(ev.getLocation(), trans);
		}



		/**
		 * Data that can be taken as tree nodes is refused, so node drags go to the node panel even
		 * when they also offer a string. Otherwise only a string flavor is accepted. The location
		 * is only checked for null.
		 */
		private boolean isAcceptable(Point location, Transferable trans) {
			if ( (location == null) || (trans == null) )
				throw new IllegalArgumentException();

			//ノードとして受け付けられる場合は受け付けない。
			if (TransferableNode.isAcceptable(TransferableNode.CONTEXT_DND_ALL, trans))
				return false;

			//通常のDnDと違い、自身のコンポーネントの、文字入力を受け付ける位置にビーム
			//カーソルがあるかどうかは考慮しない。

			//String型のDataFlavorが存在すれば受け付ける
			return trans.isDataFlavorSupported(DataFlavor.stringFlavor);
		}
	}



	/**
	 *
	 * 貼り付け形式を選択するクラス
	 */
	private class SelectorImpl implements TransferableTypeSelector {


		/* ***************************************************************
		 * インスタンス変数
		 */

		/**
		 * このセレクタを作成したテキストエリア
		 */
		private ContentTextArea owner;


		/**
		 * テキスト入力を司るエリア
		 */
		private TextArea targetTextArea;



		/* ***************************************************************
		 * コンストラクタ
		 */

		/**
		 *
		 * コンストラクタ
		 */
		public SelectorImpl(ContentTextArea owner) {
			// The owner is the text area used for text pastes and for finding the frame in the
			// link and text finders.
			if (owner == null)
				throw new IllegalArgumentException();

			this.owner = owner;
			this.targetTextArea = null;
		}



		/* ***************************************************************
		 * 実装
		 */

		public TransferableFinder selectType(Transferable trans)
		throws UnsupportedFlavorException, IOException {
			if (trans == null)
				throw new IllegalArgumentException();

			//貼り付け形式を選択するダイアログを準備する。
			TreeEditorFrame frame = TreeEditorFrame.getFrame(parentPanel);
			TypeSelectionDialog d = new TypeSelectionDialog(frame,
					"貼り付け形式の選択", "貼り付け形式を選択してください。");

			// The returned flag is used only when the data has neither a string nor an XML flavor;
			// in that case false skips the dialog and returns default flavors.
			boolean selDlg = AbstractDnDManager.prepareSelectionDialog(d, trans,
					true, frame.getContext().getLinkResolverManager());

			// Data that has neither text nor XML can only be pasted in its default form or through
			// the link and text choices that the preparation step may have added.
			if (!trans.isDataFlavorSupported(DataFlavor.stringFlavor) &&
				!trans.isDataFlavorSupported(TransferableNode.getXmlFlavor())) {

				//テキストまたはXMLがない場合は、リンクなどの選択肢を表示する。
				if (!selDlg)
					return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());

				d.addItem("貼り付け(E)", 'E', ContentTextArea.TYPE_DEFAULT);
				d.addItem("キャンセル(C)", 'C', ContentTextArea.TYPE_CANCELED);
				// A closed dialog returns null and the cancel item returns TYPE_CANCELED; both
				// give null, which means nothing is pasted.
				Integer selected = d.showDialog();

				if (selected == null)
					return null;

				int value = selected.intValue();
				if (value == ContentTextArea.TYPE_CANCELED)
					return null;

				if (AbstractDnDManager.isLinkType(selected)) {
					// The link finder collects the links into a new list when it is called, using
					// the type chosen now and the frame that holds the owner.
					return new TransferableFinder() {
						public Object findFrom(Transferable trans)
						throws IOException, UnsupportedFlavorException {

							if (trans == null)
								throw new IllegalArgumentException();

							List<Link> links = new ArrayList<>();
							for (Link link : AbstractDnDManager.getLinkURLs(selected,
									TreeEditorFrame.getFrame(owner), trans)) {
								links.add(link);
							}

							return links;
						}};

				} else if (AbstractDnDManager.isTextType(selected)) {
					// Text-type choices parse the transferable into a text node at the moment
					// findFrom is called.
					return new TransferableFinder() {
						@Override
						public Object findFrom(Transferable trans) throws IOException, UnsupportedFlavorException {
							if (trans == null)
								throw new IllegalArgumentException();

							return AbstractDnDManager.parseAsTextNode(selected,
									TreeEditorFrame.getFrame(owner), trans);
						}};

				} else {
					return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());
				}

			} else {
				//String型かXML型が存在すれば貼り付け方式を尋ねる。
				d.addItem("テキストとして貼り付け(T)", 'T', TYPE_TEXT);
				// Data with text or XML always gets this three-way dialog, with the link and text
				// choices from the preparation step next to these items.
				d.addItem("ノードとして貼り付け(N)", 'N', TYPE_TREE_NODES);
				d.addItem("キャンセル(C)", 'C', TYPE_CANCELED);

				final Integer type = d.showDialog();
				// A link or text choice from the preparation step is handled before the fixed
				// items, in the same way as in the branch above.
				if (AbstractDnDManager.isLinkType(type)) {
					return new TransferableFinder() {
						public Object findFrom(Transferable trans)
						throws IOException, UnsupportedFlavorException {

							if (trans == null)
								throw new IllegalArgumentException();

							List<Link> links = new ArrayList<>();
							for (Link link : AbstractDnDManager.getLinkURLs(type,
									TreeEditorFrame.getFrame(owner), trans)) {
								links.add(link);
							}

							return links;
						}};

				} else if (AbstractDnDManager.isTextType(type)) {
					return new TransferableFinder() {
						@Override
						public Object findFrom(Transferable trans) throws IOException, UnsupportedFlavorException {
							if (trans == null)
								throw new IllegalArgumentException();

							return AbstractDnDManager.parseAsTextNode(type,
									TreeEditorFrame.getFrame(owner), trans);
						}};

				} else {
					// A closed dialog returns null, and nothing is pasted.
					if (type == null)
						return null;

					int value = (type).intValue();
					if (value == TYPE_CANCELED) {
						return null;
					}

					if (value == TYPE_TEXT) {
						// Only a text paste sets a paste text area; it wraps the owner and is
						// returned by getPasteTextArea, so other choices leave it null.
						this.targetTextArea = new TextComponentPaste(this.owner);
						return new FlavorTransferableFinder(new DataFlavor[] {
								DataFlavor.stringFlavor
						});
					} else if (value == TYPE_TREE_NODES) {
						// A node paste offers the XML flavor first and falls back to plain
						// strings.
						return new FlavorTransferableFinder(new DataFlavor[] {
								TransferableNode.getXmlFlavor(),
								DataFlavor.stringFlavor
						});
					} else {
						// Any other value means the dialog returned an item that this branch did
						// not add.
						throw new IllegalStateException();
					}
				}
			}
		}



		/**
		 * The value is null unless the last selectType call chose a text paste.
		 */
		public TextArea getPasteTextArea() {
			return this.targetTextArea;
		}
	}



	/**
	 *
	 * テキストエリアの値が変わった際に通知するリスナ
	 */
	private class TextListenerImpl implements KeyListener, FocusListener, MouseListener, TreeEditorPanelListener {


		/* ***************************************************************
		 * インスタンス変数
		 */

		/**
		 * このリスナを持つコンポーネント。
		 */
		private JTextArea source;


		/**
		 * コンポーネントに対する編集が終わった際の古い値
		 */
		private String oldValue;


		/**
		 * コンポーネントに対する編集が終わった際の古いキャレット位置
		 */
		private int oldCursor;


		/**
		 * 最新の操作でフォーカスが変更されたかどうかのフラグ
		 */
		private boolean focusChanged;




		/* ***************************************************************
		 * コンストラクタ
		 */

		/**
		 *
		 * コンストラクタ
		 * @param source このリスナを持つコンポーネント
		 */
		public TextListenerImpl(JTextArea source) {
			this.source = source;
			// The baseline is the text and caret at construction; only notifyChanged and refresh
			// move it later.
			this.oldValue = source.getText();
			this.oldCursor = source.getCaretPosition();
			this.focusChanged = false;
		}



		/* ***************************************************************
		 * インスタンスメソッド
		 */

		/**
		 *
		 * 基準の状態を更新する。
		 */
		public void refresh() {
			this.oldValue = this.source.getText();
			this.oldCursor = this.source.getCaretPosition();
		}



		/* ***************************************************************
		 * 実装
		 */

		@Override
		public void keyPressed(KeyEvent ev) {
			// The check runs on pressed, typed and released events, so whichever of them comes
			// after the document edit reports it. A key that changes nothing reports nothing.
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
		}



		/**
		 * Focus loss also checks, so changes made without a key event, such as by mouse drop or
		 * paste, are reported when the user leaves the area.
		 */
		@Override
		public void focusLost(FocusEvent e) {
			notifyChanged();
		}



		@Override
		public void mouseClicked(MouseEvent e) {
		}



		@Override
		public void mouseEntered(MouseEvent e) {
		}



		@Override
		public void mouseExited(MouseEvent e) {
		}



		/**
		 * The flag is cleared on a Shift-press, so only a panel focus change that fires between
		 * this press and the release collapses the selection on release.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			//Shiftキーを広範囲選択キーとして利用する。
			if (!e.isShiftDown())
				return;

			//クリックされた場合にフラグを落とす。
			this.focusChanged = false;
		}



		@Override
		public void mouseReleased(MouseEvent e) {
			if (!e.isShiftDown())
				return;

			/*
			 * 以下の条件で選択範囲のキャレット操作をする。
			 * ・Shiftキーが同時押しされている
			 * ・この処理を受け取ったときに、フォーカス変更がされている
			 */
			if (this.focusChanged) {
				//選択範囲を解除してキャレット位置だけにする。
				int dot = ContentTextArea.this.getCaret().getDot();
				// Setting the caret to the current dot removes the mark, which turns a Shift-click
				// that moved panel focus into a plain caret placement.
				ContentTextArea.this.setCaretPosition(dot);
				this.focusChanged = false;
			}
		}



		/**
		 * The flag stays raised until a Shift-press or a collapse clears it.
		 */
		@Override
		public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int col) {
			//フォーカスが移動された旨のフラグを立てる。
			this.focusChanged = true;
		}



		@Override
		public void modelChanged(TreeEditorPanel source) {
			//処理しない
		}



		@Override
		public void structureChanged(TreeEditorPanel source) {
			//処理しない
		}



		@Override
		public void selectionChanged(TreeEditorPanel source) {
			//処理しない
		}



		/**
		 * The panel's renderer is read on every paint, so a repaint is enough to use the new one.
		 */
		@Override
		public void selectionRendererChanged(TreeEditorPanel source) {
			//再描画して選択状態を反映する。
			ContentTextArea.this.repaint();
		}



		@Override
		public void openingHoistRequested(ITreeEditorPanel source, TreeNode node) {
			//処理しない
		}



		@Override
		public void closingHoistRequested(ITreeEditorPanel source) {
			//処理しない
		}



		@Override
		public void hoistOpened(ITreeEditorPanel source, ITreeNodePanel node) {
			//処理しない
		}



		@Override
		public void hoistClosed(ITreeEditorPanel source) {
			//処理しない
		}



		/* ***************************************************************
		 * プライベートメソッド
		 */

		/**
		 *
		 * 値の変更状況を通知する。
		 */
		private void notifyChanged() {
			String changed = this.source.getText();
			if (oldValue.equals(changed))
				return;

			// The old values are kept before the baseline moves, so the subclass receives both
			// states.
			String oldV = oldValue;
			int oldC = oldCursor;

			// The baseline is updated before the callback, so if the subclass changes the text or
			// triggers more events, the same edit is not reported twice.
			oldValue = changed;
			oldCursor = source.getCaretPosition();

			notifyValueChanged(changed, this.source.getCaretPosition(), oldV, oldC);
		}
	}



	/**
	 * Both null gives no border, only outside gives the outside border, only inside gives the
	 * inside border, and both give a compound border with the outside one wrapping the inside one.
	 */
	private void updateBorder() {
		Border b = this.insideBorder;
		if (this.outsideBorder != null) {
			if (b != null) {
				b = new CompoundBorder(this.outsideBorder, b);
			} else {
				b = this.outsideBorder;
			}
		}

		// The super method is called because this class's setBorder would store the combined
		// border as the new inside border.
		super.setBorder(b);
	}
}
