/*
 * Reads and writes tree documents as ZTE archives that hold a root.xml node tree and a style.xml
 * style. It also imports images and files as node content and converts trees to and from
 * tab-indented text. Saving encodes a copy of the root node with XMLEncoder while its content is
 * moved into a ZipOutputDataStore, then encodes a copy of the style. Loading reverses this through
 * a ZipInputDataStore and copies the nodes into the caller's data store. Every XML read first
 * passes through checkXML, which rejects elements, classes and method calls outside fixed
 * allow-lists before XMLDecoder sees them.
 */
package jp.drarelor.treeeditor;

import java.awt.image.RenderedImage;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.image.ImageContent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ツリーデータの入出力を担う。
 */
public class TreeNodeDataManager {

    /**
     * ルートノードデータ名。
     */
    public static final String ROOT_XML = "root.xml";

    /**
     * スタイルデータ名。
     */
    public static final String STYLE_XML = "style.xml";

    /**
     * 拡張子。
     */
    public static final String EXT_ZIP = ".zte";

    /**
     * XMLEncoder が書く要素。
     */
    private static final Set<String> XML_ELEMENTS = new HashSet<String>(Arrays.asList(
            "java", "object", "void", "array", "null", "class", "string", "char",
            "boolean", "byte", "short", "int", "long", "float", "double"));

    /**
     * XMLEncoder が書くメソッド (コレクションへの追加、列挙型の値、公開フィールドの設定)。
     */
    private static final Set<String> XML_METHODS = new HashSet<String>(Arrays.asList(
            "add", "put", "valueOf", "getField", "set"));

    /**
     * このパッケージ以外で読み込むクラス。
     */
    private static final Set<String> XML_CLASSES = new HashSet<String>(Arrays.asList(
            "java.beans.XMLDecoder", "java.lang.Enum", "java.lang.String", "java.lang.Boolean",
            "java.lang.Character", "java.lang.Byte", "java.lang.Short", "java.lang.Integer",
            "java.lang.Long", "java.lang.Float", "java.lang.Double",
            "java.util.ArrayList", "java.util.LinkedList", "java.util.HashMap",
            "java.util.LinkedHashMap", "java.util.TreeMap", "java.awt.Color",
            "java.awt.Rectangle", "java.awt.Dimension", "java.awt.Point",
            "boolean", "char", "byte", "short", "int", "long", "float", "double"));

    /**
     * 拡張子を変更する。
     * @param filename ファイル名
     * @param newext 新しい拡張子
     * @return 拡張子を変更したファイル名
     */
    public static String replaceExt(final String filename, final String newext) {
        // Both arguments are required; a null in either is rejected before any string work.
        if (filename == null || newext == null) {
            throw new IllegalArgumentException();
        }

        String filebase = filename;
        // Only a dot after the first character counts as an extension. With ".zte", "notes.txt"
        // gives "notes.zte" and "a.b.txt" gives "a.b.zte". Names such as "notes" or ".zte" keep
        // the whole name and get newext appended, so "notes" becomes "notes.zte".
        final int pos = filebase.lastIndexOf(".");
        if (pos > 0) {
            filebase = filebase.substring(0, pos);
        }

        return filebase + newext;
    }

    /**
     * ツリーデータ ZTE ファイルを保存する。
     * @param model モデル
     * @param filename ファイル名
     * @param taskStatus タスクステータス
     * @throws IOException
     */
    public static void save(final TreeEditorModel model, final String filename, final TaskStatus taskStatus)
            throws IOException {

        // The archive is first written to a temporary file and only then copied to the
        // destination. The destination is therefore not opened or truncated until the whole
        // archive has been produced, and a failure while encoding leaves an existing file at
        // filename untouched.
        File tempFile = null;
        try {
            tempFile = File.createTempFile("treeNodeData", ".tmp");
            // deleteOnExit is only a fallback; the outer finally deletes the temporary file as
            // soon as the copy ends or fails.
            tempFile.deleteOnExit();
            OutputStream out = new FileOutputStream(tempFile);
            // 出力ストリームは save 内で閉じられる
            save(model, new BufferedOutputStream(out), taskStatus);

            // The stream overload of save closes this stream in its own finally block, so the
            // reference is dropped and the variable is reused for the destination stream.
            out = null;

            InputStream in = null;
            try {
                in = new FileInputStream(tempFile);
                out = new FileOutputStream(filename);

                // copy flushes but does not close its streams, which is why both are closed here
                // in finally.
                copy(in, out);
            } finally {
                close(in);
                in = null;

                close(out);
                out = null;
            }
        } finally {
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        }
    }

