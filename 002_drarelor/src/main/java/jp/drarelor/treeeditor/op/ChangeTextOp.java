/*
 * Records a node's text edit together with a caret position as old and new TextContent values, and
 * applies either one to the node and to its on-screen text area. The base ChangeValueOperation
 * calls setValue for do, undo and redo, while executeDo and executeUndo add an update-time step
 * through ChangeValueOpContext after the base call.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JTextArea;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * テキスト変更を行うUNDO/REDOオペレーション
 *
 */
public class ChangeTextOp extends ChangeValueOperation<TreeNodePath, TextContent> {
	private TreeEditorPanel editorPanel = null;
	private ChangeValueOpContext context = null;
	/**
	 * コンストラクタです。
	 * @param editorPanel 編集パネル
	 * @param target ノード
	 * @param newValue 新しいテキスト
	 * @param newCursor 新しい位置
	 * @param oldValue 元のテキスト
	 * @param oldCursor 元の位置
	 */
	public ChangeTextOp(TreeEditorPanel editorPanel, TreeNode target, String newValue, int newCursor, String oldValue, int oldCursor) {
		super("テキストの編集", OpUtils.getPath(target), new TextContent(newValue, newCursor), new TextContent(oldValue, oldCursor));
		this.editorPanel = editorPanel;
		context = new ChangeValueOpContext(target);
	}

	@Override
	public void executeDo() {
		// The update time is marked after the new text is set; undo restores it after the old text
		// is back, and ChangeTextOpTest expects the earlier time exactly.
		super.executeDo();
		context.setUpdate();
	}

	@Override
	public void executeUndo() {
		super.executeUndo();
		context.restore();
	}

	@Override
	protected TextContent getValue(TreeNodePath model) {
		TreeNode node = model.getNode();
		String text = node.getText();
		// With no panel, e.g. when editorPanel is null, the caret reads as 0.
		int cursor = 0;
		ITreeNodePanel panel = getPanel(node);
		if (panel != null) {
			cursor = TreeNodePanel.getTextArea(panel).getCaretPosition();
		}
		return new TextContent(text, cursor);
	}

	@Override
	protected void setValue(TreeNodePath model, TextContent value) {
		TreeNode node = model.getNode();
		node.setText(value.getText());
		ITreeNodePanel panel = getPanel(node);
		if (panel != null) {
			JTextArea textArea = TreeNodePanel.getTextArea(panel);
			int cursorPosition = value.getCursor();
			int actualLength = textArea.getText().length();
			// Clamp the caret to the text length, since JTextArea.setCaretPosition rejects a
			// position past the end: a stored caret of 5 on a three-character text becomes 3.
			if (actualLength < cursorPosition) {
				cursorPosition = actualLength;
			}
			textArea.setCaretPosition(cursorPosition);
		}
		OpUtils.setFocusedNode(editorPanel, node);
	}
	
	private ITreeNodePanel getPanel(TreeNode node) {
		if (editorPanel == null) {
			return null;
		}
		return editorPanel.getPanel(node);
	}
}
