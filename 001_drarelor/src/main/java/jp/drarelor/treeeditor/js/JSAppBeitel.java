package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.TreeEditorFrame;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * JavaScript ランタイムにBeitel 変数として登録される機能の、
 * アプリケーション版実装
 * 
 */
public class JSAppBeitel extends AbstractJSBeitel {
	/** 呼び出し元のアプリケーション */
	private AppJSStartup appJs;
	private JSEventListenerPropertiesImpl eventListenerProps;

	/**
	 * インスタンス化する
	 * @param owner 呼び出し元のコンテクスト
	 * @param app 呼び出し元のアプリケーション
	 * @param scope 呼び出し元の宣言スコープ
	 * @param frame Beitel の呼び出しに親ウィンドウとして紐づくフレーム
	 * @throws IllegalArgumentException いずれかの引数が<code>null</code>のとき
	 */
	public JSAppBeitel(JSAppContext owner, JSApp app,
	                   Scriptable scope, TreeEditorFrame frame) {
		super(owner, scope, frame);
		// app must be an AppJSStartup or this cast fails. A null app passes the cast.
		this.appJs = (AppJSStartup) app;
		// This must come after appJs is assigned, because the inner class constructor reads
		// JSAppBeitel.this.appJs.
		eventListenerProps = new JSEventListenerPropertiesImpl(
			owner.getJSRunner(), frame, this);
	}
	
    // ** イベントリスナ **
	/**
	 * アプリケーション・パッケージ自体のイベントリスナを定義する
	 * @param type 定義するイベントタイプ(attach/detach)
	 * @param listener 処理させるJavaScript 関数
	 */
	public void addEventListener(String type, Object listener) {
		if (type == null || listener == null)
			throw new IllegalArgumentException();
		
		eventListenerProps.add(type, listener);
	}
	
	/**
	 * アプリケーション・パッケージ自体のイベントリスナを削除する
	 * @param type 削除するイベントタイプ
	 * @param listener 処理させるJavaScript 関数
	 */
	public void removeEventListener(String type, Object listener) {
		if (type == null || listener == null)
			throw new IllegalArgumentException();

		eventListenerProps.remove(type, listener);
	}
	
	
	/**
	 * アプリケーション・パッケージのアタッチ・イベント処理を
	 * 定義した関数を返す
	 * @return アプリケーション・パッケージのアタッチ・イベント処理関数
	 */
	public Object getOnattach() {
		return eventListenerProps.get("attach");
	}
	
	/**
	 * アプリケーション・パッケージアタッチ時のイベントリスナを
	 * 設定する
	 * @param onattach 処理させるJavaScript 関数
	 */
	public void setOnattach(Object onattach) {
		eventListenerProps.set("attach", onattach);
	}
	
	/**
	 * アプリケーション・パッケージのデタッチ・イベント処理を
	 * 定義した関数を返す
	 * @return アプリケーション・パッケージのデタッチ・イベント処理関数
	 */
	public Object getOndetach() {
		return eventListenerProps.get("detach");
	}
	
	/**
	 * アプリケーション・パッケージデタッチ時のイベントリスナを
	 * 設定する
	 * @param ondetach 処理させるJavaScript 関数
	 */
	public void setOndetach(Object ondetach) {
		eventListenerProps.set("detach", ondetach);
	}

	/**
	 * Beitel に実装されたアプリケーションのID を返す
	 * @return アプリケーションの ID
	 */
	public String getId() {
		return appJs.getId();
	}

	/**
	 * Beitel に実装されたアプリケーションのバージョンを返す
	 * @return アプリケーションのバージョン
	 */
	public String getVersion() {
		return appJs.getVersion();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void reload(boolean forceFull) {
		JSApp app = (JSApp) this.appJs;
		// forceFull selects FULL, otherwise AS_NEEDED. detach uses the same mapping.
		JSApp.DetachMode mode = JSApp.DetachMode.AS_NEEDED;
		if (forceFull)
			mode = JSApp.DetachMode.FULL;
		
		boolean br;
		try {
			// The JS cache on the panel is cleared even if detach throws. attach runs only when
			// detach returned true. If detach throws, the exception propagates and attach is
			// skipped.
			br = app.detach(frame, mode);
			
		} finally {
			if (frame.getITreeEditorPanel() != null) {
				frame.getITreeEditorPanel().clearCacheOfJS();
			}
		}
		if (br) {
			app.attach(frame);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void attach() {
		JSApp app = (JSApp) this.appJs;
		app.attach(frame);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean detach(boolean forceFull) {
		JSApp.DetachMode mode = JSApp.DetachMode.AS_NEEDED;
		if (forceFull)
			mode = JSApp.DetachMode.FULL;
		
		JSApp app = (JSApp) this.appJs;

		try {
			return app.detach(frame, mode);
			
		} finally {
			if (frame.getITreeEditorPanel() != null) {
				frame.getITreeEditorPanel().clearCacheOfJS();
			}
		}
	}

	/**
	 * 指定スコープ向けのインスタンスを生成する
	 * @param scope 宣言スコープ
	 * @return インスタンス
	 * @throws RhinoException JavaScriptのエラーが発生したとき
	 * @see jp.drarelor.rhino.ScriptableObjectFactory#create(org.mozilla.javascript.Scriptable)
	 */
	public Object create(Scriptable scope) throws RhinoException {
		if (scope == null)
			throw new IllegalArgumentException();
		
		// The new instance shares owner, app and frame but gets new event listener properties.
		// Listeners added to this instance do not carry over.
		return new JSAppBeitel(owner, appJs, scope, frame);
	}
	
	private class JSEventListenerPropertiesImpl extends JSEventListenerProperties {
		/**
		 * This field is the JSAppBeitel passed in. JSAppBeitel.this.owner is the JSAppContext.
		 */
		private JSAppBeitel owner;

		public JSEventListenerPropertiesImpl(JSRunner runner, TreeEditorFrame frame,
		                                     JSAppBeitel owner) {
			super(runner, frame, JSAppBeitel.this.appJs);
			this.owner = owner;
		}
		
		public Scriptable getThis() {
			WrapFactory wf = new WrapFactory();
			// Only works while the runner is executing a script; outside execution there is no
			// context and this throws.
			Context cx = JSAppBeitel.this.owner.getJSRunner().getExecutingContext();
			if (cx == null)
				throw new IllegalStateException();
			// The beitel is wrapped in the outer scope, so listeners receive it as their this.
			return wf.wrapAsJavaObject(cx, JSAppBeitel.this.scope, owner, owner.getClass());
		}
	}
}
