/*
 * Host object exposed to scripts as the global "window". It keeps its owning `JSAppContext`, its
 * scope and its `TreeEditorFrame`, and forwards runner, application and component registration to
 * the owner. File lookups go to the `JSRunner` and encrypted streams to a `CSManager`. Menu-bar,
 * popup and tool-bar wrappers are built on first access and cached. Every `on*` property and
 * `addEventListener`/`removeEventListener` share one `JSEventListenerPropertiesImpl`, keyed by
 * event name, which `dispose` releases.
 */
package jp.drarelor.treeeditor.js;

import com.google.inject.Injector;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import jp.drarelor.rhino.ScriptableObjectFactory;
import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.attachment.JSFileThumbnailFactoryManager;
import jp.drarelor.treeeditor.js.io.JSFormatManager;
import jp.drarelor.treeeditor.js.model.JSTreeNodeList;
import jp.drarelor.treeeditor.js.swing.JSSwingComponent;
import jp.drarelor.treeeditor.js.swing.JSSwingMenu;
import jp.drarelor.treeeditor.js.swing.JSSwingMenuBar;
import jp.drarelor.treeeditor.js.swing.JSSwingMenuItem;
import jp.drarelor.treeeditor.js.swing.JSSwingToolBar;
import jp.drarelor.treeeditor.js.swing.JSSwingToolBarItem;
import jp.drarelor.treeeditor.op.CompositeOp;
import jp.drarelor.treeeditor.ui.CustomToolBarGroup;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class JSWindow implements ToplevelObject, JSAppContext, ScriptableObjectFactory {


	/*--- table of contents
	 * owner
	 * scope
	 * frame
	 * menuContainer
	 * popupMenu
	 * toolBar
	 * eventListenerProps
	 * csManager
	 */

	private JSAppContext owner;

	/**
	 * Scope given at construction. Actions built by the menu and tool-bar containers bind to it,
	 * and `getThis` wraps the window in it.
	 */
	private Scriptable scope;

	private TreeEditorFrame frame;

	/**
	 * Null until the first `getMenu` call; `popupMenu` and `toolBar` likewise stay null until
	 * `getPopup` and `getToolBar`.
	 */
	private MenuContainer menuContainer;

	private JSPopupMenu popupMenu;

	private ToolBarContainer toolBar;

	/**
	 * Set to null by `dispose`, after which the `on*` accessors and `add`/`removeEventListener`
	 * must not be called.
	 */
	private JSEventListenerPropertiesImpl eventListenerProps;

	private CSManager csManager;


	public JSWindow(JSAppContext owner, Scriptable scope, TreeEditorFrame frame) {
		if(owner == null || scope == null || frame == null)
			throw new IllegalArgumentException();

		this.owner = owner;
		this.scope = scope;
		this.frame = frame;
		this.menuContainer = null;
		this.popupMenu = null;
		this.toolBar = null;
		// Must follow the assignment of `this.owner`, because the listener-properties constructor
		// calls this window's `getJSRunner`, which delegates to `owner`.
		this.eventListenerProps = new JSEventListenerPropertiesImpl(frame, this);
		JSRunner jsRunner = owner.getJSRunner();
		csManager = new CSManager(jsRunner);
	}

	public void dispose() {
		// The null check makes a second `dispose` call a no-op.
		if(eventListenerProps != null) {
			eventListenerProps.dispose();
			eventListenerProps = null;
		}
	}

	@Override
	public CompositeOp getOwnerOp() {
		// Read from the current `JSContext` rather than from this window, so the result depends on
		// which script context is active at call time; the same holds for `getFileManager`.
		return JSContext.getCurrentContext().getOperation();
	}

	@Override
	public FileManager getFileManager() {
		return JSContext.getCurrentContext().getFileManager();
	}

	public TreeEditorFrame getCore() {
		return frame;
	}

	public JFrame getSwingFrame() {
		// Returns the same object as `getCore`, typed as a plain `JFrame`.
		return frame;
	}

	@Override
	public Scriptable getScope() {
		return scope;
	}

	@Override
	public JSRunner getJSRunner() {
		return owner.getJSRunner();
	}

	@Override
	public JSApp getMyApplication() {
		return owner.getMyApplication();
	}

	@Override
	public <T> void registerJSComponent(T core, JSComponent.AttachContext<T> context) {
		if(core == null || context == null)
			throw new IllegalArgumentException();

		owner.registerJSComponent(core, context);
	}

	@Override
	public <T> void unregisterJSComponent(T core) {
		if(core == null)
			throw new IllegalArgumentException();

		owner.unregisterJSComponent(core);
	}

	public Injector getInjector() {
		return frame.getInjector();
	}

	public File getFile(String path) {
		if(path == null)
			throw new IllegalArgumentException();

		JSRunner jsRunner = owner.getJSRunner();
		// How the path is resolved is left entirely to the runner; `getPersistentFile` does the
		// same through the runner's persistent lookup.
		return jsRunner.getFile(path);
	}

	public File getPersistentFile(String path) {
		if(path == null)
			throw new IllegalArgumentException();

		JSRunner jsRunner = owner.getJSRunner();
		return jsRunner.getPersistentFile(path);
	}

	public InputStream openEncryptedInputStream(String path)
	throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
		if(path == null)
			throw new IllegalArgumentException();

		// `CSManager` was built from the runner in the constructor; each call opens a fresh stream
		// that the caller must close.
		return csManager.openInputStream(path);
	}

	public OutputStream openEncryptedOutputStream(String path)
	throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
		if(path == null)
			throw new IllegalArgumentException();

		return csManager.openOutputStream(path);
	}

	public JSSettings getSettings() {
		JSRunner jsRunner = owner.getJSRunner();
		return jsRunner.getSettings();
	}

	public Object getMenu() {
		if(menuContainer == null) {
			// The bar's menus are scanned only once, in the `MenuContainer` constructor, so menus
			// added to the frame's bar later are never exposed as file, edit or help.
			menuContainer = new MenuContainer(
					this, frame.getJMenuBar());
		}
		return menuContainer;
	}

	public Object getPopup() {
		if(popupMenu == null) {
			popupMenu = new JSPopupMenu(this, this);
		}
		return popupMenu;
	}

	public Object getToolBar() {
		if(toolBar == null) {
			toolBar = new ToolBarContainer(this, frame.getCustomToolBar());
		}
		return toolBar;
	}

	public JSChildNodes<JSComponent<TreeNode>> getSelectedNodes() {
		// `SELECTED_ALL` returns every selected node, while `getToplevelSelectedNodes` asks for
		// `SELECTED_ROOT_ONLY`. Both return null, not an empty list, when nothing is selected.
		TreeNode[] nodes = frame.getITreeEditorPanel().getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
		if(nodes == null)
			return null;

		if(nodes.length == 0)
			return null;

		return new JSTreeNodeList(this, frame.getModel(), nodes);
	}

	public JSChildNodes<JSComponent<TreeNode>> getToplevelSelectedNodes() {
		TreeNode[] nodes = frame.getITreeEditorPanel().getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);
		if(nodes == null)
			return null;

		if(nodes.length == 0)
			return null;

		return new JSTreeNodeList(this, frame.getModel(), nodes);
	}

	// scriptable
	public Object getOninitialize() {
		// Each `on*` pair maps the property to the event name without its "on" prefix:
		// `window.onclose = f` stores `f` under "close", and reading `window.onclose` returns what
		// is stored there.
		return eventListenerProps.get("initialize");
	}

	// scriptable
	public void setOninitialize(Object f) {
		eventListenerProps.set("initialize", f);
	}

	// scriptable
	public Object getOnclose() {
		return eventListenerProps.get("close");
	}

	// scriptable
	public void setOnclose(Object f) {
		eventListenerProps.set("close", f);
	}

	// scriptable
	public void setOnopen(Object f) {
		eventListenerProps.set("open", f);
	}

	// scriptable
	public Object getOnopen() {
		return eventListenerProps.get("open");
	}

	// scriptable
	public void setOnclick(Object f) {
		eventListenerProps.set("click", f);
	}

	// scriptable
	public Object getOnclick() {
		return eventListenerProps.get("click");
	}

	// scriptable
	public void setOndblclick(Object f) {
		eventListenerProps.set("dblclick", f);
	}

	// scriptable
	public Object getOndblclick() {
		return eventListenerProps.get("dblclick");
	}

	// scriptable
	public void setOnselect(Object f) {
		eventListenerProps.set("select", f);
	}

	// scriptable
	public Object getOnselect() {
		return eventListenerProps.get("select");
	}

	// scriptable
	public void setOnhoiststart(Object f) {
		// Hoisting events follow the same pattern as the others, under the names "hoiststart" and
		// "hoistend".
		eventListenerProps.set("hoiststart", f);
	}

	// scriptable
	public Object getOnhoiststart() {
		return eventListenerProps.get("hoiststart");
	}

	// scriptable
	public void setOnhoistend(Object f) {
		eventListenerProps.set("hoistend", f);
	}

	// scriptable
	public Object getOnhoistend() {
		return eventListenerProps.get("hoistend");
	}

	@Override
	public ITreeNodePanel getPanelByNode(TreeNode node) {
		if(node == null)
			throw new IllegalArgumentException();

		// Asks the frame's `TreeEditorPanel` for the panel showing this node.
		TreeEditorPanel panel = frame.getTreeEditorPanel();
		return panel.getPanel(node);
	}

	// scriptable
	public void addEventListener(String name, Object f) {
		if(name == null || f == null)
			throw new IllegalArgumentException();

		// The name is passed as given, with no "on" prefix, into the same store the `on*`
		// properties use.
		eventListenerProps.add(name, f);
	}

	// scriptable
	public void removeEventListener(String name, Object f) {
		if(name == null || f == null)
			throw new IllegalArgumentException();

		eventListenerProps.remove(name, f);
	}

	public JSFormatManager getFormatManager() {
		// A new manager is built on every call, unlike the cached menu, popup and tool-bar
		// wrappers; `getThumbnailManager` behaves the same way.
		return new JSFormatManager(this, owner.getJSRunner(), frame);
	}

	public JSFileThumbnailFactoryManager getThumbnailManager() {
		return new JSFileThumbnailFactoryManager(this, owner.getJSRunner(), frame);
	}

	@Override
	public TreeEditorContext getContext() {
		return frame.getContext();
	}

	// return new instance
	public Object create(Scriptable scope) throws RhinoException {
		if(scope == null)
			throw new IllegalArgumentException();

		// The new window shares owner and frame but gets its own event-listener store, `CSManager`
		// and empty menu and tool-bar caches.
		return new JSWindow(owner, scope, frame);
	}

	// inner class


	public class MenuContainer extends JSSwingMenuBar implements JSMenu<Component> {

		/*--- table of contents
		 * owner
		 * fileMenu
		 * editMenu
		 * helpMenu
		 */

		private JSWindow owner;

		/**
		 * `fileMenu`, `editMenu` and `helpMenu` stay null when the bar holds fewer than one, two
		 * or three `JMenu`s respectively.
		 */
		private JSSwingMenu fileMenu;

		private JSSwingMenu editMenu;

		private JSSwingMenu helpMenu;


		public MenuContainer(JSWindow owner, JMenuBar menuBar) {
			// The superclass call must come first, so the null check only runs after
			// `JSSwingMenuBar` has already received the arguments.
			super(owner, menuBar);
			if(owner == null || menuBar == null)
				throw new IllegalArgumentException();

			this.owner = owner;
			this.fileMenu = null;
			this.editMenu = null;
			this.helpMenu = null;

			init(owner, menuBar);
		}

		public JSSwingMenu getFile() {
			return fileMenu;
		}

		public JSSwingMenu getEdit() {
			return editMenu;
		}

		public JSSwingMenu getHelp() {
			return helpMenu;
		}

		@Override
		public JSComponent<Component> createMenuItem(String text, Object Object) {
			if(text == null || Object == null)
				throw new IllegalArgumentException();

			// The callback object and text become an `ActionDef` bound to the window's scope; the
			// widget is then built against the frame and its injector.
			ActionDef def = JSActionDef.create(
					owner.getJSRunner(), JSWindow.this.scope, text, Object, 0);

			JMenuItem item = WidgetMaker.createMenuItem(JSWindow.this.frame, def, JSWindow.this.getInjector());

			return new JSSwingMenuItem(owner, item);
		}

		@Override
		public JSComponent<Component> createSeparator() {
			return new JSSwingComponent(owner, new JSeparator());
		}


		@Override
		public JSContainer<Component> createMenuContainer(String text) {
			if(text == null)
				throw new IllegalArgumentException();

			// The new menu is returned unattached; the caller decides where to add it.
			return new JSSwingMenu(owner, new JMenu(text));
		}

		// the first three menus of the bar are taken as file, edit and help
		private void init(JSWindow owner, JMenuBar menuBar) {
			if(owner == null)
				throw new IllegalArgumentException();

			ArrayList<JMenu> menus = new ArrayList<JMenu>();
			// Non-menu components of the bar, such as glue or buttons, are skipped so that only
			// real menus are counted.
			for(int i = 0; i < menuBar.getComponentCount(); i ++) {
				Component comp = menuBar.getComponent(i);
				if(comp instanceof JMenu) {
					menus.add((JMenu)comp);
				}
			}
			// For a bar holding [menu A, glue, menu B], file is A, edit is B and help stays null;
			// a fourth or later menu is ignored.
			for(int i = 0; i < menus.size(); i ++) {
				if(i == 0) {
					fileMenu = new JSSwingMenu(owner, menus.get(0));
				}
				else if(i == 1) {
					editMenu = new JSSwingMenu(owner, menus.get(1));
				}
				else if(i == 2) {
					helpMenu = new JSSwingMenu(owner, menus.get(2));
				}
			}
		}
	}

	public class ToolBarContainer extends JSSwingToolBar implements JSToolBar<Component> {

		/*--- table of contents
		 * owner
		 */

		private JSWindow owner;


		/**
		 * Wraps the frame's `CustomToolBarGroup` rather than a Swing tool bar.
		 */
		public ToolBarContainer(JSWindow owner, CustomToolBarGroup menuBar) {
			super(owner, menuBar);
			if(owner == null || menuBar == null)
				throw new IllegalArgumentException();

			this.owner = owner;
		}

		@Override
		public JSComponent<Component> createToolBarItem(String text, Object Object) {
			if(text == null || Object == null)
				throw new IllegalArgumentException();

			// Built the same way as a menu item, but `WidgetMaker` produces a `JButton`.
			ActionDef def = JSActionDef.create(
					owner.getJSRunner(), JSWindow.this.scope, text, Object, 0);

			JButton item = WidgetMaker.createButton(JSWindow.this.frame, def, JSWindow.this.getInjector());

			return new JSSwingToolBarItem(owner, item);
		}

		@Override
		public JSComponent<Component> createSeparator() {
			return new JSSwingComponent(owner, new JSeparator());
		}


		public JSContainer<Component> createMenuContainer(String text) {
			if(text == null)
				throw new IllegalArgumentException();

			return new JSSwingMenu(owner, new JMenu(text));
		}
	}

	private class JSEventListenerPropertiesImpl extends JSEventListenerProperties {

		/*--- table of contents
		 * owner
		 */

		private JSWindow owner;


		public JSEventListenerPropertiesImpl(TreeEditorFrame frame, JSWindow owner) {
			// The frame is passed as both the second and the third superclass argument.
			super(owner.getJSRunner(), frame, frame);
			this.owner = owner;
		}

		@Override
		public Scriptable getThis() {
			// The window is wrapped using the runner's currently executing `Context`, so handlers
			// get it as `this`. Calling this outside a running script throws
			// `IllegalStateException`.
			WrapFactory wf = new WrapFactory();
			Context cx = owner.getJSRunner().getExecutingContext();
			if(cx == null)
				throw new IllegalStateException();
			return wf.wrapAsJavaObject(cx, JSWindow.this.scope, owner, owner.getClass());
		}
	}
}
