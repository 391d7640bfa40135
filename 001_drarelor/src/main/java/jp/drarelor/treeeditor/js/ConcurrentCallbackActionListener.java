/*
 * Adapts a java.util.concurrent.Callable to a Swing action: setCallback stores the task, and each
 * action event runs it, showing any thrown exception in a dialog instead of propagating it.
 */
package jp.drarelor.treeeditor.js;

import com.google.inject.Inject;

import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditorActionListener;

/**
 * java.util.concurrent.Callable を実行するためのリスナ
 * 
 * 
 */
public class ConcurrentCallbackActionListener
		extends TreeEditorActionListener {
	private Callable<?> callback = null;
	
	/**
	 * インスタンス化する
	 */
	@Inject
	public ConcurrentCallbackActionListener() {
	}
	
	/**
	 * 実行する引数のコールバックをセットする
	 * @param callback java.util.concurrent.Callable
	 * @throws IllegalArgumentException 引数が<code>null</code>のとき
	 */
	
	public void setCallback(Callable<?> callback) {
		if (callback == null)
			throw new IllegalArgumentException();
		
		this.callback = callback;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (ev == null)
			throw new IllegalArgumentException();
		
		// The Callable's return value is discarded, and setCallback must have been called before
		// the first event arrives.
		try {
			callback.call();
		} catch (Exception e) {
			ExceptionDialog.showDialogOnEventDispatchThread(e);
		}
	}
}
