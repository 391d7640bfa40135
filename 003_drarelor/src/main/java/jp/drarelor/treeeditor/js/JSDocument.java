/*
 * Exposes the open editor document to scripts as the doc object. It wraps the frame's tree and
 * model in script-facing node, style and header objects, and turns style property writes into
 * operations. Each style setter copies the model's current DocumentStyle, changes one value and
 * executes a ChangeStyleOp through the CompositeOp of the current JSContext. Handler properties
 * and add/removeEventListener all share one JSEventListenerPropertiesImpl. That store registers
 * with the frame's tree editor panel and calls script functions with this document wrapped as
 * this. dispose drops those registrations when the scope goes away.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;

import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.model.JSColumnHeader;
import jp.drarelor.treeeditor.js.model.JSHandleColor;
import jp.drarelor.treeeditor.js.model.JSNodeStyles;
import jp.drarelor.treeeditor.js.model.JSTextHandleColor;
import jp.drarelor.treeeditor.js.model.JSTopicHandleColor;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.op.ChangeStyleOp;
import jp.drarelor.treeeditor.op.CompositeOp;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * docオブジェクトの雛型。
 */
public class JSDocument implements ToplevelObject {

    /**
     * Passed to the listener store's constructor; its executing context decides whether the
     * document can be wrapped for a listener call.
     */
    private JSRunner jsRunner;
    private TreeEditorFrame frame;
    /**
     * Parent scope used when this document is wrapped as this for listener calls; also what
     * getScope returns.
     */
    private Scriptable scope;
    /**
     * Holds every script function registered for document events. It is null after dispose, so
     * handler properties and listener methods must not be used after that.
     */
    private JSEventListenerPropertiesImpl eventListenerProps;

    /**
     * All three arguments are required. The listener store is built here, so handlers can be set
     * as soon as the object exists.
     */
    public JSDocument(JSRunner jsRunner, Scriptable scope, TreeEditorFrame frame) {
        if (jsRunner == null || scope == null || frame == null) {
            throw new IllegalArgumentException();
        }

        this.jsRunner = jsRunner;
        this.scope = scope;
        this.frame = frame;
        this.eventListenerProps = new JSEventListenerPropertiesImpl(frame, this);
    }

    /**
     * Unregisters all listener registrations from the panel. A second call does nothing because
     * the field is nulled.
     */
    public void dispose() {
        if (this.eventListenerProps != null) {
            this.eventListenerProps.dispose();
            this.eventListenerProps = null;
        }
    }

    public Scriptable getScope() {
        return this.scope;
    }

    /**
     * The owner operation and the file manager both come from the JSContext current on the calling
     * thread, not from fields, so they follow whichever script run is active.
     */
    public CompositeOp getOwnerOp() {
        JSContext jsCtx = JSContext.getCurrentContext();
        return jsCtx.getOperation();
    }

    public FileManager getFileManager() {
        JSContext jsCtx = JSContext.getCurrentContext();
        return jsCtx.getFileManager();
    }

    //-----------------------------------------------------------------
    // メソッド
    //-----------------------------------------------------------------

    public void set(String path, JSTreeNode node) throws IOException {
        if (path == null || node == null) {
            throw new IllegalArgumentException();
        }
        // Builds a separate model for the given node. A new model context is made from the frame's
        // context, and a TreeEditorModel is made over the node's core tree with a DefaultDataStore
        // on that context's file manager. initModel then ties the result to the file at path; the
        // frame's current model is not used here.
        TreeEditorContext context = this.frame.getContext();
        TreeEditorModelContext modelContext = context.createNewModelContext();
        TreeEditorModel model = new TreeEditorModel(node.getCore(), new DefaultDataStore(modelContext.getFileManager()));
        File file = new File(path);
        TreeNodeUtil.initModel(this.frame, file, path, model, modelContext);
    }

    /**
     * Null text is rejected; the wrapper is tied to the frame's current model.
     */
    public JSTreeNode createTreeNode(String text) {
        if (text == null) {
            throw new IllegalArgumentException();
        }
        return new JSTreeNode(this, this.frame.getModel(), text);
    }

    //-----------------------------------------------------------------
    // プロパティ（ゲッター）
    //-----------------------------------------------------------------

    public JSTreeNode getRootNode() {
        // A new wrapper is made on each call, so two reads of rootNode are distinct Java objects
        // over the same frame root.
        return new JSTreeNode(this, this.frame.getModel(), this.frame.getRootNode());
    }

