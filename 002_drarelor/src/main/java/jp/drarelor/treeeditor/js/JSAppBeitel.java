/*
 * Script-facing handle to one resident script application. It lets scripts add and remove event
 * listeners, set onattach and ondetach handlers, read the application's id and version, and
 * attach, detach or reload it in the frame. The application passed in must be an AppJSStartup.
 * Detach and reload clear the editor panel's script cache after detaching, even when detaching
 * fails, and reload attaches again only if detaching succeeded.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorFrame;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * JSライブラリ向けに、アプリケーションに対して提供される機能.
 * オブジェクト生成時に指定された特定のアプリケーションの機能提供を行うのが目的.
 *
 */
public class JSAppBeitel extends AbstractJSBeitel {

    /**
     * The constructor casts the given JSApp to this type, so any other implementation fails with a
     * ClassCastException.
     */
    private AppJSStartup appJs;
    private JSEventListenerPropertiesImpl eventListenerProps;
    
    /**
     * オブジェクトを生成する.
     * 
     * @param owner アプリ
     * @param scope グローバルスコープ
     * @param frame フレーム
     */
    public JSAppBeitel(JSAppContext owner, JSApp app, Scriptable scope, TreeEditorFrame frame) {
        super(owner, scope, frame);
        
        // Must be assigned before the listener table below is built, because that table's
        // constructor reads appJs.
        this.appJs = (AppJSStartup)app;
        this.eventListenerProps = new JSEventListenerPropertiesImpl(owner.getJSRunner(), frame, this);
    }
    
    /**
     * 指定したイベントに対して、リスナを設定する.
     * 
     * @param name イベント名
     * @param f ファンクション
     */
    public void addEventListener(String name, Callable f) {
        
        if (name == null || f == null) throw new IllegalArgumentException();
        
        this.eventListenerProps.add(name, f);
    }
    
    /**
     * 指定したイベントに対するリスナを削除する.
     * 
     * @param name イベント名
     * @param f リスナとして関連づけた関数
     */
    public void removeEventListener(String name, Callable f) {
        
        if (name == null || f == null) throw new IllegalArgumentException();
        
        this.eventListenerProps.remove(name, f);
    }
    
    /**
     * JSアプリケーションの組み込みが完了した直後に実行される.
     * 
     * @return リスナ
     */
    public Callable getOnattach() {
        
        // Rhino exposes this getter and setter pair to scripts as a property named onattach,
        // backed by the "attach" listener entry.
        return this.eventListenerProps.get("attach");
    }

    /**
     * JSアプリケーションの組み込みが完了した直後に実行される.
     * 
     * @param f リスナ
     */
    public void setOnattach(Callable f) {
        
        this.eventListenerProps.set("attach", f);
    }

    /**
     * JSアプリケーションの削除が行われる直前に実行される.
     * 
     * @return リスナ
     */
    public Callable getOndetach() {
        
        return this.eventListenerProps.get("detach");
    }
    

    /**
     * JSアプリケーションの削除が行われる直前に実行される.
     * 
     * @param f リスナ
     */
    public void setOndetach(Callable f) {
        
        this.eventListenerProps.set("detach", f);
    }
    
    /**{@inheritDoc} */
    @Override
    public String getId() {

        return appJs.getId();
    }

    /**{@inheritDoc} */
    @Override
    public String getVersion() {

        return appJs.getVersion();
    }

    /**{@inheritDoc} */
    @Override
    public void reload(boolean forceFull) {
        
        JSApp app = appJs;
        JSApp.DetachMode mode = JSApp.DetachMode.AS_NEEDED;
        // Example: reload(true) uses FULL and reload(false) uses AS_NEEDED.
        if (forceFull) mode = JSApp.DetachMode.FULL;
        
        // 切り離しに成功した場合のみ、キャッシュ破棄後に再度組み込む
        boolean detached;
        // The cache is cleared in finally so it is dropped even when detach throws; the panel may
        // be absent, hence the null check.
        try {
            detached = app.detach(frame, mode);
        } finally {
            if (frame.getITreeEditorPanel() != null) {
                frame.getITreeEditorPanel().clearCacheOfJS();
            }
        }
        // A false result from detach means the app was not detached, so it is not attached a
        // second time.
        if (detached) app.attach(frame);
    }

    /**{@inheritDoc} */
    @Override
    public void attach() {

        JSApp app = appJs;
        app.attach(frame);
    }

    /**{@inheritDoc} */
    @Override
    public boolean detach(boolean forceFull) {

        JSApp.DetachMode mode = JSApp.DetachMode.AS_NEEDED;
        if (forceFull) mode = JSApp.DetachMode.FULL;
        
        JSApp app = appJs;
        try {
            // Returns detach's own result; the cache is cleared either way.
            return app.detach(frame, mode);
        } finally {
            if (frame.getITreeEditorPanel() != null) {
                frame.getITreeEditorPanel().clearCacheOfJS();
            }
        }
    }

    /**
     * Listener table whose getThis returns the owning JSAppBeitel wrapped as a script object.
     */
    private class JSEventListenerPropertiesImpl extends JSEventListenerProperties {
        
        private JSAppBeitel owner;
        
        public JSEventListenerPropertiesImpl(JSRunner runner, TreeEditorFrame frame, JSAppBeitel owner) { 
            
            super(runner, frame, JSAppBeitel.this.appJs);
            this.owner = owner;
        }
        
        /**{@inheritDoc} */
        @Override
        public Scriptable getThis() {
            
            WrapFactory wf = new WrapFactory();
            // JSAppBeitel.this.owner is the inherited JSAppContext, used only to reach the runner;
            // this.owner below is the JSAppBeitel that gets wrapped.
            Context cx = JSAppBeitel.this.owner.getJSRunner().getExecutingContext();
            // Wrapping needs the context of a running script, so a call made outside script
            // execution fails here.
            if (cx == null) throw new IllegalStateException();
            
            return wf.wrapAsJavaObject(cx, JSAppBeitel.this.scope, this.owner, this.owner.getClass());
        }
    }
}
