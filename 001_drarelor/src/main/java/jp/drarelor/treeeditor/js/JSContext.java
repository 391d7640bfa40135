/*
 * Tracks which script run is active on each thread and collects a script's edits into one
 * composite operation. Constructing a JSContext pushes it onto a per-thread stack kept in a static
 * map, and getCurrentContext returns the top of the calling thread's stack. exit pops the stack
 * and, if edits were recorded, adds the composite to the frame's executed history. Construction
 * and exit must be paired on the same thread in nested order.
 */
package jp.drarelor.treeeditor.js;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.op.CompositeOp;

/**
 * JavaScript ランタイム実行の状態管理
 */
public class JSContext {
	private static final String OP_COMPOSITE = "スクリプト操作";
	
	/**
	 * Maps each thread to its stack of contexts, with the last element on top; it is created
	 * lazily and guarded by the class lock through the synchronized static methods.
	 */
	private static Map<Thread, List<JSContext>> currentContextMap = null;
	
	/** 関連するフレーム */
	private TreeEditorFrame frame;
	/** このJavaScript ランタイムによる操作 */
	private CompositeOp scriptOp;

	/**
	 * 関連するフレームを初期化する
	 * @param frame 対象のフレーム
	 * @throws IllegalArgumentException 対象のフレームが<code>null</code>の
	 *                                  とき
	 */
	public JSContext(TreeEditorFrame frame) {
		if (frame == null)
			throw new IllegalArgumentException();
		
		this.frame = frame;
		this.scriptOp = null;
		setCurrentContext(this);
	}

	/**
	 * 現在のスレッドで最後に保存されたJSContext インスタンスを返す
	 * @return 最後に保存されたJSContext インスタンス
	 * @throws IllegalStateException 現在のスレッドで保存されたJSContext
	 *                               インスタンスがない場合
	 * @see #setCurrentContext(JSContext)
	 */
	public synchronized static JSContext getCurrentContext() {
		if (currentContextMap == null) {
			throw new IllegalStateException();
		}
		
		List<JSContext> contexts = 
			currentContextMap.get(Thread.currentThread());
			
		if (contexts == null) {
			throw new IllegalStateException();
		}
		if (contexts.size() == 0) {
			throw new IllegalStateException();
		}
		
		// With contexts A then B created on this thread, B is returned until B.exit() pops it,
		// after which A is returned.
		return contexts.get(contexts.size() - 1);
	}
	
	/**
	 * JSContext インスタンスを現在のスレッドのスタックに積む。
	 * <code>null</code>のときは最後に積まれたものを取り除く。
	 *
	 * @param context JSContext インスタンス
	 */
	private synchronized static void setCurrentContext(JSContext context) {
		if (currentContextMap == null) {
			currentContextMap = new HashMap<Thread, List<JSContext>>();
		}
		
		List<JSContext> contexts = 
			currentContextMap.get(Thread.currentThread());
		
		if (context == null) {
			if (contexts == null) {
				return;
			}
			if (contexts.size() == 0) {
				return;
			}
			
			// The top entry is removed whichever context asked, so exit calls must mirror
			// construction order.
			contexts.remove(contexts.size() - 1);
		} else {
			if (contexts == null) {
				contexts = new ArrayList<JSContext>();
				currentContextMap.put(Thread.currentThread(), contexts);
			}
			contexts.add(context);
		}
	}

	/**
	 * このJavaScript ランタイムによる操作を取得する
	 * @return このJavaScript ランタイムによる操作
	 */
	public CompositeOp getOperation() {
		// Created on first request, so a script that never asks for it leaves scriptOp null and
		// exit adds nothing.
		if (scriptOp == null) {
			scriptOp = new CompositeOp(OP_COMPOSITE);
		}
		return this.scriptOp;
	}
	
	/**
	 * 関連するフレームのファイルマネージャプロパティを返す
	 * @return 関連するフレームのファイルマネージャプロパティ
	 * @see TreeEditorFrame#getTreeEditorPanel()
	 * @see TreeEditorModelContext#getFileManager()
	 * @throws IllegalStateException 関連するフレームのモデルコンテクストが
	 * 								 nullである場合
	 */
	public FileManager getFileManager() {
		TreeEditorModelContext ctx = 
			frame.getTreeEditorPanel().getModelContext();
		if (ctx == null) {
			throw new IllegalStateException();
		}
		
		return ctx.getFileManager();
	}

	/**
	 * このJavaScript 操作コンテクストを終了し、実行して出来た編集履歴を
	 * 全体操作実行に添付する
	 */
	public void exit() {
		// The stack is popped first, so the context is removed even when no edits were made.
		setCurrentContext(null);
		if (scriptOp == null) {
			return;
		}
		try {
			if (scriptOp.isEmpty()) {
				return;
			}
			
			TreeEditorContext context = frame.getContext();
			context.addExecuted(scriptOp);
		} finally {
			// Clearing scriptOp here means a second exit does not add the same operation again.
			scriptOp = null;
		}
	}
}
