/*
 * Lets Rhino scripts read and change the document shown in one editor frame. Getters read from the
 * frame's model, its DocumentStyle or its current file name. Most setters do not touch the model
 * directly: they build an op and pass it to the composite op of the current JSContext via
 * executeAndAddOperation. Style setters copy the current style, change one field on the copy and
 * submit the copy in a ChangeStyleOp, and setRootNode rewrites the existing root through a chain
 * of such ops. Event-handler properties and add/removeEventListener go to an inner
 * listener-properties object, which dispose releases, so dispose belongs at the end of a
 * document's use.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;

import jp.drarelor.rhino.ScriptableObjectFactory;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.FileModelLocation;
import jp.drarelor.treeeditor.js.model.AppendNodeOp;
import jp.drarelor.treeeditor.js.model.JSColumnHeader;
import jp.drarelor.treeeditor.js.model.JSHandleColor;
import jp.drarelor.treeeditor.js.model.JSNodeStyles;
import jp.drarelor.treeeditor.js.model.JSTextHandleColor;
import jp.drarelor.treeeditor.js.model.JSTopicHandleColor;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.js.model.RemoveNodeOp;
import jp.drarelor.treeeditor.js.model.SetBackgroundOp;
import jp.drarelor.treeeditor.js.model.SetCreateTimeOp;
import jp.drarelor.treeeditor.js.model.SetExpandOp;
import jp.drarelor.treeeditor.js.model.SetForegroundOp;
import jp.drarelor.treeeditor.js.model.SetMetadatasOp;
import jp.drarelor.treeeditor.js.model.SetNodeTypeOp;
import jp.drarelor.treeeditor.js.model.SetSelectedOp;
import jp.drarelor.treeeditor.js.model.SetTextEditableOp;
import jp.drarelor.treeeditor.js.model.SetTextOp;
import jp.drarelor.treeeditor.js.model.SetUpdateTimeOp;
import jp.drarelor.treeeditor.op.ChangeStyleOp;
import jp.drarelor.treeeditor.op.CompositeOp;
import jp.drarelor.treeeditor.userdocument.UserDocument;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * TreeEditorモデルとMozilla RhinoのScriptable（JSオブジェクト）を
 * つなぐためのクラスです。
 */
public class JSDocument implements ToplevelObject, IJSDocument, ScriptableObjectFactory {

    /**
     * Shared with every instance made by create, and used by the inner listener class to get the
     * Rhino Context that is running, so it can wrap this document as the handler's this.
     */
    private JSRunner jsRunner;
    
    // TODO BUGS 複数フレーム表示というのは理論上は可能な設計になっているのか？
    // スクリプトを作る際に、どのフレーム用か意識するかどうかの問題
    private TreeEditorFrame frame;

    /**
     * Rhino scope this instance was built for; getScope returns it, and getThis in the inner class
     * wraps the document into it.
     */
    private Scriptable scope;
    /**
     * Set in the constructor and cleared by dispose; every handler getter, setter and add/remove
     * call goes through it, so none of them has an object to use after dispose.
     */
    private JSEventListenerPropertiesImpl eventListenerProps;

    /**
     * All three arguments are required; a null throws IllegalArgumentException before any field is
     * assigned.
     */
    public JSDocument(JSRunner jsRunner, Scriptable scope, TreeEditorFrame frame) {
        if (jsRunner == null || scope == null || frame == null) {
            throw new IllegalArgumentException();
        }

        this.jsRunner = jsRunner;
        this.scope = scope;
        this.frame = frame;

        // Built per instance, so each JSDocument, including those from create, keeps its own
        // handler set for the same frame.
        this.eventListenerProps = new JSEventListenerPropertiesImpl(frame);
    }

    /**
     * 使用済みのJSDocumentのイベントリスナを破棄します。
     */
    public void dispose() {
        // The null check means a second dispose call does nothing.
        if (this.eventListenerProps != null) {
            this.eventListenerProps.dispose();
            this.eventListenerProps = null;
        }
    }

    public Scriptable getScope() {
        return this.scope;
    }

    /**
     * Looked up on each call rather than stored, so ops join whichever composite operation the
     * current JSContext holds at that moment.
     */
    public CompositeOp getOwnerOp() {
        return JSContext.getCurrentContext().getOperation();
    }

    public FileManager getFileManager() {
        return JSContext.getCurrentContext().getFileManager();
    }


