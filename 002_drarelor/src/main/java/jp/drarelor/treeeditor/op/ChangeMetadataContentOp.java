/*
 * Undoable edit of one metadata cell's text and rich content, with each value carried as a
 * CellContent pair and the node found through a path. ChangeValueOperation drives getValue and
 * setValue, while executeDo and executeUndo each call the shared context once the base step has
 * run. setValue also resets the caret and moves focus in the editor when the node has a panel.
 */
package jp.drarelor.treeeditor.op;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;

/**
 * メタデータの値を変更する操作です。
 */
public class ChangeMetadataContentOp extends ChangeValueOperation<TreeNodePath, CellContent>{

	private ITreeEditorPanel editorPanel;
	private int targetIndex;
	private ChangeValueOpContext context;

	/**
	 * コンストラクタ。
	 */
	public ChangeMetadataContentOp(
					ITreeEditorPanel editorPanel,
					TreeNode target, int targetIndex,
					String newText, RichContent newValue,
					String oldText, RichContent oldValue) {
		super("コンテンツの編集",
			OpUtils.getPath(target),
			new CellContent(newText, newValue),
			new CellContent(oldText, oldValue));
		this.editorPanel = editorPanel;
		this.targetIndex = targetIndex;
		// The context is built from the node as it stands at construction, before any change is
		// applied.
		this.context = new ChangeValueOpContext(target);
	}

	@Override
	public void executeDo() {
		super.executeDo();
		this.context.setUpdate();
	}

	@Override
	public void executeUndo() {
		super.executeUndo();
		this.context.restore();
	}

	@Override
	protected CellContent getValue(TreeNodePath model) {
		TreeNode node = model.getNode();
		Metadata mt = node.getMetadata(this.targetIndex);
		// A missing entry at the index reads as a null value.
		if (mt == null) {
			return null;
		} else {
			return new CellContent(mt.getText(), mt.getContent());
		}
	}

	@Override
	protected void setValue(TreeNodePath model, CellContent value) {
		TreeNode node = model.getNode();
		// A copy is edited and then stored, so the Metadata instance the node held before is left
		// as it was.
		Metadata mt = node.getMetadata(this.targetIndex).copy();
		// A null value clears the cell to empty text and no rich content.
		if (value == null) {
			mt.setText("");
			mt.setContent(null);

		} else {
			mt.setText(value.getText());
			mt.setContent(value.getContent());
		}
		node.setMetadata(this.targetIndex, mt);

		ITreeNodePanel nodePanel = this.editorPanel.getPanel(node);
		// Without a panel for this node, only the model is updated.
		if (nodePanel == null) {
			return;
		}
		JComponent textArea = nodePanel.getMetadataComponent(this.targetIndex);
		if (textArea != null && textArea instanceof JTextComponent) {
			JTextComponent jtc = (JTextComponent)textArea;
			// カーソル位置をリセット
			jtc.setCaretPosition(0);
		}
		// フォーカスを移す
		OpUtils.setFocusedNode(this.editorPanel, node, this.targetIndex);
	}
}
