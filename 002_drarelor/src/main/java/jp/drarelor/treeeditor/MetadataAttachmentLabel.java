package jp.drarelor.treeeditor;

import java.awt.Graphics;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.attachment.AttachmentLabel;
import jp.drarelor.treeeditor.image.ImageHolder;
import jp.drarelor.treeeditor.op.CreateNodeOp;

/**
 * 添付画像を表示する JLabel。
 * キー操作を定義する。
 * 
 */
public class MetadataAttachmentLabel extends AttachmentLabel {
  /**
   * 直列化 ID
   */
  private static final long serialVersionUID = 1L;

  /**
   * アプリケーションの状態を保持する
   */
  private TreeEditorContext context;

  /**
   * 編集パネル
   */
  private TreeEditorPanel parentPanel;

  /**
   * 編集中の節点
   */
  private TreeNode node;

  /**
   * メータデータのインデックス
   */
  private int metadataIndex;

  /**
   * 現在選択されている状態を保持する
   */
  private SelectionElement currentSelection;

  /**
   * 編集可能とするかどうか
   */
  private boolean editable;

  /**
   * 画像を表示するコンポーネントを生成する。
   * {@link AttachmentLabel#AttachmentLabel(TreeEditorContext, TreeNodePanel, TreeNode)} を実行する。
   * @param context アプリケーションの状態を保持する
   * @param panel 親パネル
   * @param node 保有する節点
   * @param metadataIndex メータデータのインデックス
   * @param editable 編集可能とする場合は true
   */
  public MetadataAttachmentLabel(final TreeEditorContext context,
      final TreeNodePanel panel, final TreeNode node,
      final int metadataIndex, final boolean editable) {
    super(context, panel, node);
    this.context = context;
    parentPanel = panel.getTreeEditorPanel();
    this.node = node;
    // Selects which metadata entry of the node supplies the image; getContent reads it again on
    // every call.
    this.metadataIndex = metadataIndex;
    currentSelection = null;
    this.editable = editable;
  } // MetadataAttachmentLabel()

  /**
   * キーイベントのリスナーを生成する。
   * 
   * @return TreeEditorKeyAdapter のサブクラス
   */
  public TreeEditorKeyAdapter<MetadataAttachmentLabel> createKeyAdapter() {
    return new ImageLabelKeyAdapter(parentPanel, node, this);
  } // createKeyAdapter()

  @Override
  public void moveFocus(FocusableContentComponent.Direction dir) {
    if (dir == null) throw new IllegalArgumentException();
    // A new key adapter is built for each call and used only to move the focus.
    createKeyAdapter().moveFocus(TreeEditorKeyAdapter.resolveDirection(dir));
  }

  /**
   * インデントの幅を返す。
   * @return インデント文字列を表示するコンポーネントの幅
   */
  @Override
  public int getIndentWidth() {
    final ITreeNodePanel nodePanel = parentPanel.getPanel(node);
    if (nodePanel == null) {
      return 0;
    }
    return nodePanel.getIndentWidth();
  } // getIndentWidth()

  /**
   * コンポーネントの状態を表す矩形を描画する。
   * @param g 描画オブジェクト
   */
  @Override
  public void paint(final Graphics g) {
    super.paint(g);
    // 選択範囲を描画する
    parentPanel.getSelectionRenderer().render(g, getSize(), currentSelection);
  } // paint()

  /**
   * 選択状態を設定する。
   * @param selection 選択状態 (null ならば非選択状態)
   */
  @Override
  public void setSelection(final SelectionElement selection) {
    currentSelection = selection;
    // 再描画する
    repaint();
  } // setSelection()

  /**
   * このコンポーネントが割り当てられている節点を返す。
   * @return 節点
   */
  @Override
  public TreeNode getNode() {
    return node;
  } // getNode()

  /**
   * カーソル (キャレット) の X 方向の位置を設定する。
   * このクラスは View クラスを持たないため、何も行わない。
   * @param cursorX X 方向の位置
   * @param direction カーソルの移動方向
   */
  @Override
  public void setCaretX(final int cursorX, final int direction) {
  } // setCaretX()

  /**
   * カーソル (キャレット) の Y 方向の位置を設定する。
   * JLabel クラスは View クラスを持たないため、何も行わない。
   * @param cursorY Y 方向の位置
   * @param direction カーソルの移動方向
   */
  @Override
  public void setCaretY(final int cursorY, final int direction) {
  } // setCaretY()

  /**
   * 転送可能な型の選択器を生成する。
   * @return 選択器
   */
  @Override
  public TransferableTypeSelector createTypeSelector() {
    return new DefaultTransferableTypeSelector(parentPanel);
  } // createTypeSelector()

