/*
 * Builds and runs one tree editor window: a toolbar area, a split pane with a level marker and the
 * editor panel beside an option panel, and a status bar. Setup happens in stages: the constructor,
 * the injected setters, then notifyFrameCreated (which makes the level marker and editor panel),
 * then start, which lays out components, loads or creates the model, fires frame and script events
 * and shows the window. Editor panel callbacks and mouse clicks become script events (select,
 * hoist, click, dblclick) sent through jsListeners, while frame listeners get created, started and
 * stopped notices. A daemon thread in TaskManager runs queued tasks one at a time and shows their
 * names in the status bar. close can ask to save a dirty document, then fires close and tears
 * everything down.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.action.SaveActionListener;
import jp.drarelor.treeeditor.action.SaveAsActionListener;
import jp.drarelor.treeeditor.io.FrameInitializer;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.js.AbstractJSEvent;
import jp.drarelor.treeeditor.js.DefaultJSEvent;
import jp.drarelor.treeeditor.js.JSApp;
import jp.drarelor.treeeditor.js.JSAppCollection;
import jp.drarelor.treeeditor.js.JSDispatchable;
import jp.drarelor.treeeditor.js.JSEventListener;
import jp.drarelor.treeeditor.js.JSEventListenerList;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.ui.BusyGlassPane;
import jp.drarelor.treeeditor.ui.CustomToolBarGroup;
import jp.drarelor.treeeditor.ui.MultipleTreeEditorPanel;
import jp.drarelor.treeeditor.ui.NullFocusTraversalPolicy;
import jp.drarelor.updater.UpdateService;

public class TreeEditorFrame extends JFrame
		implements JSDispatchable, TreeEditorPanelListener, JSAppCollection, ITreeEditorFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Not final; setFrameTitle appends it after " - " to every window title.
	 */
	public static String DEFAULT_TITLE = "BEITEL";

	/**
	 * Passed to setCurrentFilename. The two open codes differ in the boolean given to
	 * context.fileOpened, and any other value is treated as a save.
	 */
	public static final int FILE_OP_OPEN = 0;
	public static final int FILE_OP_SAVE = 1;
	public static final int FILE_OP_OPEN_DISABLE_UNDO = 2;

	/**
	 * Picks saveAs or save in checkUnsavedFile; any other value throws, but only after the user
	 * answers Yes on a dirty document.
	 */
	public static final int SAVE_CREATE = 0;
	public static final int SAVE_OVERWRITE = 1;

	/**
	 * イベント名 フレーム初期化時。openの前に発生。
	 */
	public static final String INITIALIZE = "initialize";

	/**
	 * イベント名 開いた時。
	 */
	public static final String OPEN = "open";

	/**
	 * Fired from close after the frame is hidden and before the context is disposed.
	 */
	public static final String CLOSE = "close";

	/**
	 * イベント名 選択状態変更
	 */
	public static final String SELECT = "select";

	/**
	 * イベント名 ホイスト開始
	 */
	public static final String HOIST_START = "hoiststart";
	/**
	 * イベント名 ホイスト終了
	 */
	public static final String HOIST_END = "hoistend";

	/**
	 * イベント名 ノードがクリックされた
	 */
	public static final String CLICK = "click";
	/**
	 * Fired only when the click count is exactly 2; a triple click fires neither CLICK nor
	 * DBLCLICK.
	 */
	public static final String DBLCLICK = "dblclick";

	private static final String MESSAGE_STATUS_DEFAULT = "完了";

	/**
	 * Cascade shift for a new window: a normal frame at (100, 50) yields new bounds at (132, 82)
	 * with the same size.
	 */
	private static final int NEW_BOUNDS_OFFSET = 32;

	/**
	 * Both stay null until notifyFrameCreated runs, and createMainPanel refuses to build while
	 * either is null.
	 */
	private LevelMarker levelMarker;
	private ITreeEditorPanel editPanel;
	private UpdateServiceLoader updateServiceLoader;
	private UpdateService updateService;

	/**
	 * The frame owns the model and its context; setModel disposes whichever is being replaced.
	 */
	private TreeEditorModel mainModel;
	private TreeEditorModelContext modelContext;

	private String currentDirectory;
	/**
	 * Null for a new, never saved document; isEmpty relies on that.
	 */
	private String currentFilename;
	private boolean editFlag;
	/**
	 * Base title without the dirty marker, kept so the marker can be re-added or dropped when the
	 * dirty state changes.
	 */
	private String frameTitle;

	private TreeEditorContext context;

	private JLabel statusLabel;
	private JProgressBar statusProgressBar;

	/**
	 * Owns the background task thread; close disposes it and sets this to null.
	 */
	private TaskManager taskManager;
	/**
	 * Notifications iterate over an array copy, so a listener may add or remove listeners while
	 * being notified.
	 */
	private ArrayList<TreeEditorFrameListener> listenerList;

	private Injector injector;

	private JSplitPane splitPane;
	private OptionPanel optionPanel;
	/**
	 * Script listeners keyed by event name, such as INITIALIZE, OPEN, SELECT or CLICK.
	 */
	private JSEventListenerList jsListeners;
	private List<JSApp> activatedApps;
	private CustomToolBarGroup customToolBar;
	private BusyGlassPane busyGlassPane;

	/**
	 * Walks up the parent chain recursively until it reaches a TreeEditorFrame, throwing
	 * IllegalArgumentException when the top is reached without finding one.
	 */
	public static TreeEditorFrame getFrame(Component comp) {
		if(comp instanceof TreeEditorFrame) {
			return (TreeEditorFrame)comp;
		}

		Component parent = comp.getParent();
		if(parent == null) {
			throw new IllegalArgumentException("フレームが見つかりません");
		}

		return getFrame(parent);
	}

	/** 入れ子のpanelを深さ優先で調べ、最初に見つかったTreeEditorPanelを返す */
	public static TreeEditorPanel searchTreeEditorPanel(ITreeEditorPanel p) {
		if(p == null) {
			return null;
		}

		if(p instanceof TreeEditorPanel) {
			return (TreeEditorPanel)p;
		}
		else if(p instanceof MultipleTreeEditorPanel) {
			MultipleTreeEditorPanel mp = (MultipleTreeEditorPanel)p;
			for(ITreeEditorPanel cp : mp.getPanels()) {
				TreeEditorPanel result = searchTreeEditorPanel(cp);
				if(result != null) {
					return result;
				}
			}

			return null;
		}
		else {
			// Panel types other than the two handled here are not searched and yield null.
			return null;
		}
	}

	/**
	 * Guice calls this after the constructor, so the context made there is replaced, and only this
	 * injected one gets the listener that refreshes nodes and the title.
	 */
	@Inject
	public void setContext(TreeEditorContext context) {
		this.context = context;
		context.addTreeEditorContextListener(new ContextListenerImpl(this));
	}

	public TreeEditorContext getContext() {
		return context;
	}

	public TreeEditorFrame getFrame() {
		return this;
	}

	/**
	 * Both arguments must be non-null. DO_NOTHING_ON_CLOSE makes the window close button go
	 * through WindowListenerImpl to close(false), which can still be vetoed by the save prompt.
	 */
	public TreeEditorFrame(UpdateServiceLoader updateServiceLoader, UpdateService updateService) {
		if(updateServiceLoader == null || updateService == null) {
			throw new IllegalArgumentException();
		}

		mainModel = null;
		modelContext = null;
		levelMarker = null;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.updateServiceLoader = updateServiceLoader;
		this.updateService = updateService;
		context = new TreeEditorContext();
		taskManager = new TaskManager();
		listenerList = new ArrayList<TreeEditorFrameListener>();
		injector = null;
		splitPane = null;
		optionPanel = null;
		jsListeners = new JSEventListenerList(this);
		activatedApps = new ArrayList<JSApp>();
		busyGlassPane = new BusyGlassPane();

		setFocusTraversalPolicy(new NullFocusTraversalPolicy());

		// The icon image is loaded as a class resource from this class's package.
		URL url = TreeEditorFrame.class.getResource("beitel.png");
		ImageIcon icon = new ImageIcon(url);
		setIconImage(icon.getImage());

		setGlassPane(busyGlassPane);
	}

	/**
	 * The custom toolbar is built here, so injection must happen before start, which adds
	 * customToolBar to the layout.
	 */
	@Inject
	public void setInjector(Injector injector) {
		if(injector == null) {
			throw new IllegalArgumentException();
		}
		this.injector = injector;
		this.customToolBar = new CustomToolBarGroup(injector);
	}

	public Injector getInjector() {
		return injector;
	}

	public void addTreeEditorFrameListener(TreeEditorFrameListener l) {
		if(l == null) {
			throw new IllegalArgumentException();
		}

		listenerList.add(l);
	}

	public void removeTreeEditorFrameListener(TreeEditorFrameListener l) {
		if(l == null) {
			throw new IllegalArgumentException();
		}

		listenerList.remove(l);
	}

	public void addEventListener(String name, JSEventListener l) {
		if(name == null || l == null) {
			throw new IllegalArgumentException();
		}

		jsListeners.addEventListener(name, l);
	}

	public void removeEventListener(String name, JSEventListener l) {
		if(name == null || l == null) {
			throw new IllegalArgumentException();
		}

		jsListeners.removeEventListener(name, l);
	}

	public UpdateService getUpdateService() {
		return updateService;
	}

	public UpdateServiceLoader getUpdateServiceLoader() {
		return updateServiceLoader;
	}

	/**
	 * When the frame is maximized or iconified its own bounds are not used; the remembered normal
	 * rectangle from the context is returned unshifted.
	 */
	public Rectangle getNewBounds() {
		if(getExtendedState() != Frame.NORMAL) {
			return context.getWindowRect();
		}
		else {
			Rectangle rect = new Rectangle(getBounds());
			rect.x += NEW_BOUNDS_OFFSET;
			rect.y += NEW_BOUNDS_OFFSET;
			return rect;
		}
	}

	/**
	 * With force false the user may cancel, and nothing is torn down. Teardown order: hide, tell
	 * the panel the document closed, fire the CLOSE script event, dispose the context, call
	 * TreeEditor.exit, dispose the frame, notify frame listeners, end the task thread, and detach
	 * from the panel.
	 */
	public void close(boolean force) {
		if(force == false) {
			if(checkUnsavedFile(SAVE_OVERWRITE) == false) {
				return;
			}
		}

		setVisible(false);
		if(editPanel != null) {
			editPanel.notifyDocumentClose();
		}
		jsListeners.notify(new DefaultJSEvent(CLOSE));

		context.dispose();
		TreeEditor.exit(this);
		dispose();
		notifyFrameStopped();
		if(taskManager != null) {
			taskManager.dispose();
			taskManager = null;
		}
		if(editPanel != null) {
			editPanel.removeTreeEditorPanelListener(this);
			editPanel = null;
		}

		System.gc();
	}

	/**
	 * Returns true when it is fine to go on: the document is not dirty, the user chose No, or the
	 * save succeeded. Returns false on Cancel, a closed dialog, a failed save, or an IOException,
	 * which is shown in an exception dialog.
	 */
	public boolean checkUnsavedFile(int type) {
		if(context.isDirty()) {
			int ret = JOptionPane.showConfirmDialog(
					this, frameTitle + " は更新されています。保存しますか？", "終了", JOptionPane.YES_NO_CANCEL_OPTION);
			if(ret == JOptionPane.YES_OPTION) {
				try {
					if(type == SAVE_CREATE) {
						boolean bret = SaveAsActionListener.saveAs(this, context);
						if(bret == false) {
							return false;
						}
						else {
							return true;
						}
					}
					else if(type == SAVE_OVERWRITE) {
						boolean bret = SaveActionListener.save(this, context);
						if(bret == true) {
							return true;
						}
						else {
							return false;
						}
					}
					else {
						throw new IllegalArgumentException();
					}
				}
				catch(IOException ex) {
					ExceptionDialog.showDialogOnEventDispatchThread(ex);
					return false;
				}
			}
			else if(ret == JOptionPane.NO_OPTION) {
				// nop
			}
			else if(ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True only for an untouched new document: no file name and no unsaved changes.
	 */
	public boolean isEmpty() {
		if(currentFilename != null) {
			return false;
		}

		if(context.isDirty()) {
			return false;
		}

		return true;
	}

	/**
	 * notifyFrameCreated and setInjector must have run first. The three model arguments must be
	 * all null to create a new model; otherwise file must be non-null, since toString is called on
	 * it.
	 */
	public void start(ModelLocation file, TreeEditorModel model, TreeEditorModelContext modelContext, FrameInitializer initializer, Rectangle bounds) throws InterruptedException {
		if(initializer == null) {
			throw new IllegalArgumentException();
		}

		WindowListenerImpl wl = new WindowListenerImpl();
		addWindowListener(wl);
		addComponentListener(wl);

		Container cont = getContentPane();
		cont.setLayout(new BorderLayout());
		JPanel toolBarPanel = new JPanel(new BorderLayout());
		toolBarPanel.add(context.getComponentMaker().createToolBar("default"), BorderLayout.NORTH);
		toolBarPanel.add(customToolBar, BorderLayout.SOUTH);
		cont.add(BorderLayout.NORTH, toolBarPanel);

		// Explicit bounds override the remembered window rectangle; the chosen width is also used
		// as the split pane divider position.
		Rectangle rect = context.getWindowRect();
		if(bounds != null) {
			rect = bounds;
		}
		cont.add(BorderLayout.CENTER, createMainPanel(rect));
		cont.add(BorderLayout.SOUTH, createStatusBar());

		if(file == null && model == null && modelContext == null) {
			TreeNodeUtil.setNewModel(this);
		}
		else {
			String filename = file.toString();
			initializer.initialize(this, file, filename, model, modelContext);
		}

		// INITIALIZE is fired before the window is shown and OPEN only after it is visible and the
		// root node has focus, so OPEN handlers see a laid-out frame.
		notifyFrameStarted();
		jsListeners.notify(new DefaultJSEvent(INITIALIZE));
		editPanel.notifyDocumentOpen();

		setBounds(rect);
		setVisible(true);

		// Focuses the view root and, if its editor is a text component, moves the caret to the
		// start.
		TreeNode viewRootNode = editPanel.getRootNode();
		editPanel.setFocusedNode(viewRootNode, true);
		ITreeNodePanel nodePanel = editPanel.getPanel(viewRootNode);
		if(nodePanel != null) {
			JComponent comp = nodePanel.getContentComponent();
			if(comp instanceof JTextComponent) {
				JTextComponent textComponent = (JTextComponent)comp;
				textComponent.setCaretPosition(0);
			}
		}

		jsListeners.notify(new DefaultJSEvent(OPEN));
	}

	public OptionPanel getOptionPanel() {
		return optionPanel;
	}

	/**
	 * Checks that every node reachable from the model root has a panel in the editor, printing one
	 * line per missing node.
	 */
	public boolean verifyStructure(PrintStream out) {
		if(out == null) {
			throw new IllegalArgumentException();
		}

		return verifyStructure(out, getModel().getRootNode());
	}

	public void movePreviousPage() {
		if(editPanel==null) {
			throw new IllegalStateException();
		}

		editPanel.movePreviousPage();
	}

	public void moveNextPage() {
		if(editPanel==null) {
			throw new IllegalStateException();
		}

		editPanel.moveNextPage();
	}

	/**
	 * Requires notifyFrameCreated to have run. A bounds width of 800 puts the divider at 800
	 * pixels, so the editor side takes the full window width at first.
	 */
	private JComponent createMainPanel(Rectangle bounds) throws InterruptedException {
		if(levelMarker==null || editPanel==null) {
			throw new IllegalStateException();
		}

		Container scrollPane = editPanel.getPanelRootPane();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(levelMarker, BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);

		optionPanel = new OptionPanel();
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, optionPanel);
		if(bounds != null) {
			splitPane.setDividerLocation(bounds.width);
		}

		optionPanel.setOwner(splitPane);
		splitPane.addComponentListener(optionPanel);
		// Registers this frame for panel callbacks; close removes the registration.
		editPanel.addTreeEditorPanelListener(this);

		return splitPane;
	}

	/**
	 * TaskManager switches the label text and the progress bar's indeterminate mode while tasks
	 * run.
	 */
	private JComponent createStatusBar() {
		JPanel panel = new JPanel(new BorderLayout());
		statusLabel = new JLabel(MESSAGE_STATUS_DEFAULT);
		statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		panel.add(BorderLayout.CENTER, statusLabel);

		statusProgressBar = new JProgressBar();
		statusProgressBar.setIndeterminate(false);
		statusProgressBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		panel.add(BorderLayout.EAST, statusProgressBar);

		return panel;
	}

	/**
	 * Returns the first TreeEditorPanel found depth-first inside the nested panels, or null if
	 * there is none.
	 */
	public TreeEditorPanel getTreeEditorPanel() {
		return searchTreeEditorPanel(editPanel);
	}

	public ITreeEditorPanel getITreeEditorPanel() {
		return editPanel;
	}

	public TreeNode getRootNode() {
		return mainModel.getRootNode();
	}

	public TreeEditorModel getModel() {
		return mainModel;
	}

	/**
	 * Here the parameter context is the model context, not the TreeEditorContext field. The old
	 * model context is disposed only when it differs from the new one, so passing the same
	 * instance keeps it alive.
	 */
	public void setModel(TreeEditorModel model, TreeEditorModelContext context) {
		if(mainModel != null) {
			mainModel.dispose();
		}
		mainModel = model;
		if(modelContext != null && modelContext != context) {
			modelContext.dispose(); modelContext = null;
		}
		modelContext = context;

		editPanel.setModel(model, context);
	}

	public boolean isEditFlag() {
		return editFlag;
	}

	public String getCurrentDirectory() {
		return currentDirectory;
	}

	public void setCurrentDirectory(String currentDirectory) {
		this.currentDirectory = currentDirectory;
	}

	public String getCurrentFilename() {
		return currentFilename;
	}

	/**
	 * FILE_OP_OPEN_DISABLE_UNDO is rejected here and needs the overload taking an OperationList. A
	 * null location clears the name and still notifies the context, but skips the config updates.
	 */
	public void setCurrentFilename(ModelLocation currentFilename, int op) {
		if(currentFilename != null) {
			this.currentFilename = currentFilename.toString();
		}
		else {
			this.currentFilename = null;
		}

		if(op == FILE_OP_OPEN) {
			context.fileOpened(true, null);
		}
		else if(op == FILE_OP_OPEN_DISABLE_UNDO) {
			throw new IllegalArgumentException();
		}
		else {
			context.fileSaved();
		}

		if(currentFilename == null) {
			return;
		}

		// For a non-null location, its parent path becomes the last used path, the file is added
		// to the recent list, and the config is written.
		String parentPath = currentFilename.getParentPath();
		if(parentPath != null) {
			context.getConfig().setLastFilePath(parentPath);
		}

		context.getConfig().addRecentFile(currentFilename.toString(), currentFilename.getDescription());

		context.saveConfig();
	}

	/**
	 * A non-null opList is accepted only with FILE_OP_OPEN_DISABLE_UNDO; with any other op it
	 * throws IllegalArgumentException.
	 */
	public void setCurrentFilename(ModelLocation currentFilename, int op, OperationList opList) {
		if(currentFilename == null) {
			this.currentFilename = null;
		}
		else {
			this.currentFilename = currentFilename.toString();
		}

		if(op == FILE_OP_OPEN) {
			if(opList != null) {
				throw new IllegalArgumentException();
			}
			context.fileOpened(true, opList);
		}
		else if(op == FILE_OP_OPEN_DISABLE_UNDO) {
			context.fileOpened(false, opList);
		}
		else {
			if(opList != null) {
				throw new IllegalArgumentException();
			}
			context.fileSaved();
		}

		if(currentFilename == null) {
			return;
		}

		String parentPath = currentFilename.getParentPath();
		if(parentPath != null) {
			context.getConfig().setLastFilePath(parentPath);
		}

		context.getConfig().addRecentFile(currentFilename.toString(), currentFilename.getDescription());

		context.saveConfig();
	}

	public void setEditFlag(boolean flag) {
		editFlag = flag;
	}

	public String getFrameTitle() {
		return frameTitle;
	}

	/**
	 * Rebuilds the window title from the base title, for example "memo" while dirty becomes
	 * "memo(更新) - " followed by DEFAULT_TITLE.
	 */
	public void setFrameTitle(String frameTitle) {
		this.frameTitle = frameTitle;

		String dirty = "";
		if(context.isDirty()) {
			dirty = "(更新)";
		}

		setTitle(frameTitle+dirty+" - "+DEFAULT_TITLE);
	}

	/**
	 * Runs the task through a ProgressDialog owned by this frame instead of the background queue.
	 */
	public void startTaskAndWait(Task task) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.start(task);
	}

	/**
	 * Queues the task on the TaskManager thread; tasks run one at a time in the order they were
	 * added.
	 */
	public void startTask(Task worker) {
		taskManager.startTask(worker);
	}

	// TreeEditorPanelListener

	public void modelChanged(TreeEditorPanel source) { }
	public void structureChanged(TreeEditorPanel source) { }
	public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int colIndex) { }
	public void selectionRendererChanged(TreeEditorPanel source) {
		repaint();
	}
	/**
	 * The event takes a snapshot of the selection when it is created, so listeners see the
	 * selection as it was when the change happened.
	 */
	public void selectionChanged(TreeEditorPanel source) {
		jsListeners.notify(new SelectionEvent(source));
	}
	public void openingHoistRequested(ITreeEditorPanel source, TreeNode node) { }
	public void closingHoistRequested(ITreeEditorPanel source) { }
	/**
	 * A hoist event with a node reports HOIST_START; the one-argument form in hoistClosed reports
	 * HOIST_END.
	 */
	public void hoistOpened(ITreeEditorPanel source, ITreeNodePanel node) {
		jsListeners.notify(new HoistEvent(source, node));
	}
	public void hoistClosed(ITreeEditorPanel source) {
		jsListeners.notify(new HoistEvent(source));
	}

	/**
	 * Single clicks map to CLICK and double clicks to DBLCLICK; other click counts send no event.
	 */
	public void notifyMouseClicked(TreeNode node, MouseEvent event) {
		if(node == null || event == null) {
			throw new IllegalArgumentException();
		}

		if(event.getClickCount() == 1) {
			jsListeners.notify(new NodeEvent(CLICK, node));
		}
		else if(event.getClickCount() == 2) {
			jsListeners.notify(new NodeEvent(DBLCLICK, node));
		}
	}

	/**
	 * Turns the file into a URL in external form and resolves it against the current model's file
	 * location.
	 */
	public String getRelativePath(File file) throws IOException {
		if(file == null) {
			throw new IllegalArgumentException();
		}

		return getModel().getCurrentFilePath().getRelativePath(file.toURI().toURL().toExternalForm());
	}

	/**
	 * Must run before start: it creates the level marker and multi-panel editor and links them to
	 * each other. Only listeners of the ExtTreeEditorFrameListener subtype receive frameCreated.
	 */
	public void notifyFrameCreated() throws InterruptedException {
		levelMarker = new LevelMarkerInFrame(this);

		editPanel = new MultipleTreeEditorPanel(this, levelMarker);
		levelMarker.setPanel(editPanel);

		setJMenuBar(context.getComponentMaker().createMenuBar("default"));

		for(TreeEditorFrameListener listener : listenerList.toArray(new TreeEditorFrameListener[0])) {
			if(listener instanceof ExtTreeEditorFrameListener) {
				ExtTreeEditorFrameListener ext = (ExtTreeEditorFrameListener)listener;
				ext.frameCreated(this);
			}
		}
	}

	/**
	 * The list allows duplicates; notifyDeactivated removes one occurrence per call.
	 */
	public void notifyActivated(JSApp app) {
		if(app == null) {
			throw new IllegalArgumentException();
		}

		activatedApps.add(app);
	}

	public void notifyDeactivated(JSApp app) {
		if(app == null) {
			throw new IllegalArgumentException();
		}

		activatedApps.remove(app);
	}

	/**
	 * Returns the live list itself, so it reflects later activations and deactivations.
	 */
	public Iterable<JSApp> getApplications() {
		return activatedApps;
	}

	public CustomToolBarGroup getCustomToolBar() {
		return customToolBar;
	}

	/**
	 * Starts a busy session on the glass pane installed by the constructor.
	 */
	public BusyGlassPane.Session startBusy() {
		return busyGlassPane.start();
	}

	@Override
	protected void finalize() throws Throwable {
		System.out.println("finalize: "+toString());
	}

	/**
	 * Keeps recursing after a missing panel, so every problem in the tree is printed before false
	 * is returned.
	 */
	private boolean verifyStructure(PrintStream out, TreeNode node) {
		if(out == null || node == null) {
			throw new IllegalArgumentException();
		}

		ITreeNodePanel panel = editPanel.getPanel(node);
		boolean valid = true;
		if(panel == null) {
			out.println("TreeNodePanel is not found: "+node);
			valid = false;
		}

		for(int i=0; i<node.getChildrenCount(); i++) {
			TreeNode childNode = node.getChild(i);
			boolean br = verifyStructure(out, childNode);
			if(br == false) {
				valid = false;
			}
		}

		return valid;
	}

	private void notifyFrameStarted() {
		for(TreeEditorFrameListener l : listenerList.toArray(new TreeEditorFrameListener[0])) {
			l.frameStarted(this);
		}
	}

	private void notifyFrameStopped() {
		for(TreeEditorFrameListener l : listenerList.toArray(new TreeEditorFrameListener[0])) {
			l.frameStopped(this);
		}
	}



	/**
	 * Forwards context changes to the editor: a config update redraws all nodes, and a dirty
	 * change refreshes the title marker.
	 */
	private class ContextListenerImpl implements TreeEditorContextListener {
		private TreeEditorFrame owner;

		public ContextListenerImpl(TreeEditorFrame owner) {
			this.owner = owner;
		}

		public void configUpdated(TreeEditorContext context) {
			// Config updates that arrive before notifyFrameCreated or after close, when there is
			// no panel, are ignored.
			if(editPanel==null) {
				return;
			}

			// Node invalidation runs on the event dispatch thread, posting it there when the
			// update comes from another thread.
			if(SwingUtilities.isEventDispatchThread()) {
				editPanel.invalidateAllNodes();
			}
			else {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						editPanel.invalidateAllNodes();
					}
				});
			}
		}

		public void dirtyChanged(TreeEditorContext context) {
			owner.setFrameTitle(owner.frameTitle);
		}

	}

	/**
	 * Maps the window close button to close(false) and saves the window bounds whenever the frame
	 * moves or is resized.
	 */
	private class WindowListenerImpl extends WindowAdapter implements ComponentListener {
		public WindowListenerImpl() {
		}

		public void windowClosing(final WindowEvent we) {
			close(false);
		}

		public void componentHidden(ComponentEvent ev) {
		}

		public void componentMoved(ComponentEvent ev) {
			saveBounds();
		}

		public void componentResized(ComponentEvent ev) {
			saveBounds();
		}

		public void componentShown(ComponentEvent ev) {
		}

		/**
		 * Saves only in the normal state, so maximized bounds never replace the remembered
		 * rectangle. Unchanged bounds are skipped so the config is not rewritten on every event.
		 */
		private void saveBounds() {
			if(getExtendedState() != Frame.NORMAL) {
				return;
			}

			Rectangle oldRect = context.getWindowRect();
			Rectangle rect = getBounds();
			if(oldRect.equals(rect)) {
				return;
			}
			context.setWindowRect(rect);
			context.saveConfig();
		}
	}

	/**
	 * A single daemon thread, started in the constructor, takes tasks from a FIFO list guarded by
	 * this object's monitor.
	 */
	private class TaskManager implements Runnable {
		/**
		 * The wait wakes at least every 60 seconds to check the queue again; a timeout alone never
		 * ends the thread.
		 */
		private static final long TIMEOUT = 60000;

		private boolean disposed;
		private ArrayList<Task> workers;

		public TaskManager() {
			disposed = false;
			workers = new ArrayList<Task>();

			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
		}

		/**
		 * Wakes the waiting thread. popWorker returns null only once the queue is empty and
		 * disposed is set, so tasks already queued still run before the thread ends.
		 */
		public synchronized void dispose() {
			disposed = true;
			notifyAll();
		}

		public void run() {
			try {
				Task worker = null;
				while((worker=popWorker()) != null) {
					try {
						statusLabel.setText(worker.getName());
						statusProgressBar.setIndeterminate(true);

						// Each task gets a NullTaskStatus; an exception is printed and the loop
						// moves on to the next task.
						worker.run(new NullTaskStatus());
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					finally {
						// Status is reset only when no task is waiting, so back-to-back tasks keep
						// the progress bar running between them.
						if(hasWorkers() == false) {
							statusProgressBar.setIndeterminate(false);
							statusLabel.setText(MESSAGE_STATUS_DEFAULT);
						}
					}
				}
			}
			catch(Throwable e) {
				e.printStackTrace();
			}
		}

		public synchronized void startTask(Task worker) {
			workers.add(worker);
			notifyAll();
		}

		/**
		 * Blocks while the queue is empty, ignoring interrupts, and removes the oldest task from
		 * the head.
		 */
		private synchronized Task popWorker() {
			while(workers.size() == 0) {
				if(disposed == true) {
					return null;
				}

				try {
					wait(TIMEOUT);
				} catch (InterruptedException e) { /* ignore */}
			}

			Task result = workers.get(0);
			workers.remove(0);
			return result;
		}

		private synchronized boolean hasWorkers() {
			if(workers.size() == 0) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Script event for SELECT carrying the full selection and its top-level-only subset, both
	 * taken from the panel at construction time.
	 */
	public class SelectionEvent extends AbstractJSEvent {
		private TreeEditorPanel panel;
		private TreeNode[] selected;
		private TreeNode[] toplevelSelected;

		public SelectionEvent(TreeEditorPanel panel) {
			if(panel == null) {
				throw new IllegalArgumentException();
			}

			this.panel = panel;
			selected = panel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
			toplevelSelected = panel.getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);
		}

		public String getType() {
			return SELECT;
		}

		/**
		 * A null snapshot yields an empty array; each node is converted against the source panel's
		 * model.
		 */
		public JSTreeNode[] getSelectedNodes() {
			TreeNode[] nodes = selected;
			if(nodes == null) {
				return new JSTreeNode[0];
			}

			JSTreeNode[] ret = new JSTreeNode[nodes.length];
			for(int i=0; i<nodes.length; i++) {
				ret[i] = getJSTreeNode(panel.getModel(), nodes[i]);
			}
			return ret;
		}

		public JSTreeNode[] getToplevelSelectedNodes() {
			TreeNode[] nodes = toplevelSelected;
			if(nodes == null) {
				return new JSTreeNode[0];
			}

			JSTreeNode[] ret = new JSTreeNode[nodes.length];
			for(int i=0; i<nodes.length; i++) {
				ret[i] = getJSTreeNode(panel.getModel(), nodes[i]);
			}
			return ret;
		}
	}

	/**
	 * The event type is the name passed in (CLICK or DBLCLICK). getSource converts the node
	 * against the frame's model, not a panel's.
	 */
	public class NodeEvent extends AbstractJSEvent {
		private String name;
		private TreeNode node;

		public NodeEvent(String name, TreeNode node) {
			if(name == null || node == null) {
				throw new IllegalArgumentException();
			}

			this.name = name;
			this.node = node;
		}

		public String getType() {
			return name;
		}

		public JSTreeNode getSource() {
			return getJSTreeNode(getModel(), node);
		}

	}

	/**
	 * A null hoisted node marks the end of a hoist; getType and getTargetNode both branch on it.
	 */
	public class HoistEvent extends AbstractJSEvent {
		private ITreeEditorPanel panel;
		private ITreeNodePanel hoisted;

		public HoistEvent(ITreeEditorPanel panel) {
			if(panel == null) {
				throw new IllegalArgumentException();
			}
			this.panel = panel;
			this.hoisted = null;
		}

		public HoistEvent(ITreeEditorPanel panel, ITreeNodePanel hoisted) {
			if(panel == null || hoisted == null) {
				throw new IllegalArgumentException();
			}
			this.panel = panel;
			this.hoisted = hoisted;
		}

		public String getType() {
			if(hoisted == null) {
				return HOIST_END;
			}
			else {
				return HOIST_START;
			}
		}

		/**
		 * Returns null for HOIST_END; otherwise converts the hoisted panel's node against the
		 * source panel's model.
		 */
		public JSTreeNode getTargetNode() {
			if(hoisted == null) {
				return null;
			}
			return getJSTreeNode(panel.getModel(), hoisted.getNode());
		}
	}

}
