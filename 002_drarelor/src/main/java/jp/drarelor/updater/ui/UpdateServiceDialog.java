/*
 * Lets callers show the update service's main dialog, release it and reach its JDialog without
 * depending on the implementing class.
 */
package jp.drarelor.updater.ui;

import javax.swing.JDialog;

/**
 * ダイアログクラスインターフェース。
 * 
 * <p>アップデートサービスのメイン画面を表すダイアログの
 * 外部アクセスインターフェース。
 * 実際のクラスの参照は行わない。
 */
public interface UpdateServiceDialog {

    /**
     * ダイアログ表示
     */
    public void showDialog();

    /**
     * リソースの解放
     */
    public void release();
    
    public JDialog getJDialog();
}
