/*
 * Changes a node's shape type as an undoable value swap, repainting through the edit panel when
 * one is given. createOpForAllChildren bundles such changes for every sibling of the given nodes
 * into one CompositeOperation.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;

/**
 * ノードの形状変更を行うUNDO/REDOオペレーション
 *
 */
public class ChangeTypeOp extends ChangeValueOperation<TreeNodePath, Integer> {
	/**
	 * オペレーションの名前です。
	 */
	public static final String NAME = "タイプの変更";
	/**
	 * タイプの変更を子ノードすべてに対して行うオペレーションを生成します。
	 * @param editPanel 編集パネル
	 * @param nodes ノード配列
	 * @param type タイプ
	 * @return 複数ノードへの変更をまとめたオペレーション
	 */
	public static Operation createOpForAllChildren(ITreeEditorPanel editPanel, TreeNode[] nodes, int type) {
		List<Operation> ops = new ArrayList<Operation>();
		Set<TreeNode> processed = new HashSet<TreeNode>();
		// Each non-root node stands for its parent's whole child list, and a parent already seen
		// is skipped, so siblings A and B under a parent with three children give three ops, not
		// six.
		for (int j = 0; j < nodes.length; j++) {
			TreeNode parent = nodes[j].getParent();
			if (TreeNodeUtil.isRoot(editPanel.getModel(), nodes[j]) || processed.contains(parent)) {
				continue;
			}
			processed.add(parent);
			for (int i = 0; i < parent.getChildrenCount(); i++) {
				TreeNode child = parent.getChild(i);
				ops.add(new ChangeTypeOp(editPanel, child, type));
			}
		}
		// Null when nodes is empty or holds only the root.
		if (ops.size() == 0) {
			return null;
		} else {
			return new CompositeOperation(ops);
		}		
	}
	private ITreeEditorPanel editPanel;

	/**
	 * コンストラクタです。
	 * @param editPanel 編集パネル
	 * @param target ノード
	 * @param type タイプ
	 */
	public ChangeTypeOp(ITreeEditorPanel editPanel, TreeNode target, int type) {
		super(NAME, OpUtils.getPath(target), type);
		this.editPanel = editPanel;
	}

	@Override
	protected Integer getValue(TreeNodePath model) {
		return model.getNode().getType();
	}

	@Override
	protected void setValue(TreeNodePath model, Integer value) {
		TreeNode node = model.getNode();
		node.setType(value);
		// With no panel only the node's type changes and nothing is repainted.
		if (editPanel == null) {
			return;
		}
		List<TreeNode> updated = new ArrayList<TreeNode>();
		updated.add(node.getParent());
		editPanel.repaintAll(updated);
	}

}
