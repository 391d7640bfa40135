/*
 * Menu action that either hoists the editor panel to the single selected node or cancels an active
 * hoist, keeping its enabled state and label in step with the panel. getCurrentAction works out
 * the case from the panel's root and selection each time it is needed, so refreshEnabled and
 * actionPerformed judge from the same rules. It listens to the editor panel for focus, selection
 * and hoist events. If the frame has no panel yet when setParent runs, it waits for the frame's
 * start notice to find one.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;

import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorFrameListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorPanelListener;
import jp.drarelor.treeeditor.TreeNode;

/**
 * ノードにホイストするアクションリスナー。
 */
public class HoistActionListener extends jp.drarelor.treeeditor.TreeEditorAction implements TreeEditorFrameListener,
		TreeEditorPanelListener {

	private static final long serialVersionUID = 1L;

	/**
	 * 使用範囲となるエディタパネル。
	 */
	private ITreeEditorPanel targetPanel;

	public HoistActionListener() {
		super("ホイスト");

		this.targetPanel = null;
	}

	/**
	 * This drops any panel it listened to before. It then listens to the new frame's panel, or,
	 * when the frame has none yet, registers with the frame so frameStarted can attach later.
	 */
	public void setParent(TreeEditorFrame parent) {

		super.setParent(parent);

		if (targetPanel != null) {
			targetPanel.removeTreeEditorPanelListener(this);
			targetPanel = null;
		}

		ITreeEditorPanel panel = parent.getITreeEditorPanel();
		if (panel == null) {
			parent.addTreeEditorFrameListener(this);
		} else {
			panel.addTreeEditorPanelListener(this);
			targetPanel = panel;
		}

		// The state is refreshed once here so it is right before any event arrives.
		refreshEnabled();
	}

	public void focusChanged(TreeEditorPanel source, TreeNode focusedNode,
			int colIndex) {
		refreshEnabled();
	}

	/**
	 * Model, structure and renderer changes are ignored; only focus, selection and hoist events
	 * trigger a refresh.
	 */
	public void modelChanged(TreeEditorPanel source) {
		// 必要ない
	}

	public void selectionChanged(TreeEditorPanel source) {

		refreshEnabled();
	}

	public void structureChanged(TreeEditorPanel source) {
		// 必要ない
	}

	public void selectionRendererChanged(TreeEditorPanel source) {
		// 必要ない
	}

	public void hoistOpened(ITreeEditorPanel source, ITreeNodePanel node) {
		refreshEnabled();
	}

	public void hoistClosed(ITreeEditorPanel source) {
		refreshEnabled();
	}

	public void openingHoistRequested(ITreeEditorPanel source, TreeNode node) {
	}

	public void closingHoistRequested(ITreeEditorPanel source) {

	}

	/**
	 * フレーム起動通知。
	 */
	public void frameStarted(TreeEditorFrame frame) {
		// Any earlier registration is removed first so the listener is not left on an old panel.
		if (this.targetPanel != null) {
			targetPanel.removeTreeEditorPanelListener(this);
			targetPanel = null;
		}
		this.targetPanel = frame.getITreeEditorPanel();
		if (this.targetPanel == null) {
			return;
		}

		this.targetPanel.addTreeEditorPanelListener(this);
	}

	/**
	 * フレーム停止通知。
	 */
	public void frameStopped(TreeEditorFrame frame) {
		// Listening stops with the frame, and the action keeps its last enabled state and label.
		if (targetPanel != null) {
			targetPanel.removeTreeEditorPanelListener(this);
			targetPanel = null;
		}
	}

	public void actionPerformed(ActionEvent e) {

		// The case is recomputed at click time rather than trusting the enabled state, and NOTHING
		// returns without touching the panel.
		Action action = getCurrentAction();
		if (action.type == ActionType.NOTHING) {
			return;
		}

		ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
		// OPEN hoists the selected node; the only other case reaching here is CLOSE, which asks
		// the panel to cancel the hoist.
		if (action.type == ActionType.OPEN) {
			editPanel.requestHoist(action.target);
		} else {
			editPanel.requestHoistCancel();
		}
	}

	/**
	 * イネーブルの再計算。
	 */
	private void refreshEnabled() {
		// The action is enabled for OPEN and CLOSE. The label reads as the hoist command for
		// NOTHING and OPEN, and as the cancel command only for CLOSE.
		Action action = getCurrentAction();

		if (action.type == ActionType.NOTHING) {
			setEnabled(false);
		} else {
			setEnabled(true);	// 有効
		}
		if (action.type != ActionType.CLOSE) {
			this.putValue(NAME, "このノードにホイスト");
		} else {
			this.putValue(NAME, "ホイスト解除");
		}
	}

	/**
	 * 現在のアクションを返す。
	 */
	private Action getCurrentAction() {
		ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
		if (editPanel == null) {
			// エディタパネルがまだない
			return new Action(ActionType.NOTHING, null);
		}

		// 選択ノードと現在のルートノードを比較
		TreeNode currentRoot = editPanel.getRootNode();
		if (currentRoot == null) {
			return new Action(ActionType.NOTHING, null);
		}
		// A root that has a parent means the view is already hoisted, so CLOSE wins whatever is
		// selected.
		if (currentRoot.getParent() != null) {
			// 既にホイストしているのでホイスト解除
			return new Action(ActionType.CLOSE, null);
		}
		// Hoisting needs exactly one selected node that is not the real root. No selection, two or
		// more nodes, or the root alone all give NOTHING.
		TreeNode[] nodes = editPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
		if (nodes == null) {
			// 選択ノードなし
			return new Action(ActionType.NOTHING, null);
		}
		if (nodes.length != 1) {
			// 選択ノードが1つではない
			return new Action(ActionType.NOTHING, null);
		}
		if (nodes[0].getParent() == null) {
			// rootが選択されている
			return new Action(ActionType.NOTHING, null);
		}
		return new Action(ActionType.OPEN, nodes[0]);
	}

	/**
	 * アクション種別。
	 */
	private enum ActionType {
		/** なにもしない */
		NOTHING,

		/** ホイスト */
		OPEN,

		/** ホイスト解除 */
		CLOSE
	}

	/**
	 * アクション。
	 */
	private class Action {

		public final ActionType type;

		/**
		 * target is null for NOTHING and CLOSE.
		 */
		public final TreeNode target;	// ホイストする場合の対象

		public Action(ActionType type, TreeNode target) {
			if (type == null) {
				throw new IllegalArgumentException();
			}
			this.type = type;
			this.target = target;
		}
	}
}
