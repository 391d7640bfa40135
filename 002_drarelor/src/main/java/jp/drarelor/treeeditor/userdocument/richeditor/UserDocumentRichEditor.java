/*
 * Rich text editor bound to one tree node panel and to the UserDocument the resolver finds for
 * that node. The constructor resolves the document and subscribes to document and node changes. It
 * then loads the view through refresh and wires shortcuts, drag and drop, and a caret listener.
 * Later document changes call refresh. A node property change with code 8 while no document is
 * attached calls attachDocument. Edits in the Swing text document are reported to
 * ContentDirtyListeners. HTML change operations are created with this editor's resolver.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Keymap;
import javax.swing.text.html.HTMLDocument;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.FixedDropTarget;
import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentListener;
import jp.drarelor.treeeditor.TransferableNode;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeListener;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.action.CopyActionListener;
import jp.drarelor.treeeditor.action.CutActionListener;
import jp.drarelor.treeeditor.action.DownLineActionListener;
import jp.drarelor.treeeditor.action.PasteActionListener;
import jp.drarelor.treeeditor.action.TreeEditorAction;
import jp.drarelor.treeeditor.action.UpLineActionListener;
import jp.drarelor.treeeditor.ui.ContentDirtyListener;
import jp.drarelor.treeeditor.ui.ContentDirtySupport;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentInitializer;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;

/**
 * ユーザドキュメントの編集を行うためのリッチエディタです．
 */
public abstract class UserDocumentRichEditor extends RichEditor implements RichContentListener, TreeNodeListener, ContentDirtySupport, DocumentListener {

    private static final long serialVersionUID = 1L;

    

    /** 操作情報のコンテキスト */
    private TreeEditorContext context;
    
    /** ツリーエディタのパネル */
    private TreeEditorPanel editorPanel;

    /** 対象ノードのノードパネル */
    private TreeNodePanel node;

    /** ユーザドキュメント解決のための参照情報 */
    private UserDocumentResolver resolver;

    /** 編集対象 */
    private UserDocument document;

    /** コンテンツの変更リスナリスト */
    private List<ContentDirtyListener> contentDirtyListeners;
    

