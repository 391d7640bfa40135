/*
 * Moves tree nodes between the editor and AWT data transfer (clipboard and drag and drop) in both
 * directions. For outgoing data, the constructor deep-copies the given nodes into a private data
 * store whose temp files go through TempFileManager. getTransferData then renders those copies on
 * demand as a tree-editor XML stream, UTF-8 text, a list of saved temp files, or a decoded image
 * when exactly one image node is held. For incoming data, isAcceptable checks flavors,
 * getTransferObject lets a selector pick and extract one object, and getTreeNode branches on that
 * object's Java type to build new nodes for a target model. Temp files stay alive until dispose
 * releases them through the owner's FileManager.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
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
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.action.DefaultModelStatus;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.io.FilePath;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelLoader;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelSaver;
import jp.drarelor.treeeditor.io.ModelTypeManager;
import jp.drarelor.treeeditor.io.RichText;
import jp.drarelor.treeeditor.link.ImageThumbnailFactory;
import jp.drarelor.treeeditor.link.LinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.TargetImage;
import jp.drarelor.treeeditor.link.TargetText;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.link.ThumbnailFactory;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorKit;

/**
 * Implements DisposableTransferable, so whoever holds an instance can release the copied content
 * and temp files with dispose once the transfer is over.
 */
public class TransferableNode implements DisposableTransferable {

    /**
     * XMLファイルを表すMIMEタイプ
     */
    public static final String XML_MIME_TYPE = "application/treeeditor+xml";

    /**
     * Transferableが生成するデータの種類がすべて（NODE,CLIPBOARD共通）
     */
    public static final int CONTEXT_DND_ALL = 0;

    /**
     * Transferableの使い方がNODE（ノードのドラッグアンドドロップがメイン）の場合
     */
    public static final int CONTEXT_DND_NODE = 1;

    /**
     * Transferableの使い方がクリップボードの場合
     */
    public static final int CONTEXT_CLIPBOARD = 2;

    /**
     * Transferableがサポートするすべてのフレーバーを取得します。
     */
    private static DataFlavor[] defaultFlavors = null;

    /**
     * TreeEditor形式のXMLファイルのフレーバーを取得します。
     */
    private static DataFlavor xmlFlavor = null;

    /**
     * 所属するウィンドウ
     */
    private TreeEditorFrame ownerFrame;

    /**
     * Taken once from the owner frame's context in the constructor; getFileList uses it to find a
     * location and a saver for each temp file path.
     */
    private ModelTypeManager modelTypeManager;
    /**
     * ノード書き込み時の画像ファイル処理のため
     */
    private FileManager fileManager;

    /**
     * コンテキストTransferableが保持するノード
     */
    private TreeNode[] nodes;

    /**
     * ノード書き込み時の画像ファイル処理のため
     */
    private DataStore dataStore;

    /**
     * 画像ノードをファイルリストで返す際に使用するキャッシュ
     */
    private File[] tempFiles;
    /**
     * Wraps fileManager and records every temp file created while the constructor copies nodes, so
     * dispose can release them together; it is null after dispose.
     */
    private TempFileManager tempFileManager;

    /**
     * 転送対象オブジェクトから現在設定されたセレクターに適合する
     * 転送オブジェクトを取得します。
     * @param trans 転送対象オブジェクト
     * @param selector 転送データの種類を選択するセレクター
     * @return ない場合はnull
     */
    public static Object getTransferObject(Transferable trans, TransferableTypeSelector selector) throws IOException, UnsupportedFlavorException {
        // Both arguments are required; a null throws rather than returning null.
        if(trans == null || selector == null) {
            throw(new IllegalArgumentException());
        }

        // The selector decides which flavor to read; a null finder means no usable type, and the
        // result is then null rather than an exception.
        TransferableFinder finder = selector.selectType(trans);
        if(finder == null) {
            return(null);
        }

        // 転送データを取得
        return(finder.findFrom(trans));
    }

    /**
     * 指定されたTransferableデータがTransferableNodeで受け入れ可能かどうかを返します。
     * @param context コンテキスト
     * @param trans 判定したい転送データ
     * @return 可能であればtrue/不可能ならfalse
     */
    public static boolean isAcceptable(int context, Transferable trans) {
        // A null transferable is reported as unacceptable, not as an error.
        if(trans == null) {
            return(false);
        }

        // Flavors are checked in order: XML, file list, image, then string; any of the first three
        // is accepted in every context.
        final DataFlavor xmlFlavor = TransferableNode.getXmlFlavor();
        // XMLファイルがある
        if(trans.isDataFlavorSupported(xmlFlavor)) {
            return(true);
        }

        // ファイルイメージがある
        if(trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return(true);
        }

        // イメージがある
        if(trans.isDataFlavorSupported(DataFlavor.imageFlavor)) {
            return(true);
        }

        // 文字列は単一ノードのドラッグアンドドロップもしくはクリップボードのみ
        if(context == TransferableNode.CONTEXT_CLIPBOARD || context == TransferableNode.CONTEXT_DND_NODE) {
            if(trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return(true);
            }
        }

        
        // None of the recognised flavors is offered in this context.
        return(false);
    }

