/*
 * Rich editor for a node's body that turns editing keys into tree operations run through the
 * context's execute. Enter splits the node at the caret unless Alt is held. Tab and Shift+Tab move
 * the node right or left. BackSpace at the head and Delete at the end merge the node with a
 * neighbour. The BackSpace and Delete handlers return false when they decline the key. Navigation
 * asks the tree utilities for the previous or next line node, and returns that node panel's
 * content component or its first metadata component.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.KeyboardFocusManager;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.MoveLeftNodeOp;
import jp.drarelor.treeeditor.op.MoveRightNodeOp;
import jp.drarelor.treeeditor.op.RemoveNodeOp;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;

/**
 * ノードの本文を編集するリッチエディタです。
 * Enter でキャレットの位置でノードを分割し、先頭での BackSpace は前のノードと、
 * 末尾での Delete は次のノードと結合します。Tab / Shift+Tab でノードの階層を下げ / 上げます。
 */
public class JNodeRichEditor extends UserDocumentRichEditor {

	private static final long serialVersionUID = 1L;

	public JNodeRichEditor(TreeEditorContext context, TreeEditorPanel editorPanel, TreeNodePanel node,
			UserDocumentResolver resolver, boolean editable) {
		super(context, editorPanel, node, resolver, editable);
		setCaretPosition(0);
	}

	/**
	 * 文書のないノードでは、テキストが変わったら表示を更新します。
	 */
	@Override
	public void propertyChanged(TreeNode source, int prop, Object value) {
		super.propertyChanged(source, prop, value);
		// The property codes are compared as raw numbers: code 1 refreshes only when the node has
		// no user document, and code 8 reattaches only when the document was replaced.
		if (prop == 1 && hasNoUserDocument()) {
			refresh();
		}
		if (prop == 8 && isDocumentReplaced()) {
			attachDocument();
		}
	}

	@Override
	public int getIndentWidth() {
		// When the panel has no node panel for this node, the indent falls back to 0.
		ITreeNodePanel panel = getPanel().getPanel(getNode());
		if (panel == null) {
			return 0;
		}
		return panel.getIndentWidth();
	}

	@Override
	protected void doEnter(boolean withAlt) {
		// Alt+Enter inserts a line break inside the node instead of splitting it.
		if (withAlt) {
			insertNewLine();
			return;
		}
		ITreeEditorPanel panel = getPanel();
		TreeNode node = getNode();
		DivideHTMLContentOp.Mode mode = DivideHTMLContentOp.Mode.SIBLING;
		if (CreateNodeOp.getEnterOperation(panel.getModel(), node) == CreateNodeOp.CHILD) {
			mode = DivideHTMLContentOp.Mode.CHILD;  // 空のルートには子として追加する
		}
		// When the model refuses the split, nothing happens. Otherwise the operation gets the
		// current text and the caret as paragraph and column, so it can split at that same spot.
		if (!DivideHTMLContentOp.isDividable(panel.getModel(), node, mode)) {
			return;
		}
		getContext().execute(new DivideHTMLContentOp(getContext(), panel, node, mode,
				getText(), getRichEditorCaretPosition()));
	}

	@Override
	protected void doTab(boolean withShift) {
		ITreeEditorPanel panel = getPanel();
		TreeNode node = getNode();
		if (!withShift) {
			if (MoveRightNodeOp.isMovable(panel.getModel(), node)) {
				getContext().execute(new MoveRightNodeOp(panel, node));
			}
		} else {
			if (MoveLeftNodeOp.isMovable(panel.getModel(), node)) {
				getContext().execute(new MoveLeftNodeOp(panel, node));
			}
		}
	}