    /**
     * TreeNode を読み込む。
     * @param filename ファイル名
     * @return TreeNode
     * @throws IOException
     */
    public static TreeNode loadNode(final String filename)
            throws IOException {

        XMLDecoder d = null;
        final BufferedInputStream bufIn = new BufferedInputStream(
                new FileInputStream(filename));
        // checkXML reads the entire file into memory and validates it before the decoder is
        // created, so a rejected file fails with IOException and no object is built.
        d = new XMLDecoder(checkXML(bufIn));

        final Object obj = d.readObject();

        d.close();
        d = null;

        // The cast throws ClassCastException if the top-level object in the XML is not a TreeNode.
        return (TreeNode) obj;
    }

    /**
     * ZTE ファイルを読み込む。
     * @param fileManager ファイルマネージャ
     * @param filename ファイル名
     * @param dataStore 保存先データストア
     * @param taskStatus タスク
     * @throws IOException 読み込みに失敗した場合
     */
    public static TreeEditorModel load(final FileManager fileManager, final String filename, final DataStore dataStore,
            final TaskStatus taskStatus)
            throws IOException {

        InputStream in = null;
        try {
            in = new FileInputStream(filename);
            // The buffered wrapper goes to the stream overload, while the raw file stream is
            // closed here in finally whether loading succeeds or throws.
            return load(fileManager, filename, new BufferedInputStream(in), dataStore, taskStatus);
        } finally {
            close(in);
            in = null;
        }
    }

    /**
     * ZTE データを読み込む。
     * @param fileManager ファイルマネージャ
     * @param filename ファイル名（メッセージ表示に使用される。null の場合はファイル名表示なし）
     * @param in 入力
     * @param dataStore 保存先データストア
     * @param taskStatus タスク
     * @throws IOException 読み込みに失敗した場合
     */
    public static TreeEditorModel load(final FileManager fileManager, final String filename,
            final InputStream in, final DataStore dataStore,
            final TaskStatus taskStatus)
            throws IOException {

        // msgopt adds the file name to the task title after a space, so "a.zte" gives " a.zte";
        // with null the title shows no name.
        String msgopt = "";
        if (filename != null) {
            msgopt = " " + filename;
        }

        // Four sub-tasks follow in a fixed order: open the archive, read root.xml, read style.xml,
        // then copy the nodes. The indexes 0 to 3 below must stay within this count of 4.
        final TaskStatus[] subStatus = taskStatus.beginSubTask("ZTEファイルを読み込んでいます..." + msgopt, 4);

        try {
            subStatus[0].begin("ZTEファイルを読み込んでいます...", 1, true);

            // The archive store is built from the input before any entry is read; entries are then
            // fetched from it by name.
            ZipInputDataStore sourceStore = new ZipInputDataStore(fileManager, in);
            subStatus[0].progress();
            subStatus[0].end();

            subStatus[1].begin("root.xmlを読み込んでいます...", 1, true);
            final TreeNode node = loadNode(sourceStore.load(ROOT_XML));
            subStatus[1].progress();
            subStatus[1].end();

            subStatus[2].begin("style.xmlを読み込んでいます...", 1, true);
            DocumentStyle style = null;
            // style.xml is optional here, and an archive without it loads with a default
            // DocumentStyle; loadStyleFromZip has no such fallback.
            if (sourceStore.exists(STYLE_XML)) {
                style = loadStyle(sourceStore.load(STYLE_XML));
            } else {
                style = new DocumentStyle();
            }
            subStatus[2].progress();
            subStatus[2].end();

            // This step is sized by the node count, and copyNode receives subStatus[3]. copyNode
            // builds the returned tree against dataStore while reading content from sourceStore,
            // which is why sourceStore is disposed only after this step.
            subStatus[3].begin("データを解析しています...", TreeNodeUtil.countNodes(node), false);
            final TreeNode copied = node.copyNode(sourceStore, dataStore, subStatus[3]);
            subStatus[3].end();

            sourceStore.dispose();
            sourceStore = null;

            return new TreeEditorModel(copied, style, dataStore);
        } finally {
            // The parent task ends even if any step throws, so the progress display does not stay
            // open after a failed load.
            taskStatus.end();
        }
    }