    /**
     * 引数として指定された転送データから、TransferableNodeが
     * 受け入れ可能な任意のデータを生成し、TreeNode配列として返します。
     * @param editorFrame 所属するTreeEditorFrame
     * @param model 転送先のモデル
     * @param trans 転送データを指定します。
     * @param fileManager 画像ファイルの処理に使用
     * @param dataStore 画像ファイルの処理に使用
     * @param taskStatus TaskStatusを指定できます。
     * @return 指定された転送データが表す任意のオブジェクトから生成されたTreeNode
     * ただし対応する種類でない場合はnullが返されます。
     * @throws IOException 入出力例外発生時
     */
    public static TreeNode[] getTreeNode(TreeEditorFrame editorFrame,
            TreeEditorModel model, Object trans,
            FileManager fileManager, DataStore dataStore,
            TaskStatus taskStatus) throws IOException, UnsupportedFlavorException {

        // Only editorFrame and model are checked here; the helpers check fileManager, dataStore
        // and taskStatus where they need them.
        if(editorFrame == null || model == null) {
            throw(new IllegalArgumentException());
        }


        // 転送データを取得
        final Object obj = trans;
        // trans is the object already extracted from a Transferable, and the branch is picked by
        // its runtime type. An InputStream is read as XML, a List as files or links, and a
        // RenderedImage, String, InputStreamReader, RichText or Link each become one node.
        if(obj instanceof InputStream) {
            final TreeNode[] nodes = getXmlTreeNodes(model.getRootNode(), obj, fileManager, dataStore, taskStatus);
            // A null result (the XML had no root) falls through to the final null.
            if(nodes != null)
                    return(nodes);
        } else if(obj instanceof List) { // ファイルリスト
            // ファイルのリストから追加するリンクノードの配列を返す。
            final TreeNode[] nodes = getFileTreeNodes(editorFrame, model, obj, fileManager, dataStore, taskStatus);
            // An empty array is also turned into null; for example, a list holding only
            // directories yields null, not an empty array.
            if(nodes != null && nodes.length > 0)
                    return(nodes);
        } else if(obj instanceof RenderedImage) {
            final TreeNode node = getImageTreeNode(model, (RenderedImage)obj, fileManager, dataStore, taskStatus);
            // Single-object branches always wrap their node in a one-element array.
            return(new TreeNode[] {node});
        } else if(obj instanceof String) {
            final TreeNode node = getTextTreeNode(model, (String)obj, taskStatus);
            return(new TreeNode[] {node});
        } else if(obj instanceof InputStreamReader) {
            final InputStreamReader reader = (InputStreamReader)obj;
            // The reader is wrapped in a RichText and then takes the same path as the RichText
            // branch.
            final TreeNode node = getRichTextTreeNode(editorFrame.getContext(), model, new RichText(reader), taskStatus);
            return(new TreeNode[] {node});
        } else if(obj instanceof RichText) {
            final TreeNode node = getRichTextTreeNode(editorFrame.getContext(), model, (RichText)obj, taskStatus);
            return(new TreeNode[] {node});
        } else if(obj instanceof Link) {
            // リンク形式をサムネイル付きリンク形式に変換する。
            final TreeNode node = getLinkTreeNode(editorFrame.getContext(), model, (Link)obj, fileManager, dataStore, taskStatus);
            return(new TreeNode[] {node});
        }
        // The object has none of the handled types.
        return(null);
    }

    /**
     * TreeEditor形式を表すフレーバーを取得します。
     * @return フレーバー
     */
    public static DataFlavor getXmlFlavor() {
        // Built lazily on first use. Because the MIME string has no class parameter, the
        // representation class defaults to InputStream, which matches what getXmlInputStream
        // returns. ClassNotFoundException is rethrown unchecked.
        if(xmlFlavor == null) {
            try {
                xmlFlavor = new DataFlavor(TransferableNode.XML_MIME_TYPE);
            } catch(ClassNotFoundException e) {
                throw(new RuntimeException(e));
            }
        }
        return(xmlFlavor);
    }

    /**
     * サポートするすべてのフレーバーを取得します。
     * このフレーバー一覧がクラス変数に保持されていない場合は内部で構築された後、
     * クラス変数に保持されます。
     * @return フレーバー一覧
     */
    public static DataFlavor[] getDefaultFlavors() {
        if(defaultFlavors == null) {
            // Built lazily and always lists imageFlavor. getTransferDataFlavors, in contrast,
            // lists it only for a single image node and uses a different order.
            defaultFlavors = new DataFlavor[] {
                TransferableNode.getXmlFlavor(),
                DataFlavor.javaFileListFlavor,
                DataFlavor.imageFlavor,
                DataFlavor.stringFlavor,
            };
        }
        return(defaultFlavors);
    }

