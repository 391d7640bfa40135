package jp.drarelor.treeeditor.js;

import java.io.IOException;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.version.VersionFormatException;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScript ランタイムにBeitel 変数として登録される機能の、
 * JavaScript 非アプリケーション版実装
 */
public class JSBeitel extends AbstractJSBeitel {
	/**
	 * インスタンス化する
	 * @param owner 呼び出し元のコンテクスト
	 * @param scope 呼び出し元の宣言スコープ
	 * @param frame Beitel の呼び出しに親ウィンドウとして紐づくフレーム
	 * @throws IllegalArgumentException いずれかの引数が<code>null</code>のとき
	 */
	public JSBeitel(JSAppContext owner, Scriptable scope, TreeEditorFrame frame) {
		super(owner, scope, frame);
	}

	/**
	 * この呼び出しの所属アプリケーションを返す
	 * @return JavaScript ベースのアプリケーション
	 */
	public JSAppBeitel getMyApplication() {
		// Returns null when the calling application is not an AppJSStartup, including when there
		// is none. Each call builds a new JSAppBeitel.
		JSApp app = owner.getMyApplication();
		if (app instanceof AppJSStartup) {
			return new JSAppBeitel(owner, app, scope, frame);
		} else {
			return null;
		}
	}
	
	/**
	 * JavaScript ランタイムが内蔵されたこのアプリケーションのID を返す
	 * @return アプリケーションのID
	 */
	public String getId() {
		return UpdateServiceConfig.getInstance().getMainPackageId();
	}

	/**
	 * JavaScript ランタイムが内蔵されたこのアプリケーションのバージョンを返す
	 * @return アプリケーションのバージョン
	 */
	public String getVersion() {
		// Returns null when the package is disabled or not found. It also returns null when the
		// lookup fails with IOException or VersionFormatException; in that case the stack trace is
		// printed.
		PackageStatus packageStatus = null;
		try {
			packageStatus = frame.getUpdateService().getPackageById(getId());
			if (packageStatus != null && packageStatus.isDisabled())
				return null;
				
		} catch (IOException e) {
			e.printStackTrace();
			
		} catch (VersionFormatException e) {
			e.printStackTrace();
		}
		
		if (packageStatus == null)
			return null;
		
		// Assumes a found package always has a version.
		return packageStatus.getVersion().getStringRepresentation();
	}
	
	/**
	 * {@inheritDoc}
	 * @throws UnsupportedOperationException 非AppJS版のためこのメソッドは
	 *                                       サポートしていない
	 */
	public void reload(boolean forceFull) {
		// The non-application version cannot reload, attach or detach. All three throw.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * {@inheritDoc}
	 * @throws UnsupportedOperationException 非AppJS版のためこのメソッドは
	 *                                       サポートしていない
	 */
	public void attach() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * {@inheritDoc}
	 * @throws UnsupportedOperationException 非AppJS版のためこのメソッドは
	 *                                       サポートしていない
	 */
	public boolean detach(boolean forceFull) {
		throw new UnsupportedOperationException();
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
		
		return new JSBeitel(owner, scope, frame);
	}
}
