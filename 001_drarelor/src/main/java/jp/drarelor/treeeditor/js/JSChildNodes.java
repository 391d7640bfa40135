/*
 * Exposes an indexed list of children to Rhino scripts as a read-only, array-like object.
 * Subclasses supply only item and getLength. In-range numeric reads call item, the names length,
 * item and __iterator__ are answered directly, and everything else falls through to
 * ScriptableObject. The item and __iterator__ properties become function objects built from
 * methods looked up by name.
 */
package jp.drarelor.treeeditor.js;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeIterator;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

/**
 * JavaScript 向けの子ノード一覧のwrapper
 * @param <T> 子ノード型
 */
public abstract class JSChildNodes<T>
		extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Parent scope used when wrapping the iterator object for script code.
	 */
	private Scriptable scope;
	
	/**
	 * インスタンス化する
	 * @param scope このオブジェクトのスコープ
	 * @throws IllegalArgumentException 引数が<code>null</code>のとき
	 */
	public JSChildNodes(Scriptable scope) {
		if (scope == null)
			throw new IllegalArgumentException();
		
		this.scope = scope;
	}
	
	/**
	 * サブクラスによる実装が必要な、対象オブジェクトのインデクス順のアクセス
	 * @param n 0 以上の実ノードアクセス、int の範囲まで。要素数区限りは
	 *          未定義になる。
	 * @return 子ノード・インスタンス
	 */
	public abstract T item(int n);
	
	/**
	 * サブクラスによる実装が必要な、対象オブジェクトの要素数取得
	 * @return 要素数
	 */
	public abstract int getLength();

	/**
	 * {@inheritDoc}
	 */
	public String getClassName() {
		return getClass().getName();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object getDefaultValue(Class<?> typeHint) {
		return toString();
	}
	
	/**
	 * 数値アクセスを取得する
	 * 
	 * Rhinoによって要素アクセスのために自動で呼び出される。 ここでは
	 * インデクスのアクセスをitem() を読んでラップする。 範囲外アクセスは
	 * super のチェックに任せる。
	 * 
	 * @param index 0以上のインデクス
	 * @return 指定インデクスの要素
	 * @see getLength()
	 * @see item()
	 */
	public Object get(int index, Scriptable start) {
		// For example, with a length of 3, index 2 returns item(2), while 3 or -1 falls through to
		// the superclass's ordinary property lookup.
		if( index >= 0 && index < getLength() )
			return item(index);
		return super.get(index, start);
	}
	
	/**
	 * テキスト(非数値) プロパティ・メソッドの取得
	 * 
	 * length は要素数取得
	 * item() は要素アクセス
	 * __iterator__ はforEach 用イテレータ
	 * それ以外は super に任せる。
	 * {@inheritDoc}
	 */
	public Object get(String name, Scriptable start) {
		// length is computed on every read, so it follows changes in the underlying list.
		if ("length".equals(name))
			return getLength();
		// A new function object is built by reflection on every read of item or __iterator__.
		if ("item".equals(name))
			return createFunction("item");
		if ("__iterator__".equals(name)) {
			return createFunction("getIterator");
		}
		return super.get(name, start);
	}
	
	/*
	 * forEach のための__iterator__ 実装
	 */
	public Object getIterator(boolean flag) {
		Context cx = Context.getCurrentContext();
		WrapFactory factory = cx.getWrapFactory();
		// The iterator is wrapped through the current context's WrapFactory so script code can
		// call it, which needs a Rhino context active on the calling thread.
		return factory.wrapNewObject(cx, scope,  new IteratorImpl());
	}
	
	/**
	 * 数値プロパティの存在確認
	 * 
	 * has(+index+) にデリゲートし、なければ super に任せる
	 * {@inheritDoc}
	 */
	public boolean has(int index, Scriptable start) {
		if (has(index)) {
			return true;
		}
		return super.has(index, start);
	}
	
	/**
	 * プロパティ・メソッド名の存在確認
	 * has(+name+) にデリゲート
	 * {@inheritDoc}
	 */
	public boolean has(String name, Scriptable start) {
		if (has(name)) {
			return true;
		}
		return super.has(name, start);
	}
	
	/**
	 * 配列要素・プロパティ情報 ReadOnly のみ
	 * 
	 * 元オブジェクトの特性と判断された個別の一覧のため、ReadOnly のみ
	 * とする。has(+index+) で見る。
	 * {@inheritDoc}
	 */
	public int getAttributes(int index) {
		// In-range indexes and the three built-in names are reported as read-only; anything else
		// keeps the superclass's attributes.
		if (has(index)) {
			return ScriptableObject.READONLY;
		}
		return super.getAttributes(index);
	}
	
	/**
	 * 名前プロパティ・メソッド情報　 ReadOnly のみ
	 * 
	 * 元オブジェクトの特性と判断された個別の一覧のため、ReadOnly のみ
	 * とする。has(+name+) で見る。
	 * {@inheritDoc}
	 */
	public int getAttributes(String name) {
		if (has(name)) {
			return ScriptableObject.READONLY;
		}
		return super.getAttributes(name);
	}
	
	/* forEach のための実装 */
	private class IteratorImpl
			implements Iterator<T> {
		private int index = 0;
		public IteratorImpl() {
		};
		
		public boolean hasNext() {
			// getLength is re-read on each step, so iteration stops at the list's current size.
			if( index < getLength())
				return true;
			return false;
		}
		public T next() {
			// Past the end, Rhino's StopIteration object is thrown, which a for-each loop takes as
			// normal completion.
			if( index >= getLength() )
				throw new JavaScriptException(NativeIterator.getStopIterationObject(scope), null, 0);
			T obj = item(index);
			index++;
			return obj;
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/* Methods *******************************************************/
	/* 名前で探したメソッドから JavaScript 関数オブジェクトを生成する */
	private FunctionObject createFunction(String methodName) {
		if (methodName == null)
			throw new IllegalArgumentException();
		
		Method method = getMethod(methodName);
		if (method == null)
			throw new IllegalArgumentException();
		
		return new FunctionObject(method.getName(), method, this);
	}
	
	private Method getMethod(String methodName) {
		if (methodName == null)
			throw new IllegalArgumentException();
		
		Method method = null;
		// Public methods, including inherited ones, are searched first, then methods declared on
		// the runtime class itself. The first one whose name matches is returned, whatever its
		// parameters.
		Method[] methods = this.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			method = methods[i];
			if (method.getName().equals(methodName)) {
				return method;
			}
		}
		methods = this.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			method = methods[i];
			if (method.getName().equals(methodName)) {
				return method;
			}
		}
		return null;
	}
	
	/* JS ユーティリティ */
	private boolean has(int index) {
		if (index >= 0 && 
		    index < getLength()) {
			return true;
		}
		return false;
	}
	
	/**
	 * These three names must match the ones handled in get(String, Scriptable), or has and
	 * getAttributes would disagree with what get returns.
	 */
	private boolean has(String name) {
		if ("length".equals(name))
			return true;
		else if ("item".equals(name))
			return true;
		else if ("__iterator__".equals(name))
			return true;
		else
			return false;
	}
}