	@Override
	protected boolean doBackSpace() {
		// Only an empty selection with the caret at the very head reaches the merge or removal
		// below; anything else returns false and is left to normal editing.
		if (getSelectedText() != null || !isAtHead()) {
			return false;
		}
		ITreeEditorPanel panel = getPanel();
		TreeEditorModel model = panel.getModel();
		TreeNode node = getNode();
		TreeNode parent = node.getParent();
		if (parent == null) {
			return false;
		}
		int index = parent.indexOf(node);
		// Only the previous sibling is a merge target, so the first child of a parent never merges
		// here.
		TreeNode previous = (index > 0) ? parent.getChild(index - 1) : null;
		if (previous != null && CombineHTMLContentOp.isCombinable(getContext(), model, previous)) {
			getContext().execute(new CombineHTMLContentOp(getContext(), panel, previous,
					CombineHTMLContentOp.FOCUS_LOWER));
			return true;
		}
		TreeNode[] nodes = new TreeNode[] {node};
		// When no merge is possible, a node that RemoveNodeOp accepts as removable and empty is
		// deleted instead, and the caret call runs while the node is still in the tree.
		if (RemoveNodeOp.isRemovable(panel, nodes) && RemoveNodeOp.isEmpty(node)) {
			setPreviousEndOfCaret();
			getContext().execute(new RemoveNodeOp(panel, nodes));
			return true;
		}
		return false;
	}

	@Override
	protected boolean doDelete() {
		if (getSelectedText() != null) {
			return false;
		}
		// The end is measured without trailing dummy spaces: a document of length 6 with one
		// trailing dummy has actual length 5, so a caret at 5 goes on to merge.
		if (getCaretPosition() < RichEditorKit.getActualLength(getDocument())) {
			return false;
		}
		ITreeEditorPanel panel = getPanel();
		TreeNode node = getNode();
		// BackSpace passes the previous sibling and Delete passes this node, so in both cases the
		// node passed is merged with the node that follows it.
		if (!CombineHTMLContentOp.isCombinable(getContext(), panel.getModel(), node)) {
			return false;
		}
		getContext().execute(new CombineHTMLContentOp(getContext(), panel, node,
				CombineHTMLContentOp.FOCUS_UPPER));
		return true;
	}

	@Override
	protected JComponent getComponentRelative(int direction, boolean includeChild) {
		ITreeEditorPanel panel = getPanel();
		TreeNode node = getNode();
		TreeNode target = null;
		int metadataIndex = -1;
		// Direction 0 takes the previous line node and 1 the next. Direction 2 targets this node's
		// first metadata column and returns null when the style defines none. Any other value
		// yields null.
		if (direction == 0) {
			target = TreeNodeUtil.movePrevLineNode(panel.getModel(), node, includeChild);
		} else if (direction == 1) {
			target = TreeNodeUtil.moveNextLineNode(panel.getModel(), node, includeChild);
		} else if (direction == 2) {
			MetadataDef[] defs = panel.getModel().getStyle().getMetadataDefs();
			if (defs.length == 0) {
				return null;
			}
			target = node;
			metadataIndex = 0;
		}
		if (target == null) {
			return null;
		}
		ITreeNodePanel targetPanel = panel.getPanel(target);
		if (targetPanel == null) {
			return null;
		}
		if (metadataIndex < 0) {
			return targetPanel.getContentComponent();
		}
		return targetPanel.getMetadataComponent(metadataIndex);
	}

	/**
	 * キーボードの入力先がこのエディタならば編集中とします。入力先が他のエディタでなければ、
	 * 選択中のノードの本文を編集中とします (ノードの選択はフォーカスの移動に追従しないことがあるため)。
	 */
	@Override
	protected boolean isCellFocused() {
		if (hasFocus()) {
			return true;
		}
		if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof RichEditor) {
			return false;
		}
		// A negative focused column index is taken to mean the body cell, not a metadata column,
		// holds the focus.
		return getNodePanel().isSelected() && getNodePanel().getFocusedColumnIndex() < 0;
	}

	/**
	 * キャレットが本文の先頭 (ダミースペースを除く) にあるか。
	 */
	private boolean isAtHead() {
		RichEditorCaretPosition position =
			((RichEditorKit) getEditorKit()).convertCaretPosition(this, getCaretPosition());
		// A null position, for example an offset on the head newline outside every paragraph, also
		// counts as the head.
		return position == null || (position.getRows() == 0 && position.getCols() == 0);
	}
}
