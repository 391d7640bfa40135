/*
 * Java object exposed to scripts as the global window. It gives access to the frame, file lookup,
 * encrypted streams, settings, menus, the current selection and event handlers. The runner, scope
 * and frame come from the constructor, which also builds the event-listener store and the
 * CSManager. The menu bar and popup wrappers are created on first access and kept for later calls.
 * The onX properties read and write handlers by event name through get and set, while
 * addEventListener and removeEventListener call add and remove on the same store. getOwnerOp and
 * getFileManager ask the current JSContext instead of reading a field.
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
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.js.model.JSTreeNodeList;
import jp.drarelor.treeeditor.js.swing.JSSwingComponent;
import jp.drarelor.treeeditor.js.swing.JSSwingMenu;
import jp.drarelor.treeeditor.js.swing.JSSwingMenuBar;
import jp.drarelor.treeeditor.js.swing.JSSwingMenuItem;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Rhino版JavaScriptのwindowオブジェクト
 */
public class JSWindow implements ToplevelObject {

    /**
     * JSRunnerオブジェクト
     */
    private JSRunner jsRunner;

    /**
     * Rhinoスコープ
     */
    private Scriptable scope;
    
    /**
     * TreeEditorフレーム
     */
    private TreeEditorFrame frame;
    
    /**
     * JSメニューバーオブジェクト
     */
    private MenuContainer menuContainer;
    
    /**
     * JSポップアップメニューオブジェクト
     */
    private JSPopupMenu popupMenu;
    
    /**
     * JSEventListenerProperties
     */
    private JSEventListenerPropertiesImpl eventListenerProps;
    
    /**
     * CSManager
     */
    private CSManager csManager;
    
    
    /**
     * コンストラクタ
     *
     * @param jsRunner
     * @param scope
     * @param frame
     */
    public JSWindow(JSRunner jsRunner, Scriptable scope, TreeEditorFrame frame) {
        
        // All three arguments are required, and none of the fields set here is changed after
        // construction.
        if ((jsRunner == null) || (scope == null) || (frame == null)) {
            throw new IllegalArgumentException();
        }
        
        this.jsRunner = jsRunner;
        this.scope = scope;
        this.frame = frame;
            
        // These stay null until getMenu or getPopup is first called.
        menuContainer = null;
        popupMenu = null;
        
        // The inner class constructor reads jsRunner from this enclosing object, so jsRunner must
        // be assigned before this line.
        eventListenerProps = new JSEventListenerPropertiesImpl(frame, this);
        
        // The CSManager is built from the same runner and serves the encrypted stream methods
        // below.
        csManager = new CSManager(jsRunner);
    }
    
    
    /**
     * 破棄する
     */
    public void dispose() {
        // The null check makes a second dispose call do nothing.
        if (eventListenerProps != null) {
            eventListenerProps.dispose();
            eventListenerProps = null;
        }
    }
    

    @Override
    public CompositeOp getOwnerOp() {
        // The operation comes from whichever JSContext is current when the method is called, so
        // the result can change between calls.
        JSContext jsContext = JSContext.getCurrentContext();
        return jsContext.getOperation();
    }

    
    @Override
    public FileManager getFileManager() {
        JSContext jsContext = JSContext.getCurrentContext();
        return jsContext.getFileManager();
    }
    
    
    /**
     * TreeEditorFrameを取得する
     *
     * @return
     */
    public TreeEditorFrame getCore() {
        return frame;
    }
    
    
    /**
     * JFrameを取得する
     *
     * @return
     */
    public JFrame getSwingFrame() {
        // The same frame object that getCore returns, typed here as a Swing JFrame.
        return frame;
    }
    
    
    /**
     * スコープを取得する
     *
     * @return
     */
    public Scriptable getScope() {
        return scope;
    }
    
    
    /**
     * JSRunnerを取得する
     *
     * @return
     */
    public JSRunner getJSRunner() {
        return jsRunner;
    }
    
    
    /**
     * インジェクタを取得する
     *
     * @return
     */
    public Injector getInjector() {
        return frame.getInjector();
    }
    
    
    /**
     * ファイルを取得する。
     *
     * @param path
     * @return
     */
    public File getFile(String path) {
        
        if (path == null) {
            throw new IllegalArgumentException();
        }
        
        // Path resolution is done by the runner. JSUtils.importFile also resolves its paths
        // through this method.
        return jsRunner.getFile(path);
    }


