/*
 * Shows an editable tree document as a stack of per-node panels inside a scroll pane, and keeps
 * those panels in step with the model, its style, its selection model and drag-and-drop. setModel
 * tears down the old model's panels and listeners, builds one panel per node through the inner
 * TreeNodePanelManager, installs a fresh TreeLayoutManager, then fires the listener, focus and
 * script events. Node events from the model reach TreeNodePanelManager, which queues the panel add
 * or remove work as a worker through the context, then relayouts and repaints the affected
 * subtrees. Structural changes collect Notify objects while panels are built or removed and hand
 * them to the NotifyManager only after the layout work is done. Drags that start on a node's
 * control label carry the dragged nodes in shared fields, so a drop on another panel of the same
 * editor can move or link them.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.js.AbstractJSEvent;
import jp.drarelor.treeeditor.js.DefaultJSEvent;
import jp.drarelor.treeeditor.js.JSDispatchable;
import jp.drarelor.treeeditor.js.JSEventListener;
import jp.drarelor.treeeditor.js.JSEventListenerList;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.notify.AbstractTreeNodeNotify;
import jp.drarelor.treeeditor.notify.Notify;
import jp.drarelor.treeeditor.notify.NotifyHandler;
import jp.drarelor.treeeditor.notify.NotifyManager;
import jp.drarelor.treeeditor.notify.NotifyPattern;
import jp.drarelor.treeeditor.op.DragNodeOp;
import jp.drarelor.treeeditor.theme.DefaultSelectionRenderer;
import jp.drarelor.treeeditor.theme.SelectionRenderer;
import jp.drarelor.treeeditor.ui.JTreeScrollPane;
import jp.drarelor.treeeditor.ui.TreeNodePanelPool;
import jp.drarelor.treeeditor.ui.ViewportInner;

public class TreeEditorPanel extends JPanel
implements TreeNodePanelListener, DocumentStyleListener, LevelMarkerListener,
JSDispatchable, TreeEditorModelListener, SelectionModelListener, ViewportInner,
ITreeNodePanelOwner, ITreeEditorPanel {
	/**
	 * Scroll-bar increments are fractions of the scroll pane height; see
	 * ScrollPaneResizeListener.adjustScrollBar for a worked value.
	 */
	private static final double VERTICAL_UNIT_INCREMENT_RATIO = 0.05;
	private static final double VERTICAL_BLOCK_INCREMENT_RATIO = 0.25;
	
	private static final long serialVersionUID = 1L;
	/**
	 * Flag values for getSelectedNodes; SELECTED_ROOT_ONLY is tested as a bit, so SELECTED_ALL (0)
	 * means the bit is clear.
	 */
	public static final int SELECTED_ALL = 0;
	public static final int SELECTED_ROOT_ONLY = 1;
	public static final int MINIMUM_CONTENT_WIDTH = 300;

	public static final String DOCUMENT_OPEN = "open";
	public static final String DOCUMENT_CLOSE = "close";
	public static final String PROP_CHANGE = "propchange";
	public static final String NODE_CHANGE = "nodechange";
	
	public enum RepaintMode {
		ALL,
		IF_CHANGED
	}
	
	/**
	 * Painted under all children in paint, because the panel itself is set non-opaque.
	 */
	private static Color textAreaBackground = new Color(255, 255, 255);

	private TreeEditorModel model;
	private ListenerList listeners;
	private TreeNode focusedNode;
	private TreeLayoutManager layoutManager;
	private TreeEditorContext context;
	private TreeEditorModelContext modelContext;
	private TreeNodePanelManager panelManager;
	/**
	 * Set when a drag starts on one of this editor's node panels and cleared when the drag ends; a
	 * non-null value on drop means the drag came from this editor.
	 */
	private TreeNode[] draggingNodes;
	/**
	 * True when the current drag was started with the link action, which makes the drop create
	 * links instead of moving nodes.
	 */
	private boolean draggingNodesAsLink;
	private LevelMarker levelMarker;
	private boolean editable;
	private ContentComponentFactory contentComponentFactory;
	private SelectionModel currentSelectionModel;
	/**
	 * The selection elements last pushed to each node's panel; updateSelectedNodes diffs against
	 * it to clear panels that drop out of the selection.
	 */
	private HashMap<TreeNode, ArrayList<SelectionElement>> currentSelectedNodes;
	private JSEventListenerList jsListeners;
	private NotifyManager notifyManager;
	private SelectionRenderer selectionRenderer;
	private JTreeScrollPane scrollPane;
	private int lineNumberOffset;
	private TreeNodeNumberOffsetImpl treeNodeNumberOffset;

	/**
	 * Builds the panel with no model; setModel must be called before node panels, selection or
	 * layout exist.
	 */
	public TreeEditorPanel(ITreeEditorFrame owner, LevelMarker levelMarker) {
		super();
		this.context = owner.getContext();
		this.draggingNodes = null;
		this.draggingNodesAsLink = false;
		this.model = null;
		this.modelContext = null;
		this.editable = true;
		// The listener list and notify manager exist before any model is set, so listeners can
		// register early.
		this.listeners = new ListenerList(this);
		this.levelMarker = levelMarker;
		this.jsListeners = null;
		this.notifyManager = new NotifyManager();
		this.currentSelectionModel = null;
		this.currentSelectedNodes = new HashMap<TreeNode, ArrayList<SelectionElement>>();
		this.selectionRenderer = null;
		this.scrollPane = null;
		this.lineNumberOffset = 0;
		this.treeNodeNumberOffset = new TreeNodeNumberOffsetImpl(0, "");
		
		contentComponentFactory = new DefaultContentComponentFactory(owner, this);
		
		setOpaque(false);
		layoutManager = new TreeLayoutManager(this);
		setLayout(layoutManager);
		panelManager = new TreeNodePanelManager(this);
		
		// The level marker is told which panel it serves and reports column resizing and moves
		// back through this panel's LevelMarkerListener methods.
		levelMarker.setPanel(this);
		levelMarker.addLevelMarkerListener(this);
		new EditorDnDManager(this);
		// The script listener list is created after the rest of the wiring.
		jsListeners = new JSEventListenerList(this);
	}
	
	@Override
	public TreeEditorContext getContext() {
		return context;
	}
	
	@Override
	public Container getContentPane() {
		return this;
	}

	/**
	 * Creates the scroll pane on first call and returns the same one afterwards, so the resize
	 * listener is attached only once.
	 */
	@Override
	public Container getPanelRootPane() {
		if (scrollPane != null) {
			return scrollPane;
		}
		JTreeScrollPane scrollPane = new JTreeScrollPane(this);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The listener is constructed before the pane is cached; its constructor already sizes the
		// scroll increments and hooks the horizontal bar.
		scrollPane.addComponentListener(new ScrollPaneResizeListener(scrollPane));
		
		this.scrollPane = scrollPane;
		return scrollPane;
	}
	
	@Override
	public void addTreeEditorPanelListener(TreeEditorPanelListener l) {
		listeners.addTreeEditorPanelListener(l);
	}
	
	@Override
	public void removeTreeEditorPanelListener(TreeEditorPanelListener l) {
		listeners.removeTreeEditorPanelListener(l);
	}
	
	@Override
	public void addEventListener(String name, JSEventListener l) {
		// Null names or listeners are rejected here rather than stored in the script listener
		// list.
		if (name == null || l == null) {
			throw new IllegalArgumentException();
		}
		jsListeners.addEventListener(name, l);
	}
	
	@Override
	public void removeEventListener(String name, JSEventListener l) {
		if (name == null || l == null) {
			throw new IllegalArgumentException();
		}
		jsListeners.removeEventListener(name, l);
	}
	
	@Override
	public void selectionModelChanged(TreeEditorModel source,
			SelectionModel selectionModel) {
		updateSelectionModel(selectionModel);
	}
	
	@Override
	public void selectionChanged(SelectionModel source) {
		updateSelectedNodes();
	}
	
	/**
	 * Fills the whole area with the background colour first, then lets Swing paint the child
	 * panels on top.
	 */
	@Override
	public void paint(Graphics g) {
		Dimension size = getSize();
		g.setColor(textAreaBackground);
		g.fillRect(0, 0, size.width, size.height);
		super.paint(g);
	}
	
	@Override
	public TreeNode getFocusedNode() {
		return focusedNode;
	}

	/**
	 * The field is updated at once, but the selection and focus changes on the panel are handed to
	 * the context as a DoLayoutWorker, run through invokeEventDispatchThread.
	 */
	@Override
	public void setFocusedNode(TreeNode focusedNode, boolean resetSelection) {
		this.focusedNode = focusedNode;
		context.invokeEventDispatchThread(new DoLayoutWorker(focusedNode, resetSelection), false);
	}
	
	public int getMinimumWidth(Dimension parentSize) {
		if (parentSize == null) {
			throw new IllegalArgumentException();
		}
		return levelMarker.getMinimumEditorWidth(parentSize);
	}
	
	/**
	 * Touches only nodes that currently have a panel; the overload below leaves one panel
	 * unchanged, which lets DoLayoutWorker select a single panel without toggling it off first.
	 */
	public void setSelectedAll(boolean selected) {
		for (ITreeNodePanel panel : panelManager.panels()) {
			panel.setSelected(selected);
		}
	}
	
	public void setSelectedAll(boolean selected, ITreeNodePanel except) {
		for (ITreeNodePanel panel : panelManager.panels()) {
			if (except == panel) {
				continue;
			}
			panel.setSelected(selected);
		}
	}
	
	/**
	 * Walks the tree from the root in child order. Returns null, not an empty array, when there is
	 * no model or nothing is selected.
	 */
	@Override
	public TreeNode[] getSelectedNodes(int flag) {
		if (model == null) {
			return null;
		}
		ArrayList<TreeNode> result = new ArrayList<TreeNode>();
		searchSelectedNodes(model.getRootNode(), result, flag);
		
		if (result.size() == 0) {
			return null;
		}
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
	 * Switching models runs in a fixed order: the close event goes to scripts, the old model's
	 * panels and listeners are released, the new model is attached and given new panels and a new
	 * layout, then listeners, focus and the open event follow. Setting the same model again
	 * returns at once and fires nothing.
	 */
	@Override
	public void setModel(TreeEditorModel model, TreeEditorModelContext modelContext) {
		if (this.model == model) {
			return;
		}
		
		jsListeners.notify(new DefaultJSEvent(DOCUMENT_CLOSE));
		
		// Add and remove notifies are collected here and processed only at the very end, once the
		// new panels are laid out and focused.
		ArrayList<Notify> notifyList = new ArrayList<Notify>();
		// Clearing the selection model first strips selection elements from the old panels while
		// they can still be found.
		updateSelectionModel(null);
		if (this.model != null) {
			// Nodes in the protected list are detached and parked instead of disposed; all others
			// have their panels disposed and a RemoveTreeNodePanelNotify queued.
			panelManager.remove(this.model.getRootNode(), panelManager.protectedNode, notifyList);
			this.model.getStyle().removeDocumentStyleListener(this);
			this.model.removeTreeEditorModelListener(this);
		}
		
		this.model = model;
		this.modelContext = modelContext;
		model.getStyle().addDocumentStyleListener(this);
		
		updateSelectionModel(model.getSelectionModel());
		model.addTreeEditorModelListener(this);
		
		// A new panel manager is built, but the panel pool and attached scrollers move over from
		// the old panel list so they keep working across documents.
		TreeNodePanelList oldPanels = panelManager.panels;
		TreeNodePanelPool currentPool = oldPanels.getTreeNodePanelPool();
		panelManager = new TreeNodePanelManager(this);
		panelManager.panels.setTreeNodePanelPool(currentPool);
		oldPanels.moveScrollersTo(panelManager.panels);
		// Creates a panel for every node, root first and then each child subtree in order, queuing
		// one AddTreeNodePanelNotify per new panel.
		panelManager.add(model.getRootNode(), notifyList);
		// A new layout manager is created for each model, so getPanelByLine always reads the
		// layout of the current document.
		layoutManager = new TreeLayoutManager(this);
		layoutManager.setRootNode(model, model.getRootNode());
		setLayout(layoutManager);
		levelMarker.updateModel();
		doLayout();
		validate();
		repaint();
		
		listeners.notifyModelChanged();
		// Focuses the root and resets the selection to it; the panel work itself runs through the
		// context's event dispatch call.
		setFocusedNode(getRootNode(), true);
		
		jsListeners.notify(new DefaultJSEvent(DOCUMENT_OPEN));
		
		for (Notify n : notifyList) {
			notifyManager.process(n);
		}
	}
	
	@Override
	public void notifyDocumentOpen() {
		jsListeners.notify(new DefaultJSEvent(DOCUMENT_OPEN));
	}
	
	@Override
	public void notifyDocumentClose() {
		jsListeners.notify(new DefaultJSEvent(DOCUMENT_CLOSE));
	}
	
	@Override
	public TreeNode getRootNode() {
		if (model == null) {
			return null;
		}
		return model.getRootNode();
	}
	
	@Override
	public TreeEditorModel getModel() {
		return model;
	}
	
	public TreeEditorModelContext getModelContext() {
		return modelContext;
	}
	
	/**
	 * Width left for node content after the level marker's columns, e.g. 800 wide with 120 pixels
	 * of columns gives 680.
	 */
	@Override
	public int getContentWidth() {
		Dimension size = getSize();
		return size.width - levelMarker.getColumnsWidth();
	}
	
	/**
	 * Width is at least the parent's width and at least the level marker's minimum for that size;
	 * height gets half the parent's height added as margin.
	 */
	@Override
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		
		Component parent =getParent();
		if (parent == null) {
			return d;
		}
		int width = Math.max(parent.getSize().width, getMinimumWidth(parent.getSize()));
		return new Dimension(width, getHeightWithMargin(d.height, parent));
	}
	
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		Component parent =getParent();
		if (parent == null) {
			return d;
		}
		int width = Math.max(parent.getSize().width, getMinimumWidth(parent.getSize()));
		return new Dimension(width, getHeightWithMargin(d.height, parent));
	}
	
	/**
	 * Invalidates the layout from the root (index -1 passed to invalidateLayout) and repaints
	 * every node the layout manager reports as changed.
	 */
	@Override
	public void invalidateAllNodes() {
		if (model == null) {
			return;
		}
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		layoutManager.invalidateLayout(model.getRootNode(), -1, nodes);
		repaintAll(nodes);
	}
	
	public void invalidateLayoutBelow(ITreeNodePanel panel) {
		if (panel == null) {
			throw new IllegalArgumentException();
		}
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		layoutManager.invalidateLayout(panel.getLine(), nodes);
		repaintAll(nodes);
	}
	
	@Override
	public void repaintAll(List<TreeNode> updated) {
		repaintAll(updated, RepaintMode.ALL);
	}
	
	/**
	 * Runs in two passes around doLayoutAll: first invalidates the panels of the updated nodes and
	 * their layout properties, then validates them again. A null list means the whole editor is
	 * invalidated and validated instead. Nodes without a panel are skipped in both passes.
	 */
	public void repaintAll(List<TreeNode> updated, RepaintMode repaintMode) {
		if (updated != null) {
			List<ITreeNodePanel> panels = new ArrayList<ITreeNodePanel>();
			for (TreeNode node : updated) {
				ITreeNodePanel panel = getPanel(node);
				if (panel == null) {
					continue;
				}
				panels.add(panel);
			}
			for (ITreeNodePanel panel : panels) {
				panel.invalidate();
			}
			layoutManager.invalidateProperties(panels, repaintMode);
		} else {
			invalidate();
		}
		panelManager.doLayoutAll(updated);
		if (updated != null) {
			// A set is used here so a panel listed twice is validated only once.
			HashSet<ITreeNodePanel> panels = new HashSet<ITreeNodePanel>();
			for (TreeNode node : updated) {
				ITreeNodePanel panel = getPanel(node);
				if (panel == null) {
					continue;
				}
				panels.add(panel);
			}
			for (ITreeNodePanel panel : panels) {
				panel.validate();
			}
			layoutManager.validateProperties(panels);
		} else {
			validate();
		}
		repaint();
	}
	
	/**
	 * Compares with equals against the current root; throws when called before any model is set.
	 */
	@Override
	public boolean isRoot(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		if (model == null) {
			throw new IllegalStateException();
		}
		return model.getRootNode().equals(node);
	}
	
	@Override
	public ITreeNodePanel getPanel(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return panelManager.getPanel(node);
	}
	
	/**
	 * Reads the installed layout each time, so it follows the layout manager that setModel
	 * installs.
	 */
	public ITreeNodePanel getPanelByLine(int lineNumber) {
		LayoutManager layoutManager = getLayout();
		if (layoutManager == null) {
			return null;
		}
		TreeLayoutManager treeLayoutManager = (TreeLayoutManager)layoutManager;
		return treeLayoutManager.getPanelByLine(lineNumber);
	}
	
	@Override
	public LevelMarker getLevelMarker() {
		return levelMarker;
	}
	
	@Override
	public void focusChanged(ITreeNodePanel source, int colIndex) {
		if (source == null) {
			throw new IllegalArgumentException();
		}
		listeners.notifyFocusChanged(source.getNode(), colIndex);
	}
	
	@Override
	public void selectionChanged(TreeNodePanel source) {
		if (source == null) {
			throw new IllegalArgumentException();
		}
		listeners.notifySelectionChanged();
	}
	
	/**
	 * The first switch relayouts all nodes for props that change how each node panel looks; the
	 * second only repaints the marker and whole editor for width and column props. Any other prop
	 * is ignored.
	 */
	@Override
	public void styleUpdated(DocumentStyle style, int prop) {
		switch (prop) {
		case DocumentStyleListener.PROP_NODE_STYLES:
		case DocumentStyleListener.PROP_CHANGE_ODD_COLOR:
		case DocumentStyleListener.PROP_CHECKBOX_VISIBLE:
		case DocumentStyleListener.PROP_HANDLE_STYLE_CLASSNAME:
		case DocumentStyleListener.PROP_LEVEL_LINE_VISIBLE:
			invalidateAllNodes();
			break;
		}
		
		switch (prop) {
		case DocumentStyleListener.PROP_NODE_CONTENT_WIDTH:
		case DocumentStyleListener.PROP_VISIBLE_COLUMNS:
			levelMarker.repaint();
			repaintAll(null);
			break;
		}
	}
	
	@Override
	public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
		updateMetadataDefs(true);
	}
	
	/**
	 * A changed definition keeps the existing panels and only refreshes the marker and layout;
	 * adding, removing or bulk updating also makes every panel reload its metadata.
	 */
	@Override
	public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
		updateMetadataDefs(false);
	}
	
	@Override
	public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
		updateMetadataDefs(true);
	}
	
	@Override
	public void metadataDefsUpdated(DocumentStyle style) {
		updateMetadataDefs(true);
	}
	
	/**
	 * Deferred with invokeLater so the repaint and the scroll to the resized column happen after
	 * the current resize event has been handled.
	 */
	@Override
	public void columnResizing(LevelMarker source) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				repaintAll(null);
				levelMarker.scrollToResizingColumn();
			}
		});
	}
	
	@Override
	public void columnMoving(LevelMarker source, int sourceIndex, int destIndex) {
	}
	
	/**
	 * Returns the visible panel whose vertical span contains y. If none does, y above all panels
	 * gives the topmost, y below all panels gives the bottommost, and a y in a gap between panels
	 * gives null. Example: panels at y=0 h=20 and y=20 h=30; y=25 gives the second, y=-5 the
	 * first, y=60 the second; with no visible panels the result is null.
	 */
	public ITreeNodePanel findNodePanel(int y) {
		ITreeNodePanel topPanel = null;
		ITreeNodePanel bottomPanel = null;
		
		Iterator<ITreeNodePanel> it = panelManager.panels().iterator();
		while (it.hasNext()) {
			ITreeNodePanel curPanel = it.next();
			if (!curPanel.isVisible()) {
				continue;
			}
			int cy = curPanel.getY();
			int cheight = curPanel.getHeight();
			if (cy <= y && y < cy + cheight) {
				return curPanel;
			}
			if (topPanel != null) {
				if (cy < topPanel.getY()) {
					topPanel = curPanel;
				}
			} else {
				topPanel = curPanel;
			}
			if (bottomPanel != null) {
				if (cy > bottomPanel.getY()) {
					bottomPanel = curPanel;
				}
			} else {
				bottomPanel = curPanel;
			}
		}
		if (topPanel == null || bottomPanel == null) {
			return null;
		}
		if (y < topPanel.getY()) {
			return topPanel;
		}
		if (y >= bottomPanel.getY() + bottomPanel.getHeight()) {
			return bottomPanel;
		}
		
		return null;
	}
	
	/**
	 * Probes one pixel past the panel's bottom, e.g. y=100 h=20 probes 121. findNodePanel's rules
	 * for the top, the bottom and gaps apply to the probe.
	 */
	public ITreeNodePanel getNextPanel(ITreeNodePanel basePanel) {
		if (basePanel == null) {
			throw new IllegalArgumentException();
		}
		int rectY = basePanel.getY();
		int rectHeight = basePanel.getHeight();
		return findNodePanel(rectY + rectHeight + 1);
	}
	
	/**
	 * Probes one pixel above the panel's top edge.
	 */
	public ITreeNodePanel getPreviousPanel(ITreeNodePanel basePanel) {
		if (basePanel == null) {
			throw new IllegalArgumentException();
		}
		int rectY = basePanel.getY();
		return findNodePanel(rectY - 1);
	}
	
	/**
	 * With no renderer set, a new DefaultSelectionRenderer is returned on each call rather than
	 * stored.
	 */
	@Override
	public SelectionRenderer getSelectionRenderer() {
		if (selectionRenderer == null) {
			return new DefaultSelectionRenderer();
		}
		return selectionRenderer;
	}
	
	public void setSelectionRenderer(SelectionRenderer selectionRenderer) {
		this.selectionRenderer = selectionRenderer;
		listeners.notifySelectionRendererChanged();
	}
	
	/**
	 * The handler is kept in the notify manager and given to notifyManager.addOneTimeHandler;
	 * matching Notify objects arrive through process calls from setModel, the child change worker
	 * and notifyFromTreeNodePanel.
	 */
	@Override
	public void addOneTimeNotifyHandler(NotifyPattern pattern,
			NotifyHandler handler) {
		if (pattern == null || handler == null) {
			throw new IllegalArgumentException();
		}
		notifyManager.addOneTimeHandler(pattern, handler);
	}
	
	@Override
	public TreeEditorFrame getOwnerFrame() {
		return TreeEditorFrame.getFrame(this);
	}
	
	public void notifyFromTreeNodePanel(TreeNodePanel source, Notify notify) {
		if (source == null || notify == null) {
			throw new IllegalArgumentException();
		}
		notifyManager.process(notify);
	}
	
	@Override
	public void clearCacheOfJS() {
		panelManager.clearCacheOfJS();
	}
	
	/**
	 * The viewport calls these four methods; they are passed to the current panel list, which
	 * setModel replaces while carrying its scrollers over.
	 */
	@Override
	public void setViewSize(Dimension d, Dimension viewportSize) {
		if (d == null || viewportSize == null) {
			throw new IllegalArgumentException();
		}
		panelManager.panels.setViewSize(d, viewportSize);
	}
	
	@Override
	public void setViewPosition(Point p, Dimension viewportSize) {
		if (p == null || viewportSize == null) {
			throw new IllegalArgumentException();
		}
		panelManager.panels.setViewPosition(p, viewportSize);
	}
	
	@Override
	public void attachScroller(ViewportScroller scroller) {
		if (scroller == null) {
			throw new IllegalArgumentException();
		}
		panelManager.panels.attachScroller(scroller);
	}
	
	@Override
	public void detachScroller(ViewportScroller scroller) {
		if (scroller == null) {
			throw new IllegalArgumentException();
		}
		panelManager.panels.detachScroller(scroller);
	}
	
	@Override
	public ITreeNodePanel.SizeCalculationContext getSizeCalculationContext() {
		return panelManager.panels;
	}
	
	/**
	 * Protected nodes keep their panels when removed: the panels are detached and parked, and
	 * reattached when the same node is added again, as moveNode relies on.
	 */
	@Override
	public void addProtectedList(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		panelManager.addProtectedList(node);
	}
	
	@Override
	public void addProtectedList(TreeNode[] nodes) {
		if (nodes == null) {
			throw new IllegalArgumentException();
		}
		panelManager.addProtectedList(nodes);
	}
	
	@Override
	public void removeProtectedList(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		panelManager.removeProtectedList(node);
	}
	
	@Override
	public void removeProtectedList(TreeNode[] nodes) {
		if (nodes == null) {
			throw new IllegalArgumentException();
		}
		panelManager.removeProtectedList(nodes);
	}
	
	/**
	 * Scrolls up by one viewport height and focuses the panel found there. Example: scroll value
	 * 1000 and height 400 probe y=600; if that panel starts at or below 1000 the previous panel is
	 * used instead. The result is clamped at 0, and nothing happens without a scroll pane or when
	 * no panel is found.
	 */
	@Override
	public void movePreviousPage() {
		if (scrollPane == null) {
			return;
		}
		int height = scrollPane.getSize().height;
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		int curValue = scrollBar.getValue();
		int value = curValue;
		value -= height;
		
		ITreeNodePanel prevPanel = findNodePanel(value);
		if (prevPanel == null) {
			return;
		}
		
		value = prevPanel.getY();
		if (value >= curValue) {
			prevPanel = getPreviousPanel(prevPanel);
			value = prevPanel.getY();
		}
		
		if (value < 0) {
			value = 0;
		}
		
		scrollBar.setValue(value);
		setFocusedNode(prevPanel.getNode(), true);
	}
	
	/**
	 * Mirror of movePreviousPage: value 1000 and height 400 probe y=1400, step to the next panel
	 * if the found one starts at or above 1000, and clamp to the scroll bar's maximum.
	 */
	@Override
	public void moveNextPage() {
		if (scrollPane == null) {
			return;
		}
		int height = scrollPane.getSize().height;
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		int curValue = scrollBar.getValue();
		int value = curValue;
		value += height;
		
		ITreeNodePanel nextPanel = findNodePanel(value);
		if (nextPanel == null) {
			return;
		}
		
		value = nextPanel.getY();
		if (value <= curValue) {
			nextPanel = getNextPanel(nextPanel);
			value = nextPanel.getY();
		}
		
		int max = scrollBar.getMaximum();
		if (value > max) {
			value = max;
		}
		
		scrollBar.setValue(value);
		setFocusedNode(nextPanel.getNode(), true);
	}
	
	@Override
	public void requestHoist(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		listeners.notifyOpeningHoistRequested(node);
	}
	
	@Override
	public void requestHoistCancel() {
		listeners.notifyClosingHoistRequested();
	}
	
	public void setLineNumberOffset(int lineNumberOffset) {
		this.lineNumberOffset = lineNumberOffset;
	}
	
	@Override
	public String getLineNumberForDisplay(int modelLine) {
		return String.valueOf(modelLine + lineNumberOffset);
	}
	
	/**
	 * Replaces the offset object as a whole; a null prefix is rejected.
	 */
	public void setTreeNodeNumberOffset(int baseIndex, String markPrefix) {
		if (markPrefix == null) {
			throw new IllegalArgumentException();
		}
		treeNodeNumberOffset = new TreeNodeNumberOffsetImpl(baseIndex, markPrefix);
	}
	
	@Override
	public TreeNodeNumberOffset getTreeNodeNumberOffset() {
		return treeNodeNumberOffset;
	}
	
	public void setTreeNodePanelPool(TreeNodePanelPool pool) {
		panelManager.panels.setTreeNodePanelPool(pool);
	}
	
	private void setDraggingNodes(TreeNode[] nodes, boolean asLink) {
		draggingNodes = nodes;
		draggingNodesAsLink = asLink;
	}
	
	/**
	 * Returns the shared field whatever the transferable holds.
	 */
	private TreeNode[] getDraggingNodes(Transferable trans) {
		return draggingNodes;
	}
	
	/**
	 * Depth-first from the given node. With SELECTED_ROOT_ONLY a selected node's subtree is not
	 * searched, so a selected parent and selected child yield only the parent; with SELECTED_ALL
	 * both are returned.
	 */
	private void searchSelectedNodes(TreeNode node, ArrayList<TreeNode> selected, int flag) {
		ITreeNodePanel panel = panelManager.getPanel(node);
		if (panel != null && panel.isSelected()) {
			selected.add(node);
			if ((flag & SELECTED_ROOT_ONLY) != 0) {
				return;
			}
		}
		
		for (int i = 0; i < node.getChildrenCount(); i++) {
			TreeNode child = node.getChild(i);
			searchSelectedNodes(child, selected, flag);
		}
	}
	
	/**
	 * Listeners get structureChanged after the marker and panels are refreshed and repainted.
	 */
	private void updateMetadataDefs(boolean updateNodePanel) {
		if (updateNodePanel) {
			Iterator<ITreeNodePanel> it = panelManager.panels().iterator();
			while (it.hasNext()) {
				ITreeNodePanel nodePanel = it.next();
				nodePanel.refreshMetadatas();
			}
		}
		
		levelMarker.updateMetadataDefs();
		repaintAll(null);
		listeners.notifyStructureChanged();
	}
	
	/**
	 * Moves this panel's listener from the old selection model to the new one and rebuilds the
	 * per-panel selection elements; a null model just clears them. Passing the current model again
	 * does nothing.
	 */
	private void updateSelectionModel(SelectionModel model) {
		if (currentSelectionModel == model) {
			return;
		}
		if (currentSelectionModel != null) {
			currentSelectionModel.removeSelectionListener(this);
		}
		currentSelectionModel = null;
		clearSelectedNodes();
		currentSelectionModel = model;
		updateSelectedNodes();
		if (currentSelectionModel != null) {
			currentSelectionModel.addSelectionListener(this);
		}
	}
	
	/**
	 * Clears selection elements on every recorded node that still has a panel, then forgets them
	 * all.
	 */
	private void clearSelectedNodes() {
		Iterator<TreeNode> it = currentSelectedNodes.keySet().iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			ITreeNodePanel panel = getPanel(node);
			if (panel == null) {
				continue;
			}
			panel.setSelectionElements(null);
		}
		currentSelectedNodes.clear();
	}
	
	/**
	 * Groups the model's elements by node, then diffs against the last state. Example: previously
	 * A and B, now elements on B and C: A's panel is cleared, B and C get their new elements.
	 * Elements with no node are ignored, and nodes whose panel is missing are not recorded, so
	 * they are not cleared later either.
	 */
	private void updateSelectedNodes() {
		ArrayList<TreeNode> lastSelected = new ArrayList<TreeNode>();
		Iterator<TreeNode> it = currentSelectedNodes.keySet().iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			lastSelected.add(node);
		}
		
		HashMap<TreeNode, ArrayList<SelectionElement>> elemMap =
				new HashMap<TreeNode, ArrayList<SelectionElement>>();
		if (currentSelectionModel != null) {
			for (int i = 0; i < currentSelectionModel.size(); i++) {
				SelectionElement elem = currentSelectionModel.get(i);
				if (elem.getNode() != null) {
					ArrayList<SelectionElement> elems = elemMap.get(elem.getNode());
					if (elems == null) {
						elems = new ArrayList<SelectionElement>();
						elemMap.put(elem.getNode(), elems);
					}
					elems.add(elem);
					lastSelected.remove(elem.getNode());
				}
			}
		}
		
		it = lastSelected.iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			currentSelectedNodes.remove(node);
			ITreeNodePanel panel = getPanel(node);
			if (panel == null) {
				continue;
			}
			panel.setSelectionElements(null);
		}
		
		Iterator<TreeNode> selNodes = elemMap.keySet().iterator();
		while (selNodes.hasNext()) {
			TreeNode node = selNodes.next();
			ArrayList<SelectionElement> elems = elemMap.get(node);
			ITreeNodePanel panel = getPanel(node);
			if (panel == null) {
				continue;
			}
			panel.setSelectionElements(elems.toArray(new SelectionElement[0]));
			currentSelectedNodes.put(node, elems);
		}
	}
	
	/**
	 * Adds half the parent's height as bottom margin, e.g. content 800 in a 600-high parent gives
	 * 1100.
	 */
	private int getHeightWithMargin(int height, Component parent) {
		if (parent == null) {
			throw new IllegalArgumentException();
		}
		int parentHeight = parent.getSize().height;
		return height + parentHeight / 2;
	}
	
	/**
	 * Collects visible panels of the node and its whole subtree. The visited set stops a node
	 * reached from two updated roots from being handled twice; hidden panels are skipped but their
	 * children are still walked.
	 */
	private void traverseVisibleChildren(TreeNode node, Set<TreeNode> visited, Set<ITreeNodePanel> panels) {
		if (node == null || visited == null || panels == null) {
			throw new IllegalArgumentException();
		}
		
		if (visited.contains(node)) {
			return;
		}
		ITreeNodePanel panel = getPanel(node);
		if (panel != null && panel.isVisible()) {
			panels.add(panel);
		}
		visited.add(node);
		
		int cc = node.getChildrenCount();
		for (int i = 0; i < cc; i++) {
			traverseVisibleChildren(node.getChild(i), visited, panels);
		}
	}
	
	/**
	 * Appends the node and all descendants in pre-order, e.g. a node with children X and Y, where
	 * X has child Z, gives node, X, Z, Y.
	 */
	private void enumAllNodes(List<TreeNode> list, TreeNode node) {
		if (list == null || node == null) {
			throw new IllegalArgumentException();
		}
		list.add(node);
		for (int i = 0; i < node.getChildrenCount(); i++) {
			enumAllNodes(list, node.getChild(i));
		}
	}
	
	/**
	 * Editor-wide drop handling: getDragSource returns null so no drag starts here, and a drop is
	 * accepted, with an empty SelectedData, only when getTreeEditorFileDataFlavor finds a flavor
	 * in the transferable.
	 */
	private class EditorDnDManager extends AbstractDnDManager<TransferableNode> {
		public EditorDnDManager(TreeEditorPanel owner) {
			super(owner, null, owner);
		}
		
		@Override
		protected TransferableNode getDragSource(DragGestureEvent dge) {
			return null;
		}
		
		@Override
		protected SelectedData getSelectedData(Object source, Point point, Transferable t) {
			if (getTreeEditorFileDataFlavor(t) == null) {
				return null;
			}
			return new SelectedData();
		}
	}
	
	/**
	 * Drag and drop for one node panel; the list's DnDManager callback creates one per panel in
	 * TreeNodePanelManager.add. The same object serves as drag source and drop target for that
	 * panel.
	 */
	private class NodeDnDManager extends AbstractDnDManager<TransferableNode> {
		private ITreeNodePanel currentPanel;
		
		public NodeDnDManager(TreeEditorPanel owner, ITreeNodePanel currentPanel, Component controlLabel, Component panel) {
			super(owner, controlLabel, panel);
			this.currentPanel = currentPanel;
		}
		
		@Override
		protected TransferableNode getDragSource(DragGestureEvent dge) {
			// If the pressed panel isn't part of the selection, the selection is replaced by it
			// alone and only its node is dragged.
			TreeNode[] nodes = getSelectedNodes(SELECTED_ROOT_ONLY);
			if (!currentPanel.isSelected()) {
				setSelectedAll(false);
				currentPanel.setSelected(true);
				nodes = new TreeNode[] { currentPanel.getNode() };
			}
			if (nodes == null) {
				return null;
			}
			System.out.println("From.dragGestureRecognized()\n " + dge + nodes);
			// The link bit is checked first, so a gesture allowing both link and copy or move is
			// treated as a link.
			if ((dge.getDragAction() & DnDConstants.ACTION_LINK) != 0) {
				setDraggingNodes(nodes, true);
				return new TransferableNode(
						TreeEditorFrame.getFrame(TreeEditorPanel.this),
						context.getSystemFileManager(),
						nodes,
						getPanel().getModel().getDataStore());
			} else if ((dge.getDragAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
				setDraggingNodes(nodes, false);
				return new TransferableNode(
						TreeEditorFrame.getFrame(TreeEditorPanel.this),
						context.getSystemFileManager(),
						nodes,
						getPanel().getModel().getDataStore());
			} else {
				return null;
			}
		}
		
		/**
		 * Only transferables acceptable for node drag-and-drop are considered; a file drop left of
		 * the label passes through, and a position of NONE, as on the root, rejects the drop.
		 */
		@Override
		protected SelectedData getSelectedData(Object source, Point point, Transferable t) {
			if (!TransferableNode.isAcceptable(TransferableNode.CONTEXT_DND_NODE, t)) {
				return null;
			}
			SelectedData selected = getDragPosition(source, point, t);
			if (selected.isOpenFile()) {
				return selected;
			}
			if (selected.getPosition() == ControlLabel.NONE) {
				return null;
			}
			return selected;
		}
		
		/**
		 * Drags from this editor are moved or linked here; others go to the base class. For a
		 * link, the LinkTask calls dropComplete itself when it finishes, so the finally block must
		 * not call it. For a move, dropComplete reports moveNode's result. The insert marker is
		 * cleared and the editor repainted in every case.
		 */
		@Override
		protected boolean invokeDrop(DropTargetDropEvent e, SelectedData data) {
			Transferable t = e.getTransferable();
			TreeNode[] dragNodes = getDraggingNodes(t);
			if (dragNodes != null) {
				int insertPosition = data.getPosition();
				if (insertPosition == ControlLabel.NONE) {
					e.dropComplete(false);
					return false;
				}
				boolean completed = false;
				boolean linkStarted = false;
				try {
					if (draggingNodesAsLink) {
						LinkTask linkTask = new LinkTask(currentPanel, insertPosition, e, dragNodes);
						linkTask.execute();
						linkStarted = true;
						return true;
					} else {
						completed = moveNode(dragNodes, insertPosition);
					}
				} finally {
					if (!linkStarted) {
						e.dropComplete(completed);
					}
					currentPanel.setInsertPosition(ControlLabel.NONE);
					TreeEditorPanel.this.repaint();
				}
				return true;
			}
			return super.invokeDrop(e, data);
		}
		
		@Override
		protected void resetTarget() {
			currentPanel.setInsertPosition(ControlLabel.NONE);
		}
		
		@Override
		protected void dragDropEnd() {
			setDraggingNodes(null, false);
		}
		
		/**
		 * The target and dragged nodes are protected while DragNodeOp runs, so removing them from
		 * their old place parks their panels and re-adding them reuses the same panels. The move
		 * is refused when the target is a dragged node or TreeNodeUtil.searchNode finds it under
		 * one. The protection is always lifted in finally.
		 */
		private boolean moveNode(TreeNode[] dragNodes, int insertPosition) {
			try {
				TreeNode node = currentPanel.getNode();
				panelManager.addProtectedList(dragNodes);
				panelManager.addProtectedList(node);
				
				for (int i = 0; i < dragNodes.length; i++) {
					TreeNode dragNode = dragNodes[i];
					if (dragNode == node || TreeNodeUtil.searchNode(dragNode, node.hashCode()) != null) {
						return false;
					}
				}
				context.execute(new DragNodeOp(
						getPanel(),
						node,
						dragNodes,
						insertPosition));
				return true;
			} finally {
				if (dragNodes != null) {
					panelManager.removeProtectedList(dragNodes);
					panelManager.removeProtectedList(currentPanel.getNode());
				}
			}
		}
		
		/**
		 * Picks the drop position from the point relative to the control label bounds. Example:
		 * label x=10 width=20 gives margin 10 and right edge 30, so x from 20 to 40 means RIGHT. A
		 * file drop left of the label opens the file; otherwise the root allows no position, and a
		 * point in the upper half of the label height means UP, else DOWN.
		 */
		private SelectedData getDragPosition(Object target, Point pnt, Transferable t) {
			if (target == null || pnt == null) {
				throw new IllegalArgumentException();
			}
			if (target instanceof DropTarget) {
				DropTarget dropTarget = (DropTarget)target;
				target = dropTarget.getComponent();
			}
			Rectangle size = currentPanel.getControlLabelBounds();
			if (pnt.x < size.x && getTreeEditorFileDataFlavor(t) != null) {
				return new SelectedData();
			}
			int margin = size.width / 2;
			int right = size.x + size.width;
			if (right - margin <= pnt.x && pnt.x <= right + margin) {
				return new SelectedData(currentPanel, ControlLabel.RIGHT);
			}
			if (TreeNodeUtil.isRoot(model, currentPanel.getNode())) {
				return new SelectedData(currentPanel, ControlLabel.NONE);
			}
			if (pnt.y < size.height / 2) {
				return new SelectedData(currentPanel, ControlLabel.UP);
			}
			return new SelectedData(currentPanel, ControlLabel.DOWN);
		}
		
		/**
		 * Builds link objects for the dragged nodes and completes the drop event when the base
		 * task reports it has finished.
		 */
		private class LinkTask extends AbstractDnDTask {
			private DropTargetDropEvent event;
			private TreeNode[] dragNodes;

			public LinkTask(ITreeNodePanel currentPanel, int insertPosition,
					DropTargetDropEvent event, TreeNode[] dragNodes) {
				super(currentPanel, insertPosition);
				if (event == null || dragNodes == null) {
					throw new IllegalArgumentException();
				}
				this.event = event;
				this.dragNodes = dragNodes;
			}
			
			@Override
			protected Object getTransferObject()
					throws IOException, UnsupportedFlavorException {
				List<Link> links = new ArrayList<Link>();
				for (Link link : getLinkURLs(4100, TreeEditorFrame.getFrame(TreeEditorPanel.this), dragNodes)) {
					links.add(link);
				}
				return links;
			}
			
			@Override
			protected void finished(boolean completed) {
				event.dropComplete(completed);
			}
		}
	}
	
	/**
	 * Immutable base index and prefix pair handed out by getTreeNodeNumberOffset.
	 */
	private class TreeNodeNumberOffsetImpl implements TreeNodeNumberOffset {
		private int baseIndex;
		private String markPrefix;

		public TreeNodeNumberOffsetImpl(int baseIndex, String markPrefix) {
			if (markPrefix == null) {
				throw new IllegalArgumentException();
			}
			this.baseIndex = baseIndex;
			this.markPrefix = markPrefix;
		}

		@Override
		public int getBaseIndex() {
			return baseIndex;
		}

		@Override
		public String getMarkPrefix() {
			return markPrefix;
		}
	}
	
	/**
	 * Script event for a node property change, sent from TreeNodePanelManager.propertyChanged.
	 * getSource converts the node through getJSTreeNode with the model current at call time, not
	 * at creation.
	 */
	public class PropChangeEvent extends AbstractJSEvent {
		private TreeNode source;
		private int prop;
		private Object value;

		public PropChangeEvent(TreeNode source, int prop, Object value) {
			if (source == null) {
				throw new IllegalArgumentException();
			}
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

		@Override
		public String getType() {
			return PROP_CHANGE;
		}
	}
	
	/**
	 * Script event for a child change on a node; the child may be null, in which case getChild
	 * returns null.
	 */
	public class NodeChangeEvent extends AbstractJSEvent {
		private TreeNode source;
		private int action;
		private TreeNode child;

		public NodeChangeEvent(TreeNode source, int action, TreeNode child) {
			if (source == null) {
				throw new IllegalArgumentException();
			}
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
			if (child == null) {
				return null;
			}
			return getJSTreeNode(model, child);
		}
		
		@Override
		public String getType() {
			return NODE_CHANGE;
		}
	}
	
	/**
	 * Queued by TreeNodePanelManager.add for each newly created panel, and processed after layout
	 * so handlers find the panel in place.
	 */
	@SuppressWarnings("serial")
	public class AddTreeNodePanelNotify extends AbstractTreeNodeNotify {
		public AddTreeNodePanelNotify(TreeNode node) {
			super(node);
		}
	}

	/**
	 * Queued by TreeNodePanelManager.remove after the node's panel has been disposed.
	 */
	@SuppressWarnings("serial")
	public class RemoveTreeNodePanelNotify extends AbstractTreeNodeNotify {
		public RemoveTreeNodePanelNotify(TreeNode node) {
			super(node);
		}
	}
	
	/**
	 * Run through the context by setFocusedNode. If the node has no panel, every selection is
	 * cleared; otherwise, when asked, only this panel stays selected. It then updates the marker
	 * focus, lays out the panel and gives it focus.
	 */
	private class DoLayoutWorker implements Runnable {
		private TreeNode node;
		private boolean resetSelection;

		public DoLayoutWorker(TreeNode node, boolean resetSelection) {
			this.node = node;
			this.resetSelection = resetSelection;
		}
		
		@Override
		public void run() {
			ITreeNodePanel panel = panelManager.getPanel(node);
			if (panel == null) {
				setSelectedAll(false);
				return;
			}
			if (resetSelection) {
				setSelectedAll(false, panel);
				panel.setSelected(true);
			}
			levelMarker.updateFocus();
			panel.doLayout();
			panel.requestFocus(ITreeNodePanel.FocusRequest.PANEL_ONLY);
		}
	}
	
	/**
	 * Keeps the scroll increments proportional to the pane height and passes horizontal scrolling
	 * to the level marker, so its columns line up with the scrolled content.
	 */
	private class ScrollPaneResizeListener extends ComponentAdapter implements AdjustmentListener {
		private JScrollPane scrollPane;

		public ScrollPaneResizeListener(JScrollPane scrollPane) {
			if (scrollPane == null) {
				throw new IllegalArgumentException();
			}
			this.scrollPane = scrollPane;
			adjustScrollBar();
			scrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
		}
		
		@Override
		public void componentResized(ComponentEvent e) {
			adjustScrollBar();
		}
		
		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			levelMarker.setHorizontalOffset(e.getValue());
		}
		
		/**
		 * Example: a pane 600 high gets a unit increment of 30 and a block increment of 150.
		 * Heights under 20 give a unit increment of 0 through the int cast.
		 */
		private void adjustScrollBar() {
			int height = scrollPane.getSize().height;
			scrollPane.getVerticalScrollBar().setUnitIncrement(
					(int)(VERTICAL_UNIT_INCREMENT_RATIO * height));
			scrollPane.getVerticalScrollBar().setBlockIncrement(
					(int)(VERTICAL_BLOCK_INCREMENT_RATIO * height));
			repaintAll(null);
		}
	}
	
	/**
	 * Listeners are called in registration order, each getting the owning panel as source.
	 */
	private class ListenerList {
		private TreeEditorPanel owner;
		private ArrayList<TreeEditorPanelListener> listeners;

		public ListenerList(TreeEditorPanel owner) {
			if (owner == null) {
				throw new IllegalArgumentException();
			}
			this.owner = owner;
			listeners = new ArrayList<TreeEditorPanelListener>();
		}
		
		public void addTreeEditorPanelListener(TreeEditorPanelListener l) {
			if (l == null) {
				throw new IllegalArgumentException();
			}
			listeners.add(l);
		}
		
		public void removeTreeEditorPanelListener(TreeEditorPanelListener l) {
			if (l == null) {
				throw new IllegalArgumentException();
			}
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
		
		/**
		 * A listener class that doesn't implement this method throws AbstractMethodError when
		 * called; it is swallowed so the remaining listeners are still notified. The methods below
		 * do the same.
		 */
		public void notifyStructureChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				try {
					l.structureChanged(owner);
				} catch (AbstractMethodError e) {
					// do nothing
				}
			}
		}
		
		public void notifySelectionRendererChanged() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				try {
					l.selectionRendererChanged(owner);
				} catch (AbstractMethodError e) {
					// do nothing
				}
			}
		}
		
		public void notifyOpeningHoistRequested(TreeNode node) {
			if (node == null) {
				throw new IllegalArgumentException();
			}
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				try {
					l.openingHoistRequested(owner, node);
				} catch (AbstractMethodError e) {
					// do nothing
				}
			}
		}
		
		public void notifyClosingHoistRequested() {
			for (int i = 0; i < listeners.size(); i++) {
				TreeEditorPanelListener l = listeners.get(i);
				try {
					l.closingHoistRequested(owner);
				} catch (AbstractMethodError e) {
					// do nothing
				}
			}
		}
	}
	
	/**
	 * Owns the node-to-panel mapping for one model and listens to every node that has a live
	 * panel. Protected nodes are parked in protectedPanels on removal and reattached on a later
	 * add.
	 */
	private class TreeNodePanelManager implements TreeNodeListener {
		private TreeNodePanelList panels;
		/**
		 * Live list edited by addProtectedList and removeProtectedList; ChildChangeWorker takes a
		 * copy of it when a change is reported.
		 */
		private ArrayList<TreeNode> protectedNode;
		private HashMap<TreeNode, ITreeNodePanel> protectedPanels;
		
		public TreeNodePanelManager(TreeEditorPanel owner) {
			if (owner == null) {
				throw new IllegalArgumentException();
			}
			panels = new TreeNodePanelList(owner);
			protectedNode = new ArrayList<TreeNode>();
			protectedPanels = new HashMap<TreeNode, ITreeNodePanel>();
		}
		
		public ITreeNodePanel getPanel(TreeNode node) {
			return panels.getPanel(node);
		}
		
		public Iterable<ITreeNodePanel> panels() {
			return panels.getPanels();
		}

		/**
		 * On action 2 the parent is added to the updated list as well as the child's subtree.
		 * Panel work runs as a ChildChangeWorker passed to context.invokeEventDispatchThread,
		 * while the script event is sent straight away.
		 */
		@Override
		public void childChanged(TreeNode source, int action, TreeNode child) {
			ArrayList<TreeNode> updatedNode = new ArrayList<TreeNode>();
			if (action == 2) {
				updatedNode.add(source);
			}
			enumAllNodes(updatedNode, child);
			context.invokeEventDispatchThread(
					new ChildChangeWorker(action, source, child, protectedNode, updatedNode), false);
			
			jsListeners.notify(new NodeChangeEvent(source, action, child));
		}
		
		@Override
		public void parentChanged(TreeNode source, TreeNode parent) {
			// do nothing
		}
		
		/**
		 * Property 2 makes the marker update and relayouts from the source node; properties 9 and
		 * 5 invalidate the parent's panel. Every property change is sent to scripts.
		 */
		@Override
		public void propertyChanged(TreeNode source, int prop, Object value) {
			if (prop == 2) {
				levelMarker.updateExpand();
				List<TreeNode> updatedList = new ArrayList<TreeNode>();
				layoutManager.invalidateLayout(source, -1, updatedList);
				repaintAll(updatedList);
			}
			
			if (prop == 9
					|| prop == 5) {
				ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
				nodes.add(source.getParent());
				invalidateNodes(nodes, RepaintMode.ALL);
			}
			
			jsListeners.notify(new PropChangeEvent(source, prop, value));
		}
		
		@Override
		public void metadataAdded(TreeNode source, Metadata metadata) {
		}
		
		@Override
		public void metadataChanged(TreeNode source, Metadata metadata) {
		}
		
		@Override
		public void metadataRemoved(TreeNode source, Metadata metadata) {
		}
		
		@Override
		public void metadatasUpdated(TreeNode source) {
		}
		
		/**
		 * Creates panels for the node and its subtree, skipping any node that already has a panel.
		 * A parked protected panel is reattached without a new notify; a new panel gets a
		 * drag-and-drop callback, this editor as listener and an AddTreeNodePanelNotify. The node
		 * listener is added in both cases.
		 */
		public void add(TreeNode node, List<Notify> notifies) {
			if (notifies == null) {
				throw new IllegalArgumentException();
			}
			ITreeNodePanel panel = getPanel(node);
			if (panel != null) {
				return;
			}
			
			if (protectedPanels.containsKey(node)) {
				panel = protectedPanels.get(node);
				protectedPanels.remove(node);
				panel.attach();
				node.addTreeNodeListener(this);
				for (int i = 0; i < node.getChildrenCount(); i++) {
					TreeNode child = node.getChild(i);
					add(child, notifies);
				}
				return;
			}
			
			panel = panels.add(context, node, editable, new TreeNodePanelList.DnDManager() {
				@Override
				public void startDnD(ITreeNodePanel currentPanel,
						Component controlLabel, Component panel) {
					if (currentPanel == null || controlLabel == null || panel == null) {
						throw new IllegalArgumentException();
					}
					new NodeDnDManager(TreeEditorPanel.this, currentPanel, controlLabel, panel);
				}
			});
			panel.addTreeNodePanelListener(TreeEditorPanel.this);
			notifies.add(new AddTreeNodePanelNotify(node));
			
			node.addTreeNodeListener(this);
			for (int i = 0; i < node.getChildrenCount(); i++) {
				TreeNode child = node.getChild(i);
				add(child, notifies);
			}
		}
		
		/**
		 * Children are removed before their parent, each panel being disposed and reported with a
		 * RemoveTreeNodePanelNotify. Reaching a node in the protected list detaches and parks its
		 * whole subtree instead, with no notifies.
		 */
		public void remove(TreeNode node, ArrayList<TreeNode> protectedNodeList, List<Notify> notifies) {
			if (notifies == null) {
				throw new IllegalArgumentException();
			}
			
			ITreeNodePanel panel = getPanel(node);
			if (panel == null) {
				return;
			}
			if (protectedNodeList.contains(node)) {
				removeProtectedNodes(node);
				return;
			}
			
			node.removeTreeNodeListener(this);
			for (int i = 0; i < node.getChildrenCount(); i++) {
				TreeNode child = node.getChild(i);
				remove(child, protectedNodeList, notifies);
			}
			
			ITreeNodePanel panelImpl = panels.remove(node);
			panelImpl.removeTreeNodePanelListener(TreeEditorPanel.this);
			panelImpl.dispose();
			notifies.add(new RemoveTreeNodePanelNotify(node));
		}
		
		public void addProtectedList(TreeNode node) {
			protectedNode.add(node);
		}
		
		public void addProtectedList(TreeNode[] nodes) {
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				protectedNode.add(node);
			}
		}
		
		public void removeProtectedList(TreeNode node) {
			protectedNode.remove(node);
		}
		
		public void removeProtectedList(TreeNode[] nodes) {
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				protectedNode.remove(node);
			}
		}
		
		/**
		 * With a list, lays out only visible panels in the subtrees of the updated nodes; with
		 * null, lays out every panel.
		 */
		public void doLayoutAll(List<TreeNode> updated) {
			Iterator<ITreeNodePanel> it = this.panels.getPanels().iterator();
			if (updated != null) {
				HashSet<ITreeNodePanel> panels = new HashSet<ITreeNodePanel>();
				HashSet<TreeNode> nodes = new HashSet<TreeNode>();
				for (TreeNode node : updated) {
					traverseVisibleChildren(node, nodes, panels);
				}
				it = panels.iterator();
			}
			while (it.hasNext()) {
				ITreeNodePanel panel = it.next();
				panel.doLayout();
			}
		}
		
		public void clearCacheOfJS() {
			for (ITreeNodePanel panel : panels.getPanels()) {
				if (panel == null) {
					continue;
				}
				panel.clearCacheOfJS();
			}
		}
		
		/**
		 * Same invalidate step as repaintAll, followed by a layout of the affected subtrees, but
		 * with no validate or repaint afterwards.
		 */
		private void invalidateNodes(List<TreeNode> nodes, RepaintMode repaintMode) {
			if (nodes == null || repaintMode == null) {
				throw new IllegalArgumentException();
			}
			List<ITreeNodePanel> panels = new ArrayList<ITreeNodePanel>();
			for (TreeNode node : nodes) {
				ITreeNodePanel panel = getPanel(node);
				if (panel == null) {
					continue;
				}
				panels.add(panel);
			}
			for (ITreeNodePanel panel : panels) {
				panel.invalidate();
			}
			layoutManager.invalidateProperties(panels, repaintMode);
			
			doLayoutAll(nodes);
		}
		
		/**
		 * Stops listening to the node, parks its panel and detaches it, then does the same for
		 * each child; a node without a panel ends that branch.
		 */
		private void removeProtectedNodes(TreeNode node) {
			if (node == null) {
				throw new IllegalArgumentException();
			}
			node.removeTreeNodeListener(this);
			ITreeNodePanel panel = getPanel(node);
			if (panel == null) {
				return;
			}
			protectedPanels.put(node, panel);
			panel.detach();
			
			for (int i = 0; i < node.getChildrenCount(); i++) {
				removeProtectedNodes(node.getChild(i));
			}
		}
		
		/**
		 * Carries one child change to panel work, run as the Runnable given to the context.
		 */
		private class ChildChangeWorker implements Runnable {
			private int action;
			private TreeNode parent;
			private TreeNode child;
			private ArrayList<TreeNode> protectedList;
			private List<TreeNode> updatedList;
			
			public ChildChangeWorker(
					int action, TreeNode parent, TreeNode child,
					ArrayList<TreeNode> protectedList, List<TreeNode> updatedList) {
				this.action = action;
				this.parent = parent;
				this.child = child;
				// The copy fixes the protected set as it was when the change was reported;
				// moveNode empties the live list in its finally block, possibly before this worker
				// runs.
				this.protectedList = (ArrayList<TreeNode>)protectedList.clone();
				this.updatedList = updatedList;
			}

			/**
			 * Action 1 builds panels for the child and relayouts from its index under the parent
			 * (0 if not found); action 2 removes the child's panels and relayouts from index 0.
			 * Notifies are processed only after the relayout, repaint and structureChanged call.
			 */
			@Override
			public void run() {
				ArrayList<Notify> notifyList = new ArrayList<Notify>();
				int parentIndex = 0;
				if (action == 1) {
					add(child, notifyList);
					parentIndex = parent.indexOf(child);
					
					if (parentIndex < 0) {
						parentIndex = 0;
					}
				} else if (action == 2) {
					remove(child, protectedList, notifyList);
				}
				
				levelMarker.updateModel();
				layoutManager.invalidateLayout(parent, parentIndex, updatedList);
				repaintAll(updatedList);
				listeners.notifyStructureChanged();
				
				for (Notify notify : notifyList) {
					notifyManager.process(notify);
				}
			}
		}
	}
}
