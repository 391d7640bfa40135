/*
 * Toolbar box that lists the node colour styles of the frame's current document in a drop-down
 * button and, when one is picked, applies its foreground and background to every node selected in
 * column 0 as one composite operation. It keeps a listener on the current model's DocumentStyle
 * and moves it whenever the model changes, refilling the list when that style reports property
 * code 1. The constructor builds the button and registers on the frame; frameStarted then reads
 * the model and hooks the tree panel so later model changes rebind the box. The popup also opens a
 * style editor whose result replaces the document's style.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Inject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.SelectedValueButton;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorFrameListener;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeEditorPanelListener;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.config.NodeColorStyle;
import jp.drarelor.treeeditor.op.ChangeBackgroundOp;
import jp.drarelor.treeeditor.op.ChangeForegroundOp;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

/**
 * ノードカラースタイル選択ボックス。
 *
 */
public class NodeColorStyleBox extends JPanel implements DocumentStyleListener,
		TreeEditorFrameListener, ActionListener, TreeEditorPanelListener
{
	private static final long serialVersionUID = 1L;

	/** 最小ボタン幅。 */
    private static final int MIN_WIDTH = 64;
    /** 最大ボタン幅。 */
    private static final int MAX_WIDTH = 200;
    
    /** コンテキスト。 */
    private TreeEditorContext context;

	/**
	 * Frame。
	 */
	private TreeEditorFrame frame;
	/**
	 * 現在のモデル。
	 */
	private TreeEditorModel currentModel;

	/**
	 * スタイルコンボボックスモデル。
	 */
	private DefaultComboBoxModel styleModel;

    /**
     * Drop-down showing styleModel; changing its selection calls actionPerformed, which applies
     * the chosen style.
     */
    private SelectedStyleButton button;

    /**
     * コンストラクタ。
     * @param context コンテキスト。
     * @param frame Frame。
     */
	@Inject
	public NodeColorStyleBox(TreeEditorContext context, TreeEditorFrame frame)
	{
		super(new BorderLayout());
		// Both collaborators are required, since init below reads the frame at once.
		if (context == null || frame == null)
			throw new IllegalArgumentException();

		this.context = context;
		this.frame = frame;
		
		// Model fields start empty and are filled by init, which must run after frame is assigned.
		this.currentModel = null;
		this.styleModel = null;

		this.button = null;
		init();
	}

    
// 実装(DocumentStyleListener)
    
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#styleUpdated(jp.drarelor.treeeditor.config.DocumentStyle, int)
	 */
	@Override
	public void styleUpdated(DocumentStyle style, int prop)
	{
		// Only property code 1 triggers a refill of the list; other style notifications are
		// ignored.
		if (prop == 1)
			updateStyleModel();
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefAdded(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public void metadataDefAdded(DocumentStyle style, MetadataDef def)
	{
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefChanged(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public void metadataDefChanged(DocumentStyle style, MetadataDef def)
	{
	}

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefRemoved(jp.drarelor.treeeditor.config.DocumentStyle, jp.drarelor.treeeditor.MetadataDef)
	 */
	@Override
	public void metadataDefRemoved(DocumentStyle style, MetadataDef def)
	{
	}
	
	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.config.DocumentStyleListener#metadataDefsUpdated(jp.drarelor.treeeditor.config.DocumentStyle)
	 */
	@Override
	public void metadataDefsUpdated(DocumentStyle style)
	{
	}
	
	
// 実装(TreeEditorFrameListener)

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorFrameListener#frameStarted(jp.drarelor.treeeditor.TreeEditorFrame)
	 */
	@Override
	public void frameStarted(TreeEditorFrame frame)
	{
		// The frame's panel now exists, so the model is read again and the first style
		// preselected; the panel listener can only be added here, as init may run before the panel
		// exists.
		updateCurrentModel(getModel());
		this.styleModel.setSelectedItem(this.styleModel.getElementAt(0));
		frame.getTreeEditorPanel().addTreeEditorPanelListener(this);
	}

	/* (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorFrameListener#frameStopped(jp.drarelor.treeeditor.TreeEditorFrame)
	 */
	@Override
	public void frameStopped(TreeEditorFrame frame)
	{
	}

	
// 実装(TreeEditorPanelListener)

	/*
	 * (非 Javadoc)
	 * @see jp.drarelor.treeeditor.TreeEditorPanelListener#modelChanged(jp.drarelor.treeeditor.TreeEditorPanel)
	 */
	@Override
	public void modelChanged(TreeEditorPanel source)
	{
		updateCurrentModel(getModel());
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
	}

	/**
	 * Caps the width at MAX_WIDTH so a stretching layout cannot widen the box: a reported 32767 x
	 * 30 becomes 200 x 30, and the height is kept.
	 */
	@Override
	public Dimension getMaximumSize()
	{
		Dimension d = super.getMaximumSize();
		if (d == null)
			return null;
		else
			return new Dimension(Math.min(d.width, MAX_WIDTH), d.height);
	}
	
	private void init()
	{
		this.styleModel = new DefaultComboBoxModel();
		this.button = new SelectedStyleButton(this.styleModel);
		// The button is 200 x 24 by preference and maximum, may shrink to 64 wide, and its popup
		// shows eight rows before scrolling.
		Dimension d = new Dimension(MAX_WIDTH, 24);
		this.button.setPreferredSize(d);
		this.button.setMaximumSize(new Dimension(d.width, d.height));
		this.button.setMinimumSize(new Dimension(MIN_WIDTH, d.height));
		this.button.setVisibleRowCount(8);
		// One renderer instance draws both the popup cells and the button face, so both look
		// alike.
		NodeColorStyleRenderer renderer = new NodeColorStyleRenderer();
		this.button.setListCellRenderer(renderer);
		this.button.setButtonRenderer(renderer);
		add(this.button, BorderLayout.CENTER);
		
		this.button.addActionListener(this);
		
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		
		// Before the frame has a panel this binds to a null model, and the list stays empty until
		// frameStarted.
		updateCurrentModel(getModel());

		this.frame.addTreeEditorFrameListener(this);
	}

	/**
	 * Null while the frame has no tree panel yet; otherwise the frame's current model.
	 */
	private TreeEditorModel getModel()
	{
		if (this.frame.getTreeEditorPanel() == null)
			return null;
		return this.frame.getModel();
	}

	/**
	 * Moves this box's style listener from the old model's style to the new one, so only the shown
	 * document's style changes reach it, then refills the list; null on either side is skipped.
	 */
	private void updateCurrentModel(TreeEditorModel newModel)
	{
		if (this.currentModel != null)
			this.currentModel.getStyle().removeDocumentStyleListener(NodeColorStyleBox.this);

		this.currentModel = newModel;
		
		if (this.currentModel != null)
			this.currentModel.getStyle().addDocumentStyleListener(NodeColorStyleBox.this);
		updateStyleModel();
	}
	
	/**
	 * Rebuilds the list from the current style and picks a selection; does nothing while no model
	 * is bound.
	 */
	private void updateStyleModel()
	{
		if (this.currentModel == null)
			return ;
		
		// Size and selected index are read before the list is cleared, because clearing discards
		// both.
		int oldSize = this.styleModel.getSize();
		int selectedIndex = this.styleModel.getIndexOf(this.styleModel.getSelectedItem());

		this.styleModel.removeAllElements();
		
		List<NodeColorStyle> styles = currentModel.getStyle().getNodeColorStyles();
		
		for (int i = 0; i < styles.size(); i++)
		{
			NodeColorStyle style = styles.get(i);
			this.styleModel.addElement(style);
		}

		// A longer list selects its last entry: with 3 old entries and index 1 selected, a new
		// list of 4 selects index 3. Otherwise the old index is kept if still in range, else the
		// last entry is chosen; with nothing selected the index is -1, getElementAt returns null
		// and the selection stays empty.
		if (this.styleModel.getSize() > oldSize)
			this.styleModel.setSelectedItem(
					this.styleModel.getElementAt(this.styleModel.getSize() - 1));
		else if ((selectedIndex) < this.styleModel.getSize())
			this.styleModel.setSelectedItem(
					this.styleModel.getElementAt(selectedIndex));
		else
			this.styleModel.setSelectedItem(
					this.styleModel.getElementAt(this.styleModel.getSize() - 1));
	}
	
    /**
     * Drop-down button whose popup lists the styles, followed by a separator and an entry that
     * opens the style editor.
     */
    private class SelectedStyleButton extends SelectedValueButton
	{
		private static final long serialVersionUID = 1L;

		public SelectedStyleButton(ComboBoxModel valueModel)
		{
			super(valueModel);
		}

		/*
		 * (非 Javadoc)
		 * @see jp.drarelor.tarp.desktop.ui.SelectedValueButton#initPopupMenu(javax.swing.JPopupMenu)
		 */
		@Override
		protected void initPopupMenu(JPopupMenu popupMenu)
		{
			super.initPopupMenu(popupMenu);
			popupMenu.add(new JSeparator());
			popupMenu.add(new JMenuItem(new EditAction()));
		}
    	
    }

    private class EditAction extends AbstractAction
    {
		private static final long serialVersionUID = 1L;

		public EditAction()
		{
			super("ノードスタイルの編集...");
		}

		/*
		 * (非 Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Opens the style editor for this frame; a null result leaves the document unchanged,
			// otherwise the returned style is applied to the frame's current model through the
			// context.
			EditNodeColorStyleDialog dlg
				= new EditNodeColorStyleDialog(NodeColorStyleBox.this.frame, context);
			DocumentStyle style = dlg.showDialog();
			if (style == null)
				return ;
			
			context.execute(new ChangeStyleOp(frame.getModel(), style));
		}
    	
    }


	/*
	 * (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Nothing selected means nothing is applied; an item that is not a style makes
		// getStyleFromValue throw.
		Object item = this.button.getSelectedItem();
		if (item == null)
			return ;
		NodeColorStyle value = NodeColorStyleRenderer.getStyleFromValue(item);
		
        // Applies to the nodes selected in column 0; no selection leaves the tree untouched.
        TreeNode[] nodes = frame.getTreeEditorPanel().getSelectedNodes(0);
        if (nodes == null)
            return ;

        // One two-part operation per node, so three selected nodes give three inner composites;
        // lastNode ends as the final node in selection order.
        ArrayList<Operation> ops = new ArrayList<Operation>();
        TreeNode lastNode = null;
        for (int i = 0; i < nodes.length; i++)
        {
        	TreeNode node = nodes[i];
            Operation op = createOperation(node, value);
            ops.add(op);
            lastNode = node;
        }
        if (ops.size() == 0)
            return ;
        // The outer composite borrows the first inner operation's name, and after execution focus
        // moves to the last processed node.
        CompositeOperation cop = new CompositeOperation(ops.get(0).getName(), ops);
        this.context.execute(cop);
        this.frame.getTreeEditorPanel().setFocusedNode(lastNode, false);
	}

	/**
	 * Pairs a foreground change and a background change for one node, each given the style's
	 * colour and the node's current colour.
	 */
	private Operation createOperation(TreeNode node, NodeColorStyle value)
	{
		ArrayList<Operation> ops = new ArrayList<Operation>();
		ops.add(new ChangeForegroundOp(node, value.getForeground(), node.getForeground()));
		ops.add(new ChangeBackgroundOp(node, value.getBackground(), node.getBackground()));
		return new CompositeOperation("\u30B9\u30BF\u30A4\u30EB\u306E\u9069\u7528", ops);
	}
    
}
