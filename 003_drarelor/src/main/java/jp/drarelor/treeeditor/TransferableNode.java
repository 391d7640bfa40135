/*
 * Bridges tree nodes and AWT data transfer in both directions. For copy or drag, an instance wraps
 * an array of nodes and renders them on request in one of several forms: the custom XML flavor (a
 * byte stream of the saved nodes), exported text, a list of temporary saved files, or an image
 * when exactly one node holds image content. For paste or drop, the static methods check whether a
 * Transferable is usable and pick a flavor through a TransferableTypeSelector. They then turn the
 * object read by that flavor into new nodes according to its runtime type. Temporary files made
 * for the file-list flavor are cached in the instance and released only by dispose().
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;

public class TransferableNode implements DisposableTransferable {
    /** ドラッグ＆ドロップの場合の種類 */
    public final static int CONTEXT_DND_ALL = 0;
    /** ノードのドラッグ＆ドロップでの場合の種類 */
    public final static int CONTEXT_DND_NODE = 1;
    /**
     * Context for clipboard paste; like CONTEXT_DND_NODE it lets isAcceptable accept plain
     * strings, which CONTEXT_DND_ALL does not.
     */
    public final static int CONTEXT_CLIPBOARD = 2;
    
    /**
     * MIME type of the XML flavor; a DataFlavor built from a MIME type with no class parameter
     * represents its data as an InputStream, which is why getTreeNode treats any InputStream as
     * XML.
     */
    public final static String XML_MIME_TYPE = "application/treeeditor+xml";
    
    /**
     * Built by getDefaultFlavors on its first call and shared by every caller afterwards.
     */
    private static DataFlavor[] defaultFlavors = null;
    
    /**
     * Built by getXmlFlavor on its first call and reused afterwards.
     */
    private static DataFlavor xmlFlavor = null;
    
    /**
     * Transferableデータの抽出.
     * <div lang="ja">
     * Transferable データから適切にデータを抽出する。返
     * されるデータは selector が選択した順番で
     * 最初に見つかった適切なデータを返す。
     * <p>
     * データが見つからなければ null を返す。
     * </div>
     * 
     * @param trans Transferable データ
     * @param selector Transferableデータの種類選択プラグイン
     * @return
     *     データ
     * @throws IllegalArgumentException 引数がnull
     * @throws IOException 入出力例外
     * @throws UnsupportedFlavorException サポートされないフレーバー
     */
    public static Object getTransferObject (
            Transferable trans, TransferableTypeSelector selector)
            throws IOException, UnsupportedFlavorException {
        if (trans == null || selector == null) {
            throw new IllegalArgumentException();
        }
        // A selector that returns null means no flavor is wanted, and the method then returns null
        // without reading anything.
        DataFlavor[] flavors = selector.selectType(trans);
        if (flavors == null) {
            return null;
        }
        // Flavors are tried in the selector's order and only the first one the Transferable
        // supports is read; if that read throws, the exception propagates instead of falling
        // through to the next flavor.
        for (int i = 0; i < flavors.length; i++) {
            DataFlavor flavor = flavors[i];
            if (trans.isDataFlavorSupported(flavor)) {
                return trans.getTransferData(flavor);
            }
        }
        return null;
    }
    
    /**
     * このクラスが処理可能なデータか.
     * <div lang="ja">
     * 提供されたTransferableが処理可能なデータを保有して
     * いるかどうかを判定する。
     * <ul>
     * <li>TreeEditor XMLフレーバ、ファイルリストフレーバ、
     *     イメージフレーバは常に処理可能
     * <li>{@link #CONTEXT_CLIPBOARD} と {@link #CONTEXT_DND_NODE} では
     *     Stringフレーバも処理可能</ul>
     * </div>
     * 
     * @param context 呼び出し文脈。
     *     {@link TransferableNode#CONTEXT_CLIPBOARD}、
     *     {@link TransferableNode#CONTEXT_DND_NODE}もしくは
     *     {@link TransferableNode#CONTEXT_DND_ALL}
     * @param trans 
     *     処理対象オブジェクト
     * @return
     *     処理可能ならば true
     */
    public static boolean isAcceptable (int context, Transferable trans) {
        if (trans == null) {
            return false;
        }
        // The checks run in a fixed order (XML, file list, image, then string), so any of the
        // first three is accepted in every context.
        DataFlavor xmlFlavor = getXmlFlavor();
        if (trans.isDataFlavorSupported(xmlFlavor)) {
            return true;
        }
        if (trans.isDataFlavorSupported
                (DataFlavor.javaFileListFlavor)) {
            return true;
        }
        if (trans.isDataFlavorSupported
                (DataFlavor.imageFlavor)) {
            return true;
        }
        // Plain strings count only for clipboard and node drag; under CONTEXT_DND_ALL a transfer
        // offering nothing but text is refused.
        if (context == CONTEXT_CLIPBOARD || context == CONTEXT_DND_NODE) {
            if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 貼付データをノードに変換する.
     * 
     * @param context 現在のモデル
     * @param transObj データ
     * @param fileManager ファイル管理クラス
     * @param dataStore データ格納先
     * @param taskStatus タスク状況通知先
     * @return
     *     貼付データ。読込不可能な場合は null
     * @throws IllegalArgumentException 引数不正
     * @throws IOException 入出力例外
     * @throws UnsupportedFlavorException サポートされないフレーバ
     */
    public static TreeNode[] getTreeNode (TreeEditorModel context,
                Object transObj, FileManager fileManager, DataStore dataStore,
                TaskStatus taskStatus)
                throws IOException, UnsupportedFlavorException {
        // Dispatch is on the runtime type of the transfer object. An InputStream is the XML
        // flavor, a List is the file-list flavor, a RenderedImage is the image flavor and a String
        // is the string flavor; any other type, including null, returns null.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        if (transObj instanceof InputStream) {
            TreeNode[] nodes = getXmlTreeNodes(context.getRootNode(),
                                            transObj, fileManager,
                                            dataStore, taskStatus);
            // A null result from the XML or file path falls through to the final null return.
            if (nodes != null) {
                return nodes;
            }
        } else if (transObj instanceof List<?>) {
            TreeNode[] nodes = getFileTreeNodes(context, transObj, fileManager,
                                        dataStore, taskStatus);
            if (nodes != null) {
                return nodes;
            }
        } else if (transObj instanceof RenderedImage) {
            TreeNode node = getImageTreeNode(context, (RenderedImage) transObj,
                            fileManager, dataStore, taskStatus);
            // Image and text data always produce exactly one node.
            return new TreeNode[] { node };
            
        } else if (transObj instanceof String) {
            TreeNode node = getTextTreeNode(context, (String) transObj, 
                                    taskStatus);
            return new TreeNode[] { node };
        }
        return null;
    }
    
    /**
     * The checked ClassNotFoundException from the constructor is rethrown unchecked, so callers
     * need not handle it.
     */
    public static DataFlavor getXmlFlavor () {
        if (xmlFlavor == null) {
            try {
            xmlFlavor = new DataFlavor(XML_MIME_TYPE);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return xmlFlavor;
    }
    
    /**
     * The same array instance is returned on every call, so writing into it changes it for all
     * callers.
     */
    public static DataFlavor[] getDefaultFlavors () {
        if (defaultFlavors == null) {
            defaultFlavors = new DataFlavor[] {
                getXmlFlavor(),
                DataFlavor.javaFileListFlavor, 
                DataFlavor.imageFlavor, 
                DataFlavor.stringFlavor };
        }
        return defaultFlavors;
    }
    
    /**
     * Reads the stream into a temporary container tree, imports that tree into the target tree and
     * then frees the container's content. Only the children of the imported copy are returned, so
     * the container itself never reaches the caller. Progress is split into two steps: loading,
     * then importing.
     */
    private static TreeNode[] getXmlTreeNodes (TreeNode context, 
                                Object transObj, FileManager fileManager, 
                                DataStore dataStore, TaskStatus taskStatus)
                                throws IOException, UnsupportedFlavorException {
        TaskStatus[] subTasks
                = taskStatus.beginSubTask("読み込んでいます", 2);
        InputStream in = (InputStream) transObj;
        TreeNode containerNode = TreeNodeDataManager.load
                (fileManager, null, in,
                        dataStore, subTasks[0]).getRootNode();
        if (containerNode == null) {
            return null;
        }
        TreeNode newNode = context.importNode(containerNode,
                                    dataStore, dataStore, subTasks[1]);
        // Disposal comes after importNode so the content is still present in dataStore while it is
        // copied.
        dispose(containerNode, dataStore);
        containerNode = newNode;
        // Only direct children become pasted nodes; a stream holding a container with three
        // children yields an array of three.
        ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
        for (int i = 0; i < containerNode.getChildrenCount(); i++) {
            TreeNode node = containerNode.getChild(i);
            nodeList.add(node);
        }
        return nodeList.toArray(new TreeNode[0]);
    }
    
    private static TreeNode[] getFileTreeNodes (TreeEditorModel context, 
                                Object transObj, FileManager fileManager, 
                                DataStore dataStore, TaskStatus taskStatus)
                                throws IOException, UnsupportedFlavorException {
        List<?> fileList = (List<?>) transObj;
        // An empty list returns null, which makes getTreeNode return null as well.
        if (fileList.size() <= 0) {
            return null;
        }
        // One sub-status is created per file and indexed in step with the list. Each element is
        // cast to File, so a list holding anything else throws ClassCastException.
        TaskStatus[] subTaskStatuses = taskStatus.beginSubTask
                ("ファイルをインポートしています", fileList.size());
        ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
        for (int i = 0; i < fileList.size(); i++) {
            File file = (File) fileList.get(i);
            // Nodes keep the order of the dropped files.
            TreeNode node = loadNode(context, file, fileManager, 
                    dataStore, subTaskStatuses[i]);
            nodeList.add(node);
        }
        taskStatus.end();
        return nodeList.toArray(new TreeNode[0]);
    }
    
    private static TreeNode getImageTreeNode (TreeEditorModel context, 
                                RenderedImage image,
                                FileManager fileManager,
                                DataStore dataStore, 
                                TaskStatus taskStatus) throws IOException {
        // All collaborators are required here, unlike in getTreeNode, which checks only the model.
        if (image == null || fileManager == null || 
                dataStore == null || taskStatus == null) {
            throw new IllegalArgumentException();
        }
        // The image is turned into an ImageContent through TreeNodeDataManager against the model's
        // root, then set on a fresh node from the model.
        ImageContent content = TreeNodeDataManager.loadImage(
                         context.getRootNode(), image, fileManager, 
                         dataStore, taskStatus);
        TreeNode node = context.createNewNode();
        node.setContent(content);
        return node;
     }
        
    private static TreeNode getTextTreeNode (TreeEditorModel context, String text, TaskStatus taskStatus) throws IOException {
        if (context == null || text == null || taskStatus == null) {
            throw new IllegalArgumentException();
        }
        // One-step task: begin, a single progress call, and end in finally so the status is closed
        // even if node creation throws.
        taskStatus.begin("テキストのインポート中...", 1, false);
        try {
            TreeNode node = context.createNewNode();
            node.setText(text);
            taskStatus.progress();
            return node;
        } finally {
            taskStatus.end();
        }
     }
        
    /**
     * Chooses by file name. Names matched by isZip are loaded as a whole tree and imported, names
     * matched by isImage become image nodes, and every other file becomes an attachment node.
     */
    private static TreeNode loadNode (TreeEditorModel context, File file, 
                FileManager fileManager, DataStore dataStore, TaskStatus taskStatus) throws IOException {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        
        if (TreeNodeDataManager.isZip(file.getName())) {
            TaskStatus[] subTasks = taskStatus.beginSubTask
                ("読み込んでいます", 2);
            TreeNode containerNode = TreeNodeDataManager.load
                (fileManager, file.getPath(), dataStore,
                        subTasks[0]).getRootNode();
            // Unlike getXmlTreeNodes, the imported root itself is returned, so a dropped archive
            // becomes one node with its loaded tree below it.
            TreeNode newNode = context.getRootNode().importNode(containerNode, 
                        dataStore, dataStore, subTasks[1]);
            // The container's content is freed only after importNode has produced the copy.
            dispose(containerNode, dataStore);
            return newNode;
        } 
        
        if (TreeNodeDataManager.isImage(file.getName())) {
            ImageContent content = TreeNodeDataManager.loadImage(
                                context.getRootNode(), file, dataStore, 
                                taskStatus);
            TreeNode node = context.createNewNode();
            node.setContent(content);
            return node;
        } 
        
        //その他はすべて添付ファイルとして扱う
        AttachedContent content = TreeNodeDataManager.loadAttachment(
                        context.getRootNode(), file, 
                        dataStore, taskStatus);
        TreeNode node = context.createNewNode();
        node.setContent(content);
        return node;
    }

    
    /**
     * Walks the tree depth-first and frees each node's content against ds; the nodes themselves
     * stay linked and only their content is released. A null node is ignored.
     */
    private static void dispose (TreeNode containerNode, DataStore ds) {
        if (containerNode == null) {
            return;
        }
        RichContent content = containerNode.getContent();
        if (content != null) {
            // Content is detached before it is disposed, so the node no longer refers to freed
            // content.
            containerNode.setContent(null);
            content.dispose(ds);
            content = null;
        }
        for (int i = 0; i < containerNode.getChildrenCount(); i++) {
            TreeNode childNode = containerNode.getChild(i);
            dispose(childNode, ds);
        }
    }
    /** ファイル管理クラス */
    private FileManager fileManager;
    /** データのソース */
    private TreeNode[] nodes;
    /** データ情報 */
    private DataStore dataStore;
    /** ダミーファイルの保管場所 */
    private File[] tempFiles;
    
    /**
     * new TransferableNode.
     * 
     * @param fileManager ファイル管理クラス
     * @param nodes データのソース (1つめのノードがコンテキスト決定に用いられる)
     * @param dataStore データ情報
     */
    public TransferableNode (FileManager fileManager, 
                                 TreeNode[] nodes, DataStore dataStore) {
        // The array is stored by reference, not copied. getContext and isImage later read
        // nodes[0], so an empty array makes the XML flavor throw IllegalStateException.
        this.fileManager = fileManager;
        this.nodes = nodes;
        this.dataStore = dataStore;
        // tempFiles stays null until the file-list flavor is first requested.
        this.tempFiles = null;
    }
   
    
    /**
     * 終了.
     * 
     * {@inheritDoc}
     * @see DisposableTransferable#dispose()
     */
    public void dispose () {
        // Releases the files created by getFileList and clears the cache, so a second call does
        // nothing and a later file-list request creates new files.
        if (tempFiles != null) {
            for (int i = 0; i < tempFiles.length; i++) {
                fileManager.releaseTempFile(tempFiles[i]);
            }
            tempFiles = null;
        }
    }
    
    /**
     * Every flavor is built fresh on request except the file list, which reuses tempFiles after
     * its first creation. XML and file export report progress to a NullTaskStatus. An unsupported
     * flavor returns null rather than throwing UnsupportedFlavorException.
     */
    public Object getTransferData(DataFlavor flavor)
    {
        if (flavor == null) {
            return null;
        }
        if (flavor.equals(getXmlFlavor())) {
            return getXmlInputStream(new NullTaskStatus());
        } else if (isImage() && flavor.equals(DataFlavor.imageFlavor)) {
            return getImage();
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            return getString();
        } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
            return getFileList(new NullTaskStatus());
        }
        return null;
    }

    /**
     * Preference order is XML, string, image (only for a single image node), then file list.
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        if (isImage()) {
            return new DataFlavor[] {
                    getXmlFlavor(),
                    DataFlavor.stringFlavor,
                    DataFlavor.imageFlavor,
                    DataFlavor.javaFileListFlavor };
        } else {
            return new DataFlavor[] {
                    getXmlFlavor(),
                    DataFlavor.stringFlavor,
                    DataFlavor.javaFileListFlavor };
        }
    }


    /**
     * Must agree with getTransferDataFlavors and getTransferData, including the isImage condition
     * on the image flavor.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        if (flavor == null) {
            return false;
        }
        if (flavor.equals(getXmlFlavor())) {
            return true;
        } else if (isImage() && flavor.equals(DataFlavor.imageFlavor)) {
            return true;
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            return true;
        } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
            return true;
        }
        return false;
    }
    
    /**
     * ドロップ対象のノード情報.
     * 
     * @return 対象ノード情報
     */
    public TreeNode[] getNodes () {
        return nodes;
    }
    
    /**
     * Copies every node under one container into a temporary DefaultDataStore, saves that model
     * into memory and returns its bytes. The temporary store is disposed in finally, after the
     * bytes are captured. IOExceptions become RuntimeExceptions because getTransferData declares
     * no checked exceptions.
     */
    private InputStream getXmlInputStream (TaskStatus taskStatus) {
        DataStore tempDataStore = new DefaultDataStore(fileManager);
        try {
            TreeNode containerNode = getContext().createNewNode();
            for (int i = 0; i < nodes.length; i++) {
                TreeNode node = nodes[i];
                // Each node is copied with its content from dataStore into tempDataStore, so the
                // saved model refers only to the temporary store.
                containerNode.add(node.copyNode(
                            dataStore, tempDataStore, taskStatus));
            }
            ByteArrayOutputStream bout
                = new ByteArrayOutputStream();
            TreeNodeDataManager.save(new TreeEditorModel(containerNode, 
                            tempDataStore), bout, taskStatus);
            bout.flush();
            return new ByteArrayInputStream(bout.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            tempDataStore.dispose();
            tempDataStore = null;
        }
    }
    
    /**
     * Exports each node's text in turn into a UTF-8 PrintStream, then decodes the same bytes as
     * UTF-8, so non-ASCII text survives the round trip.
     */
    private String getString () {
        try {
            String encoding = "UTF-8";
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bout, true, "UTF-8");
            for (int i = 0; i < nodes.length; i++) {
                TreeNode node = nodes[i];
                TreeNodeDataManager.exportText(node, ps);
            }
            ps.flush();
            return new String(bout.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * The first call saves each node as its own temporary file from fileManager.createTempFile and
     * caches the files. Later calls return a new list of the same cached files until dispose
     * clears them; for example, two nodes yield two files, and a second request returns those same
     * two.
     */
    private List<File> getFileList (TaskStatus taskStatus) {
        try {
            ArrayList<File> fileList = new ArrayList<File>();
            if (tempFiles == null) {
                for (int i = 0; i < nodes.length; i++) {
                    TreeNode node = nodes[i];
                    File file = fileManager.createTempFile(node);
                    TreeNodeDataManager.save(new TreeEditorModel(node, dataStore), 
                                file.getPath(), taskStatus);
                    fileList.add(file);
                }
                tempFiles = fileList.toArray(new File[0]);
                return fileList;
            } else {
                for (int i = 0; i < tempFiles.length; i++) {
                    File tempFile = tempFiles[i];
                    fileList.add(tempFile);
                }
                return fileList;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * True only for exactly one node whose content is an ImageContent; zero nodes or several nodes
     * never expose the image flavor.
     */
    private boolean isImage () {
        if (nodes.length != 1) {
            return false;
        }
        TreeNode node = nodes[0];
        RichContent content = node.getContent();
        if (content == null) {
            return false;
        }
        if (content instanceof ImageContent) {
            return true;
        }
        return false;
    }
     
    /**
     * Decodes the stored image bytes with ImageIO. A null result, meaning no registered reader
     * fits the format, becomes an IOException and then a RuntimeException. Any state other than a
     * single image node throws IllegalStateException, and the stream is closed in finally on every
     * path.
     */
    private RenderedImage getImage() {
        InputStream in = null;
        try {
            if (nodes.length != 1) {
                throw new IllegalStateException();
            }
            TreeNode node = nodes[0];
            RichContent content = node.getContent();
            if (content == null) {
                throw new IllegalStateException();
            }
            if (content instanceof ImageContent) {
                ImageContent imageContent = (ImageContent) content;
                in = imageContent.getInputStream(dataStore);
                BufferedImage image = ImageIO.read(in);
                if (image == null) {
                    throw new IOException("画像が読み込めません: " + imageContent.getFilename());
                }
                return image;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            TreeNodeDataManager.close(in);
            in = null;
        }
        throw new IllegalStateException();
    }
    

    
    /**
     * The first node supplies the tree used to create the XML container.
     */
    private TreeNode getContext () {
        if (nodes.length == 0) {
            throw new IllegalStateException();
        }
        return nodes[0];
    }
}
