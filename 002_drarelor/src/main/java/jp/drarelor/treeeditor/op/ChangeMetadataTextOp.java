/*
 * Records an edit to the text of one metadata entry of a node as an undoable value change on the
 * node's path, where each value pairs the text with a caret position. Do and undo delegate to the
 * generic value-change base and then update or restore a context built from the node; the tests in
 * this package show the node's update time rising on do and returning to its earlier value on
 * undo. When an editor panel is present, reading also captures the caret and writing also moves
 * it.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JTextArea;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

/**
 * メタデータの内容を変更する操作
 */
public class ChangeMetadataTextOp
	extends ChangeValueOperation<TreeNodePath, TextContent> {
	/**
	 * May be null, as the tests pass it; getPanel then yields null and all caret handling is
	 * skipped.
	 */
	private TreeEditorPanel editorPanel;
	private int targetIndex;
	private ChangeValueOpContext context;

	/**
	 * コンストラクタ
	 *
	 * @param editorPanel エディタパネル
	 * @param target 変更対象ノード
	 * @param index 変更対象のメタデータのインデックス
	 * @param newValue 変更後の値
	 * @param newCursor 変更後のカーソル位置
	 * @param oldValue 変更前の値
	 * @param oldCursor 変更前のカーソル位置
	 */
	public ChangeMetadataTextOp(
		final TreeEditorPanel editorPanel,
		final TreeNode target,
		final int index,
		final String newValue, final int newCursor,
		final String oldValue, final int oldCursor
	) {
		super("メタデータの編集", OpUtils.getPath(target),
			new TextContent(newValue, newCursor), new TextContent(oldValue, oldCursor));
		targetIndex = index;
		this.editorPanel = editorPanel;
		this.context = new ChangeValueOpContext(target);
	}

	@Override
	public void executeDo() {
		super.executeDo();
		context.setUpdate();
	}

	@Override
	public void executeUndo() {
		super.executeUndo();
		context.restore();
	}

	@Override
	protected jp.drarelor.treeeditor.op.TextContent getValue(
		final TreeNodePath model) {
		TreeNode node = model.getNode();
		String text = node.getMetadata(targetIndex).getText();
		// Without a panel the caret is recorded as 0.
		int cursor = 0;
		ITreeNodePanel panel = getPanel(node);
		if (panel != null) {
			cursor = TreeNodePanel.getMetadataTextArea(panel, targetIndex)
				.getCaretPosition();
		}
		return new TextContent(text, cursor);
	}

	@Override
	protected void setValue(
		final TreeNodePath model,
		final jp.drarelor.treeeditor.op.TextContent value) {
		TreeNode node = model.getNode();
		// Edits a copy() of the entry and stores that copy back at the same index.
		Metadata mt = node.getMetadata(targetIndex).copy();
		mt.setText(value.getText());
		node.setMetadata(targetIndex, mt);

		ITreeNodePanel panel = getPanel(node);
		if (panel != null) {
			JTextArea textArea = TreeNodePanel.getMetadataTextArea(panel, targetIndex);
			int cursorPosition = value.getCursor();
			int actualLength = textArea.getText().length();
			// setCaretPosition rejects positions past the text length, so a stored caret of 5 on a
			// 3-character area becomes 3.
			if (actualLength < cursorPosition) {
				// 記録されたcursorPositionより文字が短い場合は調整する。
				cursorPosition = actualLength;
			}
			textArea.setCaretPosition(cursorPosition);
		}
	}

	private ITreeNodePanel getPanel(final TreeNode node) {
		if (editorPanel == null) {
			return null;
		}
		return editorPanel.getPanel(node);
	}

}