    /**
     * 永続化ディレクトリからファイルを取得する。
     *
     * @param path
     * @return
     */
    public File getPersistentFile(String path) {
        
        if (path == null) {
            throw new IllegalArgumentException();
        }
        
        // Same as getFile, but the path is resolved by the runner's persistent-file lookup.
        return jsRunner.getPersistentFile(path);
    }
    
    
    /**
     * 暗号化されたファイルを読み込むInputStreamを取得する。
     *
     * @param path
     * @return
     * @throws NoSuchPaddingException 
     * @throws InvalidKeyException 
     * @throws NoSuchAlgorithmException 
     */
    public InputStream openEncryptedInputStream(String path) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        
        if (path == null) {
            throw new IllegalArgumentException();
        }

        // CSManager opens the stream, and its checked crypto and IO exceptions are passed on to
        // the caller unchanged.
        return csManager.openInputStream(path);
    }
    
    
    /**
     * 暗号化を行って出力するためのOutputStreamを取得する。
     *
     * @param path
     * @return
     * @throws NoSuchPaddingException 
     * @throws InvalidKeyException 
     * @throws NoSuchAlgorithmException 
     */
    public OutputStream openEncryptedOutputStream(String path) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        
        if (path == null) {
            throw new IllegalArgumentException();
        }
        
        return csManager.openOutputStream(path);
    }
    
    
    /**
     * JSSettingsオブジェクトを取得する
     *
     * @return
     */
    public JSSettings getSettings() {
    	return jsRunner.getSettings();
    }
    
    
    /**
     * JavaScriptメニューオブジェクトを取得する
     *
     * @return
     */
    public Object getMenu() {
        // The wrapper is built once from the frame's current JMenuBar. JMenus added to the bar
        // later are therefore not picked up as file, edit or help menus.
        if (menuContainer == null) {
            menuContainer = new MenuContainer(this, frame.getJMenuBar());
        }
        return menuContainer;
    }
    
    
    /**
     * JavaScriptポップアップオブジェクトを取得する
     *
     * @return
     */
    public Object getPopup() {
        if (popupMenu == null) {
            popupMenu = new JSPopupMenu(this);
        }
        return popupMenu;
    }
    
    
    /**
     * 現在選択しているノードを取得する。
     *
     * @return
     */
    public JSChildNodes<JSComponent<TreeNode>> getSelectedNodes() {
        
        // The selection is read from the editor panel on every call, and the nodes are wrapped
        // together with the frame's model.
        TreeNode[] nodes = frame.getTreeEditorPanel().getSelectedNodes(0);
        if (nodes == null) {
            return null;
        }
        // 要素数が0の場合もnullを返す
        if (nodes.length == 0) {
            return null;
        }
        
        return new JSTreeNodeList(this, frame.getModel(), nodes);
    }


    /**
     * 現在選択しているTOPレベルのノードを取得する。
     *
     * @return
     */
    public JSChildNodes<JSComponent<TreeNode>> getToplevelSelectedNodes() {
        
        // Differs from getSelectedNodes only in the argument passed to the panel's
        // getSelectedNodes.
        TreeNode[] nodes = frame.getTreeEditorPanel().getSelectedNodes(1);
        if (nodes == null) {
            return null;
        }
        // 要素数が0の場合もnullを返す
        if (nodes.length == 0) {
            return null;
        }
        
        return new JSTreeNodeList(this, frame.getModel(), nodes);
    }
    
    
    /**
     *  oninitializeプロパティを取得する。
     * @return
     */
    public Callable getOninitialize() {
        // Each onX property maps to the event name without the "on" prefix. For example,
        // window.onclick = f calls set("click", f) on the same store used by addEventListener.
        return eventListenerProps.get("initialize");
    }
    
    /**
     * oninitializeプロパティに値をセットする
     * @param f
     */
    public void setOninitialize(Callable f) {
		eventListenerProps.set("initialize", f);
    }
    
    
    /**
     * oncloseプロパティを取得する。
     *
     * @return
     */
    public Callable getOnclose() {
    	return eventListenerProps.get("close");
    }
    
    
    /**
     * oncloseプロパティに値をセットする
     *
     * @param f
     */
    public void setOnclose(Callable f) {
    	eventListenerProps.set("close", f);
    }


    /**
     * onopenプロパティに値をセットする
     *
     * @param f
     */
    public void setOnopen(Callable f) {
    	eventListenerProps.set("open", f);
    }

    
    /**
     * onopenプロパティを取得する。
     *
     * @return
     */
    public 	Callable getOnopen() {
    	return eventListenerProps.get("open");
    }


    /**
     * onclickプロパティに値をセットする
     *
     * @param f
     */
    public void setOnclick(Callable f) {
    	eventListenerProps.set("click", f);
    }

    
    /**
     * onclickプロパティを取得する。
     *
     * @return
     */
    public 	Callable getOnclick() {
    	return eventListenerProps.get("click");
    }


    /**
     * ondblclickプロパティに値をセットする
     *
     * @param f
     */
    public void setOndblclick(Callable f) {
    	eventListenerProps.set("dblclick", f);
    }

    
    /**
     * ondblclickプロパティを取得する。
     *
     * @return
     */
    public 	Callable getOndblclick() {
    	return eventListenerProps.get("dblclick");
    }


    /**
     * onselectプロパティに値をセットする
     *
     * @param f
     */
    public void setOnselect(Callable f) {
    	eventListenerProps.set("select", f);
    }

    
    /**
     * onselectプロパティを取得する。
     *
     * @return
     */
    public 	Callable getOnselect() {
    	return eventListenerProps.get("select");
    }


    
    @Override
    public TreeNodePanel getPanelByNode(TreeNode node) {
        
        if (node == null) {
            throw new IllegalArgumentException();
        }
        
        // The lookup is handed to the editor panel's own node-to-panel mapping.
        TreeEditorPanel panel = frame.getTreeEditorPanel();
        
        return panel.getPanel(node);
    }
    
    
    /**
     * 指定のイベントリスナを追加する。
     * 
     * @param key
     * @param f
     */
    public void addEventListener(String key, Callable f) {
    	if ((key == null) || (f == null)) {
            throw new IllegalArgumentException();
    	}
    	// The key is passed through unchanged, so it uses the same names as the onX properties,
    	// for example "click".
    	eventListenerProps.add(key, f);
    }


    /**
     * 指定のイベントリスナを削除する。
     * 
     * @param key
     * @param f
     */
    public void removeEventListener(String key, Callable f) {
    	if ((key == null) || (f == null)) {
            throw new IllegalArgumentException();
    	}
    	eventListenerProps.remove(key, f);
    }
    
    
    /**
     * JavaScript用のJMenuBarクラスオブジェクト。
     */
    public class MenuContainer extends JSSwingMenuBar implements JSMenu<Component> {
        
        /**
         * 親オブジェクト
         */
        private JSWindow owner;
        
        /**
         * ファイルメニュー
         */
        private JSSwingMenu fileMenu;
        
        /**
         * 編集メニュー
         */
        private JSSwingMenu editMenu;
        
        /**
         * ヘルプメニュー
         */
        private JSSwingMenu helpMenu;
        
        /**
         * コンストラクタ
         *
         * @param owner
         * @param menuBar
         */
        public MenuContainer(JSWindow owner, JMenuBar menuBar) {
            // Java requires the super call to come first, so JSSwingMenuBar receives the arguments
            // before they are null-checked.
            super(owner, menuBar);
            
            if ((owner == null) || (menuBar == null)) {
                throw new IllegalArgumentException();
            }
            
            this.owner = owner;
            // Each of these stays null when the bar has too few JMenu children to reach its
            // position.
            this.fileMenu = null;
            this.editMenu = null;
            this.helpMenu = null;
            
            this.init(owner, menuBar);
        }
        
        
        /**
         * 「ファイル」メニュー項目を取得する。
         *
         * @return
         */
        public JSSwingMenu getFile() {
            return fileMenu;
        }


        /**
         * 「編集」メニュー項目を取得する。
         *
         * @return
         */
        public JSSwingMenu getEdit() {
            return editMenu;
        }


        /**
         * 「ヘルプ」メニュー項目を取得する。
         *
         * @return
         */
        public JSSwingMenu getHelp() {
            return helpMenu;
        }


        /**
         * メニューオブジェクトを生成する
         *
         * @param text
         * @param callable
         * @return
         */
        public JSComponent<Component> createMenuItem(String text, Callable callable) {
            
            if ((text == null) || (callable == null)) {
                throw new IllegalArgumentException();
            }
            
            // The action carries the window's runner and scope, so the script callable runs in
            // this window's scope when the item fires.
            ActionDef def = new JSActionDef(JSWindow.this.jsRunner,
                    JSWindow.this.scope, text, callable, 0);
            // The item is built here but not added to any menu; the script places the returned
            // wrapper itself.
            JMenuItem item = WidgetMaker.createMenuItem(JSWindow.this.frame, def, JSWindow.this.getInjector());
            return new JSSwingMenuItem(this.owner, item);
        }
        
        
        /**
         * セパレータを作成する
         *
         * @return
         */
        public JSComponent<Component> createSeparator() {
            
            // Each call creates a new JSeparator that is not attached anywhere.
            return new JSSwingComponent(this.owner, new JSeparator());
        }
        
        
        /**
         * メニューを作成する。
         *
         * @return
         */
        public JSContainer<Component> createMenuContainer(String text) {

            if (text == null) {
                throw new IllegalArgumentException();
            }
            
            // The new JMenu is not attached to the menu bar.
            return new JSSwingMenu(this.owner, new JMenu(text));
        }
        
        
        /**
         * 初期化処理
         *
         */
        private void init(JSWindow owner, JMenuBar menuBar) {
            
            if (owner == null) {
                throw new IllegalArgumentException();
            }
            
            // Only JMenu children are collected, so other components in the bar do not shift the
            // positions. A bar holding [JMenu A, glue, JMenu B] gives file A, edit B and help
            // null.
            ArrayList<JMenu> menus = new ArrayList<JMenu>();
            for (int i=0; i<menuBar.getComponentCount(); i++) {
                Component comp = menuBar.getComponent(i);
                if (comp instanceof JMenu) {
                    menus.add((JMenu)comp);
                }
            }
            
            // The first three JMenus are taken in component order, and any beyond the third are
            // ignored.
            for (int i=0; i<menus.size(); i++) {
                
                if (i == 0) {
                    this.fileMenu = new JSSwingMenu(owner, menus.get(0));
                } else if (i == 1) {
                    this.editMenu = new JSSwingMenu(owner, menus.get(1));
                } else if (i == 2) {
                    this.helpMenu = new JSSwingMenu(owner, menus.get(2));
                }
            }
        }
    }


    /**
     * JSEventListenerPropertiesの実装
     */
    private class JSEventListenerPropertiesImpl extends JSEventListenerProperties {

        private JSWindow owner;
        
        /**
         * コンストラクタ
         *
         * @param frame
         * @param owner
         */
        public JSEventListenerPropertiesImpl(TreeEditorFrame frame, JSWindow owner) {
            // The frame is passed for both of the last two parameters, and the runner comes from
            // the enclosing JSWindow.
            super(JSWindow.this.jsRunner, frame, frame);
            this.owner = owner;
        }

        /**
         * JS上のthis
         */
		@Override
		public Scriptable getThis() {
	        // Wraps the owning JSWindow as a Java object in the window's scope, so handlers run
	        // with window as this.
	        WrapFactory wf = new WrapFactory();
	        Context cx = JSWindow.this.jsRunner.getExecutingContext();
	        // A context exists only while the runner is executing, so calling this outside a
	        // script run throws IllegalStateException.
	        if (cx == null) {
	            throw new IllegalStateException();
	        }
	        return wf.wrapAsJavaObject(cx, JSWindow.this.scope, owner, owner.getClass());
		}
    }
    
}
