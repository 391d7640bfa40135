package jp.drarelor.treeeditor.js;

import javax.swing.JOptionPane;

import jp.drarelor.rhino.ScriptableObjectFactory;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.DefaultFrameInitializer;

import org.mozilla.javascript.Scriptable;

/**
 * JavaScript ランタイムにBeitel 変数として登録される機能の、
 * 個々の実装の抽象クラス
 * 
 */
public abstract class AbstractJSBeitel implements ScriptableObjectFactory {
	/** 呼び出し元のコンテクスト */
	protected JSAppContext owner;
	/** 呼び出し元の宣言スコープ */
	protected Scriptable scope;
	/** Beitel の呼び出しに親ウィンドウとして紐づくフレーム */
	protected TreeEditorFrame frame;
	
	/**
	 * インスタンス化する
	 * @param owner 呼び出し元のコンテクスト
	 * @param scope 呼び出し元の宣言スコープ
	 * @param frame Beitel の呼び出しに親ウィンドウとして紐づくフレーム
	 * @throws IllegalArgumentException いずれかの引数が<code>null</code>のとき
	 */
	public AbstractJSBeitel(JSAppContext owner, Scriptable scope,
	                        TreeEditorFrame frame) {
		// All three are required because the alert, confirm and window methods use frame without
		// checking it, and subclasses build on owner and scope.
		if (owner == null || scope == null || frame == null)
			throw new IllegalArgumentException();
			
		this.owner = owner;
		this.scope = scope;
		this.frame = frame;
	}
	
	// ** JS プロパティ **
	/**
	 * Beitel に実装される JavaScript 実装が所属するアプリケーションの ID を
	 * 返す
	 * @return アプリケーションの ID
	 */
	public abstract String getId();
	
	/**
	 * Beitel に実装される JavaScript 実装のバージョンを返す
	 * @return バージョン文字列
	 */
	public abstract String getVersion();
	
	// ** JS メソッド **
	/**
	 * Beitel が示す JavaScript 実装をデタッチし、成功すれば再度アタッチする
	 * @param forceFull 完全にデタッチする場合は<code>true</code>
	 */
	public abstract void reload(boolean forceFull);
	
	/**
	 * Beitel が示す JavaScript 実装のランタイムによるアタッチを行う
	 */
	public abstract void attach();
	
	/**
	 * Beitel が示す JavaScript 実装のランタイムによるデタッチを行う
	 * @param forceFull 完全にデタッチする場合は<code>true</code>
	 * @return デタッチ失敗時に<code>false</code>
	 */
	public abstract boolean detach(boolean forceFull);
	
	/**
	 * Beitel の呼び出し親ウィンドウ・フレームのアラートを表示する
	 * @param message 表示メッセージ(文字列化される)
	 */
	public void alert(Object message) {
		// String.valueOf turns a null message into the text "null" rather than failing.
		WidgetMaker.alert(frame, String.valueOf(message));
	}
	
	/**
	 * Beitel の呼び出し親ウィンドウ・フレームの確認ダイアログを表示する
	 * @param message 表示メッセージ(文字列化される)
	 * @return ユーザの選択結果
	 */
	public boolean confirm(Object message) {
		// Only the OK button yields true; Cancel or closing the dialog returns false.
		int r = JOptionPane.showConfirmDialog(frame, 
		                                      String.valueOf(message), 
		                                      "確認", 
		                                      JOptionPane.OK_CANCEL_OPTION);
		if (r == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}
	
	/**
	 * 標準出力にログを出力する
	 * @param message 表示メッセージ(文字列化される)
	 */
	public void trace(Object message) {
		System.out.println("trace: " + message);
	}

	/**
	 * 新しくこのアプリケーションのウィンドウを生成する
	 * @throws IllegalStateException TreeEditorFrame がnullに設定されているとき
	 * @see #owner
	 * @see #frame
	 */
	public void createNewWindow() throws InterruptedException {
		// This local shadows the field, and is replaced by the new frame below. The bounds are
		// still read from this.frame, the calling frame.
		TreeEditorFrame frame = this.frame;
		if (frame == null)
			throw new IllegalStateException();
		
		// 同じ更新サービスで新しいフレームを生成する
		frame = TreeEditor.createNewFrame(frame.getUpdateServiceLoader(), 
		                                  frame.getUpdateService());
		
		DefaultFrameInitializer init = 
			new DefaultFrameInitializer();
		// The new frame starts with null for its first three arguments and a fresh initializer.
		// Its bounds come from the calling frame.
		frame.start(null, 
		            null, 
		            null, 
					init, 
		            this.frame.getNewBounds());
	};
}
