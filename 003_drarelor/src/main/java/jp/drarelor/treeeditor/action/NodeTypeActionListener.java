/*
 * Base for actions that set the node type of the nodes selected in column 0. It keeps a listener
 * on each selected node and recomputes enabled, selected and visible state from the three abstract
 * predicates whenever the selection or model changes, or a selected node reports property code 9.
 * Running the action gathers one ChangeNodeTypeOp per node whose type differs and executes them as
 * one composite. Subclasses either call setNodeType before the action runs or override
 * getNodeType, since the default throws while no type is set.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ToolbarButton;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorFrameListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorPanelListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeListener;
import jp.drarelor.treeeditor.op.ChangeNodeTypeOp;

/**
 * ノードタイプ操作リスナの抽象クラス。
 *
 */
public abstract class NodeTypeActionListener
		extends jp.drarelor.treeeditor.TreeEditorAction
		implements TreeEditorPanelListener, TreeEditorFrameListener, TreeNodeListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Type returned by getNodeType's default; null until a subclass calls setNodeType.
	 */
	private String nodeType = null;
	/**
	 * Nodes currently carrying this listener, replaced on each selection or model change so that
	 * property changes in the selection refresh the button.
	 */
	private TreeNode[] lastSelected = null;

	/**
	 * コンストラクタ。
	 * @param name
	 */
	public NodeTypeActionListener(String name)
	{
		super(name);
	}
	
	@Override
	public void setParent(TreeEditorFrame parent)
	{
		// With no panel yet the action waits for frameStarted to register on it; either way the
		// button state is computed now.
		super.setParent(parent);
		TreeEditorPanel panel = parent.getTreeEditorPanel();
		if (panel == null)
			parent.addTreeEditorFrameListener(this);
		else
			panel.addTreeEditorPanelListener(this);
		refreshEnabled();
	}

	/**
	 * ノードタイプの設定を行う。
	 * 
	 * {@link #isEnabled(TreeNode[])} で真を返すノードが選択された際に実行する。
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
        TreeEditorPanel editPanel = this.parent.getTreeEditorPanel();
		// Works on column 0's selection; the type is asked for only when a selection exists.
		TreeNode[] nodes = editPanel.getSelectedNodes(0);
		if (nodes == null)
			return ;
		String nodeType = getNodeType(nodes);
		if (nodeType == null)
			return ;
		
		ArrayList<Operation> ops = new ArrayList<Operation>();
		for (int j = 0; j < nodes.length; j++)
		{
			TreeNode node = nodes[j];
			// Null entries and nodes already of the target type are skipped: three selected nodes
			// where one already has the type yield two operations, each keeping the old type
			// alongside the new one.
			if (node != null && ! nodeType.equals(node.getNodeType()))
				ops.add(new ChangeNodeTypeOp(
						node, nodeType, node.getNodeType()));
		}
		// When nothing needs changing, no empty operation is executed.
		if (ops.size() == 0)
			return ;
		
		CompositeOperation op = new CompositeOperation(ops.toArray(new Operation[0]));
		TreeEditorContext context = this.parent.getContext();
		context.execute(op);
	}
	
	
// 実装(TreeEditorPanelListener)

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#modelChanged(jp.drarelor.treeeditor.TreeEditorPanel)
	 */
	@Override
	public void modelChanged(TreeEditorPanel source)
	{
		// Detaches from the previous selection before attaching to the new one, so nodes that left
		// the selection stop reporting here.
		if (lastSelected != null)
		{
			for (int i = 0; i < lastSelected.length; i++)
			{
				lastSelected[i].removeTreeNodeListener(this);
			}
		}
		lastSelected = refreshEnabled();
		if (lastSelected != null)
		{
			for (int i = 0; i < lastSelected.length; i++)
			{
				lastSelected[i].addTreeNodeListener(this);
			}
		}
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#structureChanged(jp.drarelor.treeeditor.TreeEditorPanel)
	 */
	@Override
	public void structureChanged(TreeEditorPanel source)
	{
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#selectionRendererChanged(jp.drarelor.treeeditor.TreeEditorPanel)
	 */
	@Override
	public void selectionRendererChanged(TreeEditorPanel source)
	{
	}

	
	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#focusChanged(jp.drarelor.treeeditor.TreeEditorPanel, jp.drarelor.treeeditor.TreeNode, int)
	 */
	@Override
	public void focusChanged(TreeEditorPanel source,
			TreeNode focusedNode, int col)
	{
	}
	
	
	
	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#selectionChanged(jp.drarelor.treeeditor.TreeEditorPanel)
	 */
	@Override
	public void selectionChanged(TreeEditorPanel source)
	{
		// Same detach, refresh and reattach sequence as modelChanged.
		if (lastSelected != null)
		{
			for (int i = 0; i < lastSelected.length; i++)
			{
				lastSelected[i].removeTreeNodeListener(this);
			}
		}
		lastSelected = refreshEnabled();
		if (lastSelected != null)
		{
			for (int i = 0; i < lastSelected.length; i++)
			{
				lastSelected[i].addTreeNodeListener(this);
			}
		}
	}

	
// 実装(TreeNodeListener)

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#childChanged(jp.drarelor.treeeditor.TreeNode, int, jp.drarelor.treeeditor.TreeNode)
	 */
	@Override
	public void childChanged(TreeNode source, int action, TreeNode child)
	{
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#parentChanged(jp.drarelor.treeeditor.TreeNode, jp.drarelor.treeeditor.TreeNode)
	 */
	@Override
	public void parentChanged(TreeNode source, TreeNode parent)
	{
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#propertyChanged(jp.drarelor.treeeditor.TreeNode, int, java.lang.Object)
	 */
	@Override
	public void propertyChanged(TreeNode source, int prop, Object value)
	{
		// Only property code 9 on a selected node recomputes the button state.
		if (prop == 9)
			refreshEnabled();
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#metadataAdded(jp.drarelor.treeeditor.TreeNode, jp.drarelor.treeeditor.Metadata)
	 */
	@Override
	public void metadataAdded(TreeNode source, Metadata metadata)
	{
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#metadataChanged(jp.drarelor.treeeditor.TreeNode, jp.drarelor.treeeditor.Metadata)
	 */
	@Override
	public void metadataChanged(TreeNode source, Metadata metadata)
	{
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#metadataRemoved(jp.drarelor.treeeditor.TreeNode, jp.drarelor.treeeditor.Metadata)
	 */
	@Override
	public void metadataRemoved(TreeNode source, Metadata metadata)
	{
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeNodeListener#metadatasUpdated(jp.drarelor.treeeditor.TreeNode)
	 */
	@Override
	public void metadatasUpdated(TreeNode source)
	{
	}


// 実装(TreeEditorFrameListener)

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorFrameListener#frameStarted(jp.drarelor.treeeditor.TreeEditorFrame)
	 */
	@Override
	public void frameStarted(TreeEditorFrame frame)
	{
		// The panel exists once the frame starts, which completes the registration that setParent
		// deferred.
		frame.getTreeEditorPanel().addTreeEditorPanelListener(this);
		refreshEnabled();
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorFrameListener#frameStopped(jp.drarelor.treeeditor.TreeEditorFrame)
	 */
	@Override
	public void frameStopped(TreeEditorFrame frame)
	{
	}

// protected メソッド

	/**
	 * 選択されたノードに適用すべきノードタイプを取得する。
	 * 
	 * {@link #isEnabled(TreeNode[])} で真を返すノードが選択された場合のみコール
	 * される。
	 * 
	 * 当結果は、null であってはならない（変換対象が無い場合は、有効ノード判定を
	 * {@link #isEnabled(TreeNode[])} で false 返す）。
	 * @return 適用するノードタイプ。
	 */
	protected String getNodeType(TreeNode[] nodes)
	{
		// The default returns the type set through setNodeType and throws IllegalStateException if
		// none was set; subclasses may override it to derive the type from the nodes.
		if (nodeType == null)
			throw new IllegalStateException();
		return nodeType;
	}
	
	/**
	 * 当アクションの実行が許可されているかを返す。
	 * @param nodes 選択されたノード。
	 * @return 実行許可の場合は真を返す。
	 */
	protected abstract boolean isEnabled(TreeNode[] nodes);

	/**
	 * このアクションに関連付くボタンの表示を許可するかを返す。
	 * @param nodes 選択されたノード。
	 * @return 表示許可の場合は真を返す。
	 */
	protected abstract boolean isVisible(TreeNode[] nodes);

	/**
	 * 当アクションが選択されているかを返す。真の場合は、関連付くボタンの
	 * 選択表示を行う。
	 * @param nodes 選択されたノード。
	 * @return 選択されている場合は真を返す。
	 */
	protected abstract boolean isSelected(TreeNode[] nodes);

	/**
	 * {@link #getNodeType(TreeNode[])} で取得されるノードタイプを設定する。
	 * @param nodeType 設定するノードタイプ。null は渡せない。
	 */
	protected void setNodeType(String nodeType)
	{
		// Null is rejected so that getNodeType's default can rely on a set value.
		if (nodeType == null)
			throw new IllegalArgumentException();
		this.nodeType = nodeType;
	}

	/**
	 * Asks the three predicates about column 0's selection, pushes the results to the action and
	 * its toolbar button, and returns that selection for listener tracking; returns null when
	 * there is no parent or panel. The predicates may receive null when nothing is selected.
	 */
	private TreeNode[] refreshEnabled()
	{
		if (parent == null)
			return null;
		TreeEditorPanel panel = parent.getTreeEditorPanel();
		if (panel == null)
			return null;
		TreeNode[] selected = panel.getSelectedNodes(0);
		boolean enabled = false;
		boolean visible = false;
		boolean select = false;
		enabled = isEnabled(selected);
		select = isSelected(selected);
		visible = isVisible(selected);
		setEnabled(enabled);
		ToolbarButton.setSelected(this, select);
		ToolbarButton.setVisibility(this, visible);
		return selected;
	}
}
