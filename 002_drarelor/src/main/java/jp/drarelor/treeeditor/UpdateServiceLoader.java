package jp.drarelor.treeeditor;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import jp.drarelor.updater.UpdateService;
import jp.drarelor.updater.ui.UpdateServiceDialog;
import jp.drarelor.updater.version.VersionFormatException;

/**
 * アップデート機能をロードするためのインターフェース.
 */
public interface UpdateServiceLoader {
    /**
     * アップデート処理サービスを取得する。
     * @param props アップデータプロパティ
     * @param libDir ライブラリ出力先
     * @param libMainFile メインライブラリのパス
     * @return アップデート処理サービス
     * @throws VersionFormatException バージョン指定が不正な場合
     * @throws IOException IO エラー
     */
    UpdateService getUpdateService(final UpdaterProperties props, final File libDir, final File libMainFile)
    throws VersionFormatException, IOException;
    /**
     * アップデータサービスを実行するダイアログを作成する。
     * @param frame ダイアログの親になるフレーム
     * @return アップデータサービスを実行するダイアログ
     * @throws IOException IO エラー
     * @throws VersionFormatException バージョン指定が不正な場合
     */
    UpdateServiceDialog createUpdateServiceDialog(final JFrame frame)
    throws IOException, VersionFormatException;
    /**
     * アップデート状態をチェックするためのバックグラウンドスレッドを開始する。
     * @param frame 通知先のフレーム
     */
    void startFirstCheck(final TreeEditorFrame frame);
}
