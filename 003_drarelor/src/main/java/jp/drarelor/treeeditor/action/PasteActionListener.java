/*
 * Pastes copied content either into a focused text component or as copied tree nodes placed to the
 * right of the focused node. actionPerformed builds a TransferableTypeSelector from the focused
 * node's focused component and asks the shared context for a copy object. It then either lets the
 * text component paste by itself or runs TaskImpl through parent.startTaskAndWait. TaskImpl turns
 * the copy object into tree nodes held in a fresh clipboard data store and passes them to
 * copyNodes, which runs one CopyNodeOp or a CompositeOperation through the context. Errors inside
 * the task are stored on it and rethrown afterwards, so both paths reach the same alert.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.DefaultTransferableTypeSelector;
import jp.drarelor.treeeditor.FocusableContentComponent;
import jp.drarelor.treeeditor.TransferableNode;
import jp.drarelor.treeeditor.TransferableTypeSelector;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.op.CopyNodeOp;
import jp.drarelor.treeeditor.op.OpUtils;

/**
 * 貼り付けを実行するアクション。
 */
public class PasteActionListener
extends TreeEditorActionListener
{
	/**
	 * コンストラクタ
	 */
	public PasteActionListener()
	{
		super();
		return;
	}

	/**
	 * 貼り付けを実行する。
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// With no focused node there is no paste target, so the action ends without any
			// message.
			TreeNode focusedNode = parent.getTreeEditorPanel()
					.getFocusedNode();
			if (focusedNode == null)
				return;

			// フォーカス中のコンポーネントに応じた TransferableTypeSelector。
			TransferableTypeSelector selector = createSelector(focusedNode);

			// 貼り付ける対象がなければ null が返る。
			Object transObj = context.getCopyObject(selector);
			// A null copy object means there is nothing to paste, and the action ends without a
			// message.
			if (transObj == null)
				return;

			// テキストエリアに貼り付ける場合。
			JTextComponent pasteTextArea = selector.getPasteTextArea();
			// The selector decides the target: when it reports a text area, that component's own
			// paste handles everything and the tree is left untouched.
			if (pasteTextArea != null)
			{
				pasteTextArea.paste();
				return;
			}

			// ツリーに対して貼り付ける場合。
			TaskImpl task = new TaskImpl(transObj);
			// Exceptions from TaskImpl.run are not thrown out of the task; they are kept in the
			// task and checked just below.
			parent.startTaskAndWait(task);

			Exception ex = task.getException();
			if (ex != null)
				throw ex;
		}
		catch (Exception ex)
		{
			// Both exceptions thrown directly in this method and those rethrown from the task
			// reach this alert, which shows the exception message after a fixed prefix.
			WidgetMaker.alert(parent,
					"読み込みに失敗しました。:" + ex.getMessage());
			ex.printStackTrace();
		}
		return;
	}

	/**
	 * 選択中のツリーノードのフォーカス中コンポーネントから TransferableTypeSelector を作成するメソッド。
	 * @param treeNode
	 * @return
	 */
	private TransferableTypeSelector createSelector(TreeNode treeNode)
	{
		if (treeNode == null)
			throw new IllegalArgumentException();

		// ノードに対応するパネルを取得。
		TreeNodePanel nodePanel = parent.getTreeEditorPanel().getPanel(treeNode);
		// Each fallback returns a DefaultTransferableTypeSelector: no panel for the node, no
		// focused component, or a component that is not a FocusableContentComponent; only in the
		// last case does the component build its own selector.
		if (nodePanel == null)
			return new DefaultTransferableTypeSelector();

		JComponent comp = nodePanel.getFocusedComponent();
		if (comp == null)
			return new DefaultTransferableTypeSelector();

		if (!(comp instanceof FocusableContentComponent))
			return new DefaultTransferableTypeSelector();

		FocusableContentComponent fcomp = (FocusableContentComponent)comp;
		return fcomp.createTypeSelector();
	}

	/**
	 * dragNodes を targetNode の右の階層位置にコピーする.<br>
	 * @param targetNode 右の移動先の親ノード.
	 */
	private boolean copyNodes(TreeEditorPanel owner, 
			TreeNode targetNode, TreeNode[] dragNodes, DataStore originalStore, 
			TaskStatus status)
	{
		// Nodes are copied from originalStore, the clipboard store they were read into, into
		// targetStore, the editor model's store; the progress total is the node count.
		DataStore targetStore = parent.getModel().getDataStore();
		status.begin("コピーしています...", dragNodes.length, false);

		// 1つだけなら単独の操作として実行する。
		if (dragNodes.length == 1)
		{
			// A single node is executed as one plain CopyNodeOp without a composite wrapper.
			context.execute(new CopyNodeOp(owner, targetNode,
					targetStore, dragNodes[0],
					originalStore, ControlLabel.RIGHT, status));
			return true;
		} 
		else
		{
			/* 複数の場合は連鎖して1つの処理とする */
			// 順序調整
			ArrayList<Operation> opList = new ArrayList<Operation>();
			// Several nodes are first reordered by OpUtils.sortNodesForMoveOp for the RIGHT
			// position, so the ops are built and listed in that order, then handed to the context
			// as one CompositeOperation.
			dragNodes = OpUtils.sortNodesForMoveOp(dragNodes,
					ControlLabel.RIGHT);
			for (int i = 0; i < dragNodes.length; i++)
			{
				Operation op = new CopyNodeOp(owner, targetNode,
						targetStore, dragNodes[i],
						originalStore, ControlLabel.RIGHT,
						status);
				opList.add(op);
			}
			context.execute(new CompositeOperation(opList));
		}
		return true;
	}

	/**
	 * バックグラウンドで貼り付けを実行するタスク。
	 */
	private class TaskImpl implements Task
	{
		/**
		 * The copy object obtained in actionPerformed, converted to nodes only when run executes.
		 */
		private Object transObj;
		/**
		 * Set only when run catches an exception; it stays null on success and on the silent early
		 * returns, and actionPerformed reads it through getException.
		 */
		private Exception pasteException;

		/**
		 * コンストラクタ
		 * @param transObj
		 */
		public TaskImpl(Object transObj)
		{
			this.transObj = transObj;
		}

		/*
		 * (non-Javadoc)
		 * @see jp.drarelor.tarp.desktop.ui.Task#getName()
		 */
		@Override
		public String getName() {
			return "インポート中";
		}

		public Exception getException()
		{
			return pasteException;
		}

		/*
		 * (non-Javadoc)
		 * @see jp.drarelor.tarp.desktop.ui.Task#run(jp.drarelor.tarp.desktop.ui.TaskStatus)
		 */
		@Override
		public void run(TaskStatus status)
		{
			TreeEditorModelContext modelContext = parent.getContext().getSystemModelContext();
			// Each run creates its own DefaultDataStore, so pasted node data is read into a store
			// separate from the editor model's store.
			DataStore clipboardDataStore = new DefaultDataStore(modelContext.getFileManager());
			FileReader fr = null;
			try
			{
				// A null result means the copy object produced no nodes; run ends with no error
				// recorded.
				TreeNode[] copyNodes = TransferableNode.getTreeNode(parent.getModel(), transObj,
						modelContext.getFileManager(), clipboardDataStore, status);

				if (copyNodes == null)
					return;

				// ノードのコピー
				TreeEditorPanel editPanel = parent.getTreeEditorPanel();
				// The focused node is read again inside the task, and if there is none the paste
				// ends silently.
				TreeNode node = editPanel.getFocusedNode();
				if (node == null)
					return;

				PasteActionListener.this
					.copyNodes(editPanel, node, copyNodes, clipboardDataStore, status);
			}
			catch (Exception e)
			{
				// The exception is stored instead of thrown so actionPerformed can rethrow it
				// after the wait.
				pasteException = e;
				return;
			}
			finally
			{
				if (fr != null)
				{
					try
					{
						fr.close();
					}
					catch (IOException e) {
						; // ignore.
					}
					fr = null;
				}
			}
		}
	}
}
