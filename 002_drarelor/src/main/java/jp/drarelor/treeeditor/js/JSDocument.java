package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.IOException;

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

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * JavaScript wrapper class for the tree editor document.
 */
public class JSDocument implements ToplevelObject, IJSDocument {
    private JSRunner jsRunner;
    private TreeEditorFrame frame;
    private Scriptable scope;
    /**
     * Set to null by dispose, so the handler accessors and add/removeEventListener must not be
     * called after that.
     */
    private JSEventListenerPropertiesImpl eventListenerProps;

    public JSDocument(JSRunner jsRunner, Scriptable scope, TreeEditorFrame frame) {
        if (jsRunner == null || scope == null || frame == null)
            throw new IllegalArgumentException();
        this.jsRunner = jsRunner;
        this.scope = scope;
        this.frame = frame;
        // The inner class reads the outer jsRunner and scope, so both must be assigned before this
        // line. The panel is the event source and this document is the "this" value passed to
        // handlers.
        this.eventListenerProps = new JSEventListenerPropertiesImpl(frame, this);
    }

    /**
     * Detaches every handler from the panel. A second call does nothing.
     */
    public void dispose() {
        if (eventListenerProps != null) {
            eventListenerProps.dispose();
            eventListenerProps = null;
        }
    }

    public Scriptable getScope() { return scope; }

    /**
     * Every edit made by this class is executed and added to the composite operation of the
     * current script context, so it is recorded together with the script's other edits.
     */
    public CompositeOp getOwnerOp() {
        return JSContext.getCurrentContext().getOperation();
    }

    public FileManager getFileManager() {
        return JSContext.getCurrentContext().getFileManager();
    }

    /**
     * A configured style has its hoisted lines cleared before it is used for a new document. The
     * built-in default is returned unchanged.
     */
    public DocumentStyle getDefaultDocumentStyle() {
        DocumentStyle defaultStyle = frame.getContext().getConfig().getDefaultDocumentStyle();
        if (defaultStyle == null)
            defaultStyle = DocumentStyle.getDefault();
        else
            defaultStyle.setHoistedLines(null);
        return defaultStyle;
    }

    /**
     * Creates a new document at the specified path with the specified tree
     * node as its root node, using the default document style. The current
     * view is not changed.
     *
     * @param filepath The document file path.
     * @param root The root node of new document.
     * @returns true if <code>root</code> can be set. Return false if unsaved
     *  modifications in current editing document are detected and user
     *  interaction discarded or cancelled it.
     * @throws IOException If the new model cannot be initialized.
     */
    @Deprecated
    public boolean set(String filepath, JSTreeNode root) throws IOException {
        if (filepath == null || root == null)
            throw new IllegalArgumentException();

        // Null means the unsaved-changes check was declined or cancelled. In that case no model is
        // created.
        IJSRootNodeSetter rootNodeSetter = getRootNodeSetter();
        if (rootNodeSetter == null)
            return false;

        rootNodeSetter.set(filepath, getDefaultDocumentStyle(), root);
        return true;
    }

    /**
     * Creates a new document at the specified path with the specified tree
     * node as its root node, using the specified document style. The current
     * view is not changed.
     *
     * @param filepath The document file path.
     * @param style The document style.
     * @param root The root node of new document.
     * @returns true if <code>root</code> can be set. Return false if unsaved
     *  modifications in current editing document are detected and user
     *  interaction discarded or cancelled it.
     * @throws IOException If the new model cannot be initialized.
     */
    @Deprecated
    public boolean set(String filepath, DocumentStyle style, JSTreeNode root) throws IOException {
        if (filepath == null || style == null || root == null)
            throw new IllegalArgumentException();

        IJSRootNodeSetter rootNodeSetter = getRootNodeSetter();
        if (rootNodeSetter == null)
            return false;

        rootNodeSetter.set(filepath, style, root);
        return true;
    }

