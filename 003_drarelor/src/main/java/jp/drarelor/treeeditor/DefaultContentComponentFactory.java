/*
 * Builds the Swing component that shows and edits one node's content, and the text areas for the
 * node's metadata columns. The content component is a text area, image label or attachment label,
 * chosen by the class of the node's rich content. Each editable component gets a key adapter. Its
 * Enter, Tab, Delete and Backspace handlers turn keystrokes into tree operations: divide, indent,
 * outdent, combine, remove and text change. These operations are run through the context's
 * execute. Moving the caret between cells relies on getComponentRelative with position codes 0 up,
 * 1 down, 2 right and 3 left. Every component also forwards clicks to the enclosing frame, and
 * dispose releases what the created components hold.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.attachment.AttachmentLabel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.image.ImageLabel;
import jp.drarelor.treeeditor.op.ChangeMetadataTextOp;
import jp.drarelor.treeeditor.op.ChangeTextOp;
import jp.drarelor.treeeditor.op.CombineNodeOp;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.DivideNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;

/**
 * テキスト、画像、添付ファイルの各コンテンツデータタイプに対応するコンポーネントを生成する。<br>
 * コンテンツデータがnullの場合、テキスト文字列として処理する。
 */
public class DefaultContentComponentFactory implements ContentComponentFactory {

	/**
	 * Static, so every factory instance gives its text and metadata areas the same white
	 * background.
	 */
	private static Color textAreaBackground = Color.white;// テキストエリアの背景色

	/**
	 * One font per factory, shared by every text area it creates.
	 */
	private Font font = new Font("Dialog", Font.PLAIN, 12); // 文字列を入力するエリア用フォント

	/**
	 * context executes every edit operation. parent is the editor panel used to look up node
	 * panels, and it is passed to each operation.
	 */
	private TreeEditorContext context;
	private TreeEditorPanel parent;

