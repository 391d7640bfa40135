/*
 * Exposes a TreeNode to scripts as a DOM-like container. Getters read the node directly. Each
 * setter and each child edit instead builds an operation object and hands it to
 * owner.getOwnerOp().executeAndAddOperation. Children and the parent come back as new JSTreeNode
 * wrappers that share the same owner and model. Image and attachment data are read through the
 * model's data store, and panel editability is looked up through the owner's panel for this node.
 */
package jp.drarelor.treeeditor.js.model;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.ToplevelObject;

public class JSTreeNode implements JSContainer<TreeNode> {

    /**
     * Supplies the script scope, getOwnerOp, the file manager and the panel lookup used below.
     */
    private ToplevelObject owner;
    /**
     * Source of new nodes, and of the data store that image and file content is read from and
     * handed to.
     */
    private TreeEditorModel model;
    private TreeNode treeNode;

    /**
     * Indexed view whose length and items are read from the node on each call; each item is a
     * fresh wrapper.
     */
    public class JSChildTreeNodes extends JSChildNodes<JSComponent<TreeNode>> {

        private static final long serialVersionUID = 1L;

        public JSChildTreeNodes() {
            super(JSTreeNode.this.owner.getScope());
        }

        @Override
        protected int getLength() {
            return JSTreeNode.this.treeNode.getChildrenCount();
        }

        @Override
        protected JSComponent<TreeNode> item(int index) {
            return new JSTreeNode(
                    JSTreeNode.this.owner,
                    JSTreeNode.this.model,
                    JSTreeNode.this.treeNode.getChild(index));
        }
    }

    // -1 stands for "no color set"
    private static Color toColor(int color) {
        if (color == -1) {
            return null;
        }

        // new Color(int) builds an opaque color from the low 24 bits.
        return new Color(color);
    }

    /**
     * The mask drops the alpha byte, so a real color is never negative and can't collide with -1.
     * For example, opaque red has getRGB 0xFFFF0000 and becomes 0xFF0000, which is 16711680.
     */
    private static int parseColor(Color color) {
        if (color == null) {
            return -1;
        }

        return color.getRGB() & 0xffffff;
    }

