/*
 * Menu listener that runs a script callback when a menu item fires. It passes the callback an
 * event object for either the focused node (context menu) or the root node (root menu). It also
 * implements ToplevelObject: the operation and file manager it reports come from the current
 * JSContext, while the scope and editor context come from its own fields. setCallback, setType and
 * setScope configure it after injection and before the first action.
 */
package jp.drarelor.treeeditor.js;

import com.google.inject.Inject;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;

/**
 * メニュー選択時にJavaScriptの関数を呼び出すためのActionListener.
 * 
 * 
 */
public class CallbackActionListener extends TreeEditorActionListener implements ToplevelObject {

    private JSRunner jsRunner;
    private Callable callback;
    private int type;
    private Scriptable scope;
    private TreeEditorContext context;
    
    /**
     * オブジェクトを生成する.
     * 
     * @param context コンテキスト
     */
    @Inject
    public CallbackActionListener(TreeEditorContext context) {
        
        if (context == null) throw new IllegalArgumentException();
        
        jsRunner = null;
        scope = null;
        callback = null;
        // Root menu is the type used when setType is never called.
        type = JSActionDef.TYPE_ROOT_MENU;
        
        this.context = context;
    }
    
    /**
     * リスナが呼び出された時に実行するJavaScriptの関数を設定する.
     * 
     * @param callback コールバック
     */
    public void setCallback(JSRunner jsRunner, Callable callback) {
        
        if (jsRunner == null || callback == null) throw new IllegalArgumentException();
        
        this.jsRunner = jsRunner;
        this.callback = callback;
    }
    
    /**
     * メニューの種別を設定する.
     * 
     * @param type 種別
     */
    public void setType(int type) {
        
        this.type = type;
    }
    
    /**
     * 本リスナに関連づけられたスコープを設定する.
     * 
     * @param scope スコープ
     */
    public void setScope(Scriptable scope) {
        
        if (scope == null) throw new IllegalArgumentException();
        
        this.scope = scope;
    }
    
    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent ev) {
        
        if (ev == null) throw new IllegalArgumentException();
        
        // The context is opened before the callback runs and exited in finally whether the
        // callback succeeds or fails.
        JSContext jsContext = new JSContext(parent);
        
        Object event = createEventObject(ev);
        
        try {
            // The event object is the callback's only argument.
            jsRunner.evaluate(callback, new Object[] { event });
        } catch (Throwable e) {
            new ExceptionDialog(parent, e).show();
            return;
        } finally {
            jsContext.exit();
            jsContext = null;
        }
        
    }

    /**{@inheritDoc} */
    @Override
    public CompositeOp getOwnerOp() {

        // Reads the current JSContext rather than a field, so the result depends on which context
        // is active at the time of the call.
        return JSContext.getCurrentContext().getOperation();
    }
    
    /**{@inheritDoc} */
    @Override
    public Scriptable getScope() {

        return scope;
    }
    
    /**{@inheritDoc} */
    @Override
    public FileManager getFileManager() {
        
        return JSContext.getCurrentContext().getFileManager();
    }
    
    /** {@inheritDoc} */
    @Override
    public ITreeNodePanel getPanelByNode(TreeNode node) {

        if (node == null) throw new IllegalArgumentException();
        
        TreeEditorPanel panel = parent.getTreeEditorPanel();
        return panel.getPanel(node);
    }

    /** {@inheritDoc} */
    @Override
    public TreeEditorContext getContext() {

        return context;
    }

    private Object createEventObject(ActionEvent ev) {
        
        if (ev == null) throw new IllegalArgumentException();
        
        // Example: a context menu opened while a child node has focus passes that child; a root
        // menu passes the root node whatever has focus.
        if (type == JSActionDef.TYPE_CONTEXT_MENU) {
            ITreeEditorPanel editPanel = parent.getITreeEditorPanel();
            return new JSMenuEvent(this, parent.getModel(), editPanel.getFocusedNode());
        }
        if (type == JSActionDef.TYPE_ROOT_MENU) {
            return new JSMenuEvent(this, parent.getModel(), parent.getRootNode());
        }
        // Any type other than the two constants is rejected here; because this runs before the try
        // block, the exception leaves actionPerformed instead of reaching the dialog.
        throw new IllegalStateException();
    }
}
