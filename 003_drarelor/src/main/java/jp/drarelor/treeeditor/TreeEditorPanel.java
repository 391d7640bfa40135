package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.js.AbstractJSEvent;
import jp.drarelor.treeeditor.js.DefaultJSEvent;
import jp.drarelor.treeeditor.js.JSDispatchable;
import jp.drarelor.treeeditor.js.JSEventListener;
import jp.drarelor.treeeditor.js.JSEventListenerList;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.op.DragNodeOp;
import jp.drarelor.treeeditor.theme.DefaultSelectionRenderer;
import jp.drarelor.treeeditor.theme.SelectionRenderer;

/**
 * Tree editor panel component.
 */
public class TreeEditorPanel extends JPanel
		implements TreeNodePanelListener, DocumentStyleListener,
			LevelMarkerListener, JSDispatchable, TreeEditorModelListener, SelectionModelListener {

	private class EditorDnDManager extends AbstractDnDManager<TransferableNode> {
		public EditorDnDManager(TreeEditorPanel owner) {
			super(owner, null, owner);
		}

		@Override
		protected TransferableNode getDragSource(DragGestureEvent dge) {
			// The panel itself never starts a drag. Drops on it are accepted only for tree editor
			// files, and the no-argument SelectedData is the same open-file form that
			// NodeDnDManager returns for drops left of the handle.
			return null;
		}

		@Override
		protected SelectedData getSelectedData(Object source, Point point, Transferable t) {
			if (!isTreeEditorFile(t)) return null;
			return new SelectedData();
		}
	}

	/**
	 * Drag and drop manager for sorting node panel.
	 */
	private class NodeDnDManager extends AbstractDnDManager<TransferableNode> {
		
		/**
		 * Current positioning panel while dragging.
		 */
		private TreeNodePanel currentPanel;
		
		/**
		 * Constructor.
		 */
		public NodeDnDManager(TreeEditorPanel owner, TreeNodePanel currentPanel) {
			super(owner, currentPanel.getControlLabel(), currentPanel);
			this.currentPanel = currentPanel;
		}
		
		protected TransferableNode getDragSource(DragGestureEvent dge) {
			TreeNode[] nodes = getSelectedNodes(SELECTED_ROOT_ONLY);
			// Dragging an unselected row replaces the whole selection with that row alone. Only a
			// row that is already selected drags the current selection.
			if (!currentPanel.isSelected()) {
				setSelectedAll(model.getRootNode(), false);
				currentPanel.setSelected(true);
				nodes = new TreeNode[] { currentPanel.getNode() };
			}
			// getSelectedNodes returns null, not an empty array, when nothing is selected, so a
			// drag with no selection does not start.
			if (nodes == null) return null;
			System.out.println("From.dragGestureRecognized()\n " + dge + nodes);
			if ((dge.getDragAction() | DnDConstants.ACTION_COPY_OR_MOVE) == 0) return null;
			// Kept on the panel because getDraggingNodes ignores the Transferable. A non-null
			// value in invokeDrop therefore marks a drag that started in this panel. dragDropEnd
			// clears it.
			setDraggingNodes(nodes);
			return new TransferableNode(
					context.getSystemFileManager(), nodes, getPanel().getModel().getDataStore());
		}

		/**
		 * Returns position target case available and fixed position for the drop point.
		 * @param source Drop target of the source.
		 * @param point Point what dropping.
		 * @param t Transferable data.
		 * @return SelectedData object, nor null if data cannot position.
		 */
		protected SelectedData getSelectedData(Object source, Point point, Transferable t) {
			if (!TransferableNode.isAcceptable(1, t)) {
				return null;
			}
			
			// if transerable data is acceptable editor panel or dragging node,
			// set the target is this panel.
			// if position is left of "[Handle]" means dropping data is editor panel,
			// otherwise is a node.
			SelectedData selected = getDragPosition(source, point, t);
			if (selected.isOpenFile()) return selected;
			// NONE only comes from the root node, which cannot take a sibling above or below it,
			// so the drop is rejected.
			if (selected.getPosition() == ControlLabel.NONE) return null;
			return selected;
		}
		
		protected void invokeDrop(DropTargetDropEvent e, SelectedData data) {
			Transferable t = e.getTransferable();
			TreeNode[] dragNodes = getDraggingNodes(t);

			// Internal drags are moved here. Any other drop falls back to the base manager's
			// handling.
			if (dragNodes != null) {
				boolean completed = false;
				try {
					completed = moveNode(dragNodes); 
				}
				finally {
					// dropComplete is always called, even if the move throws, so the drag source
					// is never left waiting. The insert marker is cleared in the same place.
					e.dropComplete(completed);
					currentPanel.setInsertPosition(ControlLabel.NONE);
					repaint();
				}
			}
			else super.invokeDrop(e, data);
		}
		
		protected void resetTarget() {
			currentPanel.setInsertPosition(ControlLabel.NONE);
		}

		protected void dragDropEnd() {
			setDraggingNodes(null);
		}
		
		/**
		 * Both the dragged nodes and the target are put on the protected list before the operation
		 * runs, so child-removed events fired during the move hide their panels instead of
		 * disposing them, and the re-add reuses them. The finally block takes them off again even
		 * when the move is refused or throws.
		 */
		private boolean moveNode(TreeNode[] dragNodes) {
			try {
				TreeNode node = currentPanel.getNode();
				panelManager.addProtectedList(dragNodes);
				panelManager.addProtectedList(node);
				for (int i = 0; i < dragNodes.length; i++) {
					TreeNode dragNode = dragNodes[i];
					// Refuses dropping a node onto itself or onto a node that searchNode finds
					// beneath it. A refused drop returns false, so the drop is reported as not
					// completed and no operation runs.
					if (dragNode == node || (TreeNodeUtil.searchNode(dragNode, node.hashCode()) != null))
						return false;
				}
				context.execute(new DragNodeOp(getPanel(), node, dragNodes, currentPanel.getInsertPosition()));
				return true;
			}
			finally {
				if (dragNodes != null) {
					panelManager.removeProtectedList(dragNodes);
					panelManager.removeProtectedList(currentPanel.getNode());
				}
			}
		}
		
		/**
		 * Zones on the control label, for example x=100 and width=40: a point left of 100 with a
		 * tree editor file means open the file. x from 120 to 160 on a TreeNodePanel means RIGHT.
		 * Otherwise the root gives NONE, and y below half the label height gives UP, else DOWN.
		 */
		private SelectedData getDragPosition(Object target, Point pnt, Transferable t) {
			if (target == null || pnt == null)
				throw new IllegalArgumentException();
			if (target instanceof DropTarget) {
				DropTarget dropTarget = (DropTarget)target;
				target = dropTarget.getComponent();
			}
			ControlLabel label = currentPanel.getControlLabel();
			Dimension size = label.getSize();
			if (pnt.x < label.getX() && isTreeEditorFile(t)) {
				return new SelectedData();
			}
			
			int margin = size.width/2;
			int right = label.getX() + size.width;
			if (right - margin <= pnt.x && pnt.x <= right + margin) {
				if (target instanceof TreeNodePanel) {
					return new SelectedData(currentPanel, ControlLabel.RIGHT);
				}
			}
			if (currentPanel.getNode().getParent() == null)
				return new SelectedData(currentPanel, ControlLabel.NONE);
			
			if (pnt.y < size.height/2)
				return new SelectedData(currentPanel, ControlLabel.UP);
			else
				return new SelectedData(currentPanel, ControlLabel.DOWN);
		}
	}
	
	/**
	 * Node manager mapping with handler.
	 */
	private class TreeNodePanelManager implements TreeNodeListener {

		/**
		 * Target panel.
		 */
		private TreeEditorPanel owner;
		
		/**
		 * Current existed node panels.
		 */
		private HashMap<TreeNode, TreeNodePanel> panels;

		/**
		 * Protected node list. (Dragging node, edit node, etc.)
		 * it will not deleted & will not update the node while adding/removing/updating node.
		 */
		private ArrayList<TreeNode> protectedNode;
		private HashMap<TreeNode, TreeNodePanel> protectedPanels;

		/**
		 * Constructor.
		 * @param owner Owner panel.
		 */
		public TreeNodePanelManager(TreeEditorPanel owner) {
			this.owner = owner;
			panels = new HashMap<TreeNode, TreeNodePanel>();
			protectedNode = new ArrayList<TreeNode>();
			protectedPanels = new HashMap<TreeNode, TreeNodePanel>();
		}

		/**
		 * Returns node panel.
		 * @param node Target node object.
		 * @return Node panel, nor null if target node does not contains this.
		 */
		public TreeNodePanel getPanel(TreeNode node) {
			// Lookup relies on TreeNode's equals and hashCode, as the key of the panels map.
			if (!panels.containsKey(node)) return null;
			return panels.get(node);
		}

		public void childChanged(TreeNode source, int action, TreeNode child) {
			// This waits for the worker, or runs it inline on the event thread, so panels are
			// already added or removed before the script listeners get the event.
			invokeEventDispatchThread(new ChildChangeWorker(action, child, protectedNode), false);
			jsListeners.notify(new NodeChangeEvent(source, action, child));
		}

		public void parentChanged(TreeNode source, TreeNode parent) {}
		public void propertyChanged(TreeNode source, int prop, Object value) {
			if (prop == 2)
				levelMarker.updateExpand();
			if (prop == 9)
				doLayoutAll();
			jsListeners.notify(new PropChangeEvent(source, prop, value));
		}
		public void metadataAdded(TreeNode source, Metadata metadata) {}
		public void metadataChanged(TreeNode source, Metadata metadata) {}
		public void metadataRemoved(TreeNode source, Metadata metadata) {}
		public void metadatasUpdated(TreeNode source) {}

		/** Adds panels for the node and its children. */
		public void add(TreeNode node) {
			TreeNodePanel panel = getPanel(node);
			// A node that already has a panel is skipped, so repeated add events never create
			// duplicate panels or listeners.
			if (panel != null) return;
			
			// This restores a panel hidden by a protected remove. Only the listener dropped in
			// remove() is attached again. No new panel or DnD manager is created.
			if (protectedPanels.containsKey(node)) {
				panel = protectedPanels.get(node);
				panel.setVisible(true);
				protectedPanels.remove(node);
				panels.put(node, panel);
				node.addTreeNodeListener(this);
				return;
			}
			
			panel = new TreeNodePanel(context, owner, node, editable);
			owner.add(panel);
			panel.addTreeNodePanelListener(owner);
			panels.put(node, panel);

			node.addTreeNodeListener(this);
			for (int i = 0; i < node.getChildrenCount(); i++) {
				TreeNode child = node.getChild(i);
				add(child);
			}
			
			if (editable) new NodeDnDManager(owner, panel);
		}

		/** Removes panels of the node and its children. */
		public void remove(TreeNode node, ArrayList<TreeNode> protectedNodeList) {
			TreeNodePanel panel = getPanel(node);
			if (panel == null) return;
			node.removeTreeNodeListener(this);
			
			// if target exists in protected list,
			// protects the panel object and deletes only from panel list.
			if (protectedNodeList.contains(node)) {
				protectedPanels.put(node, panel);
				panel.setVisible(false);
				panels.remove(node);
				return;
			}
			
			// delete children & panel dispose.
			for (int i = 0; i < node.getChildrenCount(); i++) {
				TreeNode child = node.getChild(i);
				remove(child, protectedNodeList);
			}
			panels.remove(node);
			panel.removeTreeNodePanelListener(owner);
			panel.dispose();
		}

		/** Add protcted node list. */
		public void addProtectedList(TreeNode node) {
			protectedNode.add(node);
		}
		
		/** Add protcted node list. */
		public void addProtectedList(TreeNode[] nodes) {
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				protectedNode.add(node);
			}
		}
		
		/** Remove from protected node lits. */
		public void removeProtectedList(TreeNode node) {
			protectedNode.remove(node);
		}

		/** Remove from protected node list. */
		public void removeProtectedList(TreeNode[] nodes) {
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				protectedNode.remove(node);
			}
		}

		/**
		 * Exec layout for all managed components.
		 */
		public void doLayoutAll() {
			Iterator<TreeNodePanel> it = panels.values().iterator();
			while (it.hasNext()) {
				TreeNodePanel panel = it.next();
				panel.doLayout();
			}
		}

		/**
		 * Runnable object for node event.
		 */
		private class ChildChangeWorker implements Runnable {
			private int action;
			private TreeNode child;
			private ArrayList<TreeNode> protectedList;
			public ChildChangeWorker(int action, TreeNode child, ArrayList<TreeNode> protectedList) {
				this.action = action;
				this.child = child;
				// The protected list is copied when the event fires, so the list contents at that
				// moment decide between hiding and disposing, even if moveNode's finally changes
				// the list afterwards.
				this.protectedList = (ArrayList<TreeNode>)protectedList.clone();
			}
			public void run() {
				if (action == 1)
					TreeNodePanelManager.this.add(child);
				else if (action == 2)
					TreeNodePanelManager.this.remove(child, protectedList);
				levelMarker.updateModel();
				repaintAll();
				listeners.notifyStructureChanged();
			}
		}
	}

	/**
	 * Listener list controll object.
	 */
	private class ListenerList {
		private TreeEditorPanel owner;
		private ArrayList<TreeEditorPanelListener> listeners;

		public ListenerList(TreeEditorPanel owner) {
			if (owner == null) throw new IllegalArgumentException();
			this.owner = owner;
			listeners = new ArrayList<TreeEditorPanelListener>();
		}

		public void addTreeEditorPanelListener(TreeEditorPanelListener l) {
			if (l == null) throw new IllegalArgumentException();
			listeners.add(l);
		}

		public void removeTreeEditorPanelListener(TreeEditorPanelListener l) {
			if (l == null) throw new IllegalArgumentException();
			listeners.remove(l);
		}

		public void notifyFocusChanged(TreeNode focusedNode, int colIndex) {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				l.focusChanged(owner, focusedNode, colIndex);
			}
		}

		public void notifySelectionChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				l.selectionChanged(owner);
			}
		}
		public void notifyModelChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				l.modelChanged(owner);
			}
		}
		public void notifyStructureChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				// A listener built against an interface without this method is skipped instead of
				// stopping the loop.
				try {
					l.structureChanged(owner);
				} catch(AbstractMethodError e) {}
			}
		}
		public void notifySelectionRendererChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				try {
					l.selectionRendererChanged(owner);
				} catch(AbstractMethodError e) {}
			}
		}
	}
	
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;

	/** ALl selected mode in {@link #getSelectedNodes(int)} */
	public static final int SELECTED_ALL = 0;
	
	/** Root-only selected mode in {@link #getSelectedNodes(int)} */
	public static final int SELECTED_ROOT_ONLY = 1;
	
	/**
	 * Minimum content width of the panel.
	 */
	public static final int MINIMUM_CONTENT_WIDTH = 300;
	
	/**
	 * Document opened event type.
	 */
	public static final String DOCUMENT_OPEN = "open";

	/**
	 * Document closed event type.
	 */
	public static final String DOCUMENT_CLOSE = "close";

	/**
	 * Property changed event type.
	 */
	public static final String PROP_CHANGE = "propchange";
	
	/**
	 * Node changed event type.
	 */
	public static final String NODE_CHANGE = "nodechange";
	
	private static Color textAreaBackground = new Color(255, 255, 255);

	/**
	 * On the event thread the worker runs inline in either mode. From other threads, async queues
	 * it, and otherwise the caller blocks until it finishes. Failures are shown in an
	 * ExceptionDialog and are not rethrown.
	 */
	public static void invokeEventDispatchThread(Runnable worker, boolean async) {
		if (worker == null) throw new IllegalArgumentException();
		if (SwingUtilities.isEventDispatchThread()) worker.run();
		else if (async) SwingUtilities.invokeLater(worker);
		else {
			try {
				SwingUtilities.invokeAndWait(worker);
			} catch (InterruptedException e) {
				new ExceptionDialog(e).show();
			} catch (InvocationTargetException e) {
				new ExceptionDialog(e).show();
			}
		}
	}
	
	/**
	 * Current tree editor model.
	 */
	private TreeEditorModel model;
	
	/**
	 * Listener list.
	 */
	private ListenerList listeners;

	/**
	 * Current editor context.
	 */
	private TreeEditorContext context;

	/**
	 * Current focusing node.
	 */
	private TreeNode focusedNode;	
	
	/**
	 * Layout manager.
	 */
	private TreeLayoutManager layoutManager;
	
	/**
	 * Model context.
	 */
	private TreeEditorModelContext modelContext;
	
	/**
	 * Node panel manager.
	 */
	private TreeNodePanelManager panelManager;

	/**
	 * Temporary dragging nodes. (DnD)
	 */
	private TreeNode[] draggingNodes;

	/**
	 * Level markers controller object.
	 */
	private LevelMarker levelMarker;
	
	/**
	 * Editable flag.
	 */
	private boolean editable;

	/**
	 * Current content component factory.
	 */
	private ContentComponentFactory contentComponentFactory;
	
	/**
	 * Current selection model.
	 */
	private SelectionModel currentSelectionModel;
	
	/**
	 * Currently selected nodes in selection model.
	 */
	private HashMap<TreeNode, ArrayList<SelectionElement>> currentSelectedNodes;
	
	/**
	 * Listener list for JavaScript.
	 */
	private JSEventListenerList jsListeners;
	
	/**
	 * Current selection renderer.
	 */
	private SelectionRenderer selectionRenderer;
	
	/**
	 * Constructor.
	 */
	public TreeEditorPanel(TreeEditorContext context, LevelMarker levelMarker) {
		this.context = context;
		
		draggingNodes = null;
		model = null;
		modelContext = null;
		editable = true;
		listeners = new ListenerList(this);
		this.levelMarker = levelMarker;
		jsListeners = null;
		currentSelectionModel = null;
		currentSelectedNodes = new HashMap<TreeNode, ArrayList<SelectionElement>>();
		selectionRenderer = null;
		
		levelMarker.setPanel(this);
		contentComponentFactory = new DefaultContentComponentFactory(context, this);
		setOpaque(false);
		layoutManager = new TreeLayoutManager(this, context);
		setLayout(layoutManager);
		panelManager = new TreeNodePanelManager(this);
		levelMarker.addLevelMarkerListener(this);

		new EditorDnDManager(this);
		jsListeners = new JSEventListenerList(this);
	}	

	public void addTreeEditorPanelListener(TreeEditorPanelListener l) {
		listeners.addTreeEditorPanelListener(l);
	}	

	public void removeTreeEditorPanelListener(TreeEditorPanelListener l) {
		listeners.removeTreeEditorPanelListener(l);
	}	
	
	public void addEventListener(String name, JSEventListener l) {
		if (name == null || l == null) throw new IllegalArgumentException();
		jsListeners.addEventListener(name, l);
	}

	public void removeEventListener(String name, JSEventListener l) {
		if (name == null || l == null) throw new IllegalArgumentException();
		jsListeners.removeEventListener(name, l);
	}

	public void selectionModelChanged(TreeEditorModel source, SelectionModel selectionModel) {
		updateSelectionModel(selectionModel);
	}
	
	public void selectionChanged(SelectionModel source) {
		updateSelectedNodes();
	}
	
	public void paint(Graphics g) {
		Dimension size = getSize();
		// The panel is not opaque, so the background is filled here before children paint.
		g.setColor(textAreaBackground);
		g.fillRect(0, 0, size.width, size.height);
		super.paint(g);
	}
	
	public TreeNode getFocusedNode() {
		return focusedNode;
	}
	
	/**
	 * The field changes at once, but selection and focus are updated on the event thread before
	 * this returns.
	 */
	public void setFocusedNode(TreeNode focusedNode, boolean resetSelection) {
		this.focusedNode = focusedNode;
		TreeEditorPanel.invokeEventDispatchThread(
				new DoLayoutWorker(focusedNode, resetSelection), false);
	}

	/**
	 * Returns minimum node panel width from parent size.
	 * @return Minimum width.
	 */
	public int getMinimumWidth(Dimension parentSize) {
		if (parentSize == null) throw new IllegalArgumentException();
		return levelMarker.getMinimumEditorWidth(parentSize);
	}
	
	/**
	 * Set model selected all/none.
	 * @param node Model root node.
	 * @param selected Select flag.
	 */
	public void setSelectedAll(TreeNode node, boolean selected) {
		TreeNodePanel panel = panelManager.getPanel(node);
		if (panel != null) panel.setSelected(selected);
		for (int i = 0; i < node.getChildrenCount(); i++) {
			TreeNode child = node.getChild(i); 
			if (child != null) setSelectedAll(child, selected);
		}
	}
	
	/**
	 * Searchs selected arrays. (Contains all selected nodes & children.)
	 * @param searchMethod Search type flag. (defined in {@link #SELECTED_ALL}, {@link #SELECTED_ROOT_ONLY}. 
	 * @return Selected nodes.
	 */
	public TreeNode[] getSelectedNodes(int searchMethod) {
		// The model must already be set. An empty result is returned as null, not as an empty
		// array.
		ArrayList<TreeNode> result = new ArrayList<TreeNode>();
		searchSelectedNodes(model.getRootNode(), result, searchMethod);
		if (result.size() == 0) return null;
		return result.toArray(new TreeNode[0]);
	}

	public ContentComponentFactory getContentComponentFactory() {
		return contentComponentFactory;
	}

	public void setContentComponentFactory(ContentComponentFactory contentComponentFactory) {
		this.contentComponentFactory = contentComponentFactory;
	}

	public boolean isEditFlag() {
		return true;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	/**
	 * Replaces with new model.
	 */
	public void setModel(TreeEditorModel model, TreeEditorModelContext modelContext) {
		// Setting the same model again does nothing and fires no close or open events.
		if (this.model == model) return;
		
		jsListeners.notify(new DefaultJSEvent(DOCUMENT_CLOSE));

		// The selection model is detached while the old panels still exist, so their selection
		// decorations can be found and cleared before the panels go away.
		updateSelectionModel(null);
		if (this.model != null) {
			// Nodes that are protected at this moment keep hidden panels in protectedPanels
			// instead of being disposed.
			panelManager.remove(this.model.getRootNode(), panelManager.protectedNode);
			this.model.getDataStore().dispose();
			this.model.getStyle().removeDocumentStyleListener(this);
			this.model.removeTreeEditorModelListener(this);
		}
		// The old context is disposed only when a different context replaces it.
		if (this.modelContext != null && this.modelContext != modelContext) {
			this.modelContext.dispose();
			this.modelContext = null;
		}
		removeAll();
		this.model = model;
		this.modelContext = modelContext;
		// The new model is dereferenced here, so null is not accepted.
		model.getStyle().addDocumentStyleListener(this);

		updateSelectionModel(model.getSelectionModel());
		model.addTreeEditorModelListener(this);
		panelManager.add(model.getRootNode());
		// A fresh layout manager is bound to the new root, since the old one still refers to the
		// previous tree.
		layoutManager = new TreeLayoutManager(this, context);
		layoutManager.setRootNode(model.getRootNode());
		this.setLayout(layoutManager);
		levelMarker.updateModel();

		doLayout();
		validate();
		repaint();
		
		listeners.notifyModelChanged();
		// The root gets focus with selection reset, so the new document opens with only the root
		// selected.
		setFocusedNode(getRootNode(), true);

		jsListeners.notify(new DefaultJSEvent(DOCUMENT_OPEN));
	}

	public void notifyDocumentOpen() {
		jsListeners.notify(new DefaultJSEvent(DOCUMENT_OPEN));
	}

	public void notifyDocumentClose() {
		jsListeners.notify(new DefaultJSEvent(DOCUMENT_CLOSE));
	}

	public TreeNode getRootNode() {
		if (model == null) return null;
		return model.getRootNode();
	}

	public TreeEditorModel getModel() {
		return model;
	}
	
	public TreeEditorModelContext getModelContext() {
		return modelContext;
	}

	/**
	 * Returns content width of model.
	 * @return Content width.
	 */
	public int getContentWidth() {
		Dimension size = getSize();
		return size.width - levelMarker.getColumnsWidth();
	}
	
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		Component parent = this.getParent();
		if (parent == null) return d;
		// The width is at least the parent's width and at least the level marker's minimum. The
		// height still comes from the layout.
		int width = Math.max(parent.getSize().width, getMinimumWidth(parent.getSize()));
		return new Dimension(width, d.height);
	}
	
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		Component parent = this.getParent();
		if (parent == null) return d;
		int width = Math.max(parent.getSize().width, getMinimumWidth(parent.getSize()));
		return new Dimension(width, d.height);
		
	}
	
	public void repaintAll() {
		invalidate();
		panelManager.doLayoutAll();
		validate();
		repaint();
	}
	
	/**
	 * Returns node panel.
	 * @param node Target node object.
	 * @return Node panel, nor null if target node does not contains this.
	 */
	public TreeNodePanel getPanel(TreeNode node) {
		return panelManager.getPanel(node);
	}

	/**
	 * Returns node panel by specified line number.
	 * @param lineNumber Line number, 0 - (count - 1).
	 * @return Matched panel, nor null not matched.
	 */
	public TreeNodePanel getPanelByLine(int lineNumber) {
		LayoutManager layoutManager = this.getLayout();
		if (layoutManager == null) return null;
		// This assumes the layout is a TreeLayoutManager. Any other layout manager makes the cast
		// throw.
		TreeLayoutManager treeLayoutManager = (TreeLayoutManager)layoutManager;
		return treeLayoutManager.getPanelByLine(lineNumber);
	}
	
	public LevelMarker getLevelMarker() {
		return levelMarker;
	}
	
	public void focusChanged(TreeNodePanel source, int colIndex) {
		if (source == null) throw new IllegalArgumentException();
		listeners.notifyFocusChanged(source.getNode(), colIndex);
	}

	public void selectionChanged(TreeNodePanel source) {
		if (source == null) throw new IllegalArgumentException();
		listeners.notifySelectionChanged();
	}

	public void styleUpdated(DocumentStyle style, int prop) {
		if (prop == 0 || prop == 4
					|| prop == 8 || prop == 9) {
			repaintAll();
		}
		if (prop == 2 || prop == 3) {
			levelMarker.repaint();
			repaintAll();
		}
	}
	public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
		updateMetadataDefs(true);
	}
	public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
		updateMetadataDefs(false);
	}
	public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
		updateMetadataDefs(true);
	}
	public void metadataDefsUpdated(DocumentStyle style) {
		updateMetadataDefs(true);
	}

	public void columnResizing(LevelMarker source) {
		repaintAll();
		levelMarker.scrollToResizingColumn();
	}

	public void columnMoving(LevelMarker source, int sourceIndex, int destIndex) {}
	
	/**
	 * Finds panel by current y coordinate.
	 * @param y Y coordinate.
	 * @return Hilited node panel.
	 */
	public TreeNodePanel findNodePanel(int y) {
		TreeNodePanel topPanel = null, bottomPanel = null;
		for (int i = 0; i < getComponentCount(); i++) {
			Component comp = getComponent(i);
			if (!comp.isVisible()) continue;
			if (!(comp instanceof TreeNodePanel)) continue;
			TreeNodePanel curPanel = (TreeNodePanel)comp; 
			int cy = comp.getY();
			int cheight = comp.getHeight();
			// A y inside a visible panel returns that panel. Above all panels the top one is
			// returned, below all of them the bottom one, and a y in a gap between panels gives
			// null.
			if (cy <= y && y < cy + cheight)
				return curPanel;
			if (topPanel != null) {
				if (cy < topPanel.getY()) topPanel = curPanel;
			}
			else topPanel = curPanel;
			if (bottomPanel != null) {
				if (cy > bottomPanel.getY()) bottomPanel = curPanel;
			}
			else bottomPanel = curPanel;
		}

		if (topPanel != null && bottomPanel != null) {
			if (y < topPanel.getY()) return topPanel;
			if (y >= bottomPanel.getY() + bottomPanel.getHeight()) return bottomPanel;
		}
		return null;
	}

	/**
	 * Finds next node panel.
	 * @param basePanel Base node panel.
	 * @return Next node panel, nor null if the panel is last.
	 */
	public TreeNodePanel getNextPanel(TreeNodePanel basePanel) {
		if (basePanel == null) throw new IllegalArgumentException();
		Rectangle rect = basePanel.getBounds();
		// Probes just past the bottom edge. A panel at y=20 with height 30 probes y=51.
		return findNodePanel(rect.y + rect.height + 1); 
	}

	/**
	 * Finds previous node panel.
	 * @param basePanel Base node panel.
	 * @return Previous node panel, nor null if the panel is first.
	 */
	public TreeNodePanel getPreviousPanel(TreeNodePanel basePanel) {
		if (basePanel == null) throw new IllegalArgumentException();
		Rectangle rect = basePanel.getBounds();
		return findNodePanel(rect.y - 1);
	}

	/**
	 * Returns current selection renderer.
	 * @return Selection renderer.
	 */
	public SelectionRenderer getSelectionRenderer() {
		// When no renderer is set, a new default instance is returned on every call.
		if (selectionRenderer == null) return new DefaultSelectionRenderer();
		return selectionRenderer;
	}

	/**
	 * Replaces new selection renderer.
	 * @param selectionRenderer New renderer.
	 */
	public void setSelectionRenderer(SelectionRenderer selectionRenderer) {
		this.selectionRenderer = selectionRenderer;
		listeners.notifySelectionRendererChanged();
	}
	
	/**
	 * Temporarily sets dragging node for DnD. 
	 * (because it is difficult to extract drag source from single node on DnD operation)
	 * @param nodes Dragging nodes.
	 */
	private void setDraggingNodes(TreeNode[] nodes) {
		draggingNodes = nodes;
	}

	/**
	 * Returns dragging nodes.
	 * @param trans Transferable generating from dragging.
	 * @return Dragging nodes. 
	 */
	private TreeNode[] getDraggingNodes(Transferable trans) {
		return draggingNodes;
	}
	
	/**
	 * Searching selection model recursively.
	 * @param node Current search target node.
	 * @param selected Selected node list.
	 * @param flag Search type flag.
	 */
	private void searchSelectedNodes(TreeNode node, ArrayList<TreeNode> selected, int flag) {
		TreeNodePanel panel = panelManager.getPanel(node);
		
		// if panel is selected, adds the node to "selected".
		if (panel != null && panel.isSelected()) {
			selected.add(node);
			// In root-only mode the search does not descend below a selected node. With A selected
			// and its child B selected, SELECTED_ALL gives [A, B] and SELECTED_ROOT_ONLY gives
			// [A].
			if ((flag & SELECTED_ROOT_ONLY) != 0) return;
		}
		
		for (int i = 0; i < node.getChildrenCount(); i++) {
			TreeNode child = node.getChild(i);
			searchSelectedNodes(child, selected, flag);
		}
	}
	
	/**
	 * Update all node panels other.
	 * @param updateNodePanel "True" if width of column maybe is changed.
	 */
	private void updateMetadataDefs(boolean updateNodePanel) {
		// A changed definition passes false and skips the per-panel metadata refresh. Added,
		// removed or bulk-updated definitions refresh every panel.
		if (updateNodePanel) {
			Iterator<TreeNodePanel> comps = panelManager.panels.values().iterator();
			while (comps.hasNext()) {
				TreeNodePanel nodePanel = comps.next();
				nodePanel.refreshMetadatas();
			}
		}
		levelMarker.updateMetadataDefs();
		repaintAll();
		listeners.notifyStructureChanged();
	}

	/**
	 * Updates selection model.
	 * @param model New selection model.
	 */
	private void updateSelectionModel(SelectionModel model) {
		if (currentSelectionModel == model) return;
		if (currentSelectionModel != null)
			currentSelectionModel.removeSelectionListener(this);
		
		currentSelectionModel = null;
		clearSelectedNodes();
		currentSelectionModel = model;
		updateSelectedNodes();

		// The listener is attached only after the first sync, so that sync does not also run
		// through selectionChanged.
		if (currentSelectionModel != null)
			currentSelectionModel.addSelectionListener(this);
	}

	/**
	 * Removes all selection element from current selected nodes list. 
	 */
	private void clearSelectedNodes() {
		Iterator<TreeNode> it = currentSelectedNodes.keySet().iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			TreeNodePanel panel = getPanel(node);
			if (panel == null) continue;
			panel.setSelectionElements(null);
		}
		currentSelectedNodes.clear();
	}
	
	/**
	 * Change selection state.
	 */
	private void updateSelectedNodes() {
		// Nodes decorated last time but missing from the model now are collected here and cleared
		// below. Nodes that are still selected are taken out of this list as the model is read.
		ArrayList<TreeNode> lastSelected = new ArrayList<TreeNode>();
		Iterator<TreeNode> it = currentSelectedNodes.keySet().iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			lastSelected.add(node); 
		}
		
		HashMap<TreeNode, ArrayList<SelectionElement>> elemMap = new HashMap<TreeNode, ArrayList<SelectionElement>>();
		if (currentSelectionModel != null) {
			for (int i = 0; i < currentSelectionModel.size(); i++) {
				SelectionElement elem = currentSelectionModel.get(i);
				// A node can hold several selection elements, so they are grouped per node and
				// handed to its panel as one array.
				ArrayList<SelectionElement> elems = elemMap.get(elem.getNode());
				if (elems == null) {
					elems = new ArrayList<SelectionElement>();
					elemMap.put(elem.getNode(), elems);
				}
				elems.add(elem);
				lastSelected.remove(elem.getNode());
			}
		}
		
		it = lastSelected.iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			currentSelectedNodes.remove(node);
			TreeNodePanel panel = getPanel(node);
			if (panel == null) continue;
			panel.setSelectionElements(null);
		}
		
		Iterator<TreeNode> selNodes = elemMap.keySet().iterator();
		while (selNodes.hasNext()) {
			TreeNode node = selNodes.next();
			ArrayList<SelectionElement> elems = elemMap.get(node);
			TreeNodePanel panel = getPanel(node);
			// A node without a panel is neither decorated nor recorded, so a later update
			// decorates it once its panel exists.
			if (panel == null) continue;
			panel.setSelectionElements(elems.toArray(new SelectionElement[0]));
			currentSelectedNodes.put(node, elems);
		}
	}
	
	/**
	 * Runnable object for node panel focus.
	 */
	private class DoLayoutWorker implements Runnable {
		private TreeNode node;
		private boolean resetSelection;
		public DoLayoutWorker(TreeNode node, boolean resetSelection) {
			this.node = node;
			this.resetSelection = resetSelection;
		}
		public void run() {
			// Needs a model when resetSelection is true. If the node has no panel, the selection
			// is still cleared but nothing is selected or focused.
			if (resetSelection) TreeEditorPanel.this.setSelectedAll(TreeEditorPanel.this.model.getRootNode(), false);
			TreeNodePanel panel = panelManager.getPanel(node);
			if (panel == null) return;
			if (resetSelection) panel.setSelected(true);
			levelMarker.updateFocus();
			panel.doLayout();
			panel.requestFocus();
		}
	}

	/**
	 * Property changed event.
	 */
	public class PropChangeEvent extends AbstractJSEvent {

		private TreeNode source;
		private int prop;
		private Object value;
		
		public PropChangeEvent(TreeNode source, int prop, Object value) {
			// A source is required. The child may be null, and then getChild returns null.
			if (source == null) throw new IllegalArgumentException();
			this.source = source;
			this.prop = prop;
			this.value = value;
		}
		
		public JSTreeNode getSource() {
			return getJSTreeNode(model, source);
		}
		
		public int getProperty() {
			return prop;
		}
		
		public Object getValue() {
			return value;
		}

		public String getType() {
			return PROP_CHANGE;
		}
	}

	/**
	 * Node changed event.
	 */
	public class NodeChangeEvent extends AbstractJSEvent {

		private TreeNode source;
		private int action;
		private TreeNode child;
		
		public NodeChangeEvent(TreeNode source, int action, TreeNode child) {
			if (source == null) throw new IllegalArgumentException();
			this.source = source;
			this.action = action;
			this.child = child;
		}
		
		public JSTreeNode getSource() {
			return getJSTreeNode(model, source);
		}
		
		public int getAction() {
			return action;
		}

		public JSTreeNode getChild() {
			if (child == null) return null;
			return getJSTreeNode(model, child);
		}
		
		public String getType() {
			return NODE_CHANGE;
		}
	}
}