    // setの第二引数として用いることが出来る
    // デフォルトのドキュメントスタイルを返します
    public DocumentStyle getDefaultDocumentStyle() {
        // The config's default style, if any, has its hoisted lines set to null on the very object
        // the config returns, and that object is returned.
        DocumentStyle defaultStyle = this.frame.getContext().getConfig().getDefaultDocumentStyle();

        // With no configured default, DocumentStyle.getDefault() is returned unchanged.
        if (defaultStyle == null) {
            defaultStyle = DocumentStyle.getDefault();
        }
        else {
            defaultStyle.setHoistedLines(null);
        }

        return defaultStyle;
    }


    /**
     * @param path 保存場所のパス文字列
     * @param root パスに保存するルートノード
     * @throws java.io.IOException 保存時のIO例外
     * @deprecated
     */
    @Deprecated
    public boolean set(String path, JSTreeNode root) throws IOException {
        // Rejects a null path or root, returns false when the unsaved-file check declines,
        // otherwise stores root at path with the default document style and returns true.
        if (path == null || root == null) {
            throw new IllegalArgumentException();
        }

        // Null here means frame.checkUnsavedFile(0) returned false.
        IJSRootNodeSetter setter = getRootNodeSetter();
        if (setter == null) {
            return false;
        }
        
        setter.set(path, getDefaultDocumentStyle(), root);
        return true;
    }
    
