/*
 * Splits one tree node's HTML content at a caret position into two nodes, as an undoable
 * operation. executeDo parses baseHTML into three separate panes: one cut down to the text before
 * the split, one cut down to the text after it, and one kept whole to give the length and the
 * first caret position. Depending on the mode and where the split falls, the current node gets one
 * part and a newly created node gets the other, placed beside it or under it as a child. The
 * parsed original text, the old update time and the added node are stored so that executeUndo,
 * which needs a completed executeDo, can reverse the split.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.io.IOException;
import java.io.StringWriter;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeUtil;
import jp.drarelor.treeeditor.op.CreateNodeOp;
import jp.drarelor.treeeditor.op.SingleNodeOpContext;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentInitializer;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;

public class DivideHTMLContentOp extends AbstractOperation {
    
    public enum Mode {
        SIBLING,
        CHILD,
    }

    private ITreeEditorPanel editorPanel;

    private TreeEditorContext editorContext;

    private TreeNode addedNode;

    private SingleNodeOpContext context;

    private Mode mode;

    private String baseHTML;

    private RichEditorCaretPosition position;

    private HTML oldText;

    private long oldUpdateTime;

    /**
     * Only the CHILD and SIBLING constants of CreateNodeOp are accepted; any other value throws
     * IllegalArgumentException.
     */
    public static Mode getModeFromCreateNodeOpType(int type) {
        if (type == CreateNodeOp.CHILD) {
            return Mode.CHILD;
        }
        if (type == CreateNodeOp.SIBLING) {
            return Mode.SIBLING;
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * A null node is never dividable and CHILD mode always is. SIBLING mode is refused only for
     * the root, because executeDo inserts the new node into the current node's parent.
     */
    public static boolean isDividable(TreeEditorModel model, TreeNode node, Mode mode) {
        if (model == null) {
            throw new IllegalArgumentException();
        }
        if (node == null) {
            return false; 
        }
        if (mode == Mode.CHILD) {
            return true;
        }
        if (TreeNodeUtil.isRoot(model, node)) {
            return false;
        }
        return true;
    }

    /**
     * Every argument except panel must be non-null. The saved-state fields start empty and are
     * filled only at the end of a successful executeDo.
     */
    public DivideHTMLContentOp(
            TreeEditorContext editorContext,
            ITreeEditorPanel panel,
            TreeNode division,
            Mode mode,
            String baseHTML,
            RichEditorCaretPosition position) {
        super("ノードの分割");
        if (editorContext == null) {
            throw new IllegalArgumentException();
        }
        if (division == null) {
            throw new IllegalArgumentException();
        }
        if (mode == null) {
            throw new IllegalArgumentException();
        }
        if (baseHTML == null) {
            throw new IllegalArgumentException();
        }
        if (position == null) {
            throw new IllegalArgumentException();
        }
        //設定
        this.editorContext = editorContext;
        this.context = new SingleNodeOpContext(panel, division);
        this.editorPanel = panel;
        this.mode = mode;
        this.baseHTML = baseHTML;
        this.position = position;
        //保存情報の初期化
        this.oldText = null;
        this.oldUpdateTime = 0;
    }



    /**
     * Builds and initializes the new node, splits baseHTML at the caret position, assigns the
     * parts, moves focus, and only then records the state used by undo.
     */
    @Override
    public void executeDo(final Operation.OnFinishHandler handler) {
        try {
            //ノードを取得
            TreeNode current = this.context.getCurrent();
            //新しいノードを作成
            final TreeNode newNode = this.context.createNewNode();
            //新しいノードに時刻をセット
            long now = System.currentTimeMillis();
            newNode.setCreate_time(now);
            newNode.setUpdate_time(now);
            //ノードのタイプをセット
            newNode.setNodeType(current.getNodeType());
            //新しいコンテントを作成し、これをセット
            final DataStore dataStore = this.editorPanel.getModel().getDataStore();
            // The new node's content is a "text/html" UserDocument from the node's own factory. It
            // is initialized through the document type manager with a frame adapter that resolves
            // the owner frame lazily and returns null when there is no panel.
            RichContent content = (UserDocument) newNode.getRichContentFactory(UserDocument.class)
                    .create(dataStore, "text/html");
            //コンテントを初期化する
            final TreeEditorContext editorContext = this.editorContext;
            UserDocumentInitializer initializer
                = editorContext.getUserDocumentTypeManager().doInitialize("text/html", new ITreeEditorFrame(){
                    @Override
                    public TreeEditorContext getContext() {
                        return editorContext;
                    }

                    @Override
                    public TreeEditorFrame getFrame() {
                        if (editorPanel == null) return null;
                        return editorPanel.getOwnerFrame();
                    }
                    
                }, new TreeNodeCell(newNode));
            initializer.initialize((UserDocument) content);
            newNode.setContent(content);
            //新しいコンテントに、渡された位置で区切ったHTMLをセットする。
            //もとからあるHTMLも同様に処理する。
            //コンテント(HTMLドキュメント)をパースするためにJTextPaneを使う
            content = current.getContent();
            // A current node without rich content gets a UserDocument initialized from its plain
            // text.
            if (content == null) {
                //新しく作成する
                final String text = current.getText();
                // The Cell only supplies the node's text. Its setText throws, so the initializer
                // can read the text but not write it back. An IOException here is rethrown
                // unchecked and therefore skips the dialog catch at the end of the method.
                try {
                    UserDocumentInitializer dummyInitializer = 
                        editorContext.getUserDocumentTypeManager().doInitialize("text/html", new ITreeEditorFrame(){
                        @Override
                        public TreeEditorContext getContext() {
                            return editorContext;
                        }

                        @Override
                        public TreeEditorFrame getFrame() {
                            if (editorPanel == null) return null;
                            return editorPanel.getOwnerFrame();
                        }
                        
                    }, new UserDocumentType.Cell(){

                        @Override
                        public void setCaretPosition(int pos) {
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
                    content = new UserDocument("text/html");
                    dummyInitializer.initialize((UserDocument) content);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }

            //各パネルを生成
            JTextPane headPane = new JTextPane();
            RichEditorKit editorKit = new RichEditorKit();
            HTMLDocument htmlDoc = new HTMLDocument();
            headPane.setEditorKit(editorKit);
            headPane.setDocument(htmlDoc);
            headPane.setText(this.baseHTML);
            // Pairs the plain text of the uncut document with baseHTML itself. This is what
            // executeUndo writes back into the current node.
            HTML html = new HTML(editorKit.asPlainText(htmlDoc, 0, htmlDoc.getLength()), this.baseHTML);

            JTextPane tailPane = new JTextPane();
            editorKit = new RichEditorKit();
            htmlDoc = new HTMLDocument();
            tailPane.setEditorKit(editorKit);
            tailPane.setDocument(htmlDoc);
            tailPane.setText(this.baseHTML);
            
            JTextPane fullPane = new JTextPane();
            editorKit = new RichEditorKit();
            htmlDoc = new HTMLDocument();
            fullPane.setEditorKit(editorKit);
            fullPane.setDocument(htmlDoc);
            fullPane.setText(this.baseHTML);
            
            //区切り位置
            Integer pos = editorKit.convertCaretPosition(fullPane.getDocument(), position);
            if (pos == null) {
                pos = 0;
            }

            //head,tailを区切り位置から前後でわけ、各paneにセットする
            headPane.getDocument().remove(pos, headPane.getDocument().getLength() - pos);
            tailPane.getDocument().remove(0, pos);

            //全体の長さと先頭位置を取得
            int length = fullPane.getDocument().getLength();
            // This is the first caret position of the full document. A pos at or before it is
            // treated as an empty head even when it is above 0.
            int head = RichEditor.getCaretHeadPosition(fullPane);

            //古い現在のノードのコピー(時刻)
            long updateTime = current.getUpdate_time();
            
            //規定位置に焦点を持つノード
            TreeNode nextNode;

            //現在のノードと新規添加ノードを区分ごとに処理する。
            //区切り処理の前にカレントノード、新ノードの各HTMLを準備する
            StringWriter sw = new StringWriter();
            // Both parts are serialized with the same kit, and each is paired with its plain text
            // so setHTML can store both forms.
            editorKit.write(sw, headPane.getDocument(), 0, headPane.getDocument().getLength());
            HTML headHTML = new HTML(editorKit.asPlainText(
                headPane.getDocument(), 0, headPane.getDocument().getLength()), sw.toString());
            sw = new StringWriter();
            editorKit.write(sw, tailPane.getDocument(), 0, tailPane.getDocument().getLength());
            HTML tailHTML = new HTML(editorKit.asPlainText(
                tailPane.getDocument(), 0, tailPane.getDocument().getLength()), sw.toString());
            // The end-of-text test comes first, so an empty document with pos 0 takes the first
            // branch.
            if (this.mode == Mode.SIBLING) {
                //兄弟モード
                if (pos >= length) {
                    //tailは空
                    //HTML
                    setHTML(current, headHTML);
                    //タイムスタンプ
                    current.setUpdate_time(System.currentTimeMillis());
                    //HTML
                    setHTML(newNode, tailHTML);
                    //レイアウト
                    TreeNode parent = this.context.getParent();
                    // The current node keeps all the text and the new node receives the empty tail
                    // and takes focus.
                    parent.insert(current, newNode);
                    nextNode = newNode;
                } else if(pos <= head) {
                    //headは空
                    //HTML
                    setHTML(current, tailHTML);
                    //タイムスタンプ
                    current.setUpdate_time(System.currentTimeMillis());
                    //HTML
                    setHTML(newNode, headHTML);
                    //レイアウト
                    TreeNode parent = this.context.getParent();
                    int currentIndex = parent.indexOf(current);
                    // The new node receives the empty head and is added at the current node's
                    // index in the parent. The current node keeps the text and the focus.
                    parent.add(currentIndex, newNode);
                    //焦点を持つ
                    nextNode = current;
                } else {
                    //通常の区切り
                    //HTML
                    setHTML(current, tailHTML);
                    //タイムスタンプ
                    current.setUpdate_time(System.currentTimeMillis());
                    //HTML
                    setHTML(newNode, headHTML);
                    //スタイルを引き継ぎ
                    TreeNodeUtil.copyTreeNodeStyle(current, newNode);
                    //レイアウト
                    TreeNode parent = this.context.getParent();
                    int currentIndex = parent.indexOf(current);
                    // A real split: the head goes to the new node at the current node's index and
                    // the tail stays in the current node. Unlike the empty-head case, the style is
                    // copied to the new node.
                    parent.add(currentIndex, newNode);
                    //焦点を持つ
                    nextNode = current;
                }
            } else if (this.mode == Mode.CHILD) {
                //子供モード
                //HTML
                setHTML(current, headHTML);
                //タイムスタンプ
                current.setUpdate_time(System.currentTimeMillis());
                //HTML
                setHTML(newNode, tailHTML);
                //レイアウト
                current.add(newNode);
                //焦点を持つ
                nextNode = newNode;
            } else {
                // Unreachable, since the constructor rejects a null mode and Mode has only SIBLING
                // and CHILD.
                throw new IllegalStateException();
            }

            //ノードの種類をコピー
            newNode.setType(current.getType());

            //焦点取得時に処理終了を通知するようリスナを登録しておく
            this.context.notifyWhenFocusGained(this, nextNode, handler);
            
            //焦点を持つノードを決める(焦点を即得る形で)
            boolean gained = this.context.setFocusedNode(nextNode);
            
            //カレット位置調整
            this.context.setCaretPosition(nextNode, 0);

            //入力属性を引き継ぎ
            this.context.copyInputAttributes(current, nextNode);

            //リスナが登録されていて、その後焦点を直ぐ得た場合はここ
            //で処理終了を通知してやる必要がある
            if (gained) {
                // The listener was registered before setFocusedNode. If focus was gained at once,
                // no later focus event will finish the operation, so it is finished here.
                handler.finished(this);
            }

            //状態の保存
            this.oldText = html;
            this.oldUpdateTime = updateTime;
            this.addedNode = newNode;
            
        } catch (IOException ex) {
            // Neither catch calls the handler. Both checked exceptions can only arise before the
            // listener is registered, so the operation is not reported as finished on these paths.
            ExceptionDialog.showDialogOnEventDispatchThread(ex);
        } catch (BadLocationException ex) {
            ExceptionDialog.showDialogOnEventDispatchThread(ex);
        }
    }

    /**
     * Removes the added node and restores the current node's HTML and timestamp. It then re-parses
     * the restored HTML to turn the saved caret position into an offset, which is applied as a
     * VIEW position after focus returns to the current node.
     */
    @Override
    public void executeUndo() {
        //追加したノードを削除
        TreeNodeUtil.removeNode(this.addedNode);
        this.addedNode = null;
        //変更ノードの変更を戻す
        TreeNode currentNode = this.context.getCurrent();
        setHTML(currentNode, this.oldText);
        // The HTML string is read before oldText is cleared below, because the caret conversion
        // needs it.
        String html = this.oldText.getHTML();
        currentNode.setUpdate_time(this.oldUpdateTime);
        //状態の消去
        this.oldText = null;
        this.oldUpdateTime = 0;
        //各パネルを生成
        JTextPane textPane = new JTextPane();
        RichEditorKit editorKit = new RichEditorKit();
        HTMLDocument htmlDoc = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(html);
        //カレット位置を復元
        Integer pos = editorKit.convertCaretPosition(textPane.getDocument(), this.position);
        // An unconvertible caret position puts the caret at offset 0.
        if (pos == null) pos = 0;
        //焦点を変更ノードに戻す
        this.context.setFocusedNode(this.context.getCurrent());
        //カレット位置を復元
        this.context.setCaretPosition(this.context.getCurrent(), pos, SingleNodeOpContext.CaretPositionType.VIEW);
    }

    /**
     * Only the handler-taking executeDo is supported; this variant always throws.
     */
    @Override
    public void executeDo() {
        throw new UnsupportedOperationException();
    }

    /**
     * Both arguments must be non-null. The DataStore is reached through the panel's owner frame,
     * and HTML.setTo writes the content into the node.
     */
    private void setHTML(TreeNode currentNode, HTML html) {
        if (currentNode == null) throw new IllegalArgumentException();
        if (html == null) throw new IllegalArgumentException();
        TreeEditorFrame frame = this.editorPanel.getOwnerFrame();
        DataStore dataStore = frame.getModel().getDataStore();
        html.setTo(dataStore, currentNode);
    }

}