    /**
     * ツリーデータ ZTE ファイルを保存する。
     * @param model モデル
     * @param out 出力
     * @param taskStatus タスクステータス
     * @throws IOException
     */
    public static void save(final TreeEditorModel model, final OutputStream out, final TaskStatus taskStatus)
            throws IOException {

        // The total is four fixed progress calls plus the node count; a tree for which countNodes
        // returns 10 gives 4 + 10 = 14. importNode receives the same taskStatus for the per-node
        // share.
        taskStatus.begin("保存しています...", 4 + TreeNodeUtil.countNodes(model.getRootNode()), false);

        try {
            // Entries saved to this store are written into out, and model.getDataStore() is the
            // source the node content is read from.
            final ZipOutputDataStore dataStore = new ZipOutputDataStore(model.getDataStore(), out);

            /*
             * ルートノードを保存する。
             */
            TreeNode rootNode = new TreeNode().importNode(model.getRootNode(),
                    model.getDataStore(), dataStore, taskStatus);
            // importNode built a fresh root whose content refers to the archive store, so that
            // copy, not the model's tree, is encoded. The XML is buffered in memory because
            // dataStore.save takes an InputStream.
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            XMLEncoder e = new XMLEncoder(byteOut);

            e.writeObject(rootNode);
            // close must come before toByteArray, since XMLEncoder writes the closing document
            // tags only when it is closed.
            e.close();
            byteOut.flush();
            taskStatus.progress();

            dataStore.save(ROOT_XML, new ByteArrayInputStream(byteOut.toByteArray()));
            taskStatus.progress();

            /*
             * スタイルを保存する。
             */
            byteOut.reset();
            // The buffer was reset just before this line, so the second document starts empty and
            // reuses the same byte array.
            e = new XMLEncoder(byteOut);

            // The model's style is copied into a new DocumentStyle and only that copy is encoded.
            DocumentStyle saveDocStyle = new DocumentStyle();
            DocumentStyle.copy(model.getStyle(), saveDocStyle);
            e.writeObject(saveDocStyle);
            e.close();
            byteOut.flush();
            taskStatus.progress();

            dataStore.save(STYLE_XML, new ByteArrayInputStream(byteOut.toByteArray()));
            // dispose is called once, after both entries have been saved; no entry is added after
            // it.
            dataStore.dispose();
            taskStatus.progress();

            out.flush();
        } finally {
            // out is closed here on success and on failure, so callers hand over ownership of the
            // stream; the filename overload of save relies on this.
            close(out);
            taskStatus.end();
        }
    }

    /**
     * TreeNode を読み込む。
     * @param in 入力
     * @return TreeNode
     * @throws IOException
     */
    public static TreeNode loadNode(final InputStream in)
            throws IOException {

        // The given stream is closed in finally even when checkXML rejects the content or the cast
        // fails, so callers such as load hand each archive entry stream here to be consumed.
        try {
            XMLDecoder d = null;
            d = new XMLDecoder(checkXML(in));

            final Object obj = d.readObject();

            d.close();
            d = null;

            return (TreeNode) obj;
        } finally {
            close(in);
        }
    }

