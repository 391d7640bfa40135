/*
 * Provides the main window of a tree-based outline editor: it builds the menu bar, toolbar, a
 * split pane with the scrollable editor panel and an option panel, and a status bar, then loads a
 * document into the editor panel. Guice can inject a context and an injector after construction,
 * and start must run before most other methods, since it creates the editor panel and the scroll
 * pane they use. Editor-panel callbacks, node clicks and the window lifecycle are forwarded both
 * to frame listeners and to script-side JS event listeners (initialize, open, select, click,
 * dblclick, close). close asks whether to save, tears the window down in a fixed order and stops a
 * daemon thread that runs queued tasks one at a time while it drives the status bar. The frame's
 * context holds the dirty state, the saved window bounds and the configuration, and the title,
 * save prompts and bounds persistence all read it.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.action.SaveActionListener;
import jp.drarelor.treeeditor.action.SaveAsActionListener;
import jp.drarelor.treeeditor.js.AbstractJSEvent;
import jp.drarelor.treeeditor.js.DefaultJSEvent;
import jp.drarelor.treeeditor.js.JSDispatchable;
import jp.drarelor.treeeditor.js.JSEventListener;
import jp.drarelor.treeeditor.js.JSEventListenerList;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.updater.UpdateService;

/**
 * アウトライナーエディタ フレーム.
 *
 */
