/*
 * An undoable operation that replaces a tree node's HTML content and keeps a caret position with
 * each value. It supplies getValue and setValue for the ChangeValueOperation base, keyed by the
 * node's path, and executeDo and executeUndo add marking or restoring node state through a
 * ChangeValueOpContext. getValue builds a default text/html document from the node's text when the
 * node has none. setValue writes the HTML to the data store inside an editor transaction, restores
 * the caret, and then requests focus on the event thread.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.text.Document;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.ITreeEditorPanel;
import jp.drarelor.treeeditor.ITreeNodePanel;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.ChangeValueOpContext;
import jp.drarelor.treeeditor.op.OpUtils;
import jp.drarelor.treeeditor.op.TreeNodePath;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentInitializer;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;
import jp.drarelor.treeeditor.userdocument.UserDocumentType;

public class ChangeHTMLContentOp extends ChangeValueOperation<TreeNodePath, HTMLContent> {
	
	private ITreeEditorPanel editorPanel;
	private UserDocumentResolver document;
	private ChangeValueOpContext context;
	
	public ChangeHTMLContentOp(ITreeEditorPanel editorPanel,
			UserDocumentResolver document, TreeNode node,
			HTMLContent newContent, HTMLContent oldContent) {
		// The node is stored as a path, so the value is resolved again from the path each time it
		// is read or written.
		super("HTMLコンテンツの変更", OpUtils.getPath(node), newContent, oldContent);
		this.editorPanel = editorPanel;
		this.document = document;
		this.context = new ChangeValueOpContext(node);
	}
	
	@Override
	public void executeDo() {
		super.executeDo();
		// The base class applies the new value first, and only then is the node marked as updated.
		this.context.setUpdate();
	}
	
	@Override
	public void executeUndo() {
		super.executeUndo();
		this.context.restore();
	}
	
	protected HTMLContent getValue(TreeNodePath model) {
		if (model == null) {
			throw new IllegalArgumentException();
		}
		TreeNode node = model.getNode();
		UserDocument doc = this.document.resolve(node);
		// The plain text is resolved before the document check because both the fallback document
		// and the returned HTML use it.
		final String text = this.document.resolveText(node);
		// Without a stored document, a fresh text/html document is initialized from a read-only
		// cell: setText throws, setCaretPosition does nothing, and it has no rich content.
		if (doc == null) {
			final TreeEditorFrame frame = this.editorPanel.getOwnerFrame();
			try {
				UserDocumentInitializer initializer = frame.getContext().getUserDocumentTypeManager().doInitialize(
						"text/html", new ITreeEditorFrame() {

							public TreeEditorContext getContext() {
								return frame.getContext();
							}

							public TreeEditorFrame getFrame() {
								return frame;
							}
							
						}, new UserDocumentType.Cell() {

							public void setCaretPosition(int position) {
							}
							
							public String getText() {
								return text;
							}
							
							public void setText(String text) {
								throw new UnsupportedOperationException();
							}
							
							public RichContent getContent() {
								return null;
							}
						});
				doc = new UserDocument("text/html");
				initializer.initialize(doc);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		// A document with no "content" value yields null, and no caret is recorded.
		Object r = doc.getValue("content");
		if (r == null) {
			return null;
		}
		// A caret is saved only when the node's panel currently shows a RichEditor; otherwise the
		// value carries a null cursor.
		RichEditorCaretPosition cursor = null;
		ITreeNodePanel panel = this.getPanel(node);
		if (panel != null) {
			JComponent comp = panel.getContentComponent();
			if (comp instanceof RichEditor) {
				RichEditor richEditor = (RichEditor) comp;
				cursor = ((RichEditorKit) richEditor.getEditorKit()).convertCaretPosition(
								richEditor.getDocument(), richEditor.getCaretPosition());				
			}
		}
		return new HTMLContent(
				new HTML(text, r.toString()), cursor);
	}
	
	protected void setValue(TreeNodePath model, HTMLContent value) {
		if (model == null) {
			throw new IllegalArgumentException();
		}
		TreeNode node = model.getNode();
		ITreeNodePanel panel = this.getPanel(node);
		RichEditor editor = null;
		if (panel != null) {
			JComponent comp = panel.getContentComponent();
			if (comp instanceof RichEditor) {
				editor = (RichEditor) comp;
			}
		}
		// A transaction is opened only when an editor is showing the node. It is ended in finally
		// even if writing the HTML fails.
		OpTransaction transaction = null;
		if (editor != null) {
			transaction = editor.beginTransaction();
		}
		try {
			TreeEditorFrame frame = this.editorPanel.getOwnerFrame();
			DataStore dataStore = frame.getModel().getDataStore();
			value.getHTML().setTo(dataStore, this.document, node);
			if (editor != null) {
				RichEditorCaretPosition cursor = value.getCursor();
				Document currentDoc = editor.getDocument();
				// The caret is moved only when a cursor was saved and the editor kit can map it to
				// an offset in the current document.
				if (cursor != null) {
					Integer intValue =
						((RichEditorKit) editor.getEditorKit()).convertCaretPosition(currentDoc, cursor);
					if (intValue != null) {
						editor.setCaretPosition(intValue);
					}
				}
			}
		} finally {
			if (transaction != null) {
				transaction.end();
				transaction = null;
			}
		}
		if (this.editorPanel == null) {
			return;
		}
		final TreeNode nextNode = model.getNode();
		// Focus is requested later through the context's event-dispatch-thread helper, after the
		// content has been written.
		this.editorPanel.getContext().invokeEventDispatchThread(new Runnable() {
			public void run() {
				document.requestFocus(editorPanel, nextNode);
			}
		}, true);
	}
	
	/**
	 * Returns null when there is no editor panel, so callers treat the node as not being
	 * displayed.
	 */
	private ITreeNodePanel getPanel(TreeNode node) {
		if (this.editorPanel == null) {
			return null;
		}
		return this.editorPanel.getPanel(node);
	}
	

}
