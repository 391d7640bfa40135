/*
 * Palette control that applies a node color style to the selected nodes. The combo model is filled
 * from the style list of the current model's DocumentStyle. It is rebuilt whenever that list
 * changes or the panel switches to another model. Choosing an entry builds one CompositeOperation
 * with a foreground op and a background op per node, and runs it through the context. The control
 * first listens to the frame. Once the frame starts, it also listens to the editor panel, and it
 * moves its DocumentStyleListener to each new model's style. The popup has an extra entry that
 * opens the style editor dialog.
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
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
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
import jp.drarelor.treeeditor.op.ChangeMetadataBackgroundOp;
import jp.drarelor.treeeditor.op.ChangeMetadataForegroundOp;
import jp.drarelor.treeeditor.op.ChangeNodeBackgroundOp;
import jp.drarelor.treeeditor.op.ChangeNodeForegroundOp;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

/**
 * 編集パレットの，ノードスタイルコンボボックス
 */
public class NodeColorStyleBox extends JPanel
		implements DocumentStyleListener, TreeEditorFrameListener, ActionListener, 
			TreeEditorPanelListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Lower and upper bounds in pixels for the button width; MAX_WIDTH is also the preferred width
	 * and the cap in getMaximumSize.
	 */
	private static final int MIN_WIDTH = 64;
	private static final int MAX_WIDTH = 200;


	/**
	 * The frame supplies the editor panel and the model, and the context executes every operation
	 * built here.
	 */
	private TreeEditorContext context;
	private TreeEditorFrame frame;
	/**
	 * Model whose DocumentStyle currently has this box registered as a listener; it is null until
	 * a panel exists.
	 */
	private TreeEditorModel currentModel;
	
	/**
	 * The styleModel entries are the NodeColorStyle objects of currentModel, in list order, and
	 * the button shows and selects from them.
	 */
	private DefaultComboBoxModel styleModel; 
	private SelectedStyleButton button;

	/**
	 * コンストラクタ。
	 * 
	 * @param context TreeEditor のコンテキスト
	 * @param frame 所属する親フレーム
	 */
	@Inject
	public NodeColorStyleBox(final TreeEditorContext context, 
			final TreeEditorFrame frame) {
		super(new BorderLayout());
		// Both collaborators are required because init and every later handler dereference them.
		if (context == null || frame == null) {
			throw new IllegalArgumentException();
		}
		this.context = context;
		this.frame = frame;
		this.currentModel = null;
		this.styleModel = null;
		this.button = null;
		// init runs last, after the fields are assigned, because it reads frame and registers this
		// box as a listener.
		init();
	}

	@Override
	public void styleUpdated(DocumentStyle style, int prop) {
		// Only a change to the node color style list rebuilds the combo model; other style
		// properties are ignored.
		switch (prop) {
		case DocumentStyleListener.PROP_NODE_COLOR_STYLES:
			updateStyleModel();
		}
	}

	@Override
	public void metadataDefAdded(DocumentStyle style, MetadataDef col) {
		// no op
	}

	@Override
	public void metadataDefChanged(DocumentStyle style, MetadataDef col) {
		// no op		
	}

	@Override
	public void metadataDefRemoved(DocumentStyle style, MetadataDef col) {
		// no op		
	}

	@Override
	public void metadataDefsUpdated(DocumentStyle style) {
		// no op		
	}

	@Override
	public void frameStarted(TreeEditorFrame frame) {
		// The model is read again at start because the panel may not have existed when init ran.
		// Selecting element 0 resets the choice to the first style, or to null when the list is
		// empty.
		updateCurrentModel(getModel());
		styleModel.setSelectedItem(styleModel.getElementAt(0));
		// Panel events such as modelChanged reach this box only from this point on.
		frame.getITreeEditorPanel().addTreeEditorPanelListener(this);
	}

	@Override
	public void frameStopped(TreeEditorFrame frame) {
		// no op
	}

	@Override
	public void modelChanged(TreeEditorPanel source) {
		updateCurrentModel(getModel());
	}

	@Override
	public void structureChanged(TreeEditorPanel source) {
		// no op
	}

	@Override
	public void selectionRendererChanged(TreeEditorPanel source) {
		// no op
	}

	@Override
	public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int col) {
		// no op
	}

	@Override
	public void selectionChanged(TreeEditorPanel source) {
		// no op
	}
	
	@Override
	public void openingHoistRequested(ITreeEditorPanel source, TreeNode node) {
		// no op
	}

	@Override
	public void closingHoistRequested(ITreeEditorPanel source) {
		// no op
	}

	@Override
	public void hoistOpened(ITreeEditorPanel source, ITreeNodePanel node) {
		// no op
	}

	@Override
	public void hoistClosed(ITreeEditorPanel source) {
		// no op
	}

	@Override
	public Dimension getMaximumSize() {
		// Limits the width to MAX_WIDTH while keeping the layout's height. For example, a
		// 32767-pixel maximum width becomes 200.
		Dimension d = super.getMaximumSize();
		if (d == null) return null;
		return new Dimension(Math.min(d.width, MAX_WIDTH), d.height);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// A null selection means the user has not picked a style, so nothing is applied.
		Object item = button.getSelectedItem();
		if (item == null) return;
		NodeColorStyle value = NodeColorStyleRenderer.getStyleFromValue(item);
		
		ITreeEditorPanel panel = frame.getITreeEditorPanel();
		TreeNode[] nodes = panel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
		if (nodes == null) return;
		// 単一ノードでカラムにフォーカスがあればメタデータに適用する
		Integer metadataIndex = null;
		// The metadata column is used only when exactly one node is selected and its panel reports
		// a focused column (index 0 or more). With two or more selected nodes, node colors are
		// always changed even if a column has focus.
		if (nodes.length == 1) {
			ITreeNodePanel nodePanel = panel.getPanel(nodes[0]);
			if (nodePanel != null) {
				int index = nodePanel.getFocusedColumnIndex();
				if (index >= 0) {
					metadataIndex = index;
				}
			}
		}

		ArrayList<Operation> ops = new ArrayList<>();
		TreeNode lastNode = null;
		// Each node gets its own composite. lastNode ends up as the final element of the selection
		// array and is refocused afterwards.
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			Operation op = null;
			if (metadataIndex == null) {
				op = createNodeOperation(node, value);
			} else {
				op = createMetadataOperation(node, metadataIndex, value);
			}
			ops.add(op);
			lastNode = node;
		}
		// An empty selection array yields no ops, so no empty composite is executed.
		if (ops.size() == 0) return;
		
		// All per-node ops are wrapped in one composite so the context runs them as a single
		// operation. Its name is taken from the first op, which is always "スタイルの適用".
		CompositeOperation cop = new CompositeOperation(ops.get(0).getName(), ops);
		context.execute(cop);
		panel.setFocusedNode(lastNode, false);
	}
	
	/**
	 * Pairs the style's foreground and background with the node's current values in two ops, so
	 * each op holds both the new color and the color it replaces.
	 */
	private Operation createNodeOperation(TreeNode node, NodeColorStyle value) {
		ArrayList<Operation> ops = new ArrayList<>();
		ops.add(new ChangeNodeForegroundOp(node, Integer.valueOf(value.getForeground()), 
				Integer.valueOf(node.getForeground())));
		ops.add(new ChangeNodeBackgroundOp(node, Integer.valueOf(value.getBackground()), 
				Integer.valueOf(node.getBackground())));
		return new CompositeOperation("スタイルの適用", ops);
	}
	
	/**
	 * Works like createNodeOperation but targets the metadata entry at index.
	 * node.getMetadata(index) must return an entry for the focused column.
	 */
	private Operation createMetadataOperation(TreeNode node, int index, 
			NodeColorStyle value) {
		ArrayList<Operation> ops = new ArrayList<>();
		ops.add(new ChangeMetadataForegroundOp(node, index, 
				Integer.valueOf(value.getForeground()), 
				Integer.valueOf(node.getMetadata(index).getForeground())));
		ops.add(new ChangeMetadataBackgroundOp(node, index, 
				Integer.valueOf(value.getBackground()), 
				Integer.valueOf(node.getMetadata(index).getBackground())));
		return new CompositeOperation("スタイルの適用", ops);
	}

	/**
	 * The button and combo model are built before updateCurrentModel, because updateStyleModel
	 * fills styleModel and would fail on a null model.
	 */
	private void init() {
		styleModel = new DefaultComboBoxModel();
		button = new SelectedStyleButton(styleModel);
		// The button prefers 200x24 and may shrink to 64 pixels wide, but never below.
		Dimension d = new Dimension(MAX_WIDTH, 24);
		button.setPreferredSize(d);
		button.setMaximumSize(new Dimension(d.width, d.height));
		button.setMinimumSize(new Dimension(MIN_WIDTH, d.height));
		button.setVisibleRowCount(10);
		NodeColorStyleRenderer renderer = new NodeColorStyleRenderer();
		button.setListCellRenderer(renderer);
		button.setButtonRenderer(renderer);
		add(button, BorderLayout.CENTER);
		button.addActionListener(this);
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

		updateCurrentModel(getModel());
		frame.addTreeEditorFrameListener(this);
	}

	/**
	 * Returns null while the frame has no editor panel, so the style model stays empty until
	 * frameStarted or modelChanged supplies a model.
	 */
	private TreeEditorModel getModel() {
		ITreeEditorPanel panel = frame.getITreeEditorPanel();
		if (panel == null) return null;
		return frame.getModel();		
	}
	
	/**
	 * The listener is detached from the old style before it is attached to the new one, so only
	 * one DocumentStyle notifies this box at a time. The list is then rebuilt for the new model.
	 */
	private void updateCurrentModel(TreeEditorModel newModel) {
		if (currentModel != null) {
			currentModel.getStyle().removeDocumentStyleListener(this);
		}
		currentModel = newModel;
		if (currentModel != null) {
			currentModel.getStyle().addDocumentStyleListener(this);
		}
		updateStyleModel();
	}

	/**
	 * The old size and selected index are recorded before clearing, to choose the new selection.
	 * Example with 3 old entries and index 1 selected: 4 new entries select the last one (index
	 * 3); 3 select index 1; 1 selects index 0. If nothing was selected, getIndexOf gives -1, and
	 * getElementAt(-1) returns null, so the selection becomes null.
	 */
	private void updateStyleModel() {
		if (currentModel == null) return;
		
		int oldSize = styleModel.getSize();
		int selectedIndex = styleModel.getIndexOf(styleModel.getSelectedItem());
		
		styleModel.removeAllElements();

		DocumentStyle style = currentModel.getStyle();
		List<NodeColorStyle> styles = style.getNodeColorStyles();
		for (int i = 0; i < styles.size(); i++) {
			NodeColorStyle col = styles.get(i);
			styleModel.addElement(col);
		}

		// 増えた場合は末尾を，そうでなければ以前の位置を選択する
		if (styleModel.getSize() > oldSize) {
			styleModel.setSelectedItem(styleModel.getElementAt(styleModel.getSize() - 1));
		} else if (selectedIndex < styleModel.getSize()) {
			styleModel.setSelectedItem(styleModel.getElementAt(selectedIndex));
		} else {
			styleModel.setSelectedItem(styleModel.getElementAt(styleModel.getSize() - 1));
		}
	}
	
	//***********************************************************************//

	private class SelectedStyleButton extends SelectedValueButton {
		
		private static final long serialVersionUID = 1L;

		public SelectedStyleButton(ComboBoxModel valueModel) {
			super(valueModel);
		}

		@Override
		protected void initPopupMenu(JPopupMenu popupMenu) {
			super.initPopupMenu(popupMenu);
			popupMenu.add(new JSeparator());
			popupMenu.add(new JMenuItem(new EditAction()));
		}
	}
	
	/**
	 * Opens the style editor dialog. A null result leaves the style untouched; otherwise the
	 * returned style replaces the model's style through a ChangeStyleOp run in the context.
	 */
	private class EditAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;

		public EditAction() {
			super("ノードスタイルの編集...");
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			EditNodeColorStyleDialog dlg = 
				new EditNodeColorStyleDialog(frame, context);
			DocumentStyle style = dlg.showDialog();
			if (style == null) return;
			context.execute(new ChangeStyleOp(frame.getModel(), style));
		}
		
	}
	
}