	public DefaultContentComponentFactory(TreeEditorContext context, TreeEditorPanel parent) {
		this.context = context;
		this.parent = parent;
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.ContentComponentFactory#create(jp.drarelor.treeeditor.TreeNodePanel, boolean, boolean)
	 */
    public JComponent create(TreeNodePanel nodePanel, boolean editable, boolean textEditable) {

    	TreeNode node = nodePanel.getNode();

		// A null content yields String.class, so plain-text nodes take the first branch.
		Class<?> contentType = getContentType(node);

    	TreeEditorKeyAdapter<?> keyAdapter = null;
    	JComponent contentComp = null;

		// Dispatch on content class: exactly String, then any ImageContent subtype, then any
		// AttachedContent subtype. Any other class is rejected with IllegalArgumentException.
		if (contentType.equals(String.class)) {
			// テキスト情報
	    	JNodeTextArea textArea = new JNodeTextArea(nodePanel, node, textEditable);
	        textArea.setOpaque(true);
	        textArea.setLineWrap(true);
	        textArea.setBackground(textAreaBackground);
	        textArea.setFont(font);
	        // The adapter is created even when editable is false, but it is registered below only
	        // when editable is true.
	        keyAdapter = textArea.createKeyAdapter();
	        contentComp = textArea;
		} else if (ImageContent.class.isAssignableFrom(contentType)) {
			// 画像情報
			NodeImageLabel label = new NodeImageLabel(context, nodePanel, node, textEditable);

			// Labels must be made focusable explicitly to receive key events. Focus traversal keys
			// are disabled so Tab reaches the key adapter instead of moving focus.
			if (editable) {
	            label.setRequestFocusEnabled(true);
	            label.setFocusable(true);
	            label.setFocusTraversalKeysEnabled(false);
			}

			keyAdapter = label.createKeyAdapter();
	        contentComp = label;
		} else if (AttachedContent.class.isAssignableFrom(contentType)) {
			// 添付ファイル情報
			NodeAttachmentLabel label = new NodeAttachmentLabel(context, nodePanel, node, textEditable);

			if (editable) {
	            label.setRequestFocusEnabled(true);
	            label.setFocusable(true);
	            label.setFocusTraversalKeysEnabled(false);
			}

			keyAdapter = label.createKeyAdapter();
	        contentComp = label;
		} else {
			throw new IllegalArgumentException();
		}

		// editable decides whether the structural key handling is attached. textEditable is only
		// forwarded to the component constructors.
		if (editable) {
			contentComp.addKeyListener(keyAdapter);

		}

		// Clicks are reported to the frame whether or not the component is editable.
		contentComp.addMouseListener(new MouseHandler(nodePanel));

    	return contentComp;
    }

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.ContentComponentFactory#createMetadata(jp.drarelor.treeeditor.TreeNodePanel, int, boolean, boolean)
	 */
    public JComponent createMetadata(TreeNodePanel nodePanel, int metadataIndex, boolean editable, boolean textEditable) {
    	// Null is rejected at once because the panel's node supplies the metadata text.
    	if (nodePanel == null) {
    		throw new IllegalArgumentException();
    	}

    	TreeNode node = nodePanel.getNode();

    	// テキスト情報
    	JMetadataTextArea textArea = new JMetadataTextArea(nodePanel, node, metadataIndex, textEditable);
        textArea.setOpaque(true);
        textArea.setLineWrap(true);
        textArea.setBackground(textAreaBackground);
        textArea.setFont(font);

        if (editable) {
        	// Here the adapter is created only when it will be registered.
        	textArea.addKeyListener(textArea.createKeyAdapter());
        }

		textArea.addMouseListener(new MouseHandler(nodePanel));

    	return textArea;
    }

    /* (非 Javadoc)
     * @see jp.drarelor.treeeditor.ContentComponentFactory#dispose(javax.swing.JComponent)
     */
    public void dispose(JComponent comp) {
		// Each type is checked separately. A component of none of these types is left as is.
		if (comp instanceof ImageLabel) {
			ImageLabel imageLabel = (ImageLabel)comp;
			imageLabel.dispose();
		}

		if (comp instanceof AttachmentLabel) {
			AttachmentLabel imageLabel = (AttachmentLabel)comp;
			imageLabel.dispose();
		}

		// ContentTextArea covers both text area classes built by this factory.
		if (comp instanceof ContentTextArea) {
			ContentTextArea area = (ContentTextArea)comp;

			area.dispose();
		}
    }

	/**
	 * このノードのコンテントタイプを返します。<br>
	 * コンテントデータ自体がnullの場合、文字列型を表すStringクラスを返します。
	 *
	 * @param node 対象のノード。
	 *             nullは指定できません。
	 * @return 文字列コンテントの場合、Stringクラス。
	 *         それ以外の場合、コンテントデータのクラス。
	 */
	private Class<?> getContentType(TreeNode node) {
		RichContent content = node.getContent();

		if (content == null) {
            return String.class;
		}

        return content.getClass();
	}

    /**
     * テキストコンテンツ表示・編集領域クラス
     */
    private class JNodeTextArea extends ContentTextArea implements Autoscroll {

		private static final long serialVersionUID = 1L;

		/**
         * コンストラクタ。
         * @param targetNode 対応するノード。
         * @param editable このノードの内容が編集可能な場合、true
         */
        public JNodeTextArea(TreeNodePanel panel, TreeNode targetNode, boolean editable) {
        	// The area starts with the node's current text. Later changes arrive through
        	// propertyChanged.
        	super(panel, targetNode, targetNode.getText(), editable);
        }

        /**
         * ノードのプロパティ変更時に呼び出されるインタフェースメソッドです。
         */
        public void propertyChanged(TreeNode source, int prop, Object value) {
        	// テキストのプロパティ変更時のみ表示を更新する。
			if (prop == 1) {
	        	// Reloads from the node rather than using value, so the shown text matches the
	        	// model.
	        	setContentText(getNode().getText());
			}
		}

		public int getIndentWidth() {
			TreeNodePanel panel = parent.getPanel(getNode());
			// A node with no panel in the editor gets zero indent.
			if (panel == null) {
				return 0;
			} else {
				return panel.getIndentWidth();
			}
		}

		protected void doEnter(boolean withAlt) {
			// Plain Enter divides the node through DivideNodeOp with mode 0, but only if a child
			// can be added at index 0, the node has a panel and the divide is allowed. Otherwise
			// the key does nothing. Alt+Enter inserts a line break inside the node instead.
			if (!withAlt) {
				TreeNode node = getNode();
				TreeEditorPanel panel = parent;

				// 子ノードを追加するときの操作
				if (!CreateNodeOp.isAddible(node, 0)) {
					return;
				}

				TreeNodePanel nodePanel = parent.getPanel(getNode());
				if (nodePanel == null) {
					return;
				}

				// ノードを分割する
				int mode = 0;

				if (!DivideNodeOp.isDividable(node, mode)) {
					return;
				}

				// The current caret position is passed to the operation as the place to divide.
				DivideNodeOp op = new DivideNodeOp(panel, node, mode, getCaretPosition());
				context.execute(op);
			} else {
				// 改行レイアウトする。
				insertNewLine();
			}
		}

		protected void doTab(boolean withShift) {
			TreeNode node = getNode();
			TreeEditorPanel panel = parent;

			// Tab indents through MoveRightNodeOp and Shift+Tab outdents through MoveLeftNodeOp.
			// Each key is skipped without effect when the op's isMovable check fails.
			if (!withShift) {
				// ノードレベルを一個下に変更する（子ノードにする）操作
				if (!MoveRightNodeOp.isMovable(node)) {
					return;
				}

				MoveRightNodeOp op = new MoveRightNodeOp(panel, node);

				context.execute(op);
			} else {
				// ノードレベルを一個上に変更する（親の兄弟ノードにする）操作
				if (!MoveLeftNodeOp.isMovable(node)) {
					return;
				}

				MoveLeftNodeOp op = new MoveLeftNodeOp(panel, node);

				context.execute(op);
			}
		}

		protected boolean doDelete() {
			// Returning false leaves the key to the area's own text handling. Returning true means
			// a tree operation took it.
			if (getSelectedText() != null) {
				// 選択が残っている場合、自分の処理をしない
				return false;
			}

    		int length = getDocument().getLength();
    		// Delete acts only at the end of the text. With text of length 5, the caret must be at
    		// 5, otherwise false is returned.
    		if (getCaretPosition() < length) {
    			// キャレットが文末にない場合、自分の処理をしない
    			return false;
    		}

    		TreeNode node = getNode();

    		TreeNode parent = node.getParent();
    		// The root node, which has no parent, is never combined here.
    		if (parent == null) {
    			return false;
    		}

			// The panel and context are reached through the frame here, not taken from the factory
			// fields.
			TreeEditorPanel panel = getTreeEditorPanel();
    		TreeEditorFrame frame = TreeEditorFrame.getFrame(panel);
    		TreeEditorContext context = frame.getContext();

    		if (CombineNodeOp.isCombinable(node)) {
    			// Delete passes the node itself with mode 0, while doBackSpace passes the previous
    			// sibling with mode 1.
    			CombineNodeOp op = new CombineNodeOp(panel, node, 0);

    			context.execute(op);

    			return true;
    		}

    		return false;
		}

		protected boolean doBackSpace() {
    		if (getSelectedText() != null) {
    			// 選択が残っている場合、自分の処理をしない
    			return false;
    		}

    		// Only a Backspace at offset 0 is handled here.
    		if (getCaretPosition() > 0) {
    			// キャレットが文頭にない場合、自分の処理をしない
    			return false;
    		}

    		TreeNode node = getNode();

    		TreeNode parent = node.getParent();
    		if (parent == null) {
    			return false;
    		}

    		TreeEditorPanel panel = getTreeEditorPanel();
    		TreeEditorFrame frame = TreeEditorFrame.getFrame(panel);
    		TreeEditorContext context = frame.getContext();

    		// A one-element array because RemoveNodeOp takes an array of nodes.
    		TreeNode[] nodes = { node };

    		TreeNode combineTarget = null;
    		// If the node is the third child (index 2), the combine target is the child at index
    		// 1. The first child has no previous sibling, so only removal is considered.
    		int index = parent.indexOf(node);
    		if (index > 0) {
    			combineTarget = parent.getChild(index - 1);
    		}

    		// Combining with the previous sibling comes before removing the node.
    		if ((combineTarget != null) && CombineNodeOp.isCombinable(combineTarget)) {
                CombineNodeOp op = new CombineNodeOp(panel, combineTarget, 1);

    			context.execute(op);

    			return true;
    		} else if (RemoveNodeOp.isRemovable(panel, nodes)) {
        		// Only an empty node is removed. A node with text "a" returns false, so the text
        		// area handles the Backspace.
        		if (node.getText().length() > 0) {
        			// ノードを削除できるが、テキストが残っている場合、自分の処理をしない
        			return false;
        		}


        		// Called before RemoveNodeOp executes, so it runs while the node is still in the
        		// tree.
        		setPreviousEndOfCaret();

    			RemoveNodeOp op = new RemoveNodeOp(panel, nodes);

    			context.execute(op);

    			return true;
    		}

    		return false;
		}

		/**
		 * Maps a position code to a neighbouring cell. Codes 0 and 1 give the previous or next
		 * line's content component. Code 2 gives this node's first metadata column when the style
		 * defines any. Every other code, including 3, returns null because retNode stays null.
		 */
		protected JComponent getComponentRelative(int position, boolean includeChild) {
			TreeNode node = getNode();

			TreeEditorPanel panel = parent;
			TreeNode retNode = null;
			int metadataIndex = -1;	// マイナスの場合、ContentWidget
			if (position == 0) {
				// 上
				retNode = TreeNodeUtil.movePrevLineNode(node, includeChild);
			} else if (position == 1) {
				// 下
				retNode = TreeNodeUtil.moveNextLineNode(node, includeChild);
			} else if (position == 2) {
				// 右
				retNode = node;

				DocumentStyle style = panel.getModel().getStyle();
				MetadataDef[] defs = style.getMetadataDefs();
				if (defs.length == 0) {
					// メタデータ存在しない場合
					return null;
				}

				metadataIndex = 0;
			}

			if (retNode == null) {
				return null;
			}

			if (metadataIndex < 0) {
				return panel.getPanel(retNode).getContentComponent();
			} else {
				return panel.getPanel(retNode).getMetadataComponent(metadataIndex);
			}
		}

		protected void notifyValueChanged(String newValue, int newPosition, String oldValue, int oldPosition) {
    		// ノードバリューを設定する操作
			TreeNode targetNode = getNode();

			// The operation carries both the new and the old text and caret positions.
			ChangeTextOp op = new ChangeTextOp(parent, targetNode, newValue, newPosition, oldValue, oldPosition);

    		context.execute(op);

		}
    }

    /**
     * メタデータコンテンツ表示・編集領域クラス
     */
    private class JMetadataTextArea extends ContentTextArea implements Autoscroll {

		private static final long serialVersionUID = 1L;

		/**
		 * Index into the style's metadata definitions. It is fixed for the area's lifetime and
		 * used for reloads, indent, navigation and change operations.
		 */
		private int metadataIndex;

        /**
         * コンストラクタ。
         * @param targetNode 対応するノード。
         */
        public JMetadataTextArea(TreeNodePanel panel, TreeNode targetNode, int metadataIndex, boolean editable) {
        	// The initial text is the node's metadata at this index.
        	super(panel, targetNode, targetNode.getMetadata(metadataIndex).getText(), editable);

        	this.metadataIndex = metadataIndex;
        }

        /**
         * ノードのメタデータ属性が削除されたときに呼ばれるインタフェースメソッドです。
         *
         * @param source イベント発生元。
         * @param metadata 削除された属性を保持するオブジェクト。
         */
        public void metadataRemoved(TreeNode source, Metadata metadata) {
        	super.metadataRemoved(source, metadata);

        	// After a removal, the text is reloaded from the same index, so the area shows
        	// whatever metadata now sits at that position.
        	setContentText(getNode().getMetadata(metadataIndex).getText());
        }

		public TransferableTypeSelector createTypeSelector() {
			// Pasting into a metadata cell offers only the plain string flavour.
			return new SelectorImpl(this);
		}

		private class SelectorImpl implements TransferableTypeSelector {
			private ContentTextArea owner;
			private JTextArea targetTextArea;

			public SelectorImpl(ContentTextArea owner) {
				if (owner == null) {
					throw new IllegalArgumentException();
				}

				this.owner = owner;
				this.targetTextArea = null;
			}

			public DataFlavor[] selectType(Transferable trans) {
				if (trans == null) {
					throw new IllegalArgumentException();
				}

				// The paste target is set only once selectType runs. Before that, getPasteTextArea
				// returns null.
				targetTextArea = owner;

				return new DataFlavor[] { DataFlavor.stringFlavor };
			}

			public JTextArea getPasteTextArea() {
				return targetTextArea;
			}
		}

		/**
		 * ノードのメタデータ属性が変更されたときに呼ばれるインタフェースメソッドです。
		 *
		 * @param source イベント発生元。
		 */
		public void metadataChanged(TreeNode source, Metadata metadata) {
			// This reload and the ones in metadataAdded and metadatasUpdated all read this
			// column's text from the node, whichever entry changed.
			setContentText(getNode().getMetadata(metadataIndex).getText());
		}

		/**
		 * ノードにメタデータ属性が追加されたときに呼ばれるインタフェースメソッドです。
		 *
		 * @param source イベント発生元。
		 * @param metadata 追加された属性を保持するオブジェクト。
		 */
		public void metadataAdded(TreeNode source, Metadata metadata) {
			setContentText(getNode().getMetadata(metadataIndex).getText());
		}

		/**
		 * メタデータの個数、内容が一気に更新された場合に呼ばれるのインタフェースメソッドです。
		 *
		 * @param source イベント発生元。
		 */
		public void metadatasUpdated(TreeNode source) {
			setContentText(getNode().getMetadata(metadataIndex).getText());
		}

		public int getIndentWidth() {
			TreeNodePanel panel = parent.getPanel(getNode());
			if (panel == null) {
				return 0;
			} else {
				// The panel works out the indent for this particular column.
				return panel.getIndentWidth(metadataIndex);
			}
		}

		protected void doEnter(boolean withAlt) {
			// Plain Enter moves focus to the same column on the next line. It does nothing when
			// there is no next line, panel or cell there. Alt+Enter inserts a line break.
			if (!withAlt) {
				TreeNode node = getNode();
				TreeNode nextFocusNode = TreeNodeUtil.moveNextLineNode(node);
				if (nextFocusNode == null) {
					return;
				}


				TreeEditorPanel panel = parent;

				// 次の行の同じカラムへフォーカスを移す
				TreeNodePanel nodePanel = panel.getPanel(nextFocusNode);
				if (nodePanel == null) {
					return;
				}

				JComponent focusTarget = nodePanel.getMetadataComponent(metadataIndex);
				if (focusTarget == null) {
					return;
				}

				// フォーカス移動
				parent.setFocusedNode(nextFocusNode, true);

				if (!(focusTarget instanceof FocusableContentComponent)) {
					focusTarget.requestFocus();

					return;
				}

				FocusableContentComponent fComp = (FocusableContentComponent)focusTarget;

				fComp.setCaretX(0, 0);
			} else {
				// 改行レイアウトする。
				insertNewLine();
			}
		}

		protected void doTab(boolean withShift) {
			// 非Shiftの場合、次メタデータへフォーカス
			int direction = 2;
			int pos = 0;

			if (withShift) {
				// Shiftの場合、前メタデータへフォーカス
				direction = 3;
			}

			JComponent comp = getComponentRelative(direction, true);
			if (comp == null) {
				return;
			}

			if (!(comp instanceof FocusableContentComponent)) {
				comp.requestFocus();

				return;
			}

			FocusableContentComponent fComp = (FocusableContentComponent)comp;

			fComp.setCaretY(0, pos);
		}

		/**
		 * In a metadata cell, Backspace and Delete never trigger tree operations.
		 */
		protected boolean doBackSpace() {
			return false;
		}

		protected boolean doDelete() {
			return false;
		}

		protected JComponent getComponentRelative(int position, boolean includeChild) {
			TreeNode node = getNode();
			TreeEditorPanel panel = parent;

			// テキストエリア用メタデータ（カラム）へのフォーカス移動用
			int metadataIndex;
			TreeNode retNode = null;

			if (position == 0) {
				// 上
				retNode = TreeNodeUtil.movePrevLineNode(node, includeChild);
				metadataIndex = this.metadataIndex;
			} else if (position == 1) {
				// 下
				retNode = TreeNodeUtil.moveNextLineNode(node, includeChild);
				metadataIndex = this.metadataIndex;
			} else if (position == 3) {
				// 左
				retNode = node;
				int index = getColumnIndex();
				if (index < 0) {
					return null;
				}

				// From column 0, this gives -1, which selects the node's content component below.
				// From column 2, it gives column 1.
				metadataIndex = index - 1;
			} else if (position == 2) {
				// 右
				retNode = node;
				int index = getColumnIndex();
				if (index < 0) {
					return null;
				}

				DocumentStyle style = panel.getModel().getStyle();
				MetadataDef[] defs = style.getMetadataDefs();
				// With three defined columns, column 1 moves to column 2, but column 2 returns
				// null because 2 >= 3 - 1.
				if (index >= defs.length - 1) {
					return null;
				}

				metadataIndex = index + 1;
			} else {
				// An unknown code leaves retNode null, so null is returned.
				metadataIndex = -1;
			}

    		if (retNode == null) {
    			return null;
    		}

    		if (metadataIndex < 0) {
    			return panel.getPanel(retNode).getContentComponent();
    		} else {
    			return panel.getPanel(retNode).getMetadataComponent(metadataIndex);
    		}
		}

		protected void notifyValueChanged(String newValue, int newPosition, String oldValue, int oldPosition) {
    		// ノードバリューを設定する操作
			TreeNode targetNode = getNode();

    		// The column index goes into the operation, so the change is applied to this column
    		// only.
    		ChangeMetadataTextOp op = new ChangeMetadataTextOp(parent, targetNode, metadataIndex, newValue, newPosition, oldValue, oldPosition);

    		context.execute(op);
		}

		/**
		 * 自分のメタデータ（カラム）インデクスを返します。
		 */
		private int getColumnIndex() {
			return metadataIndex;
		}
    }

    /**
     * Reports each click on a content or metadata component to the frame, together with the
     * panel's node. The click is dropped when getFrame finds no frame.
     */
    private class MouseHandler extends MouseAdapter {
    	private TreeNodePanel comp;

    	public MouseHandler(TreeNodePanel comp) {
    		if (comp == null) {
    			throw new IllegalArgumentException();
    		}

    		this.comp = comp;
    	}

    	public void mouseClicked(MouseEvent e) {
    		// クリックをフレームに通知する
    		TreeNode node = comp.getNode();

    		TreeEditorFrame frame = TreeEditorFrame.getFrame(comp);
    		if (frame == null) {
    			return;
    		}

    		frame.notifyMouseClicked(node, e);
    	}
    }

}