    /**
     * 初期化
     * @param context コンテキスト
     * @param editorPanel ツリーエディタのパネル
     * @param node 対象ノードのノードパネル
     * @param resolver ユーザドキュメント解決のための参照情報
     * @param editable 編集可能なときはtrue
     */
    public UserDocumentRichEditor(
            TreeEditorContext context,  TreeEditorPanel editorPanel,
            TreeNodePanel node, UserDocumentResolver resolver, boolean editable) {
        // The base constructor runs before the resolver check, so a null resolver is rejected only
        // after super has finished.
        super(context, editorPanel, node);

        if(resolver == null) throw new IllegalArgumentException();

        this.context = context;
        this.editorPanel = editorPanel;
        this.node = node;
        this.resolver = resolver;
        // May be null when the node has no document yet. propertyChanged later calls
        // attachDocument for that case.
        this.document = resolver.resolve(node.getNode());

        contentDirtyListeners = new ArrayList<>();

        if(this.document != null) {
            document.addRichContentListener(this);
        }
        // This node listener is what lets propertyChanged attach a document that appears later.
        // dispose removes it.
        node.getNode().addTreeNodeListener(this);

        refresh();

        init();
        
        // Registered after refresh and init, so the initial load does not reach notifyDirty
        // through this listener.
        getDocument().addDocumentListener(this);

        setDragEnabled(true); 

        initActions(editorPanel);

        setEditable(editable);
        
        //  ドロップ操作は編集モードのときだけ有効にする
        if(editable) {
            // The component's current drop target becomes the core that receives plain string
            // drops. It is then detached with setDropTarget(null), and a FixedDropTarget carrying
            // the wrapping listener takes its place. Read-only editors keep the original target
            // untouched.
            WrappedDropTargetListener dtl = new WrappedDropTargetListener(node, getDropTarget());
            setDropTarget(null);
            new FixedDropTarget(this, dtl);
        }

        //  ドキュメントモデルではなくコンポーネントに対してキャレットリスナで
        //  ノード選択を連動したほうがいい
        addCaretListener(new CaretListenerImpl());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Undoes the listener registrations made by the constructor or attachDocument. Clearing
        // document makes hasNoUserDocument return true afterwards.
        if(document != null) {
            document.removeRichContentListener(this);
            document = null;
        }
        node.getNode().removeTreeNodeListener(this);
        super.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void addContentDirtyListener(ContentDirtyListener l) {
        // Adding, removing and the copy taken in notifyDirty all lock on this editor.
        if(l == null) throw new IllegalArgumentException();
        contentDirtyListeners.add(l);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void removeContentDirtyListener(ContentDirtyListener l) {
        if(l == null) throw new IllegalArgumentException();
        contentDirtyListeners.remove(l);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void richContentChanged(RichContent source) {
        if(source == null) throw new IllegalArgumentException();
        // Any change to the attached document rebuilds the editor text from scratch through
        // refresh.
        refresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void childChanged(TreeNode source, int action, TreeNode child) {
    }

    /**
     * {@inheritDoc}
     */
    @Override public void parentChanged(TreeNode source, TreeNode parent) {
    }
    
    /**
     * 文書が未確定のときは，プロパティ8の変更時に文書のアタッチを行います．
     */
    @Override
    public void propertyChanged(TreeNode source, int prop, Object value) {
        // Only property code 8 is handled, and only while no document is attached. Once a document
        // is set, later code-8 changes are ignored here.
        if(prop == 8) {
            if(document == null) {
                attachDocument();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void metadataAdded(TreeNode source, Metadata metadata) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void metadataRemoved(TreeNode source, Metadata metadata) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void metadataChanged(TreeNode source, Metadata metadata) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void metadatasUpdated(TreeNode source) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        //  テキストの変更を監視し，変更があるときは編集済みにする．
        notifyDirty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        //  テキストの変更を監視し，変更があるときは編集済みにする．
        notifyDirty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        //  テキストの変更を監視し，変更があるときは編集済みにする．
        notifyDirty();
    }
    
    /**
     * {@inheritDoc}<br>
     * 
     * ユーザドキュメント解決の参照情報を渡したオペレーションを生成します．
     */
    @Override
    protected Operation createChangeHTMLContentOp(ITreeEditorPanel editorPanel,
                                                    TreeNode node, 
                                                    HTMLContent newContent,
                                                    HTMLContent oldContent) {
        if(editorPanel == null || node == null) throw new IllegalArgumentException();

        return new ChangeHTMLContentOp(editorPanel, resolver, node, newContent, oldContent);
    }
    
    /**
     * コンテンツ変更通知を行います．
     */
    protected void notifyDirty() {
        // The listeners are copied under the lock and called outside it, so a listener that adds
        // or removes listeners inside dirty does not disturb this loop.
        ContentDirtyListener[] copy = null;
        synchronized(this) {
            copy = contentDirtyListeners.toArray(new ContentDirtyListener[0]);
        }
        for(ContentDirtyListener l: copy) {
            l.dirty(this);
        }
    }

    /**
     * 編集対象の文書が定まっていないかを返します．
     * @return 編集対象の文書が定まっていないときはtrue
     */
    protected boolean hasNoUserDocument() {
        if(document == null) return true;
        return false;
    }

    /**
     * ノードが今持つ文書が編集対象の文書と異なるか（差し替えや列の移動）を返します．
     * @return 異なるときはtrue
     */
    protected boolean isDocumentReplaced() {
        // Compared by identity, so a resolver that returns an equal but distinct object also
        // counts as a replacement.
        return resolver.resolve(node.getNode()) != document;
    }

    /**
     * 未登録のノードに文書がアタッチされたときに，
     * リスナの管理を正常に行えるようにします．<br>
     * 
     * コンストラクタと同じように，文書を登録してからエディタの更新をしています．<p>
     */
    protected void attachDocument() {
        // Unregistering from the previous document first keeps this editor from listening to two
        // documents at once.
        if(this.document != null) {
            document.removeRichContentListener(this);
        }
        this.document = resolver.resolve(node.getNode());
        if(this.document != null) {
            document.addRichContentListener(this);
        }

        // As in the constructor, the document is set before refresh, so refresh reads the new one.
        refresh();
    }

    /**
     * リッチコンテンツに文書情報をセットし，リロードします．
     */
    protected void refresh() {
        //  作り直す
        try {
            String newText = null;

            //  文書とノードの本文を適合させる．
            String text = resolver.resolveText(node.getNode());
            // With a document, its "content" value is the HTML source. Without one, a fresh
            // text/html UserDocument is initialized through the type manager to supply default
            // HTML.
            if(document != null) {
                newText = document.getValue("content").toString();
            } else {
                //  文書がないときはHTML文書として初期化
                try {
                    // The anonymous frame and cell give the initializer the context, the frame and
                    // the node text. The cell's setText throws, getContent returns null and
                    // setCaretPosition does nothing, so the initializer can read through the cell
                    // but not write through it.
                    UserDocumentInitializer initializer =
                        context.getUserDocumentTypeManager().doInitialize("text/html", new ITreeEditorFrame() {
                            @Override public TreeEditorContext getContext() {
                                return context;
                            }
                            @Override
                            public TreeEditorFrame getFrame() {
                                return TreeEditorFrame.getFrame(editorPanel);
                            }
                        }, new UserDocumentType.Cell() {
                            @Override
                            public void setCaretPosition(int position) {
                            }
                            @Override
                            public String getText() {
                                return text;
                            }
                            @Override
                            public void setText(String text) {
                                throw new UnsupportedOperationException();
                            }
                            @Override
                            public RichContent getContent() {
                                return null;
                            }
                        });
                    // The scratch document uses the same "text/html" type requested from the
                    // manager. Its "content" value after initialize becomes the HTML source.
                    UserDocument doc = new UserDocument("text/html");
                    initializer.initialize(doc);
                    newText = doc.getValue("content").toString();
                } catch(IOException e) {
                    // The IOException is rethrown unchecked, so the IOException handler below does
                    // not catch it.
                    throw new RuntimeException(e);
                }
            }

            RichEditorKit editorKit = (RichEditorKit)this.getEditorKit();
            // The HTML is parsed into a throwaway HTMLDocument only to get its plain-text form for
            // comparison with the node text.
            HTMLDocument parsed = new HTMLDocument();
            editorKit.read(new StringReader(newText), parsed, 0);
            String newTextAsPlain = editorKit.asPlainText(parsed, 0, parsed.getLength());

            HTMLContent newValue = null;
            // The longer of the two texts becomes the body; equal lengths keep the node text.
            // Example: node text "abc" (3 characters) and HTML plain text "abcdef" (6) use
            // "abcdef", while "abc" on both sides uses the node text. Either way, the current
            // caret is converted by the kit and passed along.
            if(newTextAsPlain.length() > text.length()) {
                //  HTML側のテキストが長いときはこちらのほうを保持
                newValue = editorKit.parseContent(getDocument(), newTextAsPlain,
                        newText, editorKit.convertCaretPosition(this, this.getCaretPosition()));
            } else {
                newValue = editorKit.parseContent(getDocument(), text,
                        newText, editorKit.convertCaretPosition(this, this.getCaretPosition()));
            }
            refreshContent(newValue);
        } catch (BadLocationException e) {
            // Parse and read failures are printed and not rethrown.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ショートカットアクション登録
     * @param panel エディタ
     */
    private void initActions(TreeEditorPanel panel) {
        if(panel == null) throw new IllegalArgumentException();

        //  Cut/Copy/Paste のキーをツリーエディタのアクションに付け替える
        int ctrlDownMask =             InputEvent.CTRL_DOWN_MASK;
        // The platform's menu shortcut mask overwrites the Ctrl mask just assigned, so cut, copy
        // and paste follow the platform modifier (Command on macOS).
        ctrlDownMask =
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        
        //  リッチテキストのキーマップ
        Keymap keymap = this.getKeymap();

        //  Paste
        KeyStroke ctrlVKey = KeyStroke.getKeyStroke(KeyEvent.VK_V,  ctrlDownMask);
        // Shift+Insert and Ctrl+Insert keep their usual paste and copy meanings. Every binding in
        // this block is routed to tree editor actions instead of the text component's own.
        KeyStroke shiftInsertKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,  InputEvent.SHIFT_DOWN_MASK);
        Action pasteAction = new TreeEditorAction(new PasteActionListener());
        keymap.addActionForKeyStroke(ctrlVKey, pasteAction);
        keymap.addActionForKeyStroke(shiftInsertKey, pasteAction);

        //  Cut
        KeyStroke ctrlXKey = KeyStroke.getKeyStroke(KeyEvent.VK_X,  ctrlDownMask);
        Action cutAction = new TreeEditorAction(new CutActionListener());
        keymap.addActionForKeyStroke(ctrlXKey, cutAction);

        //  Copy
        KeyStroke ctrlCKey = KeyStroke.getKeyStroke(KeyEvent.VK_C,  ctrlDownMask);
        KeyStroke ctrlInsertKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,  ctrlDownMask);
        Action copyAction = new TreeEditorAction(new CopyActionListener());
        keymap.addActionForKeyStroke(ctrlCKey, copyAction);
        keymap.addActionForKeyStroke(ctrlInsertKey, copyAction);
        
        //  Ctrl+P / Ctrl+N で上下の行へ移動
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_P,  InputEvent.CTRL_MASK), new TreeEditorAction(new UpLineActionListener()));
        // Ctrl+P and Ctrl+N use plain Ctrl on every platform, unlike the menu-mask bindings above.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_N,  InputEvent.CTRL_MASK), new TreeEditorAction(new DownLineActionListener()));
    }

    /**
     * ラップしたドロップターゲットリスナ<p>
     * 
     * ノード以外の文字列のドロップのみ受け付けます．それ以外はノードパネルに転送して処理します．
     */
    private class WrappedDropTargetListener implements DropTargetListener {

        /**
         * Receives every event that isAcceptable rejects.
         */
        private TreeNodePanel nodePanel;
        /**
         * The editor's original drop target, which handles strings that are not node transfers.
         */
        private DropTarget core;
        /**
         * Records whether core received the latest enter, over, drop or action change. dragExit
         * carries no transferable to test, so it relies on this flag.
         */
        private boolean accepted;
        
        /**
         * 初期化
         * @param nodePanel ノードパネル
         * @param core 基本ドロップターゲット
         */
        public WrappedDropTargetListener(TreeNodePanel nodePanel, DropTarget core) {
            if(nodePanel == null || core == null) throw new IllegalArgumentException();
            this.nodePanel = nodePanel;
            this.core = core;
            this.accepted = false;
        }

        @Override
        public void dragEnter(DropTargetDragEvent ev) {
            // Example: dragging a tree node goes to the node panel's drop target, while dragging a
            // plain string goes to core.
            if(!isAcceptable(ev)) {
                nodePanel.getDropTarget().dragEnter(ev);
            } else {
                this.accepted = true;
                core.dragEnter(ev);
            }
        }

        @Override
        public void dragExit(DropTargetEvent ev) {
            // Sends the exit to whichever target was chosen last, and resets the flag when that
            // target was core.
            if(!accepted) {
                nodePanel.getDropTarget().dragExit(ev);
            } else {
                this.accepted = false;
                core.dragExit(ev);
            }
        }

        @Override
        public void dragOver(DropTargetDragEvent ev) {
            if(!isAcceptable(ev)) {
                nodePanel.getDropTarget().dragOver(ev);
            } else {
                this.accepted = true;
                core.dragOver(ev);
            }
        }

        @Override
        public void drop(DropTargetDropEvent ev) {
            if(!isAcceptable(ev)) {
                nodePanel.getDropTarget().drop(ev);
            } else {
                this.accepted = true;
                core.drop(ev);
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent ev) {
            if(!isAcceptable(ev)) {
                nodePanel.getDropTarget().dropActionChanged(ev);
            } else {
                this.accepted = true;
                core.dropActionChanged(ev);
            }
        }

        /**
         * ドロップ受付可能かを返します．
         * @param ev ドロップイベント
         * @return ドロップ受付可能なときはtrue
         */
        private boolean isAcceptable(DropTargetDragEvent ev) {
            if(ev == null) throw new IllegalArgumentException();
            Transferable trans = ev.getTransferable();
            // A missing transferable counts as not acceptable, so the node panel receives the
            // event.
            if(trans == null) return false;
            
            return isAcceptable(ev.getLocation(), trans);
        }

        /**
         * ドロップ受付可能かを返します．
         * @param ev ドロップイベント
         * @return ドロップ受付可能なときはtrue
         */
        private boolean isAcceptable(DropTargetDropEvent ev) {
            if(ev == null) throw new IllegalArgumentException();
            Transferable trans = ev.getTransferable();
            if(trans == null) return false;
            
            return isAcceptable(ev.getLocation(), trans);
        }

        /**
         * ドロップ受付可能かを返します．
         * @param location ドロップ位置
         * @param trans トランスファラブル
         * @return ドロップ受付可能なときはtrue
         */
        private boolean isAcceptable(Point location, Transferable trans) {
            if(location == null || trans == null) throw new IllegalArgumentException();
            // Node transfers are rejected first, even when they also offer a string flavor, so
            // they are forwarded to the node panel.
            if(TransferableNode.isAcceptable(TransferableNode.CONTEXT_DND_ALL, trans)) return false;
            return trans.isDataFlavorSupported(DataFlavor.stringFlavor);
        }
    }

    /**
     * テキストの範囲選択が行われたときに，このエディタのノードをフォーカスするキャレットリスナです．
     */
    private class CaretListenerImpl implements CaretListener {

        /**
         * 初期化
         */
        public CaretListenerImpl() {
        }

        @Override
        public void caretUpdate(CaretEvent e) {
            if(e == null) throw new IllegalArgumentException();
            
            //  範囲選択がないときは選択状態を変更しない
            if(e.getDot() == e.getMark()) return;

            //  単一ノードが選択されているなら処理を中断
            TreeNode[] selected = editorPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
            // Caret moves with no range (dot equals mark) return early. Of the range selections,
            // exactly one selected node leaves the selection as it is, while zero or several
            // selected nodes make this editor's node the focused one.
            if(selected != null && selected.length == 1) {
                return;
            }

            //  このノードをフォーカスする
            editorPanel.setFocusedNode(node.getNode(), true);
        }
    };

}