    /**
     * XMLファイルを読み込みTreeNodeに返します。
     */
    private static TreeNode[] getXmlTreeNodes(TreeNode context, Object trans, FileManager fileManager, DataStore dataStore,
            TaskStatus taskStatus) throws IOException, UnsupportedFlavorException {
        // 1:ファイルの読み込み、2:ファイルの変換とマージ
        final TaskStatus[] subTasks = taskStatus.beginSubTask("読み込んでいます", 2);

        // ストリームを取得
        InputStream in = null;
        // The cast holds because getTreeNode calls this only after an instanceof InputStream
        // check; the stream is not closed here.
        final InputStream in2 = (InputStream)trans;
        in = in2;
        
        // The parsed model's root is a container, and the transferred nodes are its children. This
        // mirrors getXmlInputStream, which saves the held nodes under a fresh container node.
        TreeNode containerNode = null;
        {
            // コンテナノードを取得
            containerNode = TreeNodeDataManager.load(fileManager, null, in, dataStore, subTasks[0]).getRootNode();
            // A model without a root yields null, which getTreeNode passes on.
            if(containerNode == null) {
                return(null);
            }

            // コンテナノードを現在のノードへインポートする
            final TreeNode newNode = context.importNode(containerNode, dataStore, dataStore, subTasks[1]);
            // 使い終わったリソースはすべて開放する
            dispose(containerNode, dataStore);
            // importNode copied the container into the target context using dataStore as both
            // source and destination. Once the parsed original's content has been disposed, only
            // the imported copy is used from here on.
            containerNode = newNode;
        }


        // Only the container's children are returned. A container with no children gives an empty
        // array, and getTreeNode returns that as is because it checks only for null.
        final ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
        {
            // インポートしたコンテナノードの子ノードを集める
            for(int i=0; i<containerNode.getChildrenCount(); i++) {
                TreeNode node = containerNode.getChild(i);
                nodeList.add(node);
            }
        }

        // Children are returned in their stored order.
        return(nodeList.toArray(new TreeNode[0]));
    }

    /**
     * ファイルリストを表す内部の配列を返します。
     * @param editorFrame 所属するエディタフレーム
     * @param model 転送先モデル
     * @param trans 転送オブジェクト
     * @param fileManager ファイルマネージャ
     * @param dataStore データストア
     * @param taskStatus タスク状況
     * @throws java.io.IOException 入出力例外
     * @throws java.awt.datatransfer.UnsupportedFlavorException フレーバー例外
     */
    private static TreeNode[] getFileTreeNodes(TreeEditorFrame editorFrame,
                    TreeEditorModel model, Object trans,
                    FileManager fileManager, DataStore dataStore,
                    TaskStatus taskStatus) throws IOException, UnsupportedFlavorException {
        // The type of the first element alone decides the branch, and every element is then cast
        // to that type: all Links, or all Files.
        final List<?> srcFileList = (List<?>)trans;
        // An empty list gives null, which getTreeNode also returns.
        if(srcFileList.size() <= 0)
            return(null);
        final ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();

        if(srcFileList.get(0) instanceof Link) {
            // リンクごとにサムネイルを作成する
            final TaskStatus[] subTasks = taskStatus.beginSubTask("サムネイルを作成しています", srcFileList.size());
            int statusIndex = 0;
            for(Object obj : srcFileList) {
                final Link link = (Link)obj;
                // Each link gets its thumbnail or summary through getLinkTreeNode, as a dropped
                // single Link would.
                final TreeNode node = getLinkTreeNode(editorFrame.getContext(), model, link, fileManager, dataStore, subTasks[statusIndex]);
                nodeList.add(node);
                statusIndex++;
            }
            return(nodeList.toArray(new TreeNode[0]));
        } else {
            // One subtask per file, indexed in step with the list.
            final TaskStatus[] subTaskStatuses = taskStatus.beginSubTask("ファイルをインポートしています", srcFileList.size());
            for(int i=0; i<srcFileList.size(); i++) {
                final File file = (File)srcFileList.get(i);
                // loadNode returns null for a directory that no loader handles. Such entries are
                // skipped, so the result can be shorter than the input: three entries with one
                // directory give two nodes.
                final TreeNode node = loadNode(editorFrame, model, file, fileManager, dataStore, subTaskStatuses[i]);
                if(node != null) {
                    nodeList.add(node);
                }
            }
            // Ends the parent status once all files are imported.
            taskStatus.end();
            return(nodeList.toArray(new TreeNode[0]));
        }
    }

    /**
     * 画像オブジェクトを表すTreeNodeを返します。
     */
    private static TreeNode getImageTreeNode(TreeEditorModel model, final RenderedImage image,
            final FileManager fileManager, final DataStore dataStore, final TaskStatus taskStatus) throws IOException {
        // model is not checked here; the other four arguments are required.
        if((image==null) || (fileManager==null) || (dataStore==null) || (taskStatus==null)) {
            throw(new IllegalArgumentException());
        }
        // 画像内容をすべて保持したAttachedContent(ImageContentも含む)を取得
        final AttachedContent content = TreeNodeDataManager.loadImage(model.getRootNode(), image, fileManager, dataStore, taskStatus);
        // A fresh node from the target model takes the content; its text is left as createNewNode
        // set it.
        final TreeNode node = model.createNewNode();
        node.setContent(content);
        return(node);
    }

