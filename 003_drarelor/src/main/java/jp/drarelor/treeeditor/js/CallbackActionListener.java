/*
 * Runs a JavaScript function as a menu action. actionPerformed opens a JSContext for the parent
 * frame, builds a JSMenuEvent whose node depends on type, and calls the callback through the
 * JSRunner. Any Throwable is shown in an exception dialog. setCallback must be called before the
 * listener fires, and setScope supplies the scope that scripts see. The operation and file manager
 * are read from whichever JSContext is current at call time.
 */
package jp.drarelor.treeeditor.js;

import java.awt.event.ActionEvent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;

/**
 * コールバック用ActionListener実装 JavaScript Functionを含む
 */
public class CallbackActionListener
        extends TreeEditorActionListener implements ToplevelObject {
    
    /** コールバック時に利用するスクリプトランナー */
    private JSRunner jsRunner = null;
    
    /** コールバックスクリプト JavaScript上のFunctionもCallableクラスを実装 */
    private Callable callback;

    /** 種別 状態0=ルートノード指定プラグイン 1=編集ノード指定プラグイン */
    private int type;
    
    /** Scope */
    private Scriptable scope = null;
    
    /**
     * コンストラクタ
     */
    public CallbackActionListener() {
        callback = null;
        type = 0;
    }
    
    /**
     * コールバックを設定
     * ActionListenerとして設定された実装をJavaScriptで実行する
     * @param jsRunner スクリプトランナー
     * @param callback JavaScriptファンクション
     */
    public void setCallback(JSRunner jsRunner, Callable callback) {
        if (jsRunner == null || callback == null)
            throw new IllegalArgumentException();
        this.jsRunner = jsRunner;
        this.callback = callback;
    }

    /** タイプを設定 0: ルートフレームを操作するプラグイン 1: 編集フレームを操作するプラグイン */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @param scope Scope
     */
    public void setScope(Scriptable scope) {
        if (scope == null)
            throw new IllegalArgumentException();
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev == null)
            throw new IllegalArgumentException();

        // parent comes from the base class and is the frame that the context is opened for.
        JSContext jsContext = new JSContext(parent);
        final Object event = createEventObject(ev);
        try {
            // 評価中にRhinoの内部などから例外が飛んでくる可能性がある
            jsRunner.evaluate(callback, new Object[]{event});
        } catch (Throwable e) {
            // Catching Throwable keeps any error from the script engine from escaping the action;
            // it is shown against the parent frame.
            new ExceptionDialog(parent, e).show();
        } finally {
            // Exits the context opened above whether the script succeeds or throws.
            jsContext.exit();
            jsContext = null;
        }
    }


    @Override
    public CompositeOp getOwnerOp() {
        // Meaningful only while a JSContext is current, as during actionPerformed.
        return JSContext.getCurrentContext().getOperation();
    }

    @Override
    public Scriptable getScope() {
        return scope;
    }
    
    @Override
    public FileManager getFileManager() {
        return JSContext.getCurrentContext().getFileManager();
    }

    @Override
    public TreeNodePanel getPanelByNode(TreeNode node) {
        if (node == null)
            throw new IllegalArgumentException();
        // Resolves the node's panel through the parent frame's editor panel.
        final TreeEditorPanel panel = parent.getTreeEditorPanel();
        return panel.getPanel(node);
    }

    /**
     * イベントオブジェクトをJavaScript用に作成
     * JSMenuEventのオブジェクトを返す type==1の場合は編集フレームへの作用なのでフォーカスノード
     * @param ev イベントオブジェクト
     * @return JSMenuEventの新オブジェクト
     */
    private Object createEventObject(ActionEvent ev) {
        if (ev == null)
            throw new IllegalArgumentException();

        // Type 1 passes the editor panel's focused node and type 0 the frame's root node. Any
        // other value set through setType makes the action throw IllegalStateException before the
        // script runs.
        if (type == 1) {
            final TreeEditorPanel editPanel = parent.getTreeEditorPanel();
            return new JSMenuEvent(this,
                           parent.getModel(),
                           editPanel.getFocusedNode());
            
        } else if (type == 0) {
            return new JSMenuEvent(this,
                           parent.getModel(),
                           parent.getRootNode());
        }
        throw new IllegalStateException();
    }
    
}
