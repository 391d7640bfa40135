/*
 * Holds one tree document: its root node, style, data store, optional selection model, listeners
 * and current save path. New nodes are created from the root and styled from the style's default
 * node. Replacing the selection model notifies every listener. changePath walks the whole tree so
 * that path-dependent node and metadata content can react. getLineNumber and findNode share the
 * preorder step nextLine, and dispose releases the data store and drops the listeners.
 */
package jp.drarelor.treeeditor;

import java.io.IOException;
import java.util.ArrayList;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.DependsModelPath;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.io.NullPath;

public class TreeEditorModel {

    private TreeNode rootNode;

    private DocumentStyle style;
    
    private DataStore dataStore;

    private SelectionModel selectionModel;

    private ArrayList<TreeEditorModelListener> listeners;

    /**
     * Starts as a NullPath and changes only through changePath.
     */
    private ModelPath currentFilePath = new NullPath();

    public TreeEditorModel(TreeNode rootNode, DataStore dataStore) {

        // Uses a freshly constructed DocumentStyle when no style is given.
        this(rootNode, new DocumentStyle(), dataStore);
    }

    public TreeEditorModel(TreeNode rootNode, DocumentStyle style, DataStore dataStore) {

        // Nothing is null-checked here, but createNewNode and the line methods dereference
        // rootNode, so it must not be null.
        this.rootNode = rootNode;
        this.style = style;
        this.dataStore = dataStore;
        this.selectionModel = null; // デフォルトで非選択
        this.listeners = new ArrayList<TreeEditorModelListener>();
    }

    /**
     * Duplicates are kept in the ArrayList, so a listener added twice is notified twice, and
     * remove drops only one occurrence.
     */
    public void addTreeEditorModelListener(TreeEditorModelListener l) {
        if (l == null) {
            throw new IllegalArgumentException();
        }

        this.listeners.add(l);
    }

    public void removeTreeEditorModelListener(TreeEditorModelListener l) {

        if (l == null) {
            throw new IllegalArgumentException();
        }

        this.listeners.remove(l);
    }

    public TreeNode createNewNode() {

        TreeNode styleNode = null;

        if (this.style != null) {
            styleNode = this.style.getDefaultStyle();
        }

        // The root acts as the factory for new nodes; the default style, when present, is copied
        // onto the result before it is marked unselected.
        TreeNode newNode = this.rootNode.createNewNode();

        if (styleNode != null) {
            TreeNodeUtil.copyTreeNodeStyle(styleNode, newNode);
        }

        newNode.setSelected(false); // デフォルトで非選択

        return newNode;
    }

    public TreeNode getRootNode() {
        return this.rootNode;
    }

    public DocumentStyle getStyle() {
        return this.style;
    }

    public DataStore getDataStore() {
        return this.dataStore;
    }

    public SelectionModel getSelectionModel() {
        return this.selectionModel;
    }

    public void setSelectionModel(SelectionModel model) {

        // Compares by identity, so setting the same instance again sends no notification, while
        // switching to or from null does notify.
        if (this.selectionModel == model) {
            return;
        }

        this.selectionModel = model;
        this.notifySelectionModelChanged(model);
    }

    protected void notifySelectionModelChanged(SelectionModel selectionModel) {

        for (int i=0;i<this.listeners.size();i++) {
            TreeEditorModelListener l = this.listeners.get(i);
            l.selectionModelChanged(this, selectionModel);
        }
    }

    public ModelPath getCurrentFilePath() {
        return this.currentFilePath;
    }

    /**
     * モデルの保存先を変更し、保存先に依存する内容（リンクなど）に通知する。
     */
    public void changePath(TreeEditorContext context, ModelPath path) throws IOException {
        // The path is stored before the walk, so dependent content sees the new path through
        // getCurrentFilePath. An IOException partway through leaves the path changed and only part
        // of the tree updated.
        this.currentFilePath = path;
        changePath(context, path, getRootNode());
    }

    private void changePath(TreeEditorContext context, ModelPath path, TreeNode node) throws IOException {
        // Both the node's own content and each of its metadata contents are checked. Children are
        // then visited depth-first, whether or not they are expanded.
        if (node.getContent() instanceof DependsModelPath) {
            ((DependsModelPath) node.getContent()).changePath(context, this, path, node);
        }
        for (Metadata mt : node.getMetadatas()) {
            if (mt.getContent() instanceof DependsModelPath) {
                ((DependsModelPath) mt.getContent()).changePath(context, this, path, node);
            }
        }
        for (int i = 0; i < node.getChildrenCount(); i++) {
            changePath(context, path, node.getChild(i));
        }
    }

    /**
     * ルートノードを 0 とする行番号（先行順）を返す。含まれない場合は -1 を返す。
     */
    public int getLineNumber(TreeNode node) {
        int line = 0;
        for (TreeNode current = getRootNode(); current != null; current = nextLine(current)) {
            if (current == node) {
                return line;
            }
            line++;
        }
        return -1;
    }

    /**
     * 行番号のノードを返す。存在しない場合は null を返す。
     */
    public TreeNode findNode(int lineNumber) {
        int line = 0;
        for (TreeNode current = getRootNode(); current != null; current = nextLine(current)) {
            if (line == lineNumber) {
                return current;
            }
            line++;
        }
        return null;
    }

    /**
     * Descends to the first child if there is one; otherwise it climbs until some ancestor has a
     * next sibling. For a root with children A (holding A1) and B, the order is root, A, A1, B,
     * then null. The climb stops at the root, so nodes outside its subtree are never reached.
     */
    private TreeNode nextLine(TreeNode node) {
        if (node.getChildrenCount() > 0) {
            return node.getChild(0);
        }
        for (TreeNode current = node; current != getRootNode() && current.getParent() != null; current = current.getParent()) {
            TreeNode parent = current.getParent();
            int index = parent.indexOf(current);
            if (index + 1 < parent.getChildrenCount()) {
                return parent.getChild(index + 1);
            }
        }
        return null;
    }

    /**
     * Disposes the data store when one is present, and clears listeners so later selection changes
     * reach no one.
     */
    public void dispose() {
        if (this.dataStore != null) {
            this.dataStore.dispose();
        }
        this.listeners.clear();
    }
}
