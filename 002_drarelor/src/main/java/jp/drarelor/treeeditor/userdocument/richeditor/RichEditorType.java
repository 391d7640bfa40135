/*
 * Adds an HTML rich-text document type to the tree editor. A cell keeps its markup in a
 * UserDocument under the "content" key, and a Swing JTextPane, HTMLDocument and RichEditorKit
 * derive the plain-text form from that markup. installJSTreeNode gives scripts "HTML" and "html"
 * properties on nodes and on metadata columns. Their static getters fall back to wrapping the
 * cell's plain text in paragraphs. Their setters work out the plain text first and then apply both
 * forms through an operation run by the owning node. An inner ValueOperator merges two cells by
 * appending the second document's styled runs to the first, and one toolbar is shared by every
 * editor this instance creates.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.js.model.JSColumn;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentInitializer;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;
import jp.drarelor.treeeditor.userdocument.UserDocumentTypeDescription;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class RichEditorType implements UserDocumentType {

    /**
     * MIME type this document type answers to; getDescription returns null for any other value,
     * and isCombinable compares a document's content type against it.
     */
    public static final String CONTENT_TYPE = "text/html";
    
    /**
     * Key under which a UserDocument stores the HTML markup; every reader here treats a missing
     * value as no rich content and falls back to the cell's plain text.
     */
    public static final String KEY_CONTENT = "content";
    
    /**
     * Script getter for a node's HTML. It returns the stored markup via toString. When the node
     * has no content, content that is not a UserDocument, or no value under KEY_CONTENT, it
     * returns the node's plain text converted by toHTML instead. thisObject must be a JSTreeNode
     * or the cast throws ClassCastException.
     */
    public static String getHTML(Scriptable thisObject) {
        if (thisObject == null) {
            throw new IllegalArgumentException();
        }
        JSTreeNode sourceNode = (JSTreeNode) thisObject;
        RichContent content = sourceNode.getCore().getContent();
        if (content == null) {
            return toHTML(sourceNode.getCore().getText());
        } else if (!(content instanceof UserDocument)) {
            return toHTML(sourceNode.getCore().getText());
        }
        UserDocument doc = (UserDocument) content;
        Object selected = doc.getValue(KEY_CONTENT);
        if (selected == null) {
            return toHTML(sourceNode.getCore().getText());
        }
        return selected.toString();
    }
    
    /**
     * Script setter for a node's HTML. The plain text is computed before anything on the node
     * changes, so a failing conversion leaves the node untouched; then plain text and markup are
     * applied together by a SetHTMLOp executed through the node's owner operation.
     */
    public static void setHTML(Scriptable thisObject, final String html) 
    throws IOException {
        if (thisObject == null) {
            throw new IllegalArgumentException();
        }
        JSTreeNode sourceNode = (JSTreeNode) thisObject;
        DataStore dataStore = sourceNode.getModel().getDataStore();
        
        final TreeEditorContext context = sourceNode.getTreeEditorContext();
        
        // Temporary document used only so the type manager can render plain text from the new
        // markup; it is not the object stored on the node.
        final UserDocument doc = new UserDocument();
        doc.setContentType(CONTENT_TYPE);
        doc.putValue(KEY_CONTENT, html);
        
        final String plainText = context.getUserDocumentTypeManager().asText(
                context, 
                new UserDocumentType.Cell() {
                    public RichContent getContent() {
                        return doc;
                    }
                    public String getText() {
                        throw new UnsupportedOperationException();
                    }
                    public void setText(String text) {
                        throw new UnsupportedOperationException();
                    }
                    public void setCaretPosition(int position) {
                        throw new UnsupportedOperationException();
                    }
                }
        );
        
        SetHTMLOp op = new SetHTMLOp(
                sourceNode.getCore(),
                dataStore,
                new HTML(plainText, html)
                );
        sourceNode.getOwnerOp().executeAndAddOperation(op);
}
    
    /**
     * Same lookup and fallback as getHTML but for a metadata column: thisObject must be a
     * JSColumn, and its core supplies both the content and the fallback text.
     */
    public static String getMetadataHTML(Scriptable thisObject) {
        if (thisObject == null) {
            throw new IllegalArgumentException();
        }
        JSColumn sourceNode = (JSColumn) thisObject;
        RichContent content = sourceNode.getCore().getContent();
        if (content == null) {
            return toHTML(sourceNode.getCore().getText());
        } else if (!(content instanceof UserDocument)) {
            return toHTML(sourceNode.getCore().getText());
        }
        UserDocument doc = (UserDocument) content;
        Object selected = doc.getValue(KEY_CONTENT);
        if (selected == null) {
            return toHTML(sourceNode.getCore().getText());
        }
        return selected.toString();
    }
    
    /**
     * Column counterpart of setHTML: the data store and context come from the column's parent
     * node, and SetMetadataHTMLOp is told which column to change by the column's index.
     */
    public static void setMetadataHTML(Scriptable thisObject, final String html) 
    throws IOException {
        if (thisObject == null) {
            throw new IllegalArgumentException();
        }
        JSColumn sourceNode = (JSColumn) thisObject;
        DataStore dataStore = sourceNode.getParent().getModel().getDataStore();
        
        final TreeEditorContext context = sourceNode.getParent().getTreeEditorContext();
        
        final UserDocument doc = new UserDocument();
        doc.setContentType(CONTENT_TYPE);
        doc.putValue(KEY_CONTENT, html);
        
        final String plainText = context.getUserDocumentTypeManager().asText(
                context, 
                new UserDocumentType.Cell() {
                    public RichContent getContent() {
                        return doc;
                    }
                    public String getText() {
                        throw new UnsupportedOperationException();
                    }
                    public void setText(String text) {
                        throw new UnsupportedOperationException();
                    }
                    public void setCaretPosition(int position) {
                        throw new UnsupportedOperationException();
                    }
                }
        );
        
        SetMetadataHTMLOp op = new SetMetadataHTMLOp(
                sourceNode.getParent().getCore(),
                sourceNode.getIndex(),
                dataStore,
                new HTML(plainText, html)
                );
        sourceNode.getParent().getOwnerOp().executeAndAddOperation(op);
    }
    
    /**
     * Wraps each line of plain text in a zero-margin paragraph after passing it through
     * RichEditorKit.toEntityRef. Example: "a\nb" gives two paragraphs, one holding a and one
     * holding b. String.split drops trailing empty strings, so "a\n\n" yields a single paragraph
     * while "" yields one empty paragraph; null throws IllegalArgumentException.
     */
    public static String toHTML(String plainText) {
        if (plainText == null) {
            throw new IllegalArgumentException();
        }
        StringBuffer buf = new StringBuffer();
        for (String line : plainText.split("\n")) {
            buf.append("<p style=\"margin: 0px\">");
            buf.append(RichEditorKit.toEntityRef(line));
            buf.append("</p>");
        }
        return buf.toString();
    }
    
    /**
     * Seeds a new document with HTML built from plain text that was captured when doInitialize
     * ran, not when initialize is later called.
     */
    private static class Initializer implements UserDocumentInitializer {
        
        private String baseNode;
        
        public Initializer(String baseNode) { 
            if (baseNode == null) {
                throw new IllegalArgumentException();
            }
            this.baseNode = baseNode;
        }
        
        public void initialize(UserDocument document) {
            if (document == null) {
                throw new IllegalArgumentException();
            }
            document.putValue(KEY_CONTENT, toHTML(baseNode));
        }
    }
    
    /**
     * Created lazily by getToolBar and then shared by every editor this instance creates.
     */
    private RichEditorToolBar toolBar = null;
    
    /**
     * The frame passed on the first call becomes the toolbar's owner and later frames are ignored;
     * a null frame throws even when the toolbar already exists.
     */
    public RichEditorToolBar getToolBar(ITreeEditorFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException();
        }
        if (toolBar == null) {
            toolBar = new RichEditorToolBar(frame.getFrame());
        }
        return toolBar;
    }
    
    /**
     * {@inheritDoc}
     */
    public List<UserDocumentTypeDescription> getDescriptions() {
        // A new single-element list is built on each call, so callers receive their own list.
        ArrayList<UserDocumentTypeDescription> descriptions = new ArrayList<UserDocumentTypeDescription>();
        descriptions.add(createDescription());
        return descriptions;
    }

    /**
     * {@inheritDoc}
     */
    public UserDocumentTypeDescription getDescription(String contentType) {
        if (contentType == null) {
            throw new IllegalArgumentException();
        }
        // Any other content type yields null rather than an exception.
        if (!CONTENT_TYPE.equals(contentType)) {
            return null;
        }
        return createDescription();
    }

    /**
     * {@inheritDoc}
     */
    public UserDocumentInitializer doInitialize(
            String contentType,
            ITreeEditorFrame ownerFrame,
            UserDocumentType.Cell baseNode) 
    throws IOException {
        // contentType is only checked for null; it does not otherwise affect the result.
        if ((contentType == null) || (ownerFrame == null) 
                || (baseNode == null)) {
            throw new IllegalArgumentException();
        }
        // The base cell's plain text is computed through the context's type manager rather than by
        // this class's asText directly.
        return new Initializer(ownerFrame.getContext().getUserDocumentTypeManager().asText(
                ownerFrame.getContext(), baseNode));
    }

    /**
     * {@inheritDoc}
     */
    public String asText(
            TreeEditorContext context,
            UserDocumentType.Cell sourceNode) 
    throws IOException {
        if ((context == null) 
                || (sourceNode == null)) {
            throw new IllegalArgumentException();
        }
        // Without rich content, or without markup under KEY_CONTENT, the cell's own text is
        // returned unchanged.
        RichContent content = sourceNode.getContent();
        if (content == null) {
            return sourceNode.getText();
        } else if (!(content instanceof UserDocument)) {
            return sourceNode.getText();
        }
        UserDocument doc = (UserDocument) content;
        Object selected = doc.getValue(KEY_CONTENT);
        if (selected == null) {
            return sourceNode.getText();
        }
        
        // Markup is parsed by loading it into an off-screen JTextPane with a fresh RichEditorKit
        // and HTMLDocument, then read back as plain text over the whole document length. Tags are
        // dropped and paragraphs become line breaks, so "<b>T</b>est1" gives "Test1".
        JTextPane textPane = new JTextPane();
        RichEditorKit editorKit = new RichEditorKit();
        HTMLDocument htmlDoc = new HTMLDocument();
        // The kit must be set first: JEditorPane.setEditorKit installs the kit's default document,
        // which would replace htmlDoc if it had been set earlier.
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        textPane.setText(selected.toString());
        try {
            return editorKit.asPlainText(htmlDoc, 0, htmlDoc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
            return sourceNode.getText();
        }
    }

    /**
     * {@inheritDoc}
     */
    public JComponent createComponent(
            TreeEditorContext context, 
            ITreeEditorFrame frame, 
            TreeEditorPanel editorPanel, 
            TreeNodePanel nodePanel, 
            Integer metadataIndex,
            UserDocumentResolver document,
            boolean editable,
            boolean textEditable) {
        if ((context == null)
                || (editorPanel == null)
                || (nodePanel == null)
                || (document == null)) {
            throw new IllegalArgumentException();
        }
        // A null metadataIndex selects an editor for the node's main text; otherwise the editor
        // works on that metadata column.
        RichEditor editor = null;
        if (metadataIndex == null) {
            editor = new JNodeRichEditor(
                    context, editorPanel, nodePanel, document, 
                    textEditable);
        } else {
            editor = new JMetadataRichEditor(
                    context, editorPanel, nodePanel, metadataIndex, document, 
                    textEditable);
        }
        // The key listener comes from the editor itself, and the shared toolbar is installed only
        // once the editor exists.
        editor.addKeyListener(editor.createKeyAdapter());
        editor.install(getToolBar(frame));
        return editor;
    }

    /**
     * {@inheritDoc}
     */
    public void installJSTreeNode(
            TreeEditorContext context, final ScriptableObject treeNode) {
        if ((context == null) || (treeNode == null)) {
            throw new IllegalArgumentException();
        }
        try {
            // Both spellings are registered as aliases for the same accessors, on the node and in
            // its column property table. The accessors are found by reflection as public static
            // methods taking the scripted object first, so renaming them or changing their
            // parameters makes getMethod throw, which is rethrown unchecked. PERMANENT stops
            // scripts from deleting the property.
            for (String propName : new String[] { "HTML", "html" }) {
                treeNode.defineProperty(
                        propName, 
                        treeNode, 
                        getClass().getMethod("getHTML", Scriptable.class), 
                        getClass().getMethod("setHTML", 
                                Scriptable.class, String.class), 
                        ScriptableObject.PERMANENT);
                ((JSTreeNode) treeNode).getColumnProps().addProperty(
                        propName,
                        getClass().getMethod(
                                "getMetadataHTML", Scriptable.class),
                        getClass().getMethod(
                                "setMetadataHTML", Scriptable.class, 
                                String.class));
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public ValueOperator getOperator(
            String contentType,
            TreeEditorContext context) {
        if ((contentType == null)
                || (context == null)) {
            throw new IllegalArgumentException();
        }
        // A new operator is built per call; contentType only has to be non-null.
        return new OperatorImpl(context);
    }

    /**
     * Decides whether two cells can be merged, and merges them by appending the second cell's
     * styled text to the first cell's document.
     */
    private class OperatorImpl implements ValueOperator {
        
        public OperatorImpl(
                TreeEditorContext context) {
            if (context == null) {
                throw new IllegalArgumentException();
            }
        }
        
        /**
         * {@inheritDoc}
         */
        public boolean isCombinable(UserDocumentType.Cell c1, UserDocumentType.Cell c2) {
            if ((c1 == null) || (c2 == null)) {
                throw new IllegalArgumentException();
            }
            // Only one document's type is checked: c1's content if present, otherwise c2's.
            // Example: c1 with no content and c2 holding a text/html UserDocument is combinable.
            RichContent content = c1.getContent();
            if (content == null) {
                content = c2.getContent();
            }
            if (content == null) {
                return false;
            } else if (!(content instanceof UserDocument)) {
                return false;
            }
            UserDocument ud = (UserDocument) content;
            return ud.getContentType().equals(CONTENT_TYPE);
        }

        /**
         * {@inheritDoc}
         */
        public void combine(UserDocumentType.Cell dest, UserDocumentType.Cell c1, UserDocumentType.Cell c2) 
        throws IOException {
            if ((dest == null) || (c1 == null) || (c2 == null)) {
                throw new IllegalArgumentException();
            }
            // dest must already hold a UserDocument, and the content of c1 or c2, when present,
            // must be one too, or these casts throw ClassCastException.
            UserDocument docDest = (UserDocument) dest.getContent();
            UserDocument doc1 = null;
            if (c1.getContent() != null) {
                doc1 = (UserDocument) c1.getContent();
            }
            UserDocument doc2 = null;
            if (c2.getContent() != null) {
                doc2 = (UserDocument) c2.getContent();
            }
            try {
                // Each source is loaded into its own JTextPane: HTML markup when the cell has a
                // document, otherwise its plain text inserted unstyled at offset 0.
                JTextPane textPane1 = new JTextPane();
                RichEditorKit editorKit = new RichEditorKit();
                HTMLDocument htmlDoc = new HTMLDocument();
                textPane1.setEditorKit(editorKit);
                textPane1.setDocument(htmlDoc);
                if (doc1 != null) {
                    textPane1.setText(String.valueOf(doc1.getValue(KEY_CONTENT)));
                } else {
                    htmlDoc.insertString(0, c1.getText(), new SimpleAttributeSet());
                }
                                
                JTextPane textPane2 = new JTextPane();
                // editorKit is reassigned here, so from now on it refers to the second kit, which
                // also reads and writes the first document further down.
                editorKit = new RichEditorKit();
                htmlDoc = new HTMLDocument();
                textPane2.setEditorKit(editorKit);
                textPane2.setDocument(htmlDoc);
                if (doc2 != null) {
                    textPane2.setText(String.valueOf(doc2.getValue(KEY_CONTENT)));
                } else {
                    htmlDoc.insertString(0, c2.getText(), new SimpleAttributeSet());
                }
                                
                Document ddoc1 = textPane1.getDocument();
                Document ddoc2 = textPane2.getDocument();
                
                HashMap<Integer, List<HTMLDocument.RunElement>> elems = null;
                
                // Runs of the first document are gathered only to find their smallest start
                // offset, which feeds the caret position.
                elems = new HashMap<Integer, List<HTMLDocument.RunElement>>();
                RichEditorKit.getRunElements(0, (StyledDocument) ddoc1, elems);
                Integer minStart1 = null;
                for (List<HTMLDocument.RunElement> elemList : elems.values()) {
                    for (HTMLDocument.RunElement elem : elemList) {
                        int start = elem.getStartOffset();
                        if (minStart1 != null) {
                            minStart1 = Math.min(minStart1, start);
                        } else {
                            minStart1 = start;
                        }
                    }
                }
                
                // This map is kept for the copy loop below, which looks up the second document's
                // runs by character offset.
                elems = new HashMap<Integer, List<HTMLDocument.RunElement>>();
                RichEditorKit.getRunElements(0, (StyledDocument) ddoc2, elems);
                Integer minStart = null;
                for (List<HTMLDocument.RunElement> elemList : elems.values()) {
                    for (HTMLDocument.RunElement elem : elemList) {
                        int start = elem.getStartOffset();
                        if (minStart != null) {
                            minStart = Math.min(minStart, start);
                        } else {
                            minStart = start;
                        }
                    }
                }
                // Copying starts at the second document's first run offset, or at 0 when it has no
                // runs.
                int current = 0;
                if (minStart != null) {
                    current = Math.max(current, minStart);
                }
                // Caret target after the merge: the first document's plain-text length plus its
                // first run offset, which is the join point. Example: plain text "ab" with its
                // first run at offset 1 gives newPos 3.
                int newPos = editorKit.asPlainText(ddoc1, 0, ddoc1.getLength())
                    .length();
                if (minStart1 != null) {
                    newPos += minStart1;
                }
                int len = ddoc2.getLength();
                
                String text = ddoc2.getText(0, len);
                // skip leading byte order marks
                for (; current < text.length(); current++) {
                    char ch = text.charAt(current);
                    if (ch != '\ufeff') {
                        break;
                    }
                }
                // Each pass copies one part of the second document. When no runs start at current,
                // the part reaches to the next offset that has runs; otherwise it ends at the
                // offset RichEditorKit.getMinEndOffset computes for the runs starting at current.
                // The counter i caps the passes at len minus the start offset, while the checks on
                // current end the loop once the text is used up.
                for (int i = current; (i < len) && (i < text.length())
                        && (current < text.length()) && (current < len); i++) {
                    List<HTMLDocument.RunElement> elemList = elems.get(current);
                    int partLen = 0;
                    if (elemList == null) {
                        int endPos = current + 1;
                        for (; (endPos < len) && (elems.get(endPos) == null); 
                                endPos++);
                        partLen = endPos - current;
                    } else {
                        int endOffset = RichEditorKit.getMinEndOffset(elemList);
                        partLen = endOffset - current;
                    }
                    // The substring is clamped to the text length, so a part reaching past the end
                    // is cut short.
                    String part = text.substring(current, 
                            Math.min(text.length(), current + partLen));
                    current += partLen;
                    
                    AttributeSet aset = null;
                    // Attributes of every run that starts at this offset are merged, later runs
                    // adding over the first; a part with no runs is inserted unstyled.
                    if (elemList != null) {
                        if (elemList.size() != 0) {
                            MutableAttributeSet maset = new SimpleAttributeSet(
                                    elemList.get(0).getAttributes());
                            for (int j = 1; j < elemList.size(); j++) {
                                maset.addAttributes(elemList.get(j).getAttributes());
                            }
                            aset = maset;
                        } else {
                            aset = new SimpleAttributeSet();
                        }
                    } else {
                        aset = new SimpleAttributeSet();
                    }
                    
                    // Parts are always appended at the current end of the first document, so the
                    // order of the second document is kept.
                    ddoc1.insertString(ddoc1.getLength(), part,  aset);
                }
                // The merged first document is the result: its HTML goes into dest's document
                // under KEY_CONTENT, its plain text into dest's text, and the caret then moves to
                // the join point.
                StringWriter sw = new StringWriter();
                editorKit.write(sw, ddoc1, 0, ddoc1.getLength());
                dest.setText(editorKit.asPlainText(ddoc1, 0, ddoc1.getLength()));
                docDest.putValue(KEY_CONTENT, sw.toString());
                
                dest.setCaretPosition(newPos);
            } catch (BadLocationException e) {
                // BadLocationException is wrapped so callers only ever see IOException.
                throw new IOException(e);
            }
            
        }
    }
    
    /**
     * Pairs CONTENT_TYPE with a Japanese display name and description; a fresh instance is built
     * for each request.
     */
    private UserDocumentTypeDescription createDescription() {
        return new UserDocumentTypeDescription(
                CONTENT_TYPE, "リッチテキスト(HTML)", "修飾付きのテキストを格納します");
    }
}
