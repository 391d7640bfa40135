/*
 * An undoable operation that merges a tree node with its next sibling. The sibling's children move
 * under the node, the sibling is removed, and the text or user-document content of both is
 * combined into the node. isCombinable and getCombineTarget let callers test this beforehand, and
 * getContentType decides whether the two contents can merge, throwing IllegalArgumentException
 * when they cannot. executeDo saves the node's text, child count, update time and a copy of its
 * content. executeUndo uses them to restore the node, reinsert the sibling and move the appended
 * children back, and initialFocus picks which node gets focus afterwards.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.op.SingleNodeOpContext;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;

public class CombineHTMLContentOp extends AbstractOperation {
	
	/**
	 * After undo, FOCUS_UPPER puts the caret at the end of the upper node's text; any other value,
	 * including FOCUS_LOWER, focuses the restored lower node at position 0.
	 */
	public static final int FOCUS_UPPER = 0;
	public static final int FOCUS_LOWER = 1;
	
	private TreeEditorContext editorContext;
	private ITreeEditorPanel editorPanel;
	private SingleNodeOpContext context;
	private String oldText;
	private TreeNode oldNode;
	/**
	 * Child count before the merge. Children at this index and beyond are the ones taken from the
	 * sibling. It is -1 whenever the operation is not in its applied state.
	 */
	private int oldNodeCount;
	private long oldUpdateTime;
	private RichContent oldRichContent;
	private int initialFocus;

	/**
	 * True only when the node has a next sibling, has no children of its own, and getContentType
	 * accepts the two contents; for example, a node with one child is refused even if its sibling
	 * matches.
	 */
	public static boolean isCombinable(TreeEditorContext context,
			TreeEditorModel model, TreeNode node) {
		if (context == null || model == null) {
			throw new IllegalArgumentException();
		}
		if (node == null) {
			return false;
		}
		TreeNode target = getCombineTarget(model, node);
		if (target == null) {
			return false;
		}
		if (node.getChildrenCount() > 0) {
			return false;
		}
		try {
			getContentType(context, node, target);
		} catch (IllegalArgumentException ie) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the next sibling, or null for the root or a last child. For example, a node at index
	 * 2 of 3 children gives 2 + 1 = 3 >= 3, so the result is null. The node must not be null.
	 */
	public static TreeNode getCombineTarget(TreeEditorModel model, TreeNode node) {
		if (model == null) {
			throw new IllegalArgumentException();
		}
		TreeNode parent = node.getParent();
		if (TreeNodeUtil.isRoot(model, node)) {
			return null;
		}
		int index = parent.indexOf(node);
		if (index + 1 >= parent.getChildrenCount()) {
			return null;
		}
		return parent.getChild(index + 1);
	}
	
	/**
	 * Both nodes without content return null, meaning a plain text merge. Two UserDocuments of the
	 * same type that the operator accepts return that type. When exactly one node has content, it
	 * must be a UserDocument that the operator accepts. Every other case throws.
	 */
	private static String getContentType(TreeEditorContext context, TreeNode node1, TreeNode node2) throws IllegalArgumentException {
		if (context == null || node1 == null || node2 == null) {
			throw new IllegalArgumentException();
		}
		if (node1.getContent() == null && node2.getContent() == null) {
			return null;
		} else if (node1.getContent() != null && node2.getContent() != null) {
			RichContent c1 = node1.getContent();
			RichContent c2 = node2.getContent();
			if (c1 instanceof UserDocument && c2 instanceof UserDocument) {
				UserDocument ud1 = (UserDocument) c1;
				UserDocument ud2 = (UserDocument) c2;
				if (!ud1.getContentType().equals(ud2.getContentType())) {
					throw new IllegalArgumentException();
				}
				UserDocumentType.ValueOperator op = context.getUserDocumentTypeManager().getOperator(ud1.getContentType(), context);
				if (!op.isCombinable(new TreeNodeCell(node1), new TreeNodeCell(node2))) {
					throw new IllegalArgumentException();
				}
				return ud1.getContentType();
			} else {
				throw new IllegalArgumentException();
			}
		} else {
			RichContent c = node1.getContent();
			if (c == null) {
				c = node2.getContent();
			}
			if (c instanceof UserDocument) {
				UserDocument ud = (UserDocument) c;
				UserDocumentType.ValueOperator op = context.getUserDocumentTypeManager().getOperator(ud.getContentType(), context);
				if (!op.isCombinable(new TreeNodeCell(node1), new TreeNodeCell(node2))) {
					throw new IllegalArgumentException();
				}
				return ud.getContentType();
			} else {
				throw new IllegalArgumentException();
			}
		}
	}
	
	/**
	 * Only the context and focus choice are recorded here. The old* fields are filled by executeDo
	 * and cleared again by executeUndo.
	 */
	public CombineHTMLContentOp(TreeEditorContext editorContext, ITreeEditorPanel panel,
			TreeNode node, int initialFocus) {
		super("ノードの結合");
		if (editorContext == null) {
			throw new IllegalArgumentException();
		}
		this.editorContext = editorContext;
		this.editorPanel = panel;
		this.context = new SingleNodeOpContext(panel, node);
		this.initialFocus = initialFocus;
		this.oldText = null;
		this.oldNode = null;
		this.oldNodeCount = -1;
		this.oldUpdateTime = 0;
		this.oldRichContent = null;
	}
	
	@Override
	public void executeDo() {
		try {
			final TreeNode currentNode = this.context.getCurrent();
			final TreeNode targetNode = getCombineTarget(this.editorPanel.getModel(), currentNode);
			this.oldNode = targetNode;
			this.oldText = currentNode.getText();
			this.oldNodeCount = currentNode.getChildrenCount();
			this.oldUpdateTime = currentNode.getUpdate_time();
			RichContent content = currentNode.getContent();
			if (content != null) {
				DataStore ds = this.editorPanel.getModel().getDataStore();
				// The content is copied so that undo still has it as it was before combine writes
				// into the node's document.
				this.oldRichContent = content.copyContent(ds, ds);
			} else {
				this.oldRichContent = null;
			}
			ArrayList<TreeNode> removed = new ArrayList<TreeNode>();
			// Children are removed from the last index down so the remaining indexes stay valid,
			// and inserting at 0 keeps their order. For example, A, B, C are removed as C, B, A
			// but the list ends up as [A, B, C] and is appended after the node's own children.
			for (int i = targetNode.getChildrenCount() - 1; i >= 0; i--) {
				TreeNode childNode = targetNode.getChild(i);
				targetNode.remove(childNode);
				removed.add(0, childNode);
			}
			targetNode.getParent().remove(targetNode);
			for (int i = 0; i < removed.size(); i++) {
				currentNode.add(removed.get(i));
			}
			// The current node is both the destination and the first source, so it absorbs the
			// detached sibling's text or content.
			combine(currentNode, currentNode, targetNode);
			currentNode.setUpdate_time(System.currentTimeMillis());
			this.context.setFocusedNode(currentNode);
			if (this.editorPanel == null) {
				return;
			}
			final ITreeNodePanel nextNodePanel = this.editorPanel.getPanel(currentNode);
			if (nextNodePanel == null) {
				return;
			}
			// Focus is requested later on the event thread, after the tree changes have been made.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					nextNodePanel.requestFocus(ITreeNodePanel.FocusRequest.FORCE_COMPONENT);
				}
			});
		} catch (IOException e) {
			// An IOException from copying or combining is shown in a dialog rather than propagated
			// to the caller.
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}
	
	@Override
	public void executeUndo() {
		TreeNode currentNode = this.context.getCurrent();
		currentNode.setText(this.oldText);
		currentNode.setUpdate_time(this.oldUpdateTime);
		RichContent currentContent = currentNode.getContent();
		// When the saved and current contents are UserDocuments of the same type, each saved value
		// is written back into the existing document object, which stays the node's content.
		// Otherwise the node's content is replaced with the saved copy, which may be null.
		if (this.oldRichContent != null && currentContent != null &&
				this.oldRichContent instanceof UserDocument && currentContent instanceof UserDocument) {
			UserDocument oldRich = (UserDocument) this.oldRichContent;
			UserDocument current = (UserDocument) currentContent;
			if (oldRich.getContentType().equals(current.getContentType())) {
				for (String name: oldRich.getValueMap().keySet()) {
					current.putValue(name, oldRich.getValue(name));
				}
			} else {
				currentNode.setContent(this.oldRichContent);				
			}
		} else {
			currentNode.setContent(this.oldRichContent);
		}
		ArrayList<TreeNode> removed = new ArrayList<TreeNode>();
		// Only children at oldNodeCount and above came from the sibling. For example, with 2
		// before and 5 now, indexes 4, 3 and 2 are moved back in their original order.
		for (int i = currentNode.getChildrenCount() - 1; i >= this.oldNodeCount; i--) {
			TreeNode childNode = currentNode.getChild(i);
			currentNode.remove(childNode);
			removed.add(0, childNode);
		}
		TreeNode parentNode = currentNode.getParent();
		// The saved sibling is reinserted into the same parent, with the current node as the
		// reference point, before its children are returned to it.
		parentNode.insert(currentNode, this.oldNode);
		for (int i = 0; i < removed.size(); i++) {
			this.oldNode.add(removed.get(i));
		}
		TreeNode fNode = this.oldNode;
		int fPos = 0;
		if (this.initialFocus == FOCUS_UPPER) {
			fNode = currentNode;
			fPos = currentNode.getText().length();
		}
		// The saved state is cleared, so a later executeDo captures it afresh.
		this.oldNode = null;
		this.oldText = null;
		this.oldNodeCount = -1;
		this.oldUpdateTime = 0;
		this.oldRichContent = null;
		this.context.setFocusedNode(fNode);
		this.context.setCaretPosition(fNode, fPos, SingleNodeOpContext.CaretPositionType.MODEL);
	}
	
	private void combine(TreeNode destNode, TreeNode node1, TreeNode node2) throws IOException {
		if (destNode == null || node1 == null || node2 == null) {
			throw new IllegalArgumentException();
		}
		// With no content type the texts are concatenated and the caret is set at the join as a
		// model offset; for example, "abc" and "de" give "abcde" with the caret at 3.
		String contentType = getContentType(this.editorContext, node1, node2);
		if (contentType == null) {
			int position = node1.getText().length();
			destNode.setText(node1.getText() + node2.getText());
			this.context.setCaretPosition(destNode, position, SingleNodeOpContext.CaretPositionType.MODEL);
		} else {
			UserDocument userDocument = null;
			if (node1.getContent() != null) {
				userDocument = (UserDocument) node1.getContent();
			} else {
				userDocument = (UserDocument) node2.getContent();
			}
			// If the destination has no document yet, one of the combined type is created,
			// initialized through a cell on the destination, and set as its content before the
			// operator merges into it.
			UserDocument destDocument = null;
			if (destNode.getContent() != null) {
				destDocument = (UserDocument) destNode.getContent();
			} else {
				destDocument = (UserDocument)
					destNode.getRichContentFactory(UserDocument.class).create(
						this.editorPanel.getModel().getDataStore(), new String[]{contentType});
				this.editorContext.getUserDocumentTypeManager().doInitialize(
						contentType, new ITreeEditorFrame() {

							public TreeEditorContext getContext() {
								return editorContext;
							}

							public TreeEditorFrame getFrame() {
								return editorPanel.getOwnerFrame();
							}
							
						}, new TreeNodeCell(destNode)).initialize(destDocument);
				destNode.setContent(destDocument);			
			}
			UserDocumentType.ValueOperator op = this.editorContext.getUserDocumentTypeManager().getOperator(
					userDocument.getContentType(), this.editorContext);
			// Caret positions reported by the operator are treated as view positions, unlike the
			// model offset used for plain text.
			op.combine(new TreeNodeCell(destNode) {
						public void setCaretPosition(int position) {
							CombineHTMLContentOp.this.context.setCaretPosition(destNode, position,
									SingleNodeOpContext.CaretPositionType.VIEW);
						}
					},
					new TreeNodeCell(node1),
					new TreeNodeCell(node2));
		}
	}
	
}