    /**
     * Sets a new tree node with document style as the new value of the root
     * node.
     *
     * @param root The root node of new document.
     */
    public void setRootNode(JSTreeNode root) {
        if (root == null)
            throw new IllegalArgumentException();

        // The existing root node object is kept and rewritten in place. Its children are removed,
        // the new root's properties are copied onto it, and then the new root's children are moved
        // under it.
        TreeNode oldRoot = frame.getRootNode();
        // Removing from the last index down keeps the indices of the children not yet visited
        // unchanged.
        for (int i = oldRoot.getChildrenCount() - 1; i >= 0; i--) {
            TreeNode child = oldRoot.getChild(i);
            RemoveNodeOp rno = new RemoveNodeOp(oldRoot, child);
            getOwnerOp().executeAndAddOperation(rno);
        }

        SetNodeTypeOp snto = new SetNodeTypeOp(oldRoot, root.getCore().getNodeType());
        getOwnerOp().executeAndAddOperation(snto);

        SetExpandOp seo = new SetExpandOp(oldRoot, root.getCore().isExpand());
        getOwnerOp().executeAndAddOperation(seo);

        SetSelectedOp sso = new SetSelectedOp(oldRoot, root.getCore().isSelected());
        getOwnerOp().executeAndAddOperation(sso);

        SetForegroundOp sfgo = new SetForegroundOp(oldRoot, root.getCore().getForeground());
        getOwnerOp().executeAndAddOperation(sfgo);

        SetBackgroundOp sbgo = new SetBackgroundOp(oldRoot, root.getCore().getBackground());
        getOwnerOp().executeAndAddOperation(sbgo);

        SetTextEditableOp steo = new SetTextEditableOp(oldRoot, root.getCore().isTextEditable());
        getOwnerOp().executeAndAddOperation(steo);

        // Only a root with no content, or with HTML user-document content, is copied. Any other
        // content throws below, after the removal and property ops above have already been
        // executed.
        boolean hub = false;
        if (root.getCore().getContent() == null)
            hub = true;
        else if (root.getCore().getContent() instanceof UserDocument) {
            UserDocument document = (UserDocument)root.getCore().getContent();
            if (document.getContentType().equals("text/html"))
                hub = true;
        }

        if (hub) {
            try {
                // setRootNode declares no checked exception, so a failure storing the text is
                // rethrown unchecked.
                SetTextOp sto = new SetTextOp(oldRoot, frame.getModel().getDataStore(), root.getCore().getText());
                getOwnerOp().executeAndAddOperation(sto);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            SetMetadatasOp smo = new SetMetadatasOp(oldRoot, root.getCore().getMetadatas());
            getOwnerOp().executeAndAddOperation(smo);

            SetCreateTimeOp scto = new SetCreateTimeOp(oldRoot, root.getCore().getCreate_time());
            getOwnerOp().executeAndAddOperation(scto);

            SetUpdateTimeOp suto = new SetUpdateTimeOp(oldRoot, root.getCore().getUpdate_time());
            getOwnerOp().executeAndAddOperation(suto);

            // a snapshot: appending a node takes it out of the new root
            TreeNode[] children = root.getCore().getChildren().toArray(new TreeNode[0]);
            for (int i = 0; i < children.length; i++) {
                // Index i appends the children in their original order: 0, 1, 2, and so on.
                AppendNodeOp ano = new AppendNodeOp(oldRoot, i, children[i]);
                getOwnerOp().executeAndAddOperation(ano);
            }
        } else
            throw new UnsupportedOperationException();
    }

    /**
     * Create tree node associated with this document.
     * @param text The node text.
     * @return The new tree node associated with this document.
     */
    public JSTreeNode createTreeNode(String text) {
        if (text == null)
            throw new IllegalArgumentException();
        return new JSTreeNode(this, frame.getModel(), text);
    }

    /**
     * Returns the root node.
     * @return The root node instance of JSTreeNode.
     */
    public JSTreeNode getRootNode() {
        // Each call wraps the root in a new JSTreeNode, so two calls return distinct objects for
        // the same node.
        return new JSTreeNode(this, frame.getModel(), frame.getRootNode());
    }

    /**
     * Returns the node styles.
     */
    public JSNodeStyles getNodeStyles() {
        return new JSNodeStyles(this, frame.getModel());
    }

    /**
     * Returns one header per metadata definition, addressed by its index in the current style.
     * With no definitions the array is empty.
     */
    public JSColumnHeader[] getColumnHeaders() {
        DocumentStyle style = frame.getModel().getStyle();
        MetadataDef[] defs = style.getMetadataDefs();
        JSColumnHeader[] h = new JSColumnHeader[defs.length];
        for (int i = 0; i < h.length; i++)
            h[i] = new JSColumnHeader(this, style, i);
        return h;
    }

    /**
     * Returns the filename for this document.
     * @return The filename, or null if the document has no file. You can get
     * the path separately using getFilepath operation.
     */
    public String getFilename() {
        // For example, "/docs/a.tree" gives "a.tree".
        String filename = frame.getCurrentFilename();
        if (filename == null)
            return null;
        File file = new File(filename);
        return file.getName();
    }

    /**
     * Returns the file path for this document.
     * @return The parent directory of the document file, or null if the
     * document has no file. You can get the filename separately using
     * getFilename operation.
     */
    public String getFilepath() {
        // For example, "/docs/a.tree" gives "/docs". A bare name such as "a.tree" has no parent
        // and gives null.
        String filename = frame.getCurrentFilename();
        if (filename == null)
            return null;
        File file = new File(filename);
        return file.getParent();
    }

    /**
     * Sets the onclose callback function.
     * @param f The callback function called when close.
     */
    public void setOnclose(Callable f) { eventListenerProps.set("close", f); }

    /**
     * Gets the onclose callback function.
     * Get null if the property is not set or set null using setOnclose method.
     * This method does not return function if addEventListener is used.
     * @return The onclose callback function set using the onclose setter.
     */
    public Callable getOnclose() {
        return eventListenerProps.get("close");
    }

    /**
     * Sets the onopen callback function.
     * @param f The callback function called when open
     */
    public void setOnopen(Callable f) {
        eventListenerProps.set("open", f);
    }

    /**
     * Gets the onopen callback function.
     * Get null if the property is not set or set null using setOnopen
     * method.
     * This method does not return function if addEventListener is used.
     * @return The onopen callback function set using the onopen setter.
     */
    public Callable getOnopen() {
        return eventListenerProps.get("open");
    }

    /**
     * Returns whatever panel the tree editor panel maps to this node.
     */
    public ITreeNodePanel getPanelByNode(TreeNode node) {
        if (node == null)
            throw new IllegalArgumentException();
        TreeEditorPanel panel = frame.getTreeEditorPanel();
        return panel.getPanel(node);
    }

    /**
     * Sets the onpropchange event handler.
     * @param f The event handler.
     */
    public void setOnpropchange(Callable f) {
        eventListenerProps.set("propchange", f);
    }

    /**
     * Gets the onpropchange event handler.
     * This method does not return function if addEventListener is used.
     * @return The onpropchange function set using the onpropchange setter.
     */
    public Callable getOnpropchange() {
        return eventListenerProps.get("propchange");
    }

    /**
     * Sets the onnodechange event handler.
     * @param f The event handler.
     */
    public void setOnnodechange(Callable f) {
        eventListenerProps.set("nodechange", f);
    }

    /**
     * Gets the onnodechange event handler.
     * This method does not return function if addEventListener is used.
     * @return The onnodechange function set using the onnodechange setter.
     */
    public Callable getOnnodechange() {
        return eventListenerProps.get("nodechange");
    }

    /**
     * Adds an event listener.
     * @param name The event name.
     * @param f The event listener. The function receives event object.
     */
    public void addEventListener(String name, Callable f) {
        if (name == null || f == null)
            throw new IllegalArgumentException();
        eventListenerProps.add(name, f);
    }

    /**
     * Removes an event listener.
     * @param name The event name which is passed to addEventListener method.
     * @param f The event listener which is specified with addEventListener
     * method.
     */
    public void removeEventListener(String name, Callable f) {
        if (name == null || f == null)
            throw new IllegalArgumentException();
        eventListenerProps.remove(name, f);
    }

    /**
     * Gets the visible columns within node content.
     * @return Number of visible columns in node.
     */
    public int getVisibleColumns() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.getVisibleColumns();
    }