    /**
     * Also a fresh wrapper per read; it holds the model itself, not a snapshot of the styles.
     */
    public JSNodeStyles getNodeStyles() {
        return new JSNodeStyles(this, this.frame.getModel());
    }

    /**
     * One header per metadata definition, each holding the style and its index rather than the
     * definition. With three definitions the headers get indices 0, 1 and 2; with none the array
     * is empty.
     */
    public JSColumnHeader[] getColumnHeaders() {
        DocumentStyle style = this.frame.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        JSColumnHeader[] h = new JSColumnHeader[defs.length];
        for (int i = 0; i < h.length; i++) {
            h[i] = new JSColumnHeader(this, style, i);
        }
        return h;
    }

    /**
     * Only the last name element of the current file, so docs/a.xml gives a.xml; null when the
     * frame has no current file.
     */
    public String getFilename() {
        String filename = this.frame.getCurrentFilename();
        if (filename == null) {
            return null;
        }
        File file = new File(filename);
        return file.getName();
    }

    /**
     * Directory part of the current file, so docs/a.xml gives docs. A bare a.xml gives null from
     * File.getParent, as does having no current file.
     */
    public String getFilepath() {
        String filename = this.frame.getCurrentFilename();
        if (filename == null) {
            return null;
        }
        File file = new File(filename);
        return file.getParent();
    }

    //-----------------------------------------------------------------
    // プロパティ（関数型）
    //-----------------------------------------------------------------

    /**
     * 現在登録されたドキュメントクローズ時の関数を取得します。
     * @return 関数ライブラリ。設定されていない場合はnullを返します。
     */
    public Callable getOnclose() {
        // When addEventListener has put several functions under close, only the first one added is
        // returned.
        return this.eventListenerProps.get("close");
    }

    /**
     * ドキュメントのクローズイベントを受け取る関数を登録します。同時に一つの関数のみ登録できます。
     * @param f 関数ライブラリ。
     */
    public void setOnclose(Callable f) {
        // Setting replaces every function stored for close, including ones added with
        // addEventListener; null drops them all.
        this.eventListenerProps.set("close", f);
    }

    /**
     * 現在登録されたドキュメントオープン時の関数を取得します。
     * @return 関数ライブラリ。設定されていない場合はnullを返します。
     */
    public Callable getOnopen() {
        return this.eventListenerProps.get("open");
    }

    /**
     * ドキュメントのオープンイベントを受け取る関数を登録します。同時に一つの関数のみ登録できます。
     * @param f 関数ライブラリ。
     */
    public void setOnopen(Callable f) {
        // Uses the same open list as addEventListener("open", ...), so setting this also discards
        // functions added that way.
        this.eventListenerProps.set("open", f);
    }