    /**
     * リンクURLからサムネイルとともにリンク情報を表すTreeNodeを生成します。
     * @param editorContext エディタのコンテキスト
     * @param model 転送先モデル
     * @param link リンク
     * @param fileManager ファイルマネージャ
     * @param dataStore データストア
     * @param taskStatus タスク状況
     * @return リンクノード
     * @throws java.io.IOException 入出力例外
     */
    private static TreeNode getLinkTreeNode(TreeEditorContext editorContext, TreeEditorModel model, final Link link,
            final FileManager fileManager, final DataStore dataStore, final TaskStatus taskStatus) throws IOException {
        // model is not checked here; all other arguments are required.
        if((editorContext==null) || (link==null) || (fileManager==null) || (dataStore==null) || (taskStatus==null)) {
            throw(new IllegalArgumentException());
        }

        // The resolver supplies both the thumbnail factory for this link and its last-modified
        // time.
        final LinkResolver resolver = editorContext.getLinkResolverManager();
        InputStream thumbIn = null;
        try {
            LinkedContent.ThumbnailType thumbType;
            long lastModified;
            // Stays true, with thumbType null and thumbIn null, when the factory is neither an
            // image nor a text factory.
            boolean validThumb = true;
            final ThumbnailFactory thumbFactory = resolver.getThumbnailFactory(link);
            thumbType = null;
            // Image factories produce a stream of thumbnail bytes plus a validity flag.
            if(thumbFactory instanceof ImageThumbnailFactory) {
                TargetImage image = null;
                try {
                    // The overload that takes taskStatus is tried first. If the runtime
                    // implementation class lacks it, the JVM throws NoSuchMethodError or
                    // AbstractMethodError, and the overload without a status is called instead.
                    image = ((ImageThumbnailFactory)thumbFactory).createThumbnail(editorContext, model, link, taskStatus, true);
                } catch(NoSuchMethodError e) {
                    image = ((ImageThumbnailFactory)thumbFactory).createThumbnail(editorContext, model, link, true);
                } catch(AbstractMethodError e) {
                    image = ((ImageThumbnailFactory)thumbFactory).createThumbnail(editorContext, model, link, true);
                }
                // The opened stream is read by the content factory below and closed in the finally
                // block.
                thumbIn = image.open();
                validThumb = image.isValid();
                thumbType = LinkedContent.ThumbnailType.IMAGE;
            } else if(thumbFactory instanceof TextThumbnailFactory) {
                TargetText text = null;
                try {
                    // The same fallback as the image branch: without the status-taking overload,
                    // the shorter createSummary is used.
                    text = ((TextThumbnailFactory)thumbFactory).createSummary(editorContext, model, link, taskStatus, true);
                } catch(NoSuchMethodError e) {
                    text = ((TextThumbnailFactory)thumbFactory).createSummary(editorContext, model, link, true);
                } catch(AbstractMethodError e) {
                    text = ((TextThumbnailFactory)thumbFactory).createSummary(editorContext, model, link, true);
                }
                // The summary text becomes a UTF-8 byte stream, so text and image thumbnails reach
                // the content factory the same way.
                thumbIn = new ByteArrayInputStream(text.getText().getBytes("utf-8"));
                validThumb = text.isValid();
                thumbType = LinkedContent.ThumbnailType.TEXT;
            }
            // The last-modified time is read after the thumbnail is made and stored with the
            // content.
            lastModified = resolver.getLastModified(editorContext, model, link, null);
            final TreeNode node = model.createNewNode();
            // The content is built through the new node's own factory for LinkedContent, with
            // dataStore, the URL, the thumbnail stream, the time, the validity flag and the
            // thumbnail type.
            final RichContentFactory factory = node.getRichContentFactory(LinkedContent.class);
            final LinkedContent content = (LinkedContent)factory.create(dataStore, link.getUrl(), thumbIn, Long.valueOf(lastModified), Boolean.valueOf(validThumb), null, thumbType);
            // changePath gets the model's current file path and the new node before the content is
            // set on that node.
            content.changePath(editorContext, model, model.getCurrentFilePath(), node);
            node.setContent(content);
            return(node);
        } finally {
            // Runs on every exit path, including exceptions from the factories, so the thumbnail
            // stream is closed once the content has been built.
            TreeNodeDataManager.close(thumbIn);
            thumbIn = null;
        }
    }

    /**
     * RichTextノードを返します。
     * @param reader 取り込むリッチテキスト
     * @return 生成したノード
     */
    private static TreeNode getRichTextTreeNode(TreeEditorContext editorContext,
            TreeEditorModel model, final RichText reader, TaskStatus taskStatus) throws IOException {
        // All four arguments are required.
        if(editorContext==null || model==null || reader==null || taskStatus==null) {
            throw(new IllegalArgumentException());
        }
        // One step of progress; end is always called in the finally block.
        taskStatus.begin("テキストのインポート中...", 1, false);
        try {
            // RichEditorKitを設定したJTextPaneを通してHTMLへ変換する
            final JTextPane textPane = new JTextPane();
            // setEditorKit is called before setDocument because a JEditorPane replaces its
            // document with the kit's default when the kit changes. This order keeps htmlDoc in
            // use.
            final RichEditorKit editorKit = new RichEditorKit();
            final HTMLDocument htmlDoc = new HTMLDocument();
            textPane.setEditorKit(editorKit);
            textPane.setDocument(htmlDoc);
            // setText parses the incoming content through the kit into htmlDoc. textPane.getText
            // below then writes it back out as HTML.
            textPane.setText(reader.getContent());

            {
                final TreeNode node = model.createNewNode();
                // The document lives in the target model's data store and is declared as
                // text/html.
                final UserDocument doc = (UserDocument)node.getRichContentFactory(UserDocument.class).create(model.getDataStore(), new String[] {"text/html"});
                doc.setContentType("text/html");
                // The HTML produced by the text pane is stored under the key "content".
                doc.putValue("content", textPane.getText());
                // The type manager derives plain text from the document. The anonymous Cell
                // exposes only getContent; a call to any of its other methods throws
                // UnsupportedOperationException.
                final String plainText = editorContext.getUserDocumentTypeManager().asText(editorContext, new UserDocumentType.Cell() {

                    @Override
                    public RichContent getContent() {
                        return(doc);
                    }

                    public String getText() {
                        throw new UnsupportedOperationException();
                    }

                    public void setText(String s) {
                        throw new UnsupportedOperationException();
                    }

                    public void setCaretPosition(int i) {
                        throw new UnsupportedOperationException();
                    }
                });
                // The node's text gets the plain form while its content holds the HTML document.
                node.setText(plainText);
                node.setContent(doc);
                taskStatus.progress();
                return(node);
            }
        } finally {
            // Ends the status whether node creation succeeds or throws.
            taskStatus.end();
        }
    }