    /**
     * Sets the visible columns within node content.
     * @param cols Number of visible columns in node.
     */
    public void setVisibleColumns(int cols) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        // The live style is never changed directly. A copy carries the change, and ChangeStyleOp
        // swaps it in so the change is recorded in the current operation. The same pattern applies
        // to every style setter below. cols is passed on without range checking.
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setVisibleColumns(cols);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * Gets the node content width.
     * @return The node content width.
     */
    public int getNodeContentWidth() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.getNodeContentWidth();
    }

    /**
     * Sets the node content width.
     * @param nodeContentWidth The node content width.
     */
    public void setNodeContentWidth(int nodeContentWidth) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setNodeContentWidth(nodeContentWidth);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    public boolean isChangeOddColor() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.isChangeOddColor();
    }

    public void setChangeOddColor(boolean enable) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setChangeOddColor(enable);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    public JSHandleColor getTopicHandleColor() {
        return new JSTopicHandleColor(this, frame.getModel());
    }

    public JSHandleColor getTextHandleColor() {
        return new JSTextHandleColor(this, frame.getModel());
    }

    /**
     * Gets the default node style.
     * @return The default node style. If nothing set, return null.
     */
    public JSTreeNode getDefaultStyle() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        // Null means the document style has no default node style.
        TreeNode node = currentStyle.getDefaultStyle();
        if (node == null)
            return null;
        return new JSTreeNode(this, frame.getModel(), node);
    }

    /**
     * Sets the default node style.
     * @param node The new default node style.
     */
    public void setDefaultStyle(JSTreeNode node) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        // Null clears the default style. Otherwise a new TreeNode receives the style copied from
        // the given node.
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
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.isCheckBoxVisible();
    }

    public void setCheckBoxVisible(boolean visible) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setCheckBoxVisible(visible);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    public String getHandleStyleClassname() {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        return currentStyle.getHandleStyleClassname();
    }

    public void setHandleStyleClassname(String classname) {
        TreeEditorModel model = frame.getModel();
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.setHandleStyleClassname(classname);
        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        getOwnerOp().executeAndAddOperation(op);
    }

    public DocumentStyle getInternalDocumentStyle() {
        return frame.getModel().getStyle();
    }

    public TreeEditorContext getContext() {
        return frame.getContext();
    }

    // Implements the deprecated set methods.
    private IJSRootNodeSetter getRootNodeSetter() {
        // Check unsaved modification.
        if (!frame.checkUnsavedFile(TreeEditorFrame.SAVE_CREATE))
            return null;
        return new IJSRootNodeSetter() {
            public void set(String filepath, DocumentStyle style, JSTreeNode root)
                    throws IOException {
                if (filepath == null || style == null || root == null)
                    throw new IllegalArgumentException();

                // Create model context.
                TreeEditorContext context = frame.getContext();
                // Each new document gets its own model context, and its data store uses that
                // context's file manager.
                TreeEditorModelContext modelContext = context.createNewModelContext();

                // Create tree model.
                TreeEditorModel model = new TreeEditorModel(root.getCore(), style,
                        new DefaultDataStore(modelContext.getFileManager()));

                // Construct model from new root node.
                File file = new File(filepath);
                // Installs the new model at the given file location. The frame's current view is
                // left as is.
                TreeNodeUtil.initModel(frame, new FileModelLocation(file), filepath, model, modelContext);
            }
        };
    }

    private interface IJSRootNodeSetter {
        void set(String filepath, DocumentStyle style, JSTreeNode root)
                throws IOException ;
    }

    // Implements the event handler properties and event listeners.
    private class JSEventListenerPropertiesImpl extends JSEventListenerProperties {
        /**
         * The document that handlers receive as "this". The panel, passed to the superclass, is
         * what dispatches the events.
         */
        private JSDocument owner;

        public JSEventListenerPropertiesImpl(TreeEditorFrame frame, JSDocument owner) {
            super(jsRunner, frame, frame.getTreeEditorPanel());
            this.owner = owner;
        }

        public Scriptable getThis() {
            // A new wrapper is made on each dispatch. It needs a running script context and throws
            // IllegalStateException without one.
            WrapFactory wf = new WrapFactory();
            Context cx = jsRunner.getExecutingContext();
            if (cx == null)
                throw new IllegalStateException();
            return wf.wrapAsJavaObject(cx, scope, owner, owner.getClass());
        }
    }
}