    /**
     * Looks the node up in the frame's current tree editor panel; the node must be non-null.
     */
    public TreeNodePanel getPanelByNode(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }
        TreeEditorPanel panel = this.frame.getTreeEditorPanel();
        return panel.getPanel(node);
    }

    /**
     * 現在登録されたドキュメントプロパティ変更時の関数を取得します。
     * @return 関数ライブラリ。設定されていない場合はnullを返します。
     */
    public Callable getOnpropchange() {
        return this.eventListenerProps.get("propchange");
    }

    /**
     * ドキュメントプロパティの変更イベントを受け取る関数を登録します。同時に一つの関数のみ登録できます。
     * @param f 関数ライブラリ。
     */
    public void setOnpropchange(Callable f) {
        this.eventListenerProps.set("propchange", f);
    }

    /**
     * 現在登録されたノード変更時の関数を取得します。
     * @return 関数ライブラリ。設定されていない場合はnullを返します。
     */
    public Callable getOnnodechange() {
        // Returns the first function of the shared nodechange list, whether it came from this
        // property or from addEventListener.
        return this.eventListenerProps.get("nodechange");
    }

    /**
     * ノードの変更イベントを受け取る関数を登録します。同時に一つの関数のみ登録できます。
     * @param f 関数ライブラリ。
     */
    public void setOnnodechange(Callable f) {
        this.eventListenerProps.set("nodechange", f);
    }

    /**
     * イベント通知先を追加登録します。
     * @param name イベントタイプ。
     * @param f イベントを通知する関数ライブラリ。
     */
    public void addEventListener(String name, Callable f) {
        // Adds to the same per-type list the on* properties use. Adding the same function twice
        // stores it twice, so it is called twice per event.
        if (name == null || f == null) {
            throw new IllegalArgumentException();
        }
        this.eventListenerProps.add(name, f);
    }

    /**
     * イベント通知先を削除します。
     * @param name イベントタイプ。
     * @param f イベントを通知する関数ライブラリ。
     */
    public void removeEventListener(String name, Callable f) {
        // Removes one occurrence of f. The panel registration for the type is dropped only when
        // its list becomes empty.
        if (name == null || f == null) {
            throw new IllegalArgumentException();
        }
        this.eventListenerProps.remove(name, f);
    }

    public int getVisibleColumns() {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.getVisibleColumns();
    }

    /**
     * The current style is copied, only visibleColumns is changed on the copy, and a ChangeStyleOp
     * is executed and added to the owner operation. The change therefore reaches the model through
     * the op, alongside the script's other changes. No range check on cols is made here.
     */
    public void setVisibleColumns(int cols) {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setVisibleColumns(cols);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    public int getNodeContentWidth() {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.getNodeContentWidth();
    }

    /**
     * Same copy, change and execute sequence as setVisibleColumns, applied to the node content
     * width.
     */
    public void setNodeContentWidth(int nodeContentWidth) {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setNodeContentWidth(nodeContentWidth);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    public boolean isChangeOddColor() {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.isChangeOddColor();
    }

    /**
     * Same sequence, applied to the changeOddColor flag.
     */
    public void setChangeOddColor(boolean enable) {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setChangeOddColor(enable);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * Each read returns a new handle color wrapper over the model: topic handles here, text
     * handles below.
     */
    public JSHandleColor getTopicHandleColor() {
        return new  JSTopicHandleColor(this, this.frame.getModel());
    }

    public JSHandleColor getTextHandleColor() {
        return new  JSTextHandleColor(this, this.frame.getModel());
    }

    /**
     * Null when the style has no default; otherwise the stored node is wrapped directly, not
     * copied.
     */
    public JSTreeNode getDefaultStyle() {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        TreeNode node = currentStyle.getDefaultStyle();
        if (node == null) {
            return null;
        }
        return new JSTreeNode(this, this.frame.getModel(), node);
    }

    /**
     * Passing null clears the default. Otherwise the style of node's core is copied into a fresh
     * TreeNode, so the stored default is not the script's node itself.
     */
    public void setDefaultStyle(JSTreeNode node) {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        TreeNode plainNode = null;
        if (node != null) {
            plainNode = new TreeNode();
            TreeNodeUtil.copyTreeNodeStyle(node.getCore(), plainNode);
        }
        newStyle.setDefaultStyle(plainNode);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    public boolean isCheckBoxVisible() {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.isCheckBoxVisible();
    }

    /**
     * Same copy, change and execute sequence, applied to checkbox visibility.
     */
    public void setCheckBoxVisible(boolean visible) {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setCheckBoxVisible(visible);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    public String getHandleStyleClassname() {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.getHandleStyleClassname();
    }

    /**
     * Same sequence; the class name is stored as given, with no check here on what it names.
     */
    public void setHandleStyleClassname(String classname) {
        TreeEditorModel model = this.frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setHandleStyleClassname(classname);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * Listener store bound to this document. It registers with the frame's tree editor panel and
     * supplies this document as this when functions run.
     */
    private class JSEventListenerPropertiesImpl extends JSEventListenerProperties {

        private JSDocument owner;

        public JSEventListenerPropertiesImpl(TreeEditorFrame frame, JSDocument owner) {
            // jsRunner is read from the outer instance, which the outer constructor assigns before
            // it creates this object.
            super(JSDocument.this.jsRunner, frame, frame.getTreeEditorPanel());
            this.owner = owner;
        }

        @Override
        public Scriptable getThis() {
            // A new wrapper is built for each event, under the document's own scope and with the
            // document's runtime class as its static type. This only works on the thread currently
            // running the runner's context; elsewhere getExecutingContext returns null and
            // IllegalStateException follows.
            WrapFactory wf = new WrapFactory();
            Context cx = jsRunner.getExecutingContext();
            if (cx == null) {
                throw new IllegalStateException();
            }
            return wf.wrapAsJavaObject(cx, scope, this.owner, this.owner.getClass());
        }
    }
}