public class TreeEditorFrame extends JFrame
implements JSDispatchable, TreeEditorPanelListener {
	private static final long serialVersionUID = 1L;

	/** アプリケーション既定タイトル. */
	public static String DEFAULT_TITLE = "BEITEL";

	/** ファイルオープンオペレーション. */
	public static final int FILE_OP_OPEN = 0;
	/** ファイルセーブオペレーション. */
	public static final int FILE_OP_SAVE = 1;
	/** ファイルオープンオペレーション(アンドゥ無効版). */
	public static final int FILE_OP_OPEN_DISABLE_UNDO = 2;

	/** 保存時の既存ファイル処理 : 名前を付けて新規に保存する場合. */
	public static final int SAVE_CREATE = 0;
	/** 保存時の既存ファイル処理 : 既存のファイルに上書きする場合. */
	public static final int SAVE_OVERWRITE = 1;

	/** 初期化イベントタイプ.  */
	public static final String INITIALIZE = "initialize";
	/** オープンイベントタイプ.  */
	public static final String OPEN = "open";
	/** クローズイベントタイプ.  */
	public static final String CLOSE = "close";
	/** 選択イベントタイプ.  */
	public static final String SELECT = "select";
	/** クリックイベントタイプ.  */
	public static final String CLICK = "click";
	/** ダブルクリックイベントタイプ.  */
	public static final String DBLCLICK = "dblclick";

	/** ステータスバー既定メッセージ. */
	private static final String MESSAGE_STATUS_DEFAULT = "完了";

	/** 縦スクロールバーのユニット増分(表示高さに対する比率). */
	private static final double VERTICAL_UNIT_INCREMENT_RATIO = 0.05;
	/** 縦スクロールバーのブロック増分(表示高さに対する比率). */
	private static final double VERTICAL_BLOCK_INCREMENT_RATIO = 0.25;
	/** 新しいウィンドウの位置のずらし量. */
	private static final int NEW_BOUNDS_OFFSET = 32;

	/** アップデートサービスローダー. */
	private UpdateServiceLoader updateServiceLoader;
	/** アップデートサービス. */
	private UpdateService updateService;

	/** エディットパネル. */
	private TreeEditorPanel editPanel;

	/** カレントディレクトリ. */
	private String currentDirectory;
	/** カレントファイル名. */
	private String currentFilename;

	/** 更新フラグ. */
	private boolean editFlag;

	/** ウィンドウタイトル. */
	private String frameTitle;

	/** コンテキスト. */
	private TreeEditorContext context;

	/** ステータス表示ラベル. */
	private JLabel statusLabel;
	/** プログレスバー. */
	private JProgressBar statusProgressBar;

	/** タスクマネージャ. */
	private TaskManager taskManager;

	/** フレームリスナーリスト. */
	private ArrayList<TreeEditorFrameListener> listenerList;
	/** ジェクターインスタンス. */
	private Injector injector;

	/** スプリットペイン. */
	private JSplitPane splitPane;
	/** オプションパネル. */
	private OptionPanel optionPanel;

	/** イベントリスナーリスト. */
	private JSEventListenerList jsListeners;
	/** スクロールパネル. */
	private JScrollPane scrollPane;

	/**
	 * アウトライナーパネルまたはパネルが格納されている親フレームを検索する.
	 *
	 * @param component コンポーネント
	 * @return TreeEditorFrameフレーム
	 */
	public static TreeEditorFrame getFrame(Component component) {
		// Walks up the parent chain recursively until it reaches a TreeEditorFrame, so any
		// component nested inside the frame resolves to it.
		if (component instanceof TreeEditorFrame) {
			return (TreeEditorFrame)component;
		}
		Component parent = component.getParent();
		// Reaching a component with no parent means the start component was not inside a
		// TreeEditorFrame; a null component fails at getParent before this check.
		if (parent == null) {
			throw new IllegalArgumentException("フレームが見つかりません");
		}
		return getFrame(parent);
	}

	/**
	 * コンテキストを設定する.
	 *
	 * @param context コンテキスト
	 */
	@Inject
	public void setContext(TreeEditorContext context) {
		// Replaces the context made in the constructor. Only a context passed here gets the
		// listener below, which repaints on config changes and refreshes the title on dirty
		// changes.
		this.context = context;
		context.addTreeEditorContextListener(new ContextListenerImpl(this));
	}

	/**
	 * コンテキストを取得する.
	 *
	 * @return コンテキスト
	 */
	public TreeEditorContext getContext() {
		return context;
	}

	/**
	 * コンストラクタ.
	 *
	 * @param updateServiceLoader アップデートサービスローダー
	 * @param service アップデートサービス
	 */
	public TreeEditorFrame(UpdateServiceLoader updateServiceLoader, UpdateService service) {
		super();
		// Both arguments are required; the frame keeps them only to hand them out through the
		// getters.
		if ((updateServiceLoader == null) || (service == null)) {
			throw new IllegalArgumentException();
		}

		// The close button does nothing by itself, so closing always goes through
		// WindowListenerImpl.windowClosing and close(false), where the user can still cancel.
		super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.updateServiceLoader = updateServiceLoader;
		this.updateService = service;
		// Default context, used until setContext injects another one.
		this.context = new TreeEditorContext();
		this.taskManager = new TaskManager();
		this.listenerList = new ArrayList<TreeEditorFrameListener>();
		this.injector = null;
		this.splitPane = null;
		this.optionPanel = null;
		this.jsListeners = new JSEventListenerList(this);
		this.scrollPane = null;

		// アイコン設定.
		URL url = TreeEditorFrame.class.getResource("beitel.png");
		ImageIcon icon = new ImageIcon(url);
		this.setIconImage(icon.getImage());
	}

	/**
	 * ジェクターインスタンスを設定する.
	 *
	 * @param injector ジェクターインスタンス
	 */
	@Inject
	public void setInjector(Injector injector) {
		// A null injector is rejected, so getInjector returns null only when this setter was never
		// called.
		if (injector == null) {
			throw new IllegalArgumentException();
		}
		this.injector = injector;
	}

	/**
	 * ジェクターインスタンスを取得する.
	 *
	 * @return ジェクターインスタンス
	 */
	public Injector getInjector() {
		return this.injector;
	}

	/** 
	 * フレームリスナーを追加する.
	 * 
	 * @param l リスナー
	 */
	public void addTreeEditorFrameListener(TreeEditorFrameListener l) {
		// Duplicates are not checked: a listener added twice is notified twice, and remove takes
		// out only its first occurrence.
		if (l == null) {
			throw new IllegalArgumentException();
		}
		this.listenerList.add(l);
	}

	/** 
	 * フレームリスナーを削除する.
	 * 
	 * @param l リスナー
	 */
	public void removeTreeEditorFrameListener(TreeEditorFrameListener l) {
		if (l == null) {
			throw new IllegalArgumentException();
		}
		this.listenerList.remove(l);
	}

	@Override
	public void addEventListener(String type, JSEventListener l) {
		// Both the event type and the listener are required; the listener list does the rest.
		if ((type == null) || (l == null)) {
			throw new IllegalArgumentException();
		}
		this.jsListeners.addEventListener(type, l);
	}

	@Override
	public void removeEventListener(String type, JSEventListener l) {
		if ((type == null) || (l == null)) {
			throw new IllegalArgumentException();
		}
		this.jsListeners.removeEventListener(type, l);
	}

	/**
	 * アップデートサービスを取得する.
	 *
	 * @return アップデートサービス
	 */
	public UpdateService getUpdateService() {
		return this.updateService;
	}

	/**
	 * アップデートサービスローダーを取得する.
	 *
	 * @return アップデートサービスローダー
	 */
	public UpdateServiceLoader getUpdateServiceLoader() {
		return this.updateServiceLoader;
	}

	/**
	 * 新しいウィンドウの大きさを取得する.<br/>
	 * <br/>
	 * このウィンドウが通常状態(NORMAL)ではない場合は<br/>
	 * 設定に保存された大きさを返す. このウィンドウが通常状態で<br/>
	 * ある場合は、このウィンドウから位置をずらした範囲を返す.
	 *
	 * @return 大きさ
	 */
	public Rectangle getNewBounds() {
		// A maximized or iconified window has no useful bounds of its own, so the saved rectangle
		// from the context is used instead.
		if (this.getExtendedState() != Frame.NORMAL) {
			return this.context.getWindowRect();
		}
		// Works on a copy of this frame's bounds shifted by NEW_BOUNDS_OFFSET, e.g. (100, 50, 800,
		// 600) becomes (132, 82, 800, 600), so a new window cascades from this one.
		Rectangle rect = new Rectangle(this.getBounds());
		rect.x += NEW_BOUNDS_OFFSET;
		rect.y += NEW_BOUNDS_OFFSET;
		return rect;
	}

	/**
	 * ファイルをクローズする.
	 *
	 * @param force trueの場合、未保存のデータがあってもクローズする
	 */
	public void close(boolean force) {
		// A normal close asks to save first; cancelling or a failed save returns false here and
		// leaves the window open and untouched.
		if (!force) {
			boolean bqret = this.checkUnsavedFile(SAVE_OVERWRITE);
			if (!bqret) {
				return;
			}
		}

		// フレーム表示停止.
		this.setVisible(false);

		// Teardown order: the editor panel and JS listeners learn of the close while the context
		// is still alive, the context is then disposed, and frame listeners hear of the stop only
		// after the window has been disposed.
		if (this.editPanel != null) {
			this.editPanel.notifyDocumentClose();
		}
		// クローズイベント通知.
		this.jsListeners.notify(new DefaultJSEvent(CLOSE));

		// コンテキストを破棄.
		this.context.dispose();

		// ウィンドウの終了を通知.
		TreeEditor.exit(this);

		// ウィンドウを破棄.
		this.dispose();

		// リスナーに通知.
		this.notifyFrameStopped();

		// タスクマネージャ停止.
		if (this.taskManager != null) {
			// Stopping the manager wakes its thread. Tasks still queued are run first, and the
			// thread ends once the queue is empty. startTask must not be called after this,
			// because the manager reference is cleared.
			this.taskManager.dispose();
			this.taskManager = null;
		}
		// リスナー削除.
		if (this.editPanel != null) {
			// Detaching and clearing editPanel makes later config updates skip the repaint in
			// ContextListenerImpl.configUpdated.
			this.editPanel.removeTreeEditorPanelListener(this);
			this.editPanel = null;
		}
		System.gc();
	}

	/**
	 * 未保存データがある場合に、保存確認を行う.
	 *
	 * @param type 保存時の既存ファイル処理
	 * @return 保存したか、保存の必要がなかった場合はtrue、保存の必要があるが保存しなかった場合はfalse
	 */
	public boolean checkUnsavedFile(int type) {
		// Prompts only when the context is dirty; a clean document counts as handled and returns
		// true.
		if (this.context.isDirty()) {
			int ret = JOptionPane.showConfirmDialog(
					this, this.frameTitle + " は更新されています。保存しますか？",
					"終了", JOptionPane.YES_NO_CANCEL_OPTION);
			// Yes saves by the requested mode: SAVE_CREATE asks for a new name, SAVE_OVERWRITE
			// writes to the current file. A save that does not complete returns false, so the
			// caller aborts.
			if (ret == JOptionPane.YES_OPTION) {
				if (type == SAVE_CREATE) {
					// 保存する.
					boolean bret = SaveAsActionListener.saveAs(this, this.context);
					if (!bret) {
						return false;
					}
				} else if (type == SAVE_OVERWRITE) {
					boolean bret = SaveActionListener.save(this, this.context);
					if (!bret) {
						return false;
					}
				} else {
					// An unknown type is detected only when the document is dirty and the user
					// chose Yes.
					throw new IllegalArgumentException();
				}
			} else if (ret == JOptionPane.NO_OPTION) {
				// 何もしない.
			} else {
				// Cancel, or closing the dialog (CLOSED_OPTION), returns false so the caller
				// stops.
				return false;
			}
		}
		return true;
	}

	/**
	 * モデルとファイル名が未設定かを調べる.
	 *
	 * @return 未設定の場合はtrue、設定済みの場合はfalse
	 */
	public boolean isEmpty() {
		// An untitled window with no unsaved changes counts as empty; editFlag is not consulted.
		if (this.currentFilename != null) {
			return false;
		}
		if (this.context.isDirty()) {
			return false;
		}
		return true;
	}

	/**
	 * ウィンドウを開始する.<br/>
	 * <br/>
	 * <li/>ファイル、モデル、コンテキストがすべてnullの場合は、空のモデルを作成する.<br/>
	 * <br/>
	 * 
	 * @param file ファイルオブジェクト
	 * @param model アウトラインモデル
	 * @param modelContext コンテキスト
	 * @param bounds ウィンドウ座標とサイズ、nullを渡すと設定値を採用
	 * @throws InterruptedException
	 */
	public void start(File file, TreeEditorModel model, TreeEditorModelContext modelContext, Rectangle bounds)
	throws InterruptedException {
		// ウィンドウリスナーを設定.
		WindowListenerImpl windowListener = new WindowListenerImpl();
		// One listener object serves both roles: it handles the close request and saves bounds on
		// move and resize.
		this.addWindowListener(windowListener);
		this.addComponentListener(windowListener);

		// メニューバーを設定.
		JMenuBar menuBar = this.context.getComponentMaker().createMenuBar("default");
		this.setJMenuBar(menuBar);

		// ツールバー、ステータスバーを配置.
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(BorderLayout.NORTH, this.context.getComponentMaker().createToolBar("default"));

		// メインパネルを作成.
		Rectangle rect = this.context.getWindowRect();
		// Explicit bounds override the saved rectangle, and the chosen rectangle sizes both the
		// split divider and the final window.
		if (bounds != null) {
			rect = bounds;
		}
		// createMainPanel creates editPanel, scrollPane and optionPanel, so it must run before the
		// model is loaded and before any editPanel call below.
		contentPane.add(BorderLayout.CENTER, this.createMainPanel(rect));

		// ステータスバーを配置.
		contentPane.add(BorderLayout.SOUTH, this.createStatusBar());

		// エディットパネルにモデルを設定.
		if ((file == null) && (model == null) && (modelContext == null)) {
			// With all three arguments null, a new empty model is created. Otherwise file must be
			// non-null, since its path is read even when a model is given.
			TreeNodeUtil.setNewModel(this);
		} else {
			TreeNodeUtil.initModel(this, file, file.getAbsolutePath(), model, modelContext);
		}

		// リスナーに通知.
		this.notifyFrameStarted();

		// 初期化を表すJSイベントを通知.
		this.jsListeners.notify(new DefaultJSEvent(INITIALIZE));
		// ドキュメントのオープンを通知.
		this.editPanel.notifyDocumentOpen();

		// フレームのサイズを設定.
		this.setBounds(rect);
		// Scripts receive INITIALIZE and the editor panel's document-open call before the window
		// is shown, and OPEN only after it is visible and the root node has focus.
		this.setVisible(true);

		// ルートノードにフォーカスを設定.
		this.editPanel.setFocusedNode(this.getRootNode(), true);
	
		// オープンを表すJSイベントを通知.
		this.jsListeners.notify(new DefaultJSEvent(OPEN));
	}

	/**
	 * オプションパネルを取得する.
	 *
	 * @return オプションパネル
	 */
	public OptionPanel getOptionPanel() {
		return this.optionPanel;
	}

	/**
	 * ウィジットの状態とモデルの内部状態が合致しているかを検証する.
	 *
	 * @param out 結果出力先
	 * @return 整合していればtrue、それ以外の場合はfalse
	 */
	public boolean verifyStructure(PrintStream out) {
		if (out == null) {
			throw new IllegalArgumentException();
		}
		// Recursion starts at the model root; every node is checked, so one failure does not hide
		// later ones.
		return this.verifyStructure(out, this.getModel().getRootNode());
	}

	/**
	 * 1ページ分前に移動する.<br/>
	 * <br/>
	 * 1ページ前の位置にあるノードが先頭になるようにスクロールし、<br/>
	 * そのノードにフォーカスを設定する.
	 */
	public void movePreviousPage() {
		// Needs the scroll pane that start builds.
		if (this.scrollPane == null) {
			throw new IllegalStateException();
		}

		// Target offset is one viewport height above the current top, e.g. value 1200 with height
		// 400 looks for the node panel at y = 800.
		int height = this.scrollPane.getSize().height;
		JScrollBar scrollBar = this.scrollPane.getVerticalScrollBar();
		int curValue = scrollBar.getValue();
		int value = curValue;
		value -= height;
		TreeNodePanel prevPanel = this.editPanel.findNodePanel(value);

		// No node panel at that offset means there is nowhere to go, and the view stays as it is.
		if (prevPanel == null) {
			return;
		}

		value = prevPanel.getY();
		// If the found panel does not start above the current top, the view is already at that
		// row, so the step goes back one more panel.
		if (value >= curValue) {
			// 現在がすでに1行目の位置だった場合.
			prevPanel = this.editPanel.getPreviousPanel(prevPanel);
			value = prevPanel.getY();
		}
		
		// Clamped so the scroll value never goes negative.
		if (value < 0) {
			value = 0;
		}
		
		scrollBar.setValue(value);
		this.editPanel.setFocusedNode(prevPanel.getNode(), true);
	}

	/**
	 * 1ページ分次に移動する.<br/>
	 * <br/>
	 * 1ページ次の位置にあるノードが先頭になるようにスクロールし、<br/>
	 * そのノードにフォーカスを設定する.
	 */
	public void moveNextPage() {
		// Needs the scroll pane that start builds.
		if (this.scrollPane == null) {
			throw new IllegalStateException();
		}

		int height = this.scrollPane.getSize().height;
		JScrollBar scrollBar = this.scrollPane.getVerticalScrollBar();
		int curValue = scrollBar.getValue();
		int value = curValue;

		// Target offset is one viewport height below the current top, e.g. 800 + 400 = 1200.
		value += height;

		TreeNodePanel nextPanel = this.editPanel.findNodePanel(value);
		if (nextPanel == null) {
			return;
		}

		value = nextPanel.getY();
		// If the found panel does not start below the current top, the step moves on to the next
		// panel so the page always advances.
		if (value <= curValue) {
			// 現在がすでに1行目の位置だった場合.
			nextPanel = this.editPanel.getNextPanel(nextPanel);
			value = nextPanel.getY();
		}
		
		// Clamped to the scroll bar's maximum.
		int max = scrollBar.getMaximum();
		if (value > max) {
			value = max;
		}
		
		scrollBar.setValue(value);
		this.editPanel.setFocusedNode(nextPanel.getNode(), true);
	}

	/**
	 * メインパネルを作成する.
	 *
	 * @throws InterruptedException インタラプトされた
	 */
	private JComponent createMainPanel(Rectangle bounds)
	throws InterruptedException {
		// The level marker sits above the scroll pane; the resize listener later shifts it with
		// horizontal scrolling.
		LevelMarker levelMarker = new LevelMarker();
		this.editPanel = new TreeEditorPanel(this.context, levelMarker);
		JScrollPane scrollPane = new JScrollPane(this.editPanel);
		// The vertical bar is always shown, so the viewport width does not change as the tree
		// grows past one screen.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.addComponentListener(new ScrollPaneResizeListener(this.editPanel, scrollPane));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(levelMarker, BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);

		// Kept for the page-up and page-down methods, which read its height and vertical bar.
		this.scrollPane = scrollPane;

		// オプションペインの作成.
		this.optionPanel = new OptionPanel();

		// スプリットペインを作成.
		this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, this.optionPanel);
		// The divider is set to the whole window width, which leaves the option panel little or no
		// room at first.
		if (bounds != null) {
			this.splitPane.setDividerLocation(bounds.width);
		}
		
		// ペインからスプリットペインを参照できるように.
		this.optionPanel.setOwner(this.splitPane);
		this.splitPane.addComponentListener(this.optionPanel);
		
		// エディットパネルのリスナー追加.
		this.editPanel.addTreeEditorPanelListener(this);
		
		return this.splitPane;
	}

	/**
	 * ステータスバーを作成する.
	 *
	 * @return ステータスバーコンポーネント
	 */
	private JComponent createStatusBar() {
		// The label shows the current task name and the progress bar its activity; TaskManager.run
		// updates both.
		JPanel panel = new JPanel(new BorderLayout());
		this.statusLabel = new JLabel(MESSAGE_STATUS_DEFAULT);
		this.statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		panel.add(BorderLayout.CENTER, this.statusLabel);
		this.statusProgressBar = new JProgressBar();
		this.statusProgressBar.setIndeterminate(false);
		this.statusProgressBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		panel.add(BorderLayout.EAST, this.statusProgressBar);
		return panel;
	}

	/**
	 * エディットパネルを取得する.
	 *
	 * @return エディットパネル
	 */
	public TreeEditorPanel getTreeEditorPanel() {
		return this.editPanel;
	}

	/**
	 * ルートノードを取得する.
	 *
	 * @return ノード
	 */
	public TreeNode getRootNode() {
		// Delegates to the editor panel, so it is valid only after start.
		return this.editPanel.getRootNode();
	}

	/**
	 * モデルを取得する.
	 *
	 * @return モデル
	 */
	public TreeEditorModel getModel() {
		return this.editPanel.getModel();
	}

	/**
	 * モデルを設定する.
	 *
	 * @param model アウトラインモデル
	 * @param context コンテキスト
	 */
	public void setModel(TreeEditorModel model, TreeEditorModelContext context) {
		this.editPanel.setModel(model, context);
	}

	/**
	 * 変更フラグを取得する.
	 *
	 * @return 変更フラグ
	 */
	public boolean isEditFlag() {
		return this.editFlag;
	}

	/**
	 * カレントディレクトリを取得する.
	 *
	 * @return カレントディレクトリ
	 */
	public String getCurrentDirectory() {
		return this.currentDirectory;
	}

	/**
	 * カレントディレクトリを設定する.
	 *
	 * @param currentDirectory カレントディレクトリ
	 */
	public void setCurrentDirectory(String currentDirectory) {
		this.currentDirectory = currentDirectory;
	}

	/**
	 * カレントファイル名を取得する.
	 *
	 * @return カレントファイル名
	 */
	public String getCurrentFilename() {
		return this.currentFilename;
	}

	/**
	 * 現在のファイル名を設定する.
	 *
	 * @param currentFilename		カレントファイル名
	 * @param op					ファイルオペレーション種類
	 */
	public void setCurrentFilename(String currentFilename, int op) {
		// FILE_OP_OPEN turns on undo history; FILE_OP_OPEN_DISABLE_UNDO is rejected here and must
		// use the overload taking an OperationList; any other value counts as a save.
		this.currentFilename = currentFilename;
		if (op == FILE_OP_OPEN) {
			// オープン時はアンドゥ履歴を有効化.
			this.context.fileOpened(true, null);
		} else if (op == FILE_OP_OPEN_DISABLE_UNDO) {
			throw new IllegalArgumentException();
		} else {
			this.context.fileSaved();
		}

		// A null name only updates the context's open or saved state, with no config change.
		if (currentFilename == null) {
			return;
		}

		File file = new File(currentFilename);
		// A bare name such as "notes.txt" has no parent directory, so it is not recorded as a
		// recent file.
		if (file.getParentFile() == null) {
			return;
		}
		// Stores the directory for the next file dialog, adds the file to the recent list and
		// writes the config.
		this.context.getConfig().setLastFilePath(file.getParentFile().getAbsolutePath());
		this.context.getConfig().addRecentFile(currentFilename);
		this.context.saveConfig();
	}

	/**
	 * Same as the two-argument version, except that an OperationList may be given, and only with
	 * FILE_OP_OPEN_DISABLE_UNDO; any other op with a non-null list is rejected.
	 */
	public void setCurrentFilename(String currentFilename, int op, OperationList opList) {
		this.currentFilename = currentFilename;
		if (op == FILE_OP_OPEN) {
			if (opList != null) {
				throw new IllegalArgumentException();
			}
			// opList is always null at this point because of the check above.
			this.context.fileOpened(true, opList);
		} else if (op == FILE_OP_OPEN_DISABLE_UNDO) {
			this.context.fileOpened(false, opList);
		} else {
			if (opList != null) {
				throw new IllegalArgumentException();
			}
			this.context.fileSaved();
		}

		if (currentFilename == null) {
			return;
		}

		File file = new File(currentFilename);
		if (file.getParentFile() == null) {
			return;
		}
		this.context.getConfig().setLastFilePath(file.getParentFile().getAbsolutePath());
		this.context.getConfig().addRecentFile(currentFilename);
		this.context.saveConfig();
	}

	/**
	 * 変更フラグを設定する.
	 *
	 * @param editFlag 変更フラグ
	 */
	public void setEditFlag(boolean editFlag) {
		this.editFlag = editFlag;
	}

	/**
	 * ウィンドウタイトルを取得する.
	 *
	 * @return ウィンドウタイトル
	 */
	public String getFrameTitle() {
		return this.frameTitle;
	}

	/**
	 * フレームタイトルを設定する.<br>
	 * <br>
	 * 未保存状態に従い表題を付与する.
	 *
	 * @param frameTitle ウィンドウタイトル
	 */
	public void setFrameTitle(String frameTitle) {
		this.frameTitle = frameTitle;
		
		// The dirty marker goes between the name and the application title, e.g. "memo" becomes
		// "memo(更新) - " + DEFAULT_TITLE while unsaved.
		String dirty = "";
		if (context.isDirty()) {
			dirty = "(更新)";
		}
		this.setTitle(frameTitle + dirty  + " - " + DEFAULT_TITLE);
	}

	/**
	 * タスクを開始し、完了を待つ.
	 *
	 * @param task タスク
	 */
	public void startTaskAndWait(Task task) {
		// Runs the task through a ProgressDialog instead of the background queue that startTask
		// uses.
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.start(task);
	}

	/**
	 * タスクをワーカーリストに登録する.<br/>
	 * <br/>
	 * タスクを登録した場合、これらのタスクは処理登録順に実行されるように <br/>
	 * ワーカーリストに登録される.
	 *
	 * @param worker タスク
	 */
	public void startTask(Task worker) {
		// Tasks run one at a time in the order they were queued, on the manager's thread.
		this.taskManager.startTask(worker);
	}

	@Override
	public void modelChanged(TreeEditorPanel source) {
	}

	@Override
	public void structureChanged(TreeEditorPanel source) {
	}

	@Override
	public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int colIndex) {
	}

	/**
	 * Repaints the whole frame so the new selection rendering is visible.
	 */
	@Override
	public void selectionRendererChanged(TreeEditorPanel source) {
		// レンダラ更新に応じて再描画.
		this.repaint();
	}

	/**
	 * The event copies the selection when it is built, so listeners see the selection as it was
	 * when the event fired.
	 */
	@Override
	public void selectionChanged(TreeEditorPanel source) {
		// 選択イベントを通知.
		this.jsListeners.notify(new SelectionEvent(source));
	}

	/**
	 * タイトル部分がマウスクリックされた場合に、JSイベントを通知する.
	 * 
	 * @param node クリックされたTreeNode
	 * @param event マウスイベント
	 */
	public void notifyMouseClicked(TreeNode node, MouseEvent event) {
		if ((node == null) || (event == null)) {
			throw new IllegalArgumentException();
		}
		// Only click counts 1 and 2 produce events; a triple click sends nothing.
		if (event.getClickCount() == 1) {
			// クリックイベントを通知.
			this.jsListeners.notify(new NodeEvent(CLICK, node));
		} else if (event.getClickCount() == 2) {
			// ダブルクリックイベントを通知.
			this.jsListeners.notify(new NodeEvent(DBLCLICK, node));
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Prints the frame when it is finalized.
		System.out.println("finalize: " + this.toString());
	}

	/**
	 * ウィジットの状態とモデルの内部状態が合致しているかを検証する.<br/>
	 * <br/>
	 * 再帰的に呼び出される.
	 *
	 * @param out 結果出力先
	 * @param node 検証対象ノード
	 * @return 整合していればtrue、それ以外の場合はfalse
	 */
	private boolean verifyStructure(PrintStream out, TreeNode node) {
		boolean br;
		if ((out == null) || (node == null)) {
			throw new IllegalArgumentException();
		}
		// A node with no widget panel is reported but does not stop the walk, so every such node
		// gets a line.
		TreeNodePanel panel = this.editPanel.getPanel(node);
		boolean valid = true;
		if (panel == null) {
			out.println("TreeNodePanel is not found: " + node);
			valid = false;
		}
		for (int i = 0; i < node.getChildrenCount(); i++) {
			TreeNode childNode = node.getChild(i);
			// Any failing descendant makes the whole subtree invalid.
			br = this.verifyStructure(out, childNode);
			if (!br) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * リスナーに対してフレーム開始を通知する.
	 */
	private void notifyFrameStarted() {
		// Listeners are called in the order they were added.
		for (int i = 0; i < this.listenerList.size(); i++) {
			TreeEditorFrameListener l = this.listenerList.get(i);
			l.frameStarted(this);
		}
	}

	/**
	 * リスナーに対してフレーム停止を通知する.
	 */
	private void notifyFrameStopped() {
		// Listeners are called in the order they were added, after the window has been disposed.
		for (int i = 0; i < this.listenerList.size(); i++) {
			TreeEditorFrameListener l = this.listenerList.get(i);
			l.frameStopped(this);
		}
	}

	/**
	 * コンテキストリストナー.
	 *
	 */
	private class ContextListenerImpl implements TreeEditorContextListener {
		/**
		 * The owner is the same frame as the enclosing instance.
		 */
		private TreeEditorFrame owner;
		public ContextListenerImpl(TreeEditorFrame owner) {
			this.owner = owner;
		}
		@Override
		public void configUpdated(TreeEditorContext context) {
			// editPanel is null before start and after close.
			if (TreeEditorFrame.this.editPanel == null) {
				// エディットパネルが未作成または破棄済みの場合は何もしない.
				return;
			}
			TreeEditorFrame.this.editPanel.repaintAll();
		}
		@Override
		public void dirtyChanged(TreeEditorContext context) {
			// Re-applies the stored title so the dirty marker appears or goes away.
			this.owner.setFrameTitle(this.owner.frameTitle);
		}
	}

	/**
	 * ウィンドウアダプタ実装.
	 *
	 */
	private class WindowListenerImpl extends WindowAdapter implements ComponentListener {
		/**
		 * コンストラクタ.
		 */
		public WindowListenerImpl() {
		}

		@Override
		public void windowClosing(WindowEvent we) {
			// Goes through a normal close, which can still be cancelled at the save prompt.
			TreeEditorFrame.this.close(false);
		}
		@Override
		public void componentHidden(ComponentEvent ev) {
		}
		@Override
		public void componentMoved(ComponentEvent ev) {
			this.saveBounds();
		}
		@Override
		public void componentResized(ComponentEvent ev) {
			this.saveBounds();
		}
		@Override
		public void componentShown(ComponentEvent ev) {
		}

		/**
		 * ウィンドウ範囲を保存する.
		 */
		private void saveBounds() {
			// Maximized or iconified bounds are not saved, so the stored normal size survives
			// them.
			if (TreeEditorFrame.this.getExtendedState() != NORMAL) {
				// 通常状態以外ではウィンドウ座標を保存しない.
				return;
			}
			Rectangle oldRect = TreeEditorFrame.this.context.getWindowRect();
			Rectangle rect = TreeEditorFrame.this.getBounds();
			// Skips writing the config when the bounds are unchanged; relies on the context always
			// returning a rectangle.
			if (oldRect.equals(rect)) {
				// 位置が変更されていなければ無視.
				return;
			}
			// Saves immediately on each real move or resize.
			TreeEditorFrame.this.context.setWindowRect(rect);
			TreeEditorFrame.this.context.saveConfig();
		}
	}

	/**
	 * タスクマネジャ.
	 *
	 */
	private class TaskManager implements Runnable {
		/**
		 * The waiting thread wakes at least once a minute to check for disposal; dispose and
		 * startTask wake it sooner.
		 */
		private static final long TIMEOUT = 60 * 1000L;

		private boolean disposed;
		private ArrayList<Task> workers;

		/**
		 * コンストラクタ.<br/>
		 * <br/>
		 * タスク実行スレッドを起動する.
		 */
		public TaskManager() {
			this.disposed = false;
			this.workers = new ArrayList<Task>();
			// A daemon thread, so it does not keep the JVM running; it starts in the frame's
			// constructor, before the status bar exists.
			Thread daemon = new Thread(this);
			daemon.setDaemon(true);
			daemon.start();
		}

		/**
		 * リソースを破棄する.<br/>
		 */
		public synchronized void dispose() {
			// Sets the flag and wakes the thread; popWorker returns null only when the queue is
			// empty and the flag is set.
			this.disposed = true;
			this.notifyAll();
		}

		@Override
		public void run() {
			try {
				Task worker = null;
				// The loop ends only when popWorker returns null after dispose.
				while ((worker = this.popWorker()) != null) {
					try {
						// The status bar is written from this worker thread, so tasks should be
						// queued only after start has created it.
						TreeEditorFrame.this.statusLabel.setText(worker.getName());
						TreeEditorFrame.this.statusProgressBar.setIndeterminate(true);
						// NullTaskStatus is passed, so progress is shown only as an indeterminate
						// bar.
						worker.run(new NullTaskStatus());
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						// Status is reset only when the queue is empty, so back-to-back tasks keep
						// the bar running.
						if (!this.hasWorkers()) {
							TreeEditorFrame.this.statusProgressBar.setIndeterminate(false);
							TreeEditorFrame.this.statusLabel.setText(MESSAGE_STATUS_DEFAULT);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * タスクを開始する.
		 *
		 * @param worker タスク
		 */
		public synchronized void startTask(Task worker) {
			this.workers.add(worker);
			this.notifyAll();
		}

		/**
		 * ワーカーリストからワーカーを取り出す.<br/>
		 * <br/>
		 * ワーカーリストが空の場合はリスト追加通知を受けるまで待つ.
		 *
		 * @return ワーカー
		 */
		private synchronized Task popWorker() {
			// Waits while the queue is empty; interrupts are ignored and the loop re-checks.
			while (this.workers.size() == 0) {
				if (this.disposed) {
					return null;
				}
				try {
					this.wait(TIMEOUT);
				} catch (InterruptedException e) {
				}
			}
			// First in, first out: the oldest task is taken first.
			Task result = this.workers.get(0);
			this.workers.remove(0);
			return result;
		}

		private synchronized boolean hasWorkers() {
			if (this.workers.size() == 0) {
				return false;
			}
			return true;
		}
	}

	/**
	 * スクロールペインの大きさ変更に応じてパネルの描画とスクロールバーの移動を行う.
	 *
	 */
	private class ScrollPaneResizeListener extends ComponentAdapter implements AdjustmentListener {
		private TreeEditorPanel panel;
		private JScrollPane scrollPane;
		
		/**
		 * コンストラクタ.
		 *
		 * @param panel パネル
		 * @param scrollPane スクロールペイン
		 */
		public ScrollPaneResizeListener(TreeEditorPanel panel, JScrollPane scrollPane) {
			if ((panel == null) || (scrollPane == null)) {
				throw new IllegalArgumentException();
			}
			this.panel = panel;
			this.scrollPane = scrollPane;
			// Before layout the pane's height is 0, so both increments start at 0 until the first
			// resize event.
			this.adjustScrollBar();
			// Horizontal scrolling moves the level marker by the same offset, keeping it aligned
			// with the content.
			scrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
		}
		
		@Override
		public void componentResized(ComponentEvent e) {
			this.adjustScrollBar();
			// 移動完了後にパネル描画.
			this.panel.repaintAll();
		}

		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			this.panel.getLevelMarker().setHorizontalOffset(e.getValue());
		}

		/**
		 * スクロールバーの各種設定を行う.
		 */
		private void adjustScrollBar() {
			int height = this.scrollPane.getSize().height;

			// Increments scale with the viewport and are truncated, e.g. height 600 gives a unit
			// of 30 and a block of 150.
			this.scrollPane.getVerticalScrollBar().setUnitIncrement((int)(VERTICAL_UNIT_INCREMENT_RATIO * height));

			this.scrollPane.getVerticalScrollBar().setBlockIncrement((int)(VERTICAL_BLOCK_INCREMENT_RATIO * height));
			this.panel.repaintAll();
		}
	}
	
	/**
	 *
	 * 選択/非選択を表すイベントオブジェクト.
	 *
	 */
	public class SelectionEvent extends AbstractJSEvent {
		private TreeEditorPanel panel;
		private TreeNode[] selected;
		private TreeNode[] toplevelSelected;

		/**
		 * コンストラクタ.
		 *
		 * @param panel パネル
		 */
		public SelectionEvent(TreeEditorPanel panel) {
			if (panel == null) {
				throw new IllegalArgumentException();
			}
			this.panel = panel;
			// Both selection lists are copied at construction, so the event reports the selection
			// at firing time.
			this.selected = panel.getSelectedNodes(0);
			this.toplevelSelected = panel.getSelectedNodes(1);
		}

		@Override
		public String getType() {
			return SELECT;
		}

		/**
		 * 選択されたノードを取得する.
		 *
		 * @return 選択されたJSTreeNode配列
		 */
		public JSTreeNode[] getSelectedNodes() {
			TreeNode[] nodes = this.selected;
			// No selection gives an empty array, never null.
			if (nodes == null) {
				return new JSTreeNode[0];
			}
			JSTreeNode[] ret = new JSTreeNode[nodes.length];
			for (int i = 0; i < nodes.length; i++) {
				// Nodes are converted on every call against the panel's current model, and each
				// call returns a new array.
				ret[i] = getJSTreeNode(this.panel.getModel(), nodes[i]);
			}
			return ret;
		}

		/**
		 * 選択されたトップレベルノードを取得する.
		 *
		 * @return 選択されたJSTreeNode配列
		 */
		public JSTreeNode[] getToplevelSelectedNodes() {
			TreeNode[] nodes = this.toplevelSelected;
			// No selection gives an empty array, never null.
			if (nodes == null) {
				return new JSTreeNode[0];
			}
			JSTreeNode[] ret = new JSTreeNode[nodes.length];
			for (int i = 0; i < nodes.length; i++) {
				ret[i] = getJSTreeNode(this.panel.getModel(), nodes[i]);
			}
			return ret;
		}
	}
	
	/**
	 * ノードクリック/ダブルクリックを表すイベントオブジェクト.
	 *
	 */
	public class NodeEvent extends AbstractJSEvent {
		private String name;
		private TreeNode node;

		/**
		 * コンストラクタ.
		 *
		 * @param name タイプ名
		 * @param node クリックされたノード
		 */
		public NodeEvent(String name, TreeNode node) {
			if ((name == null) || (node == null)) {
				throw new IllegalArgumentException();
			}
			this.name = name;
			this.node = node;
		}
		
		@Override
		public String getType() {
			return this.name;
		}

		/**
		 * ソースノードを取得する.
		 *
		 * @return ソースノード
		 */
		public JSTreeNode getSource() {
			// The frame's model is read when this is called, not when the event was created.
			return getJSTreeNode(TreeEditorFrame.this.getModel(), this.node);
		}
	}
}