    /**
     * All three arguments are required; the wrapper holds references only, so it reflects later
     * changes to the node.
     */
    public JSTreeNode(
                ToplevelObject owner,
                TreeEditorModel model,
                TreeNode treeNode) {

        if (owner == null || model == null || treeNode == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.model = model;
        this.treeNode = treeNode;
    }

    /**
     * Creates a fresh node with the given text instead of wrapping an existing one; null text is
     * rejected.
     */
    public JSTreeNode(
                ToplevelObject owner,
                TreeEditorModel model,
                String text) {

        if (owner == null || model == null || text == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.model = model;
        // The node comes from the model, and its text is set directly rather than through an
        // operation.
        this.treeNode = model.createNewNode();
        this.treeNode.setText(text);
    }

    @Override
    public TreeNode getCore() {
        return this.treeNode;
    }

    @Override
    public String getType() {
        return TreeNode.class.getName();
    }

    @Override
    public JSTreeNode getParentNode() {
        // A new wrapper is made per call; null when the node has no parent.
        final TreeNode parent = this.treeNode.getParent();
        if (parent == null) {
            return null;
        }

        return new JSTreeNode(
                this.owner,
                this.model,
                parent);
    }

    public String getText() {
        return this.treeNode.getText();
    }

    public void setText(String text) {
        // The two-argument SetTextOp is used, so it has no HTML operation and always takes the
        // plain-text branch.
        final SetTextOp op = new SetTextOp(
                this.treeNode,
                text);

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    public int getNumber() {
        return this.treeNode.getNumber();
    }

    public boolean isSelected() {
        return this.treeNode.isSelected();
    }

    public void setSelected(boolean selected) {
        // Selection, like the other flags below, changes only through a submitted operation and
        // never by a direct set from this class.
        final SetSelectedOp op = new SetSelectedOp(
                this.treeNode,
                selected);

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    public long getUpdateTime() {
        return this.treeNode.getUpdate_time();
    }

    public void setUpdateTime(long time) {
        final SetUpdateTimeOp op = new SetUpdateTimeOp(
                this.treeNode,
                time);

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    public long getCreateTime() {
        return this.treeNode.getCreate_time();
    }

    public void setCreateTime(long time) {
        final SetCreateTimeOp op = new SetCreateTimeOp(
                this.treeNode,
                time);

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    public String getNodeType() {
        return this.treeNode.getNodeType();
    }

    public void setNodeType(String nodeType) {
        final SetNodeTypeOp op = new SetNodeTypeOp(
                this.treeNode,
                nodeType);

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * A value of -1 from the node comes back as null, meaning no color.
     */
    public Color getForeground() {
        return toColor(this.treeNode.getForeground());
    }

    /**
     * null is stored as -1, and parseColor drops any alpha.
     */
    public void setForeground(Color foreground) {
        final SetForegroundOp op = new SetForegroundOp(
                this.treeNode,
                parseColor(foreground));

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    public Color getBackground() {
        return toColor(this.treeNode.getBackground());
    }

    public void setBackground(Color background) {
        final SetBackgroundOp op = new SetBackgroundOp(
                this.treeNode,
                parseColor(background));

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    public boolean isExpand() {
        return this.treeNode.isExpand();
    }

    public void setExpand(boolean expand) {
        final SetExpandOp op = new SetExpandOp(
                this.treeNode,
                expand);

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    @Override
    public JSComponent<TreeNode> appendChild(JSComponent<TreeNode> node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        // Appending means inserting at the current child count, e.g. index 3 for a node with three
        // children.
        final AppendNodeOp op =
                new AppendNodeOp(
                this.treeNode,
                this.treeNode.getChildrenCount(),
                node.getCore());

        this.owner.getOwnerOp().executeAndAddOperation(op);

        return node;
    }

    @Override
    public JSComponent<TreeNode> insertBefore(
            JSComponent<TreeNode> newNode,
            JSComponent<TreeNode> refNode) {

        if (newNode == null) {
            throw new IllegalArgumentException();
        }

        AppendNodeOp op = null;

        // A null refNode appends, as appendChild does.
        if (refNode == null) {
            op = new AppendNodeOp(
                    this.treeNode,
                    this.treeNode.getChildrenCount(),
                    newNode.getCore());
        } else {
            // The position of refNode is found by its core; a core that isn't a child of this node
            // gives a negative index and is rejected before any operation runs.
            final int pos =
                    this.treeNode.indexOf(refNode.getCore());

            if (pos < 0) {
                throw new IllegalArgumentException();
            }

            op = new AppendNodeOp(
                    this.treeNode,
                    pos,
                    newNode.getCore());
        }

        this.owner.getOwnerOp().executeAndAddOperation(op);

        return newNode;
    }
    @Override
    public JSComponent<TreeNode> removeChild(JSComponent<TreeNode> oldChild) {
        if (oldChild == null) {
            throw new IllegalArgumentException();
        }

        // The child is passed by its core, and the given wrapper is returned whatever the
        // operation does.
        final RemoveNodeOp op = new RemoveNodeOp(
                this.treeNode,
                oldChild.getCore());

        this.owner.getOwnerOp().executeAndAddOperation(op);

        return oldChild;
    }

    @Override
    public JSChildNodes<JSComponent<TreeNode>> getChildNodes() {
        return new JSChildTreeNodes();
    }

    public void setImage(String filename, InputStream in)
                throws IOException {

        SetImageOp op = null;

        // When both are null, the SetImageOp form without a filename or stream is chosen. Exactly
        // one null is rejected. When both are set, the name and stream are passed on.
        if (filename == null && in == null) {
            op = new SetImageOp(
                    this.treeNode,
                    this.owner.getFileManager(),
                    this.model.getDataStore());
        } else if (filename == null || in == null) {
            throw new IllegalArgumentException();
        } else {
            op = new SetImageOp(
                    this.treeNode,
                    this.owner.getFileManager(),
                    this.model.getDataStore(),
                    filename,
                    in);
        }

        // Reached only after the argument check, so an invalid pair is never submitted.
        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    public InputStream getImageData()
                throws IOException {

        // Returns null when there is no content, or when the content is not an ImageContent, such
        // as an attachment.
        final RichContent content = this.treeNode.getContent();
        if (content == null) {
            return null;
        }

        if (!(content instanceof ImageContent)) {
            return null;
        }

        final ImageContent imageContent = (ImageContent) content;

        return imageContent.getInputStream(this.model.getDataStore());
    }

    /**
     * Reads the name from the image content, independently of the attachment name returned by
     * getFilename.
     */
    public String getImageFilename() {
        final RichContent content = this.treeNode.getContent();

        if (content == null) {
            return null;
        }

        if (!(content instanceof ImageContent)) {
            return null;
        }

        final ImageContent imageContent = (ImageContent) content;
        return imageContent.getFilename();
    }

    public void setFile(String filename, long lastModified, InputStream in)
                throws IOException {

        SetFileOp op = null;

        // Same null rules as setImage: both null picks the form without file data, and a single
        // null throws; lastModified is passed only together with data.
        if (filename == null && in == null) {
            op = new SetFileOp(
                    this.treeNode,
                    this.owner.getFileManager(),
                    this.model.getDataStore());
        } else if (filename == null || in == null) {
            throw new IllegalArgumentException();
        } else {
            op = new SetFileOp(
                    this.treeNode,
                    this.owner.getFileManager(),
                    this.model.getDataStore(),
                    filename,
                    lastModified,
                    in);
        }

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * Streams an attachment's content from the model's data store; null when the node carries no
     * AttachedContent.
     */
    public InputStream getFileData()
                throws IOException {

        final RichContent content = this.treeNode.getContent();
        if (content == null) {
            return null;
        }

        if (!(content instanceof AttachedContent)) {
            return null;
        }

        final AttachedContent aContent = (AttachedContent) content;

        return aContent.getContentInputStream(this.model.getDataStore());
    }

    public String getFilename() {
        final RichContent content = this.treeNode.getContent();

        if (content == null) {
            return null;
        }

        if (!(content instanceof AttachedContent)) {
            return null;
        }

        final AttachedContent aContent = (AttachedContent) content;
        return aContent.getFilename();
    }

    public long getFileLastModified() {
        final RichContent content = this.treeNode.getContent();

        // -1 signals no attached file, whether the node has no content or content of another kind.
        if (content == null) {
            return -1;
        }

        if (!(content instanceof AttachedContent)) {
            return -1;
        }

        final AttachedContent aContent = (AttachedContent) content;
        return aContent.getUpdateTime();
    }

    /**
     * The index isn't checked here; JSColumn reads the metadata lazily, so a bad index fails on
     * first use.
     */
    public JSColumn getColumn(int index) {
        return new JSColumn(
                this.owner,
                this.treeNode,
                index);
    }

    public boolean isTextEditable() {
        return this.treeNode.isTextEditable();
    }

    public void setTextEditable(boolean editable) {
        final SetTextEditableOp op = new SetTextEditableOp(
                this.treeNode,
                editable);

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * A node with no panel reads as not editable, whereas the setter throws in that case.
     */
    public boolean isPanelEditable() {
        final TreeNodePanel panel = this.owner.getPanelByNode(this.treeNode);
        if (panel == null) {
            return false;
        }

        return panel.isTextEditable();
    }

    public void setPanelEditable(boolean editable) {
        final TreeNodePanel panel = this.owner.getPanelByNode(this.treeNode);
        if (panel == null) {
            throw new IllegalStateException();
        }

        // Both preconditions are checked before the operation is built, so nothing is submitted
        // when the node has no panel or its panel reports isEditablePanelEditable as false.
        if (!panel.isEditablePanelEditable()) {
            throw new IllegalStateException();
        }

        // The owner is passed in so the operation can look the panel up again when it runs.
        final SetPanelEditableOp op = new SetPanelEditableOp(
                this.owner,
                this.treeNode,
                editable);

        this.owner.getOwnerOp().executeAndAddOperation(op);
    }
}