    /**
     * ZTEファイルから style.xml を読み込む。
     * @param fileManager ファイルマネージャ
     * @param file ファイル
     * @return DocumentStyle
     * @throws IOException
     */
    public static DocumentStyle loadStyleFromZip(final FileManager fileManager, final File file)
            throws IOException {

        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Delegates to the stream overload; the file stream is closed in finally.
            return loadStyleFromZip(fileManager, new BufferedInputStream(in));
        } finally {
            if (in != null) {
                close(in);
                in = null;
            }
        }
    }

    /**
     * ZTE データから style.xml を読み込む。
     * @param fileManager ファイルマネージャ
     * @param in 入力
     * @return DocumentStyle
     * @throws IOException
     */
    public static DocumentStyle loadStyleFromZip(final FileManager fileManager, final InputStream in)
            throws IOException {

        ZipInputDataStore sourceStore = null;
        try {
            sourceStore = new ZipInputDataStore(fileManager, in);
            // Unlike load, a missing style.xml is not replaced by a default, so the outcome then
            // depends on sourceStore.load. The archive store is disposed in finally.
            return loadStyle(sourceStore.load(STYLE_XML));
        } finally {
            if (sourceStore != null) {
                sourceStore.dispose();
                sourceStore = null;
            }
        }
    }

    /**
     * スタイルデータを読み込む。
     * @param in 入力
     * @return DocumentStyle
     * @throws IOException
     */
    public static DocumentStyle loadStyle(final InputStream in)
            throws IOException {

        try {
            XMLDecoder d = null;
            d = new XMLDecoder(checkXML(in));

            final Object obj = d.readObject();

            d.close();
            d = null;

            // The cast throws ClassCastException when the decoded top-level object is not a
            // DocumentStyle; in is closed either way.
            return (DocumentStyle) obj;
        } finally {
            close(in);
        }
    }

    /**
     * XMLEncoder が書く要素と、このパッケージや値のクラスだけを含むことを確かめる。
     * XMLDecoder は書かれたクラスを生成し、メソッドを呼び出すため。
     * @param in 入力
     * @return 確かめた XML データ
     * @throws IOException 読み込めない場合や、それ以外の要素を含む場合
     */
    private static InputStream checkXML(final InputStream in)
            throws IOException {

        // The input is copied fully into memory because it is parsed twice: once here by SAX for
        // checking, and once later by XMLDecoder from a fresh stream over the same bytes.
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        copy(in, buf);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(
                    new ByteArrayInputStream(buf.toByteArray()), new DefaultHandler() {
                private final StringBuilder text = new StringBuilder();

                @Override
                public void startElement(final String uri, final String localName,
                        final String qName, final Attributes attributes) throws SAXException {
                    // text holds the character data of the current element only. It is cleared at
                    // every start tag, so at a class end tag it contains just that element's text.
                    text.setLength(0);
                    final String className = attributes.getValue("class");
                    final String method = attributes.getValue("method");
                    // An element is rejected if its tag is not one XMLEncoder writes, if its class
                    // attribute fails isXMLClass, if its method attribute is not in XML_METHODS,
                    // or if it sets a property named class. For example, <object
                    // class="java.io.File"> fails the class test and <void method="remove"> fails
                    // the method test.
                    if (!XML_ELEMENTS.contains(qName)
                            || (className != null && !isXMLClass(className))
                            || (method != null && !XML_METHODS.contains(method))
                            || "class".equals(attributes.getValue("property"))) {
                        throw new SAXException("読み込めない要素があります: " + qName);
                    }
                }

                @Override
                public void characters(final char[] ch, final int start, final int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(final String uri, final String localName,
                        final String qName) throws SAXException {
                    // Class names can also appear as element text, as in
                    // <class>java.lang.String</class>, so the trimmed text is checked with the
                    // same rule at the end tag.
                    if ("class".equals(qName) && !isXMLClass(text.toString().trim())) {
                        throw new SAXException("読み込めないクラスがあります: " + text);
                    }
                }
            });
        } catch (final ParserConfigurationException e) {
            // Parser setup failures and validation failures both surface as IOException carrying
            // only the message, so callers treat a rejected file like a read error.
            throw new IOException(e.getMessage());
        } catch (final SAXException e) {
            throw new IOException(e.getMessage());
        }
        // The SAX pass consumed its own stream, so a new one over the buffered bytes is returned
        // for XMLDecoder.
        return new ByteArrayInputStream(buf.toByteArray());
    }

    /**
     * 読み込むクラスかどうかを返す。
     * @param className クラス名
     * @return このパッケージのクラスか値のクラスなら true
     */
    private static boolean isXMLClass(final String className) {
        // The prefix includes the trailing dot, so classes in this package and its subpackages,
        // such as jp.drarelor.treeeditor.image.ImageContent, pass. A name like
        // jp.drarelor.treeeditorx.A does not pass. Any other name must match an entry of
        // XML_CLASSES exactly.
        return className.startsWith("jp.drarelor.treeeditor.") || XML_CLASSES.contains(className);
    }

    /**
     * 画像を読み込む。
     * @param context コンテキストノード
     * @param image 画像
     * @param fileManager ファイルマネージャ
     * @param dataStore 保存先データストア
     * @param taskStatus タスク監視
     * @return AttachedContent
     * @throws IOException 読み込みに失敗した場合
     */
    public static AttachedContent loadImage(final TreeNode context, final RenderedImage image,
            final FileManager fileManager, final DataStore dataStore, final TaskStatus taskStatus)
            throws IOException {

        // All arguments are required, and any null is rejected before the task begins.
        if (context == null || image == null || fileManager == null || dataStore == null || taskStatus == null) {
            throw new IllegalArgumentException();
        }

        InputStream in = null;
        taskStatus.begin("画像のインポート中...", 2, false);

        File file = null;
        try {
            // The image is first encoded as PNG into a temporary file from fileManager, because
            // this factory call takes a File. The name of that temporary file also becomes the
            // content's filename.
            file = fileManager.createTempFile("importedimage", ".png");
            ImageIO.write(image, "png", file);
            taskStatus.progress();

            // create receives the file name and the File. The temporary file is deleted in finally
            // right after, so the content must have taken its data during create.
            final AttachedContent content = (AttachedContent) context.getRichContentFactory(AttachedContent.class)
                    .create(dataStore, new Object[] { file.getName(), file });
            content.setFilename(file.getName());
            taskStatus.progress();

            return content;
        } finally {
            taskStatus.end();
            close(in);
            in = null;

            if (file != null) {
                file.delete();
                file = null;
            }
        }
    }

    /**
     * 画像を読み込む。
     * @param context コンテキストノード
     * @param file ファイル
     * @param dataStore 保存先データストア
     * @param taskStatus タスク監視
     * @return ImageContent
     * @throws IOException 読み込みに失敗した場合
     */
    public static ImageContent loadImage(final TreeNode context, final File file, final DataStore dataStore,
            final TaskStatus taskStatus)
            throws IOException {

        if (context == null || file == null || dataStore == null || taskStatus == null) {
            throw new IllegalArgumentException();
        }

        InputStream in = null;
        taskStatus.begin("画像のインポート中... " + file.getName(), 1, false);

        try {
            in = new FileInputStream(file);
            final BufferedInputStream bufIn = new BufferedInputStream(in);
            // The factory gets the name and a buffered stream over the file. The stream is closed
            // in finally once create returns, so create must read the image before then.
            final ImageContent content = (ImageContent) context.getRichContentFactory(ImageContent.class).create(
                    dataStore, new Object[] { file.getName(), bufIn });
            content.setFilename(file.getName());
            taskStatus.progress();

            return content;
        } finally {
            taskStatus.end();
            close(in);
            in = null;
        }
    }

    /**
     * 外部ファイルを読み込む。
     * @param context コンテキストノード
     * @param file ファイル
     * @param dataStore 保存先データストア
     * @param taskStatus タスク監視
     * @return AttachedContent
     * @throws IOException 読み込みに失敗した場合
     */
    public static AttachedContent loadAttachment(final TreeNode context, final File file, final DataStore dataStore,
            final TaskStatus taskStatus)
            throws IOException {

        if (context == null || file == null || dataStore == null || taskStatus == null) {
            throw new IllegalArgumentException();
        }

        taskStatus.begin("ファイルのインポート中... " + file.getName(), 1, false);

        try {
            // Unlike the image imports, the File itself is handed to the factory, no stream is
            // opened here and the file is not deleted afterwards.
            final AttachedContent content = (AttachedContent) context.getRichContentFactory(AttachedContent.class)
                    .create(dataStore, new Object[] { file.getName(), file });
            content.setFilename(file.getName());
            taskStatus.progress();

            return content;
        } finally {
            taskStatus.end();
        }
    }

    /**
     * テキストとして書き出す。
     * @param node ツリーノード
     * @param ps 出力
     * @throws IOException 書き込みに失敗した場合
     */
    public static void exportText(final TreeNode node, final PrintStream ps)
            throws IOException {

        // writeNode prints the tree depth-first, with the given node at level 0 and no tabs. ps is
        // closed afterwards, so the caller cannot keep writing to it.
        writeNode(node, ps, 0);

        ps.close();
    }

    /**
     * タブでインデントされたテキストを読み込み、行ごとのノードを node の子孫として追加する。
     * @param node 追加先のノード（インデントなしの行がその子になる）
     * @param reader 入力
     * @throws IOException 読み込みに失敗した場合
     */
    public static void importText(final TreeNode node, final Reader reader)
            throws IOException {

        final BufferedReader in = new BufferedReader(reader);
        // parents works as a stack indexed by depth: parents.get(d) is the latest node at depth d,
        // with node itself at depth 0.
        final ArrayList<TreeNode> parents = new ArrayList<TreeNode>();
        parents.add(node);
        String line;
        while ((line = in.readLine()) != null) {
            int tabs = 0;
            while (tabs < line.length() && line.charAt(tabs) == '\t') {
                ++tabs;
            }
            // The depth is clamped to the deepest open parent, so over-indented lines attach one
            // level below the last node. Tracing "A", "\tB", "\t\t\tC", "D": A gets level 0 and
            // joins node, and B gets level 1 under A. C has 3 tabs but parents holds only 3 nodes,
            // so it gets level 2 under B. D gets level 0 and joins node again.
            final int level = Math.min(tabs, parents.size() - 1);
            final TreeNode child = node.createNewNode();
            // Only leading tabs are stripped, so spaces stay in the text, and an empty line
            // becomes a node with empty text.
            child.setText(line.substring(tabs));
            parents.get(level).add(child);
            // Deeper entries are popped so that the new child sits at index level + 1. For D in
            // the trace above, the stack shrinks to [node] before D is pushed.
            while (parents.size() > level + 1) {
                parents.remove(parents.size() - 1);
            }
            parents.add(child);
        }
    }

    /**
     * テキストを書き込む。
     * @param node ツリーノード
     * @param ps 出力
     * @param level 階層
     */
    private static void writeNode(final TreeNode node, final PrintStream ps, final int level) {

        // Each level adds one tab, so a grandchild line starts with two tabs, which importText
        // reads back as depth 2.
        for (int i = 0; i < level; i++) {
            ps.print("\t");
        }

        ps.println(node.getText());

        // Children are written in index order after their parent, giving pre-order output.
        for (int c = 0; c < node.getChildrenCount(); ++c) {
            final TreeNode cnode = node.getChild(c);

            writeNode(cnode, ps, level + 1);
        }
    }

    /**
     * ZTE ファイルか。
     * @param filename ファイル名
     * @return true ZTE ファイルの場合
     */
    public static boolean isZip(final String filename) {

        if (filename == null) {
            return false;
        }

        // The check ignores case, so "a.ZTE" counts; only the name is examined, not the content.
        final String lfilename = filename.toLowerCase();
        if (lfilename.endsWith(EXT_ZIP)) {
            return true;
        }

        return false;
    }

    /**
     * 画像ファイルか。
     * @param filename ファイル名
     * @return true 画像ファイルの場合
     */
    public static boolean isImage(final String filename) {

        if (filename == null) {
            return false;
        }

        // The check ignores case and tests five extensions; the file content is not inspected.
        final String lfilename = filename.toLowerCase();
        if (lfilename.endsWith(".jpg") || lfilename.endsWith(".jpeg") || lfilename.endsWith(".png")
                || lfilename.endsWith(".gif") || lfilename.endsWith(".bmp")) {
            return true;
        }

        return false;
    }

    /**
     * 閉じる。
     * @param in 入力
     */
    public static void close(final InputStream in) {

        // Null is ignored and a failing close is swallowed, so this helper can run in finally
        // blocks without replacing the exception already in flight.
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (final IOException e) {
        }
    }

    /**
     * 閉じる。
     * @param out 出力
     */
    public static void close(final OutputStream out) {

        // Same contract as the input variant: null is ignored and IOException from close is
        // swallowed.
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (final IOException e) {
        }
    }

    /**
     * コピーする。
     * @param in 入力
     * @param out 出力
     * @throws IOException
     */
    public static void copy(final InputStream in, final OutputStream out)
            throws IOException {

        // Both streams are required; a null is rejected before any byte is read.
        if (in == null || out == null) {
            throw new IllegalArgumentException();
        }

        // Bytes are moved one at a time through buffered wrappers, so the underlying streams see
        // block reads and writes.
        final BufferedInputStream bin = new BufferedInputStream(in);
        final BufferedOutputStream bout = new BufferedOutputStream(out);

        int ch = -1;
        while ((ch = bin.read()) != -1) {
            bout.write(ch);
        }

        // The flush pushes the remaining buffered bytes into out; neither stream is closed, which
        // is left to the caller.
        bout.flush();
    }
}