    /**
     * テキストからTextノードを返します。
     * @param text 取り込むテキスト
     * @return 生成したノード
     */
    private static TreeNode getTextTreeNode(TreeEditorModel model, final String text, TaskStatus taskStatus) throws IOException {
        // All three arguments are required; an empty string is allowed and gives a node with empty
        // text.
        if(model==null || text==null || taskStatus==null) {
            throw(new IllegalArgumentException());
        }
        // A single progress step, always ended in the finally block.
        taskStatus.begin("テキストのインポート中...", 1, false);
        try {
            // The plain string becomes the node's text; no rich content is attached.
            final TreeNode node = model.createNewNode();
            node.setText(text);
            taskStatus.progress();
            return(node);
        } finally {
            taskStatus.end();
        }
    }

    /**
     * 指定のファイルを読み込んだTreeNodeの参照を返します。
     * @param editorFrame 所属ウィンドウ
     * @param model 所属モデル
     * @param file 対象ファイル
     * @param taskStatus ステータス表示のインタフェース
     * @return ディレクトリの場合はnull
     */
    private static TreeNode loadNode(TreeEditorFrame editorFrame, TreeEditorModel model, File file, FileManager fileManager, DataStore dataStore, TaskStatus taskStatus) throws IOException {
        // editorFrame and model are required; file must not be null, since getCanonicalPath is
        // called on it.
        if(editorFrame == null || model == null) {
            throw(new IllegalArgumentException());
        }

        final TreeEditorContext editorContext = editorFrame.getContext();
        // The canonical path is the key for both the loader lookup and the location lookup.
        final String path = file.getCanonicalPath();

        final ModelLoader loader;
        // If a loader exists for the path, the file is parsed as a model and imported. Otherwise a
        // non-directory file becomes an attachment node.
        if((loader = editorContext.getModelTypeManager().getLoader(path)) != null) {
            // Slot 0 covers loading and slot 1 the import into the target model.
            final TaskStatus[] subTasks = taskStatus.beginSubTask("読み込んでいます", 2);
            // Collects load results through subtask 0 so they can be shown to the user after the
            // import.
            final DefaultModelStatus modelStatus = new DefaultModelStatus(subTasks[0]);
            // Uses the location for the same path, so the loader reads the file that was just
            // checked.
            final TreeEditorModel containerModel = loader.load(editorContext.getModelTypeManager().getLocation(path), fileManager, dataStore, modelStatus);
            // 読み込んだモデルの位置を読み込み元ファイルのパスにしておく
            containerModel.changePath(editorContext, FilePath.getPath(path));
            // Unlike getXmlTreeNodes, the loaded root itself is imported and returned, not just
            // its children.
            final TreeNode containerNode = containerModel.getRootNode();
            // The root is imported in the target model's root context, with dataStore as both
            // source and destination.
            final TreeNode newNode = model.getRootNode().importNode(containerNode, dataStore, dataStore, subTasks[1]);
            // インポートが終わったら読み込んだノードのリソースを開放する
            dispose(containerNode, dataStore);
            // The result dialog is shown with editorFrame as its owner, after the import and the
            // disposal of the loaded nodes.
            modelStatus.showResultDialog(editorFrame);
            // A loaded file therefore becomes one node that carries the file's whole tree.
            return(newNode);
        } else {
            // A directory with no matching loader falls through to the null return.
            if(!file.isDirectory()) {
                // The file's bytes become attached content stored in dataStore.
                final AttachedContent content = TreeNodeDataManager.loadAttachment(model.getRootNode(), file, dataStore, taskStatus);
                final TreeNode node = model.createNewNode();
                node.setContent(content);
                return(node);
            }
        }
        // Reached only for directories without a loader.
        return(null);
    }

