package jp.drarelor.treeeditor.js.io;

import java.util.regex.Pattern;

import jp.drarelor.treeeditor.io.ModelType;
import jp.drarelor.treeeditor.js.JSAppContext;
import jp.drarelor.treeeditor.js.JSComponent;

import org.mozilla.javascript.Callable;

/**
 * JavaScript用のフォーマットオブジェクトです。
 * Java実装の{@link CustomFileType}と1対1の
 * 関係にあります。
 */
public class JSLocalFileFormat extends JSFormat<CustomFileType> {

    /**
     * コンストラクタ。
     * @param appOwner アプリケーションのオーナー。
     * @param parent 親オブジェクト。
     * @param type 操作対象のCustomFileTypeオブジェクト。
     */
    public JSLocalFileFormat(JSAppContext appOwner,
            JSComponent<ModelType> parent, CustomFileType type) {
        // This object and its CustomFileType form a one-to-one pair. Every accessor below
        // delegates to the type object and keeps no state here.
        super(appOwner, parent, type);
    }

    /**
     * このフォーマットのロード処理のコールバックを返します。
     * @return コールバック。
     */
    public Callable getLoadCallback() {
        // The load and save callbacks are separate from the load-confirm and save-confirm
        // callbacks. Each pair is set on its own.
        return getTypeObject().getLoadCallback();
    }

    /**
     * このフォーマットのロード処理のコールバックを設定します。
     * @param loadCallback コールバック。
     */
    public void setLoadCallback(Callable loadCallback) {
        getTypeObject().setLoadCallback(loadCallback);
    }

    /**
     * このフォーマットのセーブ処理のコールバックを返します。
     * @return コールバック。
     */
    public Callable getSaveCallback() {
        return getTypeObject().getSaveCallback();
    }

    /**
     * このフォーマットのセーブ処理のコールバックを設定します。
     * @param saveCallback コールバック。
     */
    public void setSaveCallback(Callable saveCallback) {
        getTypeObject().setSaveCallback(saveCallback);
    }

    /**
     * このフォーマットのロード可否判断処理のコールバックを返します。
     * @return コールバック。
     */
    public Callable getLoadConfirmCallback() {
        return getTypeObject().getLoadConfirmCallback();
    }

    /**
     * このフォーマットのロード可否判断処理のコールバックを設定します。
     * @param loadConfirmCallback コールバック。
     */
    public void setLoadConfirmCallback(Callable loadConfirmCallback) {
        getTypeObject().setLoadConfirmCallback(loadConfirmCallback);
    }

    /**
     * このフォーマットのセーブ可否判断処理のコールバックを返します。
     * @return コールバック。
     */
    public Callable getSaveConfirmCallback() {
        return getTypeObject().getSaveConfirmCallback();
    }

    /**
     * このフォーマットのセーブ可否判断処理のコールバックを設定します。
     * @param saveConfirmCallback コールバック。
     */
    public void setSaveConfirmCallback(Callable saveConfirmCallback) {
        getTypeObject().setSaveConfirmCallback(saveConfirmCallback);
    }

    /**
     * このフォーマットの説明を返します。
     * @return 説明。
     */
    public String getDescription() {
        return getTypeObject().getDescription();
    }

    /**
     * このフォーマットの説明を設定します。
     * @param description 説明。
     */
    public void setDescription(String description) {
        getTypeObject().setDescription(description);
    }

    /**
     * このフォーマットのファイル名検索用の正規表現パターンを返します。
     * @return Pattern。
     */
    public Pattern getPattern() {
        return getTypeObject().getPattern();
    }

    /**
     * このフォーマットのファイル名検索用の正規表現パターンを設定します。
     * @param pattern Pattern。
     */
    public void setPattern(Pattern pattern) {
        // JSFormatManager.createFormat sets both the pattern and the extension. The pattern
        // decides which file names match; it is not rebuilt from ext.
        getTypeObject().setPattern(pattern);
    }

    /**
     * このフォーマットに関連付ける拡張子を返します。
     * @return 拡張子。
     */
    public String getExt() {
        return getTypeObject().getExt();
    }

    /**
     * このフォーマットに関連付ける拡張子を設定します。
     * @param ext 拡張子。
     */
    public void setExt(String ext) {
        // Setting ext does not change the pattern. createFormat sets it to the first listed
        // extension.
        getTypeObject().setExt(ext);
    }
}
