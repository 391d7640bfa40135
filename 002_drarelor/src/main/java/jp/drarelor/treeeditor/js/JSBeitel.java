/*
 * Script-facing handle to the editor itself. It reports the main package id and the installed
 * version of that package. It also hands out a JSAppBeitel when the calling script belongs to a
 * resident application. Attaching, detaching and reloading are not supported at this level.
 */
package jp.drarelor.treeeditor.js;

import java.io.IOException;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.updater.PackageStatus;
import jp.drarelor.updater.UpdateServiceConfig;
import jp.drarelor.updater.version.VersionFormatException;

import org.mozilla.javascript.Scriptable;

/**
 * JSライブラリ向けに、アプリケーションに対して提供される機能.
 *
 */
public class JSBeitel extends AbstractJSBeitel {
    
    /**
     * オブジェクトを生成する.
     * 
     * @param owner アプリコンテキスト
     * @param scope グローバルスコープ
     * @param frame フレーム
     */
    public JSBeitel(JSAppContext owner, Scriptable scope, TreeEditorFrame frame) {
        super(owner, scope, frame);
    }
    
    /**
     * 自分の{@link JSAppBeitel}を取得する.
     * 常駐型アプリケーションでない場合はnullを返す.
     * 
     * @return オブジェクト
     */
    public JSAppBeitel getMyApplication() {
        
        JSApp app = super.owner.getMyApplication();
        if (app instanceof AppJSStartup) {
            // A new JSAppBeitel is built on each call, sharing this object's context, scope and
            // frame.
            return new JSAppBeitel(super.owner, app, super.scope, super.frame);
        }
        
        return null;
    }
    
    /**
     * Treeeditorパッケージの一意なIDを返す.
     * 
     * @return ID
     */
    @Override
    public String getId() {
        
        return UpdateServiceConfig.getInstance().getMainPackageId();
    }
    
    /**
     * Treeeditorパッケージのバージョンを返す.
     * 
     * @return バージョン文字列（使用不可の場合は”null”）
     */
    @Override
    public String getVersion() {

        PackageStatus packageStatus = null;
        // If the lookup throws, packageStatus stays null, so the method prints the stack trace and
        // returns null.
        try {
            packageStatus = super.frame.getUpdateService().getPackageById(getId());
            if (packageStatus != null && packageStatus.isDisabled()) return null;  // 無効化されたパッケージはバージョンなしとする
            
        } catch (IOException e) {
            e.printStackTrace();
        } catch (VersionFormatException e) {
            e.printStackTrace();
        }
        
        // A package id the update service does not know also gives null.
        if (packageStatus == null) return null;
        return packageStatus.getVersion().getStringRepresentation();
    }
    
    /**{@inheritDoc} */
    @Override
    public void reload(boolean forceFull) {

        throw new UnsupportedOperationException();
    }

    /**{@inheritDoc} */
    @Override
    public void attach() {

        throw new UnsupportedOperationException();
    }

    /**{@inheritDoc} */
    @Override
    public boolean detach(boolean forceFull) {

        throw new UnsupportedOperationException();
    }
}
