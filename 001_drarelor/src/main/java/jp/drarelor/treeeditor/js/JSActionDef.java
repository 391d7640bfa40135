/*
 * Describes one script-defined menu action, holding its text, menu type, key binding, tooltip and
 * icon, and turns its callback into a Swing ActionListener. The static create method picks one of
 * four private subclasses by the callback's runtime type. In getActionListener, each subclass asks
 * the Guice injector for its matching listener class and hands it the typed callback. The Rhino
 * and Listener variants also pass the menu type and scope to the listener, while the concurrent
 * and Runnable variants pass only the callback.
 */
package jp.drarelor.treeeditor.js;

import com.google.inject.Injector;

import java.awt.event.ActionListener;

import jp.drarelor.tarp.desktop.AbstractItemDef;
import jp.drarelor.tarp.desktop.ActionDef;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;

/**
 * 工作定義の実装
 * 
 * @see jp.drarelor.tarp.desktop.ActionDef
 * @see ActionDef
 */
public abstract class JSActionDef
		extends AbstractItemDef
		implements ActionDef {
	/** ActionDef 用定数：ルートメニュー */
	public static final int TYPE_ROOT_MENU = 0;
	/** ActionDef 用定数：コンテクストメニュー */
	public static final int TYPE_CONTEXT_MENU = 1;
	
	/** JS ランタイムの参照 */
	protected JSRunner jsRunner;
	/** JavaScript オブジェクトのスコープ */
	protected Scriptable scope;
	
	// 工作情報
	/** 表示テキスト */
	protected String text;
	/** 表示・定義するタイプ */
	protected int type;
	/** キーコード */
	protected int key;
	/** モディファイア */
	protected int modifier;
	/** 説明 */
	protected String tooltips;
	/** アイコン名 */
	protected String icon;
	
	/**
	 * インスタンス化する
	 * @param jsRunner JS ランタイムの参照
	 * @param scope JavaScript オブジェクトのスコープ
	 * @param text 工作の表示名
	 * @param callback 工作の関数
	 * @param type 表示・定義するタイプ
	 * @return 関数の種類に応じた工作定義
	 * @throws IllegalArgumentException 引数いずれかが<code>null</code>のとき、
	 *    サポートされる callback タイプのインスタンスでないとき
	 */
	static public JSActionDef create(JSRunner jsRunner,
	                                 Scriptable scope,
	                                 String text,
	                                 Object callback,
	                                 int type) {
		
		if (jsRunner == null ||
		    scope == null || 
		    text == null || 
		    callback == null) 
			throw new IllegalArgumentException();
		
		// The checks run in this order and the first match wins, so an object that is both a
		// Listener and a Rhino Callable becomes a ListenerJSActionDef. A script function, which
		// Rhino exposes as a Callable, reaches the second branch.
		if (callback instanceof Listener) {
			return new ListenerJSActionDef(jsRunner, scope, text, 
			                               type, (Listener) callback);
		}
		
		if (callback instanceof Callable) {
			return new RhinoJSActionDef(jsRunner, scope, text, 
			                            type, (Callable) callback);
		}
		
		// Only callbacks that are neither a Listener nor a Rhino Callable reach these two tests;
		// an object implementing both java.util.concurrent.Callable and Runnable becomes a
		// ConcurrentJSActionDef.
		if (callback instanceof java.util.concurrent.Callable) {
			return new ConcurrentJSActionDef(jsRunner, scope, text, type,
			                          (java.util.concurrent.Callable<?>) callback);
		}
		if (callback instanceof Runnable) {
			return new RunnableJSActionDef(jsRunner, scope, text, type,
			                               (Runnable) callback);
		}
				
		// No supported type matched, so the message lists the callback's class, its direct
		// superclass and the interfaces it declares directly, one per line, to show what was
		// passed.
		StringBuffer classes = new StringBuffer();
		Class<?> clazz = callback.getClass();
		classes.append(clazz.getName() + "\n");
		Class<?> sclass = clazz.getSuperclass();
		if (sclass != null) {
			classes.append("extends: " + sclass.getName() + "\n");
		}
		// getInterfaces returns only the interfaces named on this class itself, not ones inherited
		// from its superclasses.
		Class[] interfaces = clazz.getInterfaces();
		if (interfaces != null) {
			for (Class<?> interfaceObj : interfaces) {
				classes.append("implements: " + interfaceObj.getName()
				               + "\n");
			}
		}
		throw new IllegalArgumentException(
	 	"解釈できない関数オブジェクトです: " + classes);
	};
	
	/**
	 * 抽象クラスを初期化する
	 * @param jsRunner JS ランタイムの参照
	 * @param scope JavaScript オブジェクトのスコープ
	 * @param text 工作の表示名
	 * @param type 表示・定義するタイプ
	 * @throws IllegalArgumentException 引数いずれかが<code>null</code>のとき
	 */
	public JSActionDef(JSRunner jsRunner,
	                   Scriptable scope, 
	                   String text, 
	                   int type) {
		
		// Unlike create, this constructor does not check the callback; each subclass checks its
		// own after this call.
		if (jsRunner == null || scope == null || text == null) 
			throw new IllegalArgumentException();
		
		this.jsRunner = jsRunner;
		this.scope = scope;
		this.text = text;
		// type is stored as given, without checking it against TYPE_ROOT_MENU or
		// TYPE_CONTEXT_MENU.
		this.type = type;
		// Key binding, modifier, tooltip and icon start empty (0 and null) and are filled in
		// through the setters after construction.
		key = 0;
		modifier = 0;
		tooltips = null;
		icon = null;
	}
	
	/**
	 * このインスタンスの参照ActionListener を生成する
	 * @param injector ActionListener 生成用のインスタンス生成
	 * @return ActionListener のインスタンス
	 * @throws IllegalArgumentException 引数が<code>null</code>のとき
	 */
	public abstract ActionListener getActionListener(Injector injector);
	
	// ** プロパティ **
	/**
	 * {@inheritDoc}
	 */
	public String getIcon() {
		return icon;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getKey() {
		return key;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getModifier() {
		return modifier;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getToolTips() {
		return tooltips;
	}
	
	/**
	 * テキストをセットする
	 * @param text テキスト
	 */
	public void setText(String text) {
		this.text= text;
	}
	
	/**
	 * キーコードをセットする
	 * @param key キーコード
	 */
	public void setKey(int key) {
		this.key = key;
	}
	
	/**
	 * モディファイアをセットする
	 * @param modifier モディファイア
	 */
	public void setModifier(int modifier) {
		this.modifier = modifier;
	}
	
	/**
	 * 説明をセットする
	 * @param tooltips 説明
	 */
	public void setToolTips(String tooltips) {
		this.tooltips = tooltips;
	}
	
	/**
	 * アイコン画像パスをセットする
	 * @param icon アイコン画像パス
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	/**
	 * Rhino の Callable オブジェクトのための実装
	 * 
	 */
	private static class RhinoJSActionDef
			extends JSActionDef {
		/**
		 * Holds the Rhino callable, which is later passed together with jsRunner to the listener.
		 */
		private Callable callable;
		public RhinoJSActionDef(JSRunner jsRunner, Scriptable scope, String text, 
								int type, Callable callback) {
			super(jsRunner, scope, text, type);
			
			// The superclass constructor runs first, so a null runner, scope or text fails there
			// before this check on the callback.
			if (callback == null)
				throw new IllegalArgumentException();
				
			this.callable = callback;
		}
		
		public ActionListener getActionListener(Injector injector) {
			if (injector == null)
				throw new IllegalArgumentException();
			
			// The listener is obtained from the injector and then configured with the runner and
			// callable, the menu type and the scope held by this definition.
			CallbackActionListener l = injector.getInstance(CallbackActionListener.class);
			l.setCallback(jsRunner, callable);
			l.setType(type);
			l.setScope(scope);
			return l;
		}
	}

	/**
	 * java.util.concurrent.Callable のための実装
	 * 
	 */
	private static class ConcurrentJSActionDef
			extends JSActionDef {
		private java.util.concurrent.Callable<?> callable;
		public ConcurrentJSActionDef(JSRunner jsRunner, Scriptable scope, 
		                       String text, int type,
		                       java.util.concurrent.Callable<?> callable) {
			super(jsRunner, scope, text, type);
			
			if (callable == null)
				throw new IllegalArgumentException();
			
			this.callable = callable;
		}
		
		public ActionListener getActionListener(Injector injector) {
			if (injector == null)
				throw new IllegalArgumentException();

			ConcurrentCallbackActionListener l = 
				injector.getInstance(ConcurrentCallbackActionListener.class);
			// Only the callable is passed; the type and scope are not given to this kind of
			// listener.
			l.setCallback(callable);
			return l;
		}
	}

	/**
	 * java.lang.Runnable のための実装
	 * 
	 */
	private static class RunnableJSActionDef
			extends JSActionDef {
		private Runnable callable;
		public RunnableJSActionDef(JSRunner jsRunner, Scriptable scope, String text,
		                       int type, Runnable callback) {
			super(jsRunner, scope, text, type);
			
			if (callback == null)
				throw new IllegalArgumentException();
				
			this.callable = callback;
		}
		
		public ActionListener getActionListener(Injector injector) {
			if (injector == null)
				throw new IllegalArgumentException();

			RunnableActionListener l = 
				injector.getInstance(RunnableActionListener.class);
			// As with the concurrent variant, the Runnable alone configures the listener.
			l.setCallback(callable);
			return l;
		}
	}

	/**
	 * Listener のための実装
	 * 
	 */
	private static class ListenerJSActionDef
			extends JSActionDef {
		private Listener callable;
		public ListenerJSActionDef(JSRunner jsRunner, Scriptable scope, String text,
		                       int type, Listener callback) {
			super(jsRunner, scope, text, type);
			
			if (callback == null)
				throw new IllegalArgumentException();
				
			this.callable = callback;
		}
		
		public ActionListener getActionListener(Injector injector) {
			if (injector == null)
				throw new IllegalArgumentException();

			ListenerActionListener l = 
				injector.getInstance(ListenerActionListener.class);
			// The listener is configured like the Rhino variant, with the menu type and scope
			// alongside the callback, but without the runner.
			l.setCallback(callable);
			l.setType(type);
			l.setScope(scope);
			return l;
		}
	}
}