    /**
     * 指定のノードおよびその子ノードが内部で使用するリソースをすべて開放します。
     * @param containerNode 開放するノード
     * @param ds データストア
     */
    private static void dispose(TreeNode containerNode, DataStore ds) {
        // A null node is ignored, so the recursion can pass any child.
        if(containerNode == null)
            return;

        // The content is detached from the node before it is disposed against ds, so the node no
        // longer refers to it.
        final RichContent content = containerNode.getContent();
        if(content != null) {
            containerNode.setContent(null);

            content.dispose(ds);
        }

        // Recurses depth-first over every child; child nodes stay attached, and only their
        // contents are disposed.
        for(int i=0; i<containerNode.getChildrenCount(); i++) {
            final TreeNode childNode = containerNode.getChild(i);

            TransferableNode.dispose(childNode, ds);
        }
    }

    /**
     * 指定のノードを転送するTransferableを生成します。
     * @param ownerFrame 所属するウィンドウ
     * @param fileManager ファイルマネージャ
     */
    public TransferableNode(TreeEditorFrame ownerFrame, FileManager fileManager, TreeNode[] nodes, DataStore dataStore) {
        // Only ownerFrame is checked. A null nodes argument leaves this.nodes null.
        if(ownerFrame == null) {
            throw(new IllegalArgumentException());
        }
        this.ownerFrame = ownerFrame;
        // Fixed for the instance's lifetime; getFileList uses it for saver lookups.
        this.modelTypeManager = ownerFrame.getContext().getModelTypeManager();
        this.fileManager = fileManager;
        this.nodes = null;
        this.dataStore = dataStore;
        this.tempFiles = null;
        // Created before copying so that the copies' data store can route temp files through it.
        this.tempFileManager = new TempFileManager();
        if(nodes != null) {
            // Collects one deep copy per input node, in the input order.
            final ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
            try {
                // ツリーノードはすべてコピーを保持
                for(TreeNode node : nodes) {
                    // Each node is copied from the caller's dataStore into a fresh
                    // DefaultDataStore backed by tempFileManager, with no progress reporting.
                    final TreeNode copied = node.copyNode(dataStore, new DefaultDataStore(tempFileManager), new NullTaskStatus());
                    nodeList.add(copied);

                    // 各ノードの内容をコピー先へ設定
                    setContents(node, copied);
                }
            } catch(IOException e) {
                // The constructor declares no checked exceptions, so a copy failure is rethrown
                // unchecked.
                throw(new RuntimeException(e));
            }
            // Stored only after every node has been copied.
            this.nodes = nodeList.toArray(new TreeNode[0]);
        }
    }

    /**
     * Releases the file-list temp files through the outer fileManager, then every file tracked by
     * tempFileManager. A second call does nothing, because both fields are set to null.
     */
    public void dispose() {
        if(tempFiles != null) {
            for(int i=0; i<tempFiles.length; i++) {
                this.fileManager.releaseTempFile(tempFiles[i]);
            }
            this.tempFiles = null;
        }
        if(this.tempFileManager != null) {
            this.tempFileManager.dispose();
            this.tempFileManager = null;
        }
    }

    /**
     * 指定のフレーバーのデータを取得します。
     * @return フレーバーのデータ
     */
    public Object getTransferData(DataFlavor flavor) {
        // A null flavor gives null rather than an exception.
        if(flavor == null) {
            return(null);
        }

        // Checked in the same order as isDataFlavorSupported. imageFlavor is served only when
        // isImage holds, and an unknown flavor gives null instead of UnsupportedFlavorException.
        // XML and string data are rebuilt on each call; the file list is cached.
        if(flavor.equals(TransferableNode.getXmlFlavor()))
            return(getXmlInputStream(new NullTaskStatus()));
        else if(this.isImage() && flavor.equals(DataFlavor.imageFlavor))
            return(getImage());
        else if(flavor.equals(DataFlavor.stringFlavor))
            return(getString());
        else if(flavor.equals(DataFlavor.javaFileListFlavor))
            return(getFileList(new NullTaskStatus()));
        // 対応するフレーバーがないのでnullを返す。
        return(null);
    }

    /**
     * The offered list depends on isImage: one image node gives XML, string, image and file list,
     * and anything else drops the image entry.
     */
    public DataFlavor[] getTransferDataFlavors() {
        if(isImage())
            return(new DataFlavor[] {
                        TransferableNode.getXmlFlavor(),
                        DataFlavor.stringFlavor,
                        DataFlavor.imageFlavor,
                        DataFlavor.javaFileListFlavor,
            });
        else
            return(new DataFlavor[] {
                        TransferableNode.getXmlFlavor(),
                        DataFlavor.stringFlavor,
                        DataFlavor.javaFileListFlavor,
            });
    }

    /**
     * Agrees flavor by flavor with getTransferData, so every flavor reported as supported gets
     * real data.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if(flavor == null) {
            return(false);
        }
        if(flavor.equals(TransferableNode.getXmlFlavor()))
            return(true);
        else if(isImage() && flavor.equals(DataFlavor.imageFlavor))
            return(true);
        else if(flavor.equals(DataFlavor.stringFlavor))
            return(true);
        else if(flavor.equals(DataFlavor.javaFileListFlavor))
            return(true);
        return(false);
    }

    /**
     * Transferableコンテキストが保持するツリーノードを返します。
     * @return ツリーノード
     */
    public TreeNode[] getNodes() {
        // Returns the internal array itself, so changes to its elements affect later transfers.
        return(this.nodes);
    }


