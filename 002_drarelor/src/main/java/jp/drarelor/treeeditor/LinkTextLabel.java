/*
 * Shows a tree node's linked content as a Swing label with a link icon, and keeps its summary text
 * in step with the link target. Key handling creates, indents, outdents or removes nodes through
 * operations run by the context. A double click opens the target and stores its last-modified time
 * in lastUpdateTime. Later window-focus and ancestor events call checkUpdate, which compares the
 * target's current time with that value and calls reload when they differ. reload builds a
 * summary, records it with SetContentOp and replaces the label text. The owner frame is found
 * lazily in checkUpdate, and dispose removes both listeners.
 */
package jp.drarelor.treeeditor;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.link.LinkImageLabel;
import jp.drarelor.treeeditor.link.LinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.SetContentOp;
import jp.drarelor.treeeditor.link.TargetText;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * JLabel 型のテキストラベルコンポーネント。
 * 
 */
public abstract class LinkTextLabel extends JLabel
    implements WindowFocusListener, DisposableLabel, AncestorListener,
    UpdatableContentComponent, FocusableContentComponent {
  /**
   * 直列化 ID
   */
  private static final long serialVersionUID = 1L;

  /**
   * アプリケーションの状態のコンテキスト
   */
  protected final TreeEditorContext context;

  /**
   * 親パネル
   */
  protected TreeNodePanel ownerPanel;

  /**
   * このコンポーネントを保有する編集パネル
   */
  protected final ITreeEditorPanel parentPanel;

  /**
   * 保有する節点
   */
  protected final TreeNode node;

  /**
   * 現在選択されている状態を保持する
   */
  private SelectionElement currentSelection;

  /**
   * 編集可能とするかどうか
   */
  private boolean editable;

  /**
   * 最後に紐付け先を更新した/を参照した日時
   */
  private long lastUpdateTime;

  /**
   * このコンポーネントを保有する TreeEditorFrame。
   */
  private TreeEditorFrame ownerFrame;

  /**
   * 内部境界線
   */
  private Border insideBorder;

  /**
   * 外部境界線
   */
  private Border outsideBorder;

  /**
   * 新規ノードを挿入したり、階層を変更するキー操作を提供する。
   * 
   */
  private class TextLabelKeyAdapter
      extends TreeEditorKeyAdapter<LinkTextLabel> {

    /**
     * コンストラクタ
     * 
     * @param panel
     *          編集パネル
     * @param node
     *          保有する節点
     * @param component
     *          キー操作を提供する対象のコンポーネント
     */
    public TextLabelKeyAdapter(final ITreeEditorPanel panel,
        final TreeNode node, final LinkTextLabel component) {
      super(panel, node, component);
    } // TextLabelKeyAdapter()

    /**
     * 節点が移動できるかを受け入れるかを判定する。
     * 
     * @param direction
     *          移動方向 (上ならば MOVE_TYPE_UP, 下ならば MOVE_TYPE_DOWN)
     * @return 移動の種別 (常に 0)
     */
    @Override
    protected int acceptMoving(final int direction) {
      // Returns 0 for every direction, whatever the base class makes of that value.
      return 0;
    } // acceptMoving()

    /**
     * 改行キー押下時の処理を実装する。
     * 
     * @param withAlt
     *          修飾キーに Alt を含む場合は true
     */
    @Override
    protected void doEnter(final boolean withAlt) {
      // Alt+Enter does nothing here; only plain Enter creates a node.
      if (withAlt) {
        return;
      }
      // alt キーが押されていない場合は新しい節点を生成する
      final TreeNode node = getNode();
      final ITreeEditorPanel panel = getPanel();
      // 改行で生成するノードの形式を取得
      final int opType = CreateNodeOp.getEnterOperation(panel.getModel(), node);
      // 新しい節点を作成する Undoable な記録を生成する
      if (!CreateNodeOp.isAddible(panel.getModel(), node, opType)) {
        return;
      }
      // The new node copies this node's node type, and it is created through context.execute
      // rather than directly.
      final CreateNodeOp op = new CreateNodeOp(panel, node, opType,
          node.getNodeType());
      LinkTextLabel.this.context.execute(op);
    } // doEnter()

    /**
     * タブキー操作を実装する。
     * 
     * @param withShift
     *          修飾キーにシフトを含むかを指定する。含む場合は true
     */
    @Override
    protected void doTab(final boolean withShift) {
      final TreeNode node = getNode();
      final ITreeEditorPanel panel = getPanel();
      // Tab moves the node right and Shift+Tab moves it left; each is first checked with
      // isMovable, and nothing happens if the move is not allowed.
      if (!withShift) {
        // Tab キーを押した場合は右に移動する
        if (!MoveRightNodeOp.isMovable(panel.getModel(), node)) {
          return;
        }
        final MoveRightNodeOp op = new MoveRightNodeOp(panel, node);
        LinkTextLabel.this.context.execute(op);
      } else {
        // シフトキーが押されている場合は左に移動する
        if (!MoveLeftNodeOp.isMovable(panel.getModel(), node)) {
          return;
        }
        final MoveLeftNodeOp op = new MoveLeftNodeOp(panel, node);
        LinkTextLabel.this.context.execute(op);
      }
    } // doTab()

    /**
     * キー操作のバックスペースを実装する。
     * 
     * @return 処理済みの場合は true
     */
    @Override
    protected boolean doBackSpace() {
      // Backspace and Delete share removeNode; the returned flag tells the caller whether the key
      // was handled.
      return removeNode();
    } // doBackSpace()

    /**
     * デリートキー操作を実装する。
     * 
     * @return 処理済みの場合は true
     */
    @Override
    protected boolean doDelete() {
      return removeNode();
    } // doDelete()

    /**
     * 保有する節点を消去して、編集を可能な状態にする。
     */
    @Override
    protected void doAllDelete() {
      // The node is placed on the copy buffer first, with the frame and data store, and then
      // removal is tried. The result of removeNode is ignored, so the node stays copied even when
      // removal is refused because it is the root or is not empty.
      final TreeNode[] nodes = { LinkTextLabel.this.node };
      LinkTextLabel.this.context.setCopyNode(
          LinkTextLabel.this.parentPanel.getOwnerFrame(), nodes,
          LinkTextLabel.this.parentPanel.getModel().getDataStore());
      removeNode();
    } // doAllDelete()

    /**
     * 保有する TreeNodePanel を取得する。
     * 
     * @param direction
     *          次コンポーネントの方向 (上ならば 0, 下ならば 1)
     * @param includeChild
     *          子コンポーネントを移動対象に含める場合は true
     * @return キーアダプタが割当たっている RichContentPanel
     */
    @Override
    protected JComponent getComponentRelative(final int direction,
        final boolean includeChild) {
      final TreeNode node = getNode();
      final ITreeEditorPanel panel = getPanel();
      TreeNode retNode = null;
      // Direction 0 asks for the previous line and 1 for the next line; any other value leaves
      // retNode null, so null is returned.
      if (direction == 0) {
        retNode = TreeNodeUtil.movePrevLineNode(panel.getModel(), node,
            includeChild);
      } else if (direction == 1) {
        retNode = TreeNodeUtil.moveNextLineNode(panel.getModel(), node,
            includeChild);
      }
      if (retNode == null) {
        return null;
      }
      // A neighbouring node that has no panel in the editor also yields null.
      final ITreeNodePanel retNodePanel = panel.getPanel(retNode);
      if (retNodePanel == null) {
        return null;
      }
      return retNodePanel.getContentComponent();
    } // getComponentRelative()

    /**
     * 保有する節点を削除する。
     * 
     * @return 処理済みの場合は true
     */
    private boolean removeNode() {
      // The root is never removed; returning false leaves the key unhandled.
      if (TreeNodeUtil.isRoot(LinkTextLabel.this.parentPanel.getModel(),
          LinkTextLabel.this.node)) {
        return false;
      }
      final ITreeEditorPanel panel = getPanel();
      final TreeEditorContext context = panel.getContext();

      // 節点を削除する
      final TreeNode[] nodes = { LinkTextLabel.this.node };
      // 削除可能な節点なら節点を削除する
      if (RemoveNodeOp.isRemovable(panel, nodes)) {
        // 空でない節点は削除しない
        if (!RemoveNodeOp.isEmpty(LinkTextLabel.this.node)) {
          return false;
        }
        // The caret is moved before the operation runs, while this label's node still exists.
        setPreviousEndOfCaret();
        // Undo/Redo が可能な記録を生成する
        final RemoveNodeOp op = new RemoveNodeOp(panel, nodes);
        // 実行する
        context.execute(op);
      }
      return true;
    } // removeNode()
  } // TextLabelKeyAdapter

  /**
   * マウスダブルクリック時に開くリスナー
   * 
   */
  private class OpenListener extends MouseAdapter {
    /**
     * コンストラクタ。
     */
    public OpenListener() {
    } // OpenListener()

    /**
     * マウスクリック時に呼ばれるメソッド。
     * 
     * @param event
     *          マウスイベント
     */
    @Override
    public void mouseClicked(final MouseEvent event) {
      if (event == null) {
        throw new IllegalArgumentException();
      }
      // Only a click count of exactly 2 opens the target; single and triple clicks are ignored.
      if (event.getClickCount() != 2) {
        return;
      }
      final LinkedContent c = getContent();
      final LinkResolver resolver = context.getLinkResolverManager();
      try {
        final Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
        // Storing the time here arms checkUpdate, which does nothing while lastUpdateTime is still
        // -1. If getLastModified throws, open is skipped and an error dialog is shown instead.
        lastUpdateTime = resolver.getLastModified(context, parentPanel
            .getOwnerFrame().getModel(),
            link, c);
        resolver.open(parentPanel.getOwnerFrame(), c);
      } catch (final IOException e) {
        ExceptionDialog.showDialogOnEventDispatchThread(e);
      }
    } // mouseClicked()

  } // OpenListener

  /**
   * 指定された文字列を表示する JLabel を生成する。
   * 
   * @param initialText
   *          JLabel の初期文字列
   * @param context
   *          アプリケーションの状態を保持するコンテキスト
   * @param editorPanel
   *          親の編集パネル
   * @param panel
   *          親のパネル
   * @param node
   *          保有する節点
   * @param editable
   *          編集可能とする場合は true
   */
  public LinkTextLabel(final String initialText,
      final TreeEditorContext context, final ITreeEditorPanel editorPanel,
      final TreeNodePanel panel, final TreeNode node, final boolean editable) {
    super(initialText);
    this.context = context;
    ownerPanel = panel;
    // The editor panel is taken from the owner panel.
    parentPanel = panel.getTreeEditorPanel();
    this.node = node;
    currentSelection = null;
    this.editable = editable;
    // -1 marks a target that has never been opened from this label.
    lastUpdateTime = -1;
    // The frame is looked up later in checkUpdate, because the panel may not be inside a frame
    // yet.
    ownerFrame = null;
    // Both borders are reset after super(initialText). Any border stored through the overridden
    // setBorder while the JLabel constructor ran is dropped from these fields.
    insideBorder = null;
    outsideBorder = null;
    setIcon(LinkImageLabel.getLinkIcon());
    addMouseListener(new OpenListener());
    // The listener goes on the owner panel, not on the label, so the panel's ancestor events drive
    // checkUpdate.
    ownerPanel.addAncestorListener(this);
  } // LinkTextLabel()

  /**
   * 保有するリソースを解放する。
   * インスタンスは使用不能になる。
   */
  @Override
  public void dispose() {
    // Both blocks are guarded, so a second call does nothing. Once ownerPanel is null, checkUpdate
    // returns at once.
    if (ownerFrame != null) {
      ownerFrame.removeWindowFocusListener(this);
      ownerFrame = null;
    }
    if (ownerPanel != null) {
      ownerPanel.removeAncestorListener(this);
      ownerPanel = null;
    }
  } // dispose()

  /**
   * 指定したコンテンツで内容を更新できるかを調べる。
   * 
   * @param content
   *          コンテンツ
   * @return 指定したコンテンツで内容を更新できる場合は true
   */
  @Override
  public boolean isUpdatable(final RichContent content) {
    if (content == null) {
      throw new IllegalArgumentException();
    }
    // Only LinkedContent is accepted; a null argument throws instead of returning false.
    if (content instanceof LinkedContent) {
      return true;
    }
    return false;
  } // isUpdatable()

  /**
   * 指定した値でコンテンツの内容を更新する。
   * 
   * @param content
   *          コンテンツ
   */
  @Override
  public void update(final RichContent content) {
    if (content == null) {
      throw new IllegalArgumentException();
    }
    // Only repaints; the label text is changed only by reload.
    repaint();
  } // update()

  /**
   * ウィンドウがフォーカスを取得した場合に呼び出される。
   * 
   * @param e
   *          イベント
   */
  @Override
  public void windowGainedFocus(final WindowEvent e) {
    // Both gaining and losing window focus run checkUpdate, so a changed link target is picked up
    // when the user switches windows.
    checkUpdate();
  } // windowGainedFocus()

  /**
   * ウィンドウがフォーカスを失った場合に呼び出される。
   * 
   * @param e
   *          イベント
   */
  @Override
  public void windowLostFocus(final WindowEvent e) {
    checkUpdate();
  } // windowLostFocus()

  /**
   * AncestorListener
   * 
   * @param event
   *          イベント
   */
  @Override
  public void ancestorAdded(final AncestorEvent event) {
    // All three ancestor events run checkUpdate; the first one after the label is attached to a
    // frame also registers the focus listener.
    checkUpdate();
  } // ancestorAdded()

  /**
   * AncestorListener
   * 
   * @param event
   *          イベント
   */
  @Override
  public void ancestorMoved(final AncestorEvent event) {
    checkUpdate();
  } // ancestorMoved()

  /**
   * AncestorListener
   * 
   * @param event
   *          イベント
   */
  @Override
  public void ancestorRemoved(final AncestorEvent event) {
    checkUpdate();
  } // ancestorRemoved()

  /**
   * キーイベントのリスナーを生成する。
   * 
   * @return TreeEditorKeyAdapter のサブクラス
   */
  public TreeEditorKeyAdapter<LinkTextLabel> createKeyAdapter() {
    // Each call builds a new adapter bound to this label and its node.
    return new TextLabelKeyAdapter(parentPanel, node, this);
  } // createKeyAdapter()

  /**
   * インデントの幅を返す。
   * @return インデント文字列を表示するコンポーネントの幅
   */
  @Override
  public int getIndentWidth() {
    // The width comes from the node's own panel in the editor, and is 0 when the node has no
    // panel.
    final ITreeNodePanel nodePanel = parentPanel.getPanel(node);
    if (nodePanel == null) {
      return 0;
    }
    return nodePanel.getIndentWidth();
  } // getIndentWidth()

  /**
   * コンポーネントの状態を表す矩形を描画する。
   * 
   * @param g
   *          描画オブジェクト
   */
  @Override
  public void paint(final Graphics g) {
    // The selection is drawn after super.paint, so it lies over the icon and text.
    super.paint(g);
    // 選択範囲を描画する
    parentPanel.getSelectionRenderer().render(g, getSize(), currentSelection);
  } // paint()

  /**
   * 選択状態を設定する。
   * 
   * @param selection
   *          選択状態 (null ならば非選択状態)
   */
  @Override
  public void setSelection(final SelectionElement selection) {
    // Passing null clears the selection mark.
    currentSelection = selection;
    // 再描画する
    repaint();
  } // setSelection()

  /**
   * このコンポーネントが割り当てられている節点を返す。
   * 
   * @return 節点
   */
  @Override
  public TreeNode getNode() {
    return node;
  } // getNode()

  /**
   * カーソル (キャレット) の X 方向の位置を設定する。 LinkTextLabel クラスは View クラスを持たないため、何も行わない。
   * 
   * @param cursorX
   *          X 方向の位置
   * @param direction
   *          カーソルの移動方向
   */
  @Override
  public void setCaretX(final int cursorX, final int direction) {
  } // setCaretX()

  /**
   * 転送可能な型の選択器を生成する。
   * @return 選択器
   */
  @Override
  public TransferableTypeSelector createTypeSelector() {
    return new DefaultTransferableTypeSelector(parentPanel);
  } // createTypeSelector()

  /**
   * カーソル (キャレット) の Y 方向の位置を設定する。 JLabel クラスは View クラスを持たないため、何も行わない。
   * 
   * @param cursorY
   *          Y 方向の位置
   * @param direction
   *          カーソルの移動方向
   */
  @Override
  public void setCaretY(final int cursorY, final int direction) {
  } // setCaretY()

  /**
   * このコンポーネントが編集可能かを返す。
   * @return 編集可能ならば true
   */
  @Override
  public boolean isEditable() {
    return editable;
  } // isEditable()

  /**
   * 紐付け先を更新する。
   * @param updateTime 最後に更新した時刻
   * @throws IOException 例外発生
   */
  public void reload(final long updateTime) throws IOException {
    // ownerFrame must already be set, as checkUpdate ensures before calling this. The factory cast
    // assumes the resolver returns a TextThumbnailFactory for this link; any other type throws
    // ClassCastException.
    InputStream thumbIn = null;
    try {
      final LinkedContent c = getContent();
      final Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
      final TextThumbnailFactory factory = (TextThumbnailFactory) context
          .getLinkResolverManager().getThumbnailFactory(link);
      final TargetText text = factory.createSummary(context, ownerFrame
          .getModel(), link, new NullTaskStatus(), true);
      // The summary is encoded as UTF-8 bytes for the stored thumbnail; for example "abc" becomes
      // 3 bytes.
      thumbIn = new ByteArrayInputStream(text.getText().getBytes("utf-8"));
      final DataStore dataStore = ownerFrame.getModel().getDataStore();
      final FileManager fileManager = ownerFrame.getContext()
          .getSystemModelContext().getFileManager();
      // The operation records the target's modification time (updateTime), the current time as the
      // refresh time, the summary stream and its validity flag.
      final SetContentOp op = new SetContentOp(node, fileManager, dataStore,
          new Link(c.getUrl(), c.getAbsoluteUrl()), updateTime, System
              .currentTimeMillis(), new BufferedInputStream(thumbIn), text
              .isValid());
      // setText runs only after the operation is executed. If any earlier step throws, the label
      // keeps its old text.
      ownerFrame.getContext().execute(op);
      setText(text.getText());
    } finally {
      // Runs on every path, including when a step fails before the stream is created and thumbIn
      // is still null.
      TreeNodeDataManager.close(thumbIn);
      thumbIn = null;
    }
  } // reload()

  /**
   * 保有するコンテンツを返す。
   * 継承先で実装する。
   * @return コンテンツ
   */
  protected abstract LinkedContent getContent();

  /**
   * 紐付け先が更新されていれば再読み込みする。
   */
  private void checkUpdate() {
    // After dispose, ownerPanel is null and no check is made.
    if (ownerPanel == null) {
      return;
    }
    final LinkedContent c;
    // The frame is fetched and registered as a focus listener only once; later calls reuse
    // ownerFrame. If no frame is available yet, the next event tries again.
    if (ownerFrame == null) {
      // 編集フレームを取得する
      ownerFrame = ownerPanel.getTreeEditorPanel().getOwnerFrame();
      if (ownerFrame == null) {
        return;
      }
      // 編集フレームのフォーカスのトラッキングを開始する
      ownerFrame.addWindowFocusListener(this);
    }
    // A frame without an editor panel is skipped.
    if (ownerFrame.getITreeEditorPanel() == null) {
      return;
    }
    c = getContent();
    final LinkResolver resolver = context.getLinkResolverManager();
    try {
      // Both the URL and the absolute URL are needed to build a Link; if either is missing,
      // nothing is checked.
      if ((c.getUrl() == null) || (c.getAbsoluteUrl() == null)) {
        return;
      }
      final Link link = new Link(c.getUrl(), c.getAbsoluteUrl());
      final long updateTime = resolver.getLastModified(context, ownerFrame
          .getModel(), link, c);
      // 一度も紐付け先を開いていない場合は何もしない
      if (lastUpdateTime < 0) {
        return;
      }
      // Any difference triggers a reload, including an older time. For example: opened at 1000, an
      // event then reads 1500, so reload(1500) runs and 1500 is stored; the next event that reads
      // 1500 returns here.
      if (updateTime == lastUpdateTime) {
        return;
      }
      // 再読み込みを実行する
      reload(updateTime);
      // 更新日時を保存する
      lastUpdateTime = updateTime;
    } catch (final IOException e) {
      ExceptionDialog.showDialogOnEventDispatchThread(e);
    }
  } // checkUpdate()

  /**
   * 設定されている境界線を更新する。
   */
  private void updateBorder() {
    // With both borders set, the result is CompoundBorder(outside, inside); with only one set,
    // that border is used; with neither, the border is null.
    Border baseBorder = insideBorder;
    if (outsideBorder != null) {
      if (baseBorder != null) {
        baseBorder = new CompoundBorder(outsideBorder, baseBorder);
      } else {
        baseBorder = outsideBorder;
      }
    }
    // super.setBorder is needed because this class's setBorder stores the inner border, so calling
    // it here would overwrite insideBorder.
    super.setBorder(baseBorder);
  } // updateBorder()

  /**
   * 外部境界線を変更する。
   * @param border 境界線
   */
  @Override
  public void setOutsideBorder(final Border border) {
    outsideBorder = border;
    updateBorder();
  } // setOutsideBorder()

  /**
   * 内部境界線を変更する。
   * @param border 境界線
   */
  @Override
  public void setBorder(final Border border) {
    // Every call to setBorder on this label, from any caller, sets only the inner border. The
    // outer border is kept and wraps it.
    insideBorder = border;
    updateBorder();
  } // setBorder()

} // LinkTextLabel