  /**
   * このコンポーネントが編集可能かを返す。
   * @return 編集可能ならば true
   */
  @Override
  public boolean isEditable() {
    return editable;
  } // isEditable()

  /**
   * このコンポーネントが保有するコンテンツを返す。
   * @return 添付コンテンツの ImageHolder (添付コンテンツがない場合は null)
   */
  @Override
  protected ImageHolder getContent() {
    // Returns null when there is no metadata at the index, when it has no content, or when the
    // content is not an AttachedContent. Otherwise each call wraps the content in a new
    // HolderImpl.
    final Metadata mt = node.getMetadata(metadataIndex);
    if (mt == null) {
      return null;
    }
    final RichContent content = mt.getContent();
    if (content == null) {
      return null;
    }
    if (!(content instanceof AttachedContent)) {
      return null;
    }
    return new HolderImpl((AttachedContent) content);
  } // getContent()

  /**
   * 新規ノードを挿入したり、階層を変更するキー操作を提供する。
   * 
   *
   */
  private class ImageLabelKeyAdapter
      extends TreeEditorKeyAdapter<MetadataAttachmentLabel> {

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
    public ImageLabelKeyAdapter(final TreeEditorPanel panel,
        final TreeNode node, final MetadataAttachmentLabel component) {
      super(panel, node, component);
    } // ImageLabelKeyAdapter()

    /**
     * 指定方向の節点を移動可能であるか判定する。
     * 
     * @param direction
     *          節点を移動する方向 (上ならば MOVE_TYPE_UP)
     * @return 移動の種別 (常に 0)
     */
    @Override
    protected int acceptMoving(final int direction) {
      // Always 0, the same as for the text label.
      return 0;
    } // acceptMoving()

    /**
     * 改行キー操作時の処理を実装する。 alt キーが押されていない場合は、
     * 新しい節点を生成する。
     * 
     * @param withAlt
     *          修飾キーに Alt を含む場合は true
     */
    @Override
    protected void doEnter(final boolean withAlt) {
      // Alt+Enter is ignored; a plain Enter creates a node after isAddible allows it.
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
      final CreateNodeOp op = new CreateNodeOp(panel, node, opType,
          node.getNodeType());
      MetadataAttachmentLabel.this.context.execute(op);
    } // doEnter()

    /**
     * タブキー操作を実装する。
     * 何も行わない。
     * @param withShift 修飾キーにシフトを含むかを指定する。含む場合は true
     */
    @Override
    protected void doTab(final boolean withShift) {
    } // doTab()

    /**
     * この場合は何も行わない。
     * @return 常に false
     */
    @Override
    protected boolean doBackSpace() {
      // Backspace and Delete never remove the node from an image label; false reports the key as
      // not handled.
      return false;
    } // doBackSpace()

    /**
     * デリートキー操作を実装する。
     * @return 常に false
     */
    @Override
    protected boolean doDelete() {
      return false;
    } // doDelete()

    /**
     * 保有する節点をコピー対象に設定する。
     */
    @Override
    protected void doAllDelete() {
      // Only sets the copy target; unlike the text label, this never removes the node.
      final TreeNode[] nodes = { MetadataAttachmentLabel.this.node };
      MetadataAttachmentLabel.this.context.setCopyNode(TreeEditorFrame
          .getFrame(MetadataAttachmentLabel.this.parentPanel), nodes,
          MetadataAttachmentLabel.this.parentPanel.getModel().getDataStore());
    } // doAllDelete()

    /**
     * 隣接する JComponent を返す。
     * @param includeChild 隣接する JComponent として子コンポーネントを含む場合は true
     * @param direction 移動方向 (上ならば 0, 下ならば 1)
     * @return 隣接するコンポーネント ない場合は null
     */
    @Override
    protected JComponent getComponentRelative(final int direction,
        final boolean includeChild) {
      final TreeNode node = getNode();
      final ITreeEditorPanel panel = getPanel();
      TreeNode retNode = null;
      // 0 means previous line and 1 means next; other values return null.
      if (direction == 0) {
        retNode = TreeNodeUtil.movePrevLineNode(panel.getModel(), node,
            includeChild);
      } else if (direction == 1) {
        retNode = TreeNodeUtil.moveNextLineNode(panel.getModel(), node,
            includeChild);
      }
      // No neighbouring node, or a node without a panel, yields null.
      if (retNode == null) {
        return null;
      }
      final ITreeNodePanel retNodePanel = panel.getPanel(retNode);
      if (retNodePanel == null) {
        return null;
      }
      return retNodePanel.getContentComponent();
    } // getComponentRelative()
  } // ImageLabelKeyAdapter
} // MetadataAttachmentLabel