    /**
     * 保持するノードをXML形式で書き出したストリームを取得します。
     * @param taskStatus タスク状況
     * @return XMLのストリーム
     */
    private InputStream getXmlInputStream(TaskStatus taskStatus) {
        // A temporary store over the real fileManager holds the second copies during saving and is
        // disposed in finally.
        DataStore tempDataStore = new DefaultDataStore(this.fileManager);
        try {
            // The first held node serves only as the factory for the container; getContext throws
            // when there are no nodes.
            final TreeNode containerNode = this.getContext().createNewNode();
            for(int i=0; i<this.nodes.length; i++) {
                final TreeNode node = this.nodes[i];
                // Copies again into the temp store, so saving never changes the held copies; the
                // container matches what getXmlTreeNodes expects on import.
                containerNode.add(node.copyNode(this.dataStore, tempDataStore, taskStatus));
            }

            // The whole XML is buffered in memory, and the returned stream reads from that byte
            // array, not from tempDataStore.
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            TreeNodeDataManager.save(new TreeEditorModel(containerNode, tempDataStore), bout, taskStatus);
            bout.flush();

            return(new ByteArrayInputStream(bout.toByteArray()));
        } catch(IOException e) {
            // Saving errors are rethrown unchecked because getTransferData declares none.
            throw(new RuntimeException(e));
        } finally {
            // 一時データストアの削除
            tempDataStore.dispose();
            // The temp store is disposed whether saving succeeded or failed.
            tempDataStore = null;
        }
    }

    /**
     * 文字列を返します。
     * @return 文字列
     */
    private String getString() {
        // Each node's exported text is appended to one buffer, in node order.
        try {
            // 文字エンコードをUTF-8で統一
            final String encoding = "UTF-8";
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            for(int i=0; i<this.nodes.length; i++) {
                final TreeNode node = this.nodes[i];
                final PrintStream ps;
                // A new auto-flushing UTF-8 PrintStream is opened per node over the same buffer,
                // so output stays in sequence.
                ps = new PrintStream(bout, true, "UTF-8");
                TreeNodeDataManager.exportText(node, ps);
                ps.flush();
            }
            // Decoded with the same charset used for writing, so characters survive the round
            // trip.
            return(new String(bout.toByteArray(), "UTF-8"));
        } catch(IOException e) {
            throw(new RuntimeException(e));
        }
    }

    /**
     * ファイルのリストを返します。
     * @param taskStatus TaskStatus
     * @return このクラスが生成したTemp File一覧
     */
    private List<File> getFileList(TaskStatus taskStatus) {
        // A save failure is rethrown unchecked.
        try {
        final ArrayList<File> fileList = new ArrayList<File>();
        // The first call creates and saves the files. Later calls return the same files in a new
        // list, so repeated requests do not write them again.
        if(this.tempFiles == null) {
            for(int i=0; i<this.nodes.length; i++) {
                final TreeNode node = this.nodes[i];
                // Created through the outer fileManager, not tempFileManager; dispose releases
                // these through the tempFiles array.
                final File file = this.fileManager.createTempFile(node);
                final String path = file.getCanonicalPath();
                // Location and saver are chosen from the temp file's canonical path; if either is
                // missing, IllegalStateException is thrown.
                final ModelLocation location = this.modelTypeManager.getLocation(path);
                final ModelSaver saver = this.modelTypeManager.getSaver(path);
                if(location == null || saver == null) {
                    throw(new IllegalStateException());
                }
                final DefaultModelStatus modelStatus = new DefaultModelStatus(taskStatus);
                // Each node is saved as the root of its own model over this.dataStore, giving one
                // file per node.
                saver.save(location, this.fileManager, new TreeEditorModel(node, this.dataStore), modelStatus);
                fileList.add(file);

                // Save results are shown after each node, with the owner frame as parent.
                modelStatus.showResultDialog(this.ownerFrame);
            }
            // The cache is set only once every node has been saved.
            this.tempFiles = fileList.toArray(new File[0]);
        } else {
            for(int i=0; i<this.tempFiles.length; i++) {
                File tempFile = this.tempFiles[i];
                fileList.add(tempFile);
            }
        }
        return(fileList);
        } catch(IOException e) {
            throw(new RuntimeException(e));
        }
    }

    /**
     * このTransferableになっているノードが画像ノードである場合はtrue
     * @return 画像ノードの場合はtrue
     */
    private boolean isImage() {
        // Only a single held node can count as an image; two nodes always give false.
        if(this.nodes.length != 1) {
            return(false);
        }
        final TreeNode node = this.nodes[0];

        // 画像内容ノードはそれ一つのみしか受け取らない
        final RichContent content = node.getContent();
        // A node with no content is not an image.
        if(content == null) {
            return(false);
        }
        // ImageContent always counts as an image, while an attachment counts only when
        // TreeNodeDataManager judges its filename to be an image.
        if(content instanceof ImageContent) {
            return(true);
        } else if(content instanceof AttachedContent) {
            // 貼り付けた画像は画像ファイルの添付ファイルになる
            return(TreeNodeDataManager.isImage(((AttachedContent)content).getFilename()));
        } else {
            // Any other content type is not an image.
            return(false);
        }
    }

