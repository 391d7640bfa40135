/*
 * Exposes the application's model type manager to scripts as a container node whose children are
 * file formats. createFormat builds an unregistered JSLocalFileFormat around a new CustomFileType,
 * with a case-insensitive file-name pattern built from the given extensions. appendChild and
 * insertBefore hand that format's core to the ModelTypeManager, and give the format an attach
 * context whose detachFromParent removes the core again. The manager is looked up through the
 * frame's context on every call rather than kept in a field. The container itself has no core and
 * no parent, and it cannot be attached or detached.
 */
package jp.drarelor.treeeditor.js.io;

import java.util.regex.Pattern;

import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.io.ModelType;
import jp.drarelor.treeeditor.io.ModelTypeManager;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.JSRunner;
import jp.drarelor.treeeditor.js.JSWindow;

/**
 * JavaScript用のファイルフォーマット管理オブジェクトです。
 */
public class JSFormatManager implements JSContainer<ModelType> {

    private JSWindow owner;         // オーナーWindow。
    private JSRunner jsRunner;      // スクリプトランナー。
    private TreeEditorFrame frame;  // フレーム。

    /**
     * コンストラクタ。
     * @param owner オーナーWindow。
     * @param jsRunner スクリプトランナー。
     * @param frame フレーム。
     */
    public JSFormatManager(JSWindow owner, JSRunner jsRunner,
            TreeEditorFrame frame) {
        // All three are needed later: owner goes to every format and list created here, jsRunner
        // to each CustomFileType, and frame supplies the model type manager.
        if (owner == null ||
                jsRunner == null ||
                frame == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.jsRunner = jsRunner;
        this.frame = frame;
    }

    /**
     * フォーマットオブジェクトを作成します。
     * @param exts 拡張子の配列。
     * @return フォーマットオブジェクト。
     */
    public JSFormat<?> createFormat(String[] exts) {
        if (exts == null) {
            throw new IllegalArgumentException();
        }

        // 検索パターン作成。
        StringBuffer patternBuf = new StringBuffer();
        // Each extension must start with a dot, and only that dot is escaped, so the rest of the
        // extension keeps its regex meaning; for example {".txt", ".md"} gives "\.txt|\.md". A
        // null element throws NullPointerException from startsWith, and an empty array passes the
        // loop but then fails at exts[0].
        for (String ext : exts) {
            if (! ext.startsWith(".")) {
                throw new IllegalArgumentException();
            }
            if (patternBuf.length() > 0) {
                patternBuf.append("|");
            }
            patternBuf.append(new StringBuilder("\\").append(ext).toString());
        }

        // フォーマット作成。
        JSLocalFileFormat format = new JSLocalFileFormat(owner, this,
                new CustomFileType(owner, jsRunner));
        // Continuing the example, the pattern becomes "^.*(\.txt|\.md)$", so "NOTE.TXT" matches
        // but "a.txt.bak" does not.
        format.setPattern(Pattern.compile(new StringBuilder("^.*(")
                .append(patternBuf.toString()).append(")$").toString(),
                Pattern.CASE_INSENSITIVE));
        // 拡張子には最初のものを設定。
        format.setExt(exts[0]);

        // The returned format is not registered yet; a script must still pass it to appendChild or
        // insertBefore.
        return format;
    }

    /**
     * {@inheritDoc}
     */
    public ModelType getCore() {
        // The container stands for the manager itself and has no core object of its own.
        return null;
    }
    
    /**
     * {@inheritDoc}
     * @return 非対応。
     */
    public ModelType getCoreForAttach(JSComponent.AttachContext<ModelType> ctx) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * {@inheritDoc}
     * @return 非対応。
     */
    public ModelType getCoreForDetach() {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public String getType() {
        // Reports the runtime class name of the current model type manager as this node's type.
        return frame.getContext().getModelTypeManager().getClass().getName();
    }

    /**
     * {@inheritDoc}
     */
    public JSComponent<ModelType> getParentNode() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public JSComponent<ModelType> appendChild(JSComponent<ModelType> format) {
        // The core is obtained through getCoreForAttach, whose context lets the format later
        // remove that same core from the manager; the core is then added to the manager's list.
        if (format == null) {
            throw new IllegalArgumentException();
        }

        // フォーマットを追加。
        getModelTypeManager().addModelType(
                format.getCoreForAttach(new JSComponent.AttachContext<ModelType>() {
                    // This callback is the format's way back to the manager when it is detached; a
                    // null core is rejected before removal.
                    public void detachFromParent(ModelType core) {
                        // コンテキストで指定されたフォーマットを削除。
                        if (core == null) {
                            throw new IllegalArgumentException();
                        }
                        getModelTypeManager().removeModelType(core);
                    }
                }));
        return format;
    }

    /**
     * {@inheritDoc}
     */
    public JSComponent<ModelType> insertBefore(JSComponent<ModelType> newNode,
                                               JSComponent<ModelType> refNode) {
        // The new format's core is inserted ahead of refNode's core, taken from refNode.getCore().
        if (newNode == null ||
                refNode == null) {
            throw new IllegalArgumentException();
        }

        // フォーマットを追加。
        getModelTypeManager().insertModelType(
                newNode.getCoreForAttach(new JSComponent.AttachContext<ModelType>() {
                    public void detachFromParent(ModelType core) {
                        // コンテキストで指定されたフォーマットを削除。
                        if (core == null) {
                            throw new IllegalArgumentException();
                        }
                        getModelTypeManager().removeModelType(core);
                    }
                }), refNode.getCore());
        return newNode;
    }

    /**
     * {@inheritDoc}
     */
    public JSComponent<ModelType> removeChild(JSComponent<ModelType> format) {
        if (format == null) {
            throw new IllegalArgumentException();
        }

        // フォーマットを削除。
        getModelTypeManager().removeModelType(format.getCoreForDetach());
        // Removal goes through getCoreForDetach, and null is returned instead of the removed node.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public JSChildNodes<JSComponent<ModelType>> getChildNodes() {
        // A new JSFormatList is built on each call from the manager's current listModelTypes()
        // result.
        return new JSFormatList(owner, owner, this, 
                getModelTypeManager().listModelTypes());
    }

    // モデルタイプマネージャ取得用。
    private ModelTypeManager getModelTypeManager() {
        // Fetched again on each call, so it follows whatever manager the context holds at the
        // time.
        return frame.getContext().getModelTypeManager();
    }
}
