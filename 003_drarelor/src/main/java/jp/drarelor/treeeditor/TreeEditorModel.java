package jp.drarelor.treeeditor;

import java.util.ArrayList;

import jp.drarelor.treeeditor.config.DocumentStyle;

public class TreeEditorModel {

    private TreeNode rootNode;

    private DocumentStyle style;
    
    private DataStore dataStore;

    private SelectionModel selectionModel;

    private ArrayList<TreeEditorModelListener> listeners;

    public TreeEditorModel(TreeNode rootNode, DataStore dataStore) {

        this(rootNode, new DocumentStyle(), dataStore);
    }

    public TreeEditorModel(TreeNode rootNode, DocumentStyle style, DataStore dataStore) {

        this.rootNode = rootNode;
        this.style = style;
        this.dataStore = dataStore;
        this.selectionModel = null; // デフォルトで非選択
        this.listeners = new ArrayList<TreeEditorModelListener>();
    }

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

        if (this.selectionModel == model) {
            return;
        }

        this.selectionModel = model;
        this.notifySelectionModelChanged(model);
    }

    private void notifySelectionModelChanged(SelectionModel selectionModel) {

        for (int i=0;i<this.listeners.size();i++) {
            TreeEditorModelListener l = this.listeners.get(i);
            l.selectionModelChanged(this, selectionModel);
        }
    }
}