    /**
     * 画像イメージを返します。
     * @return 画像イメージ
     */
    private RenderedImage getImage() {
        InputStream in = null;
        try {
            // The same preconditions as isImage; getTransferData calls this only after isImage
            // holds, and otherwise these checks throw.
            if(this.nodes.length != 1) {
                throw(new IllegalStateException());
            }
            final TreeNode node = this.nodes[0];

            // 画像内容ノードはそれ一つのみしか受け取らない
            final RichContent content = node.getContent();
            if(content == null) {
                throw(new IllegalStateException());
            }
            // Attachments are decoded from their stored bytes. ImageIO returns null for a format
            // it cannot read, and that becomes an IOException naming the file.
            if(content instanceof AttachedContent) {
                in = ((AttachedContent)content).getContentInputStream(this.dataStore);
                final BufferedImage image = ImageIO.read(in);
                if(image == null) {
                    throw(new IOException("画像が読み込めません: " + ((AttachedContent)content).getFilename()));
                }
                return(image);
            }
            // Anything that is neither an attachment nor ImageContent is rejected.
            if(!(content instanceof ImageContent)) {
                throw(new IllegalStateException());
            }

            final ImageContent imageContent = (ImageContent)content;
            in = imageContent.getInputStream(this.dataStore);
            // A null from ImageIO.read means no reader matched the image data.
            final BufferedImage image = ImageIO.read(in);
            if(image == null) {
                throw(new IOException("画像が読み込めません: " + imageContent.getFilename()));
            }

            return(image);
        } catch(IOException e) {
            throw(new RuntimeException(e));
        } finally {
            // Closes whichever content stream was opened, on every path.
            TreeNodeDataManager.close(in);
            in = null;
        }
    }

    /**
     * ノードへのコンテキストを取得します。
     * @return コンテキストノード
     */
    private TreeNode getContext() {
        // Throws on an empty node array; otherwise the first node serves only as a factory for new
        // nodes.
        if(this.nodes.length == 0) {
            throw(new IllegalStateException());
        } else {
            return(this.nodes[0]);
        }
    }

    /**
     * 取り込み元ノードの内容を取り込み先ノードへ再帰的に設定します。
     * @param source 取り込み元ツリーノード
     * @param dest 取り込み先ツリーノード
     */
    private void setContents(TreeNode source, TreeNode dest) {
        // Both nodes are required.
        if(source == null || dest == null) {
            throw(new IllegalArgumentException());
        }
        // The source content object itself is set on the destination, not copied. When the source
        // has no content, the destination keeps whatever copyNode gave it.
        final RichContent sourceContent = source.getContent();
        if(sourceContent != null) {
            dest.setContent(sourceContent);
        }

        // 再帰的にすべての子ノードを調べる
        final int n = Math.min(source.getChildrenCount(), dest.getChildrenCount());
        // Children are paired by index up to the smaller count: with 3 and 2 children, only the
        // first two pairs are visited.
        for(int i=0; i<n; i++) {
            setContents(source.getChild(i), dest.getChild(i));
        }
    }

    /**
     * 作成した一時ファイルを記録し、まとめて解放するファイルマネージャ
     */
    private class TempFileManager implements FileManager {
        /**
         * Every file created through this wrapper and not yet released.
         */
        private List<File> tempFiles;

        /**
         * Starts with no tracked files.
         */
        public TempFileManager() {
            this.tempFiles = new ArrayList<File>();
        }

        /**
         * 保持しているすべてのリソースを解放します。
         */
        public void dispose() {
            // Iterates over a snapshot array because release removes entries from the list being
            // walked.
            for(File f : this.tempFiles.toArray(new File[0])) {
                this.release(f);
            }
            // Clears the list even if entries were removed during the loop.
            this.tempFiles.clear();
        }

        /**
         * Thumbnails are delegated to the outer fileManager without tracking, since no temp file
         * is created here.
         */
        public InputStream createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException {
            if(filename == null || in == null || preferredSize == null) {
                throw(new IllegalArgumentException());
            }
            return(TransferableNode.this.fileManager.createThumbnail(filename, in, preferredSize));
        }

        public File createTempFile(TreeNode node) throws IOException {
            // Delegates the creation and then records the file for release in dispose.
            final File f = TransferableNode.this.fileManager.createTempFile(node);
            tempFiles.add(f);
            return(f);
        }

        public File createTempFile(String prefix, String suffix) throws IOException {
            // Same as above: delegate, then record.
            final File f = TransferableNode.this.fileManager.createTempFile(prefix, suffix);
            tempFiles.add(f);
            return(f);
        }

        public File createTempFile() throws IOException {
            // Same as above: delegate, then record.
            final File f = TransferableNode.this.fileManager.createTempFile();
            tempFiles.add(f);
            return(f);
        }

        /**
         * An explicit release also removes the file from tracking, so dispose does not release it
         * a second time.
         */
        public void releaseTempFile(File file) {
            if(file == null) {
                throw(new IllegalArgumentException());
            }
            this.release(file);
        }

        /**
         * Removes the file from tracking first, then releases it through the outer fileManager.
         */
        private void release(File f) {
            if(f == null) {
                throw(new IllegalArgumentException());
            }
            this.tempFiles.remove(f);
            TransferableNode.this.fileManager.releaseTempFile(f);
        }
    }

}