    /**
     * @param path 保存場所のパス文字列
     * @param root パスに保存するルートノード
     * @param style ドキュメントスタイル
     * @throws java.io.IOException 保存時のIO例外
     * @deprecated
     */
    @Deprecated
    public boolean set(String path, DocumentStyle style, JSTreeNode root) throws IOException {
        // Same as the two-argument form, but the caller supplies the style, and a null style is
        // also rejected.
        if (path == null || style == null || root == null) {
            throw new IllegalArgumentException();
        }
        
        IJSRootNodeSetter setter = getRootNodeSetter();
        if (setter == null) {
            return false;
        }

        setter.set(path, style, root);
        return true;
    }

    
    /**
     * Replaces the frame's root in place: the root object stays the same, and its children and
     * properties are replaced by those of jsRoot's core, each as an op.
     */
    public void setRootNode(JSTreeNode jsRoot) {
        if (jsRoot == null) {
            throw new IllegalArgumentException();
        }
        
        TreeNode root = this.frame.getRootNode();
        
        // rootの子ノードを消し、引数で渡されたJSTreeNodeの子を自分に追加する
        for (int i=root.getChildrenCount()-1; i >= 0; i--) {
            // Indices run from last to first so removing child i never moves a child still waiting
            // to be removed; with 3 children the removals are at 2, 1, then 0.
            TreeNode child = root.getChild(i);
            
            RemoveNodeOp op = new RemoveNodeOp(root, child);
            this.getOwnerOp().executeAndAddOperation(op);
        }
        
        // rootの各値を置き換える
        
        SetNodeTypeOp op1 = new SetNodeTypeOp(root, jsRoot.getCore().getNodeType());
        // Properties are copied one op each: node type, expand, selected, foreground, background,
        // text editable.
        this.getOwnerOp().executeAndAddOperation(op1);
        
        SetExpandOp op2 = new SetExpandOp(root, jsRoot.getCore().isExpand());
        this.getOwnerOp().executeAndAddOperation(op2);
        
        SetSelectedOp op3 = new SetSelectedOp(root, jsRoot.getCore().isSelected());
        this.getOwnerOp().executeAndAddOperation(op3);
        
        SetForegroundOp op4 = new SetForegroundOp(root, jsRoot.getCore().getForeground());
        this.getOwnerOp().executeAndAddOperation(op4);
        
        SetBackgroundOp op5 = new SetBackgroundOp(root, jsRoot.getCore().getBackground());
        this.getOwnerOp().executeAndAddOperation(op5);
        
        SetTextEditableOp op6 = new SetTextEditableOp(root, jsRoot.getCore().isTextEditable());
        this.getOwnerOp().executeAndAddOperation(op6);
        
        // ノードコンテンツが，無いかプレーンHTML形式の場合のみ実行可能にします
        boolean hasText = false;
        // Content that is null, or a UserDocument whose type is exactly "text/html", counts as
        // text; any other content ends in UnsupportedOperationException, after the removals and
        // property ops above have already run.
        if (jsRoot.getCore().getContent() == null) {
            hasText = true;
        }
        else if (jsRoot.getCore().getContent() instanceof UserDocument) {
            UserDocument userDoc = (UserDocument)jsRoot.getCore().getContent();
            if (userDoc.getContentType().equals("text/html")) {
                hasText = true;
            }
        }
        
        if (hasText) {
            try {
                // An IOException from building or running the text op is rethrown wrapped in a
                // RuntimeException, and no later op runs.
                SetTextOp op7 = new SetTextOp(root, this.frame.getModel().getDataStore(),
                    jsRoot.getCore().getText());
                this.getOwnerOp().executeAndAddOperation(op7);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // Metadata, create time and update time are copied only on the text path.
            SetMetadatasOp op8 = new SetMetadatasOp(root, jsRoot.getCore().getMetadatas());
            this.getOwnerOp().executeAndAddOperation(op8);
            
            SetCreateTimeOp op9 = new SetCreateTimeOp(root, jsRoot.getCore().getCreate_time());
            this.getOwnerOp().executeAndAddOperation(op9);
            
            SetUpdateTimeOp op10 = new SetUpdateTimeOp(root, jsRoot.getCore().getUpdate_time());
            this.getOwnerOp().executeAndAddOperation(op10);
            
            // Children are appended at index i in jsRoot's order; the root was emptied above, so
            // with 2 children they land at 0 and 1, matching their source positions.
            for (int i=0; i < jsRoot.getCore().getChildrenCount(); i++) {
                AppendNodeOp op = new AppendNodeOp(root, i, jsRoot.getCore().getChild(i));
                this.getOwnerOp().executeAndAddOperation(op);
            }
        }
        else {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Null text is rejected; the node is bound to this document and to the frame's model.
     */
    public JSTreeNode createTreeNode(String text) {
        if (text == null) {
            throw new IllegalArgumentException();
        }

        return new JSTreeNode(this, this.frame.getModel(), text);
    }

    /**
     * Builds a new wrapper on each call around the frame's current root node.
     */
    public JSTreeNode getRootNode() {
        return new JSTreeNode(this, this.frame.getModel(), this.frame.getRootNode());
    }

    /**
     * JSNodeStylesインスタンスを取得します
     * @return JSNodeStylesインスタンス
     */
    public JSNodeStyles getNodeStyles() {
        // A new JSNodeStyles bound to this document and the frame's model is made on each call.
        return new JSNodeStyles(this, this.frame.getModel());
    }

    /**
     * カラムヘッダを取得します
     * @return このドキュメントのカラムヘッダ
     */
    public JSColumnHeader[] getColumnHeaders() {
        // One header per metadata definition, each holding the style and its index; with 3
        // definitions the headers refer to indices 0, 1 and 2, and with none the array is empty.
        DocumentStyle s = this.frame.getModel().getStyle();
        MetadataDef[] defs = s.getMetadataDefs();

        JSColumnHeader[] h = new JSColumnHeader[defs.length];
        for (int i=0; i < h.length; i++) {
            h[i] = new JSColumnHeader(this, s, i);
        }

        return h;
    }

    /**
     * 画面に表示されているドキュメントファイルの名前を取得します。
     * ファイルが保存されていない場合はnullを返します。
     * @return このドキュメントファイルの名前
     */
    public String getFilename() {
        // Only the last path component is returned; for "/a/b/doc.xml" the result is "doc.xml".
        String filename = this.frame.getCurrentFilename();
        if (filename == null) {
            return null;
        }

        File file = new File(filename);

        return file.getName();
    }

    /**
     * 画面に表示されているドキュメントが存在するディレクトリのパスを取得します。
     * ファイルが保存されていない場合はnullを返します。
     * @return このドキュメントのディレクトリパス
     */
    public String getFilepath() {
        // File.getParent gives "/a/b" for "/a/b/doc.xml" and null for a bare name such as
        // "doc.xml", so null can come back even when the file has a name.
        String filename = this.frame.getCurrentFilename();
        if (filename == null) {
            return null;
        }

        File file = new File(filename);

        return file.getParent();
    }

    public Object getOnclose() {
        // Handler properties are stored under plain event names: "close", "open", "propchange" and
        // "nodechange".
        return this.eventListenerProps.get("close");
    }

    public void setOnclose(Object f) {
        this.eventListenerProps.set("close", f);
    }

    public void setOnopen(Object f) {
        this.eventListenerProps.set("open", f);
    }

    public Object getOnopen() {
        return this.eventListenerProps.get("open");
    }

    /**
     * Null is rejected; the lookup itself is left to the frame's tree editor panel.
     */
    public ITreeNodePanel getPanelByNode(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        TreeEditorPanel panel = this.frame.getTreeEditorPanel();
        return panel.getPanel(node);
    }

    /**
     * プロパティ変更イベントのハンドラを設定します
     * @param f ハンドラ関数オブジェクト
     */
    public void setOnpropchange(Object f) {
        this.eventListenerProps.set("propchange", f);
    }

    /**
     * プロパティ変更イベントのハンドラを取得します
     * @return ハンドラ関数オブジェクト
     */
    public Object getOnpropchange() {
        return this.eventListenerProps.get("propchange");
    }

    /**
     * ノード変更イベントのハンドラを設定します
     * @param f ハンドラ関数オブジェクト
     */
    public void setOnnodechange(Object f) {
        this.eventListenerProps.set("nodechange", f);
    }

    /**
     * ノード変更イベントのハンドラを取得します
     * @return ハンドラ関数オブジェクト
     */
    public Object getOnnodechange() {
        return this.eventListenerProps.get("nodechange");
    }

    /**
     * Both the event name and the function are required; either being null throws
     * IllegalArgumentException.
     */
    public void addEventListener(String name, Object f) {
        if (name == null || f == null) {
            throw new IllegalArgumentException();
        }

        this.eventListenerProps.add(name, f);
    }

    /**
     * Same checks as addEventListener before the handler is removed from the listener properties.
     */
    public void removeEventListener(String name, Object f) {
        if (name == null || f == null) {
            throw new IllegalArgumentException();
        }

        this.eventListenerProps.remove(name, f);
    }


    /**
     * 可視カラム数を取得します
     * @return 可視カラム数
     */
    public int getVisibleColumns() {
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.getVisibleColumns();
    }

    /**
     * 可視カラム数を設定します
     * @param cols 新たな可視カラム数
     */
    public void setVisibleColumns(int cols) {
        // No range check is made on cols; the value is set on a copy of the current style and
        // applied through ChangeStyleOp.
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        
        newStyle.setVisibleColumns(cols);
        
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        this.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * ノードコンテンツの幅を取得します
     * @return ノードコンテンツ幅
     */
    public int getNodeContentWidth() {
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.getNodeContentWidth();
    }

    /**
     * ノードコンテンツの幅を変更します
     * @param nodeContentWidth ノードコンテンツ幅
     */
    public void setNodeContentWidth(int nodeContentWidth) {
        // Same copy, change and ChangeStyleOp sequence as setVisibleColumns, for the node content
        // width.
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        
        newStyle.setNodeContentWidth(nodeContentWidth);
        
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        this.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * 交互配色をするかどうかを取得します
     * @return 交互配色をするかどうか
     */
    public boolean isChangeOddColor() {
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.isChangeOddColor();
    }

    /**
     * 交互配色をするかどうかを設定します
     * @param changeOddTextBackground 交互配色をするかどうか
     */
    public void setChangeOddColor(boolean changeOddTextBackground) {
        // The flag is set on a copy of the style and applied through ChangeStyleOp, like the other
        // style setters.
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        
        newStyle.setChangeOddColor(changeOddTextBackground);
        
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        this.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * トピックハンドルの色を取得します
     * @return トピックハンドルの色
     */
    public JSHandleColor getTopicHandleColor() {
        // A new color object bound to this document and model is made on each call; the text
        // handle color below works the same way.
        return new JSTopicHandleColor(this, this.frame.getModel());
    }

    /**
     * テキストハンドルの色を取得します
     * @return テキストハンドルの色
     */
    public JSHandleColor getTextHandleColor() {
        return new JSTextHandleColor(this, this.frame.getModel());
    }

    /**
     * デフォルトのノードテキスト外見を取得します
     * @return デフォルトのノードテキスト外見
     */
    public JSTreeNode getDefaultStyle() {
        // Returns null when the style has no default node; otherwise a new wrapper around that
        // node.
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();

        TreeNode node = currentStyle.getDefaultStyle();
        if (node == null) {
            return null;
        }

        return new JSTreeNode(this, this.frame.getModel(), node);
    }

    /**
     * デフォルトのノードテキスト外見を設定します
     * @param node デフォルトのノードテキスト外見
     */
    public void setDefaultStyle(JSTreeNode node) {
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        
        // Null clears the default; otherwise only style values from the script's node are copied
        // into a new TreeNode, so the stored default is not the script's own node.
        TreeNode plainNode = null;
        if (node != null) {
            plainNode = new TreeNode();
            TreeNodeUtil.copyTreeNodeStyle(node.getCore(), plainNode);
        }
        newStyle.setDefaultStyle(plainNode);
        
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        this.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * チェックボックスを表示するかどうかを取得します
     * @return チェックボックスを表示するかどうか
     */
    public boolean isCheckBoxVisible() {
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.isCheckBoxVisible();
    }

    /**
     * チェックボックスを表示するかどうかを設定します
     * @param checkBoxVisible チェックボックスを表示するかどうか
     */
    public void setCheckBoxVisible(boolean checkBoxVisible) {
        // Sets the checkbox flag on a copy of the style and applies it through ChangeStyleOp.
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        
        newStyle.setCheckBoxVisible(checkBoxVisible);
        
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        this.getOwnerOp().executeAndAddOperation(op);
    }

    public String getHandleStyleClassname() {
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.getHandleStyleClassname();
    }

    /**
     * The class name is passed on as given, null included, with no check here.
     */
    public void setHandleStyleClassname(String classname) {
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        
        newStyle.setHandleStyleClassname(classname);
        
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        this.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * メタデータをEnterキー入力時に改行するかどうかを取得します。
     * @return メタデータをEnterキー入力時に改行するかどうか
     */
    public boolean isMetadataNewLineByEnterKey() {
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.isMetadataNewLineByEnterKey();
    }

    /**
     * メタデータをEnterキー入力時に改行するかどうかを設定します。
     * @param enable メタデータをEnterキー入力時に改行するかどうか
     */
    public void setMetadataNewLineByEnterKey(boolean enable) {
        // Sets the Enter-key flag on a copy of the style and applies it through ChangeStyleOp.
        TreeEditorModel model = this.frame.getModel();

        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        
        newStyle.setMetadataNewLineByEnterKey(enable);
        
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        this.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * Returns model.getStyle() directly, without the copy the setters make before changing a
     * style.
     */
    public DocumentStyle getInternalDocumentStyle() {
        return this.frame.getModel().getStyle();
    }

    public TreeEditorContext getContext() {
        return this.frame.getContext();
    }

    /**
     * Factory method: makes a sibling document for another scope that shares this runner and frame
     * but gets its own listener properties.
     */
    public Object create(Scriptable scope) throws RhinoException {
        if (scope == null) {
            throw new IllegalArgumentException();
        }

        return new JSDocument(this.jsRunner, scope, this.frame);
    }
    
    /**
     * Carries the save step for the deprecated set methods, so the unsaved-file check runs before
     * any path is touched.
     */
    private interface IJSRootNodeSetter {
        void set(String path, DocumentStyle s, JSTreeNode root) throws IOException;
    }
    
    /**
     * Returns null when the frame's unsaved-file check declines; otherwise returns a setter that
     * builds a new model and starts it with initModel.
     */
    private IJSRootNodeSetter getRootNodeSetter() {
        if (!this.frame.checkUnsavedFile(0)) {
            return null;
        }

        return new IJSRootNodeSetter() {
            // Builds a new model context, a model from root's core and style s with a
            // DefaultDataStore on that context's file manager, then passes them to initModel with
            // a FileModelLocation for path.
            public void set(String path, DocumentStyle s, JSTreeNode root)  throws IOException {
                if (path == null || s == null || root == null) {
                    throw new IllegalArgumentException();
                }
                
                TreeEditorContext context = frame.getContext();
                TreeEditorModelContext modelContext = context.createNewModelContext();
                TreeEditorModel model = new TreeEditorModel(root.getCore(), s,
                    new DefaultDataStore(modelContext.getFileManager()));
                
                File file = new File(path);
                TreeNodeUtil.initModel(frame, new FileModelLocation(file), path, model, modelContext);
            }        
        };
    }

    /**
     * Binds the listener machinery to the enclosing document, so handlers get that document as
     * this.
     */
    private class JSEventListenerPropertiesImpl extends JSEventListenerProperties {

        private JSDocument owner;

        public JSEventListenerPropertiesImpl(TreeEditorFrame frame) {
            super(jsRunner, frame, frame.getTreeEditorPanel());

            // Holds the enclosing instance so getThis can wrap it.
            this.owner = JSDocument.this;
        }

        /**
         * Each call wraps the owner as a Java object in the document's scope with a new
         * WrapFactory; it needs a running Context and throws IllegalStateException when there is
         * none.
         */
        public Scriptable getThis() {
            WrapFactory wf = new WrapFactory();
            Context cx = jsRunner.getExecutingContext();
            if (cx == null) {
                throw new IllegalStateException();
            }
            return wf.wrapAsJavaObject(cx, scope, this.owner, this.owner.getClass());
        }
    }
}
