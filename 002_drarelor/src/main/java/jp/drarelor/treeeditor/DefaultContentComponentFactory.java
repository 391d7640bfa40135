/*
 * Builds the Swing component that displays a node's content, or one of its metadata entries,
 * choosing by the runtime class of the stored content. Null content gets a rich text editor;
 * image, user document, attachment and link content each get their own label, and links choose an
 * image or a text thumbnail label. When editable, focusable labels get focus settings, and a key
 * listener is added only when editing is allowed and one was created. Every component gets a mouse
 * handler that forwards clicks to the frame. Two resolver classes let editors read and write
 * either the node's own content and text or the metadata entry at a fixed index.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.link.ImageThumbnailFactory;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.LinkedContent.ThumbnailType;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.link.ThumbnailFactory;
import jp.drarelor.treeeditor.op.OpUtils;
import jp.drarelor.treeeditor.userdocument.UserDocument;
import jp.drarelor.treeeditor.userdocument.UserDocumentResolver;
import jp.drarelor.treeeditor.userdocument.richeditor.JMetadataRichEditor;
import jp.drarelor.treeeditor.userdocument.richeditor.JNodeRichEditor;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorType;

/**
 * コンポーネントファクトリのデフォルト実装です。
 * 
 * リッチテキストエディタ、イメージ、
 * ユーザードキュメント、添付ファイル、リンク用コンポーネントの
 * インスタンス生成を行います。
 */
public class DefaultContentComponentFactory
	implements ContentComponentFactory {
	/**
	 * Static, so every factory instance uses the same background for its text editors.
	 */
	private static Color textAreaBackground = Color.white;

	private Font font;
	private ITreeEditorFrame frame;
	private TreeEditorPanel parent;

	public DefaultContentComponentFactory(
		final ITreeEditorFrame frame,
		final TreeEditorPanel parent) {
		this.font = new Font(Font.DIALOG, Font.PLAIN, 12);

		if (frame == null || parent == null) {
			throw new IllegalArgumentException();
		}
		this.frame = frame;
		this.parent = parent;
	}

	public JComponent create(
		final TreeNodePanel nodePanel,
		final boolean editable,
		final boolean textEditable) {

		TreeNode node = nodePanel.getNode();
		// A node with no rich content maps to String.class, so it gets the plain rich text editor.
		Class<?> contentType = getContentType(node);

		TreeEditorKeyAdapter<?> keyAdapter = null;
		final TreeEditorContext context = frame.getContext();
		JComponent contentComp = null;

		// String is matched exactly, while the other branches use isAssignableFrom so subclasses
		// also match; a class that fits more than one branch takes the first one in this order.
		if (contentType.equals(String.class)) {
			final JNodeRichEditor textArea =
				new JNodeRichEditor(
					context,
					parent, nodePanel,
					new NodeUserDocumentResolver(),
					textEditable);

			textArea.setOpaque(true);
			textArea.setBackground(textAreaBackground);
			textArea.setFont(font);

			// The cast requires that the type registered for text/html is a RichEditorType; any
			// other registered type makes this line throw ClassCastException.
			RichEditorType type =
				(RichEditorType)context
				.getUserDocumentTypeManager()
				.findType("text/html");

			textArea.install(type.getToolBar(frame));

			keyAdapter = textArea
				.createKeyAdapter();
			contentComp = textArea;
		} else if (ImageContent.class.isAssignableFrom(contentType)) {
			final NodeImageLabel label = new NodeImageLabel(
				context, nodePanel, node, textEditable);
			// Making the label focusable lets it receive key events, and turning off focus
			// traversal keys lets Tab and Shift-Tab reach its key adapter instead of moving focus.
			if (editable) {
				label.setRequestFocusEnabled(true);
				label.setFocusable(true);
				label.setFocusTraversalKeysEnabled(false);
			}

			keyAdapter = label.createKeyAdapter();
			contentComp = label;
		} else if (UserDocument.class.isAssignableFrom(contentType)) {
			// The type manager builds the component; null is passed where createMetadata passes
			// the metadata index.
			final JComponent label = context
				.getUserDocumentTypeManager().createComponent(
					context,
					frame,
					parent, nodePanel,
					null,
					new NodeUserDocumentResolver(),
					editable,
					textEditable);

			// A key adapter exists only when the component implements KeyAdapterSupport; otherwise
			// no key listener is added, even when editable.
			if (label instanceof KeyAdapterSupport) {
				keyAdapter =
					((KeyAdapterSupport) label)
						.createKeyAdapter();
			}

			contentComp = label;
		} else if (AttachedContent.class.isAssignableFrom(contentType)) {
			NodeAttachmentLabel label =
				new NodeAttachmentLabel(
					context,
					nodePanel, node, textEditable);
			if (editable) {
				label.setRequestFocusEnabled(true);
				label.setFocusable(true);
				label.setFocusTraversalKeysEnabled(false);
			}

			keyAdapter = label.createKeyAdapter();
			contentComp = label;
		} else if (LinkedContent.class.isAssignableFrom(contentType)) {
			LinkedContent content = (LinkedContent) node.getContent();
			// A stored thumbnail type is used as is; when it is null, the type is worked out from
			// the thumbnail factory for the link's URL and absolute URL.
			ThumbnailType thumbType = content.getThumbnailType();
			JComponent label = null;

			if (thumbType == null) {
				ThumbnailFactory factory = context
					.getLinkResolverManager()
					.getThumbnailFactory(new Link(content.getUrl(), content
						.getAbsoluteUrl()));

				if (factory instanceof ImageThumbnailFactory) {
					thumbType = ThumbnailType.IMAGE;
				} else if (factory instanceof TextThumbnailFactory) {
					thumbType = ThumbnailType.TEXT;
				} else {
					// Any factory that is neither an image nor a text thumbnail factory, including
					// a null one, is rejected here.
					throw new IllegalArgumentException();
				}
			}

			// The worked-out type is not stored back into the content, so it is worked out again
			// on each call.
			if (thumbType.equals(ThumbnailType.IMAGE)) {
				NodeLinkImageLabel labelImpl = new NodeLinkImageLabel(
					context, nodePanel, node, textEditable);
				keyAdapter = labelImpl.createKeyAdapter();
				label = labelImpl;
			} else if (thumbType.equals(ThumbnailType.TEXT)) {
				LinkTextLabel labelImpl =
					new NodeLinkTextLabel(
						context, parent, nodePanel, node, textEditable);
				keyAdapter = labelImpl.createKeyAdapter();
				label = labelImpl;
			} else {
				throw new IllegalArgumentException();
			}

			if (editable) {
				label.setRequestFocusEnabled(true);
				label.setFocusable(true);
				label.setFocusTraversalKeysEnabled(false);
			}

			contentComp = label;
		} else {
			// Content of any class not handled above is rejected.
			throw new IllegalArgumentException();
		}

		// Key handling is attached only when editable, but the mouse handler is always added, so
		// clicks reach the frame even in read-only mode.
		if (editable && keyAdapter != null) {
			contentComp.addKeyListener(keyAdapter);
		}
		contentComp.addMouseListener(new MouseHandler(nodePanel));

		return contentComp;
	}

	/**
	 * Works like create for one metadata entry, but has no image branch. metadataIndex must refer
	 * to an existing entry: a missing entry gives a null type, and the first equals call then
	 * throws NullPointerException.
	 */
	public JComponent createMetadata(
		final TreeNodePanel nodePanel,
		int metadataIndex,
		final boolean editable,
		final boolean textEditable) {

		if (nodePanel == null) {
			throw new IllegalArgumentException();
		}

		TreeNode node = nodePanel.getNode();

		Class<?> contentType = getContentType(node,
			metadataIndex);

		final TreeEditorContext context = frame.getContext();

		TreeEditorKeyAdapter<?> keyAdapter = null;
		JComponent contentComp = null;

		if (contentType.equals(String.class)) {
			final JMetadataRichEditor textArea =
				new JMetadataRichEditor(
					context,
					parent, nodePanel,
					metadataIndex,
					new MetadataUserDocumentResolver(
						metadataIndex),
					textEditable);

			textArea.setOpaque(true);
			textArea.setBackground(textAreaBackground);
			textArea.setFont(font);

			RichEditorType type =
				(RichEditorType)context
				.getUserDocumentTypeManager()
				.findType("text/html");

			textArea.install(type.getToolBar(frame));

			keyAdapter = textArea
				.createKeyAdapter();
			contentComp = textArea;
		} else if (UserDocument.class.isAssignableFrom(contentType)) {
			final JComponent label = context
				.getUserDocumentTypeManager().createComponent(
					context,
					frame,
					parent, nodePanel,
					metadataIndex,
					new MetadataUserDocumentResolver(
						metadataIndex),
					editable,
					textEditable);

			if (label instanceof KeyAdapterSupport) {
				keyAdapter =
					((KeyAdapterSupport) label)
						.createKeyAdapter();
			}

			contentComp = label;
		} else if (AttachedContent.class.isAssignableFrom(contentType)) {
			final MetadataAttachmentLabel label =
				new MetadataAttachmentLabel(
					context,
					nodePanel,
					node,
					metadataIndex,
					textEditable);
			if (editable) {
				label.setRequestFocusEnabled(true);
				label.setFocusable(true);
				label.setFocusTraversalKeysEnabled(false);
			}

			keyAdapter = label.createKeyAdapter();
			contentComp = label;
		} else if (LinkedContent.class.isAssignableFrom(contentType)) {
			// The link is read from the metadata entry, not from the node's own content.
			LinkedContent content =
				(LinkedContent) node.getMetadata(
					metadataIndex).getContent();
			ThumbnailType thumbType = content
				.getThumbnailType();
			JComponent label = null;

			if (thumbType == null) {
				ThumbnailFactory factory = context
					.getLinkResolverManager()
					.getThumbnailFactory(
						new Link(content
							.getUrl(), content
							.getAbsoluteUrl()));

				if (factory instanceof ImageThumbnailFactory) {
					thumbType = ThumbnailType.IMAGE;
				} else if (factory instanceof TextThumbnailFactory) {
					thumbType = ThumbnailType.TEXT;
				} else {
					throw new IllegalArgumentException();
				}
			}

			if (thumbType.equals(ThumbnailType.IMAGE)) {
				final MetadataLinkImageLabel labelImpl =
					new MetadataLinkImageLabel(
						context,
						nodePanel,
						node,
						metadataIndex,
						textEditable);
				keyAdapter = labelImpl.createKeyAdapter();
				label = labelImpl;
			} else if (thumbType.equals(ThumbnailType.TEXT)) {

				final MetadataLinkTextLabel labelImpl =
					new MetadataLinkTextLabel(
						context, 
						parent,
						nodePanel,
						node,
						metadataIndex,
						textEditable);
				keyAdapter = labelImpl.createKeyAdapter();
				label = labelImpl;
			} else {
				// Reached only if the content returns a ThumbnailType other than IMAGE or TEXT.
				throw new IllegalArgumentException();
			}

			if (editable) {
				label.setRequestFocusEnabled(true);
				label.setFocusable(true);
				label.setFocusTraversalKeysEnabled(false);
			}

			contentComp = label;
		} else {
			throw new IllegalArgumentException();
		}

		if (editable && keyAdapter != null) {
			contentComp.addKeyListener(keyAdapter);
		}
		contentComp.addMouseListener(new MouseHandler(nodePanel));

		return contentComp;
	}

	/**
	 * コンポーネントを破棄します。
	 * @param comp
	 */
	public void dispose(final JComponent comp) {
		// The two checks are independent, so a component that implements both interfaces has
		// dispose called once through each.
		if (comp instanceof DisposableLabel) {
			DisposableLabel imageLabel = (DisposableLabel) comp;
			imageLabel.dispose();
		}

		if (comp instanceof ContentTextArea) {
			ContentTextArea area = (ContentTextArea) comp;
			area.dispose();
		}
	}

	private Class<?> getContentType(final TreeNode node) {
		RichContent content = node.getContent();

		if (content == null) {
			return String.class;
		}

		return content.getClass();
	}

	/**
	 * Returns null when the node has no metadata at the index, and String.class when the entry
	 * exists but holds no rich content.
	 */
	private Class<?> getContentType(
		final TreeNode node,
		final int metadataIndex) {

		Metadata mt = node.getMetadata(metadataIndex);
		if (mt == null) {
			return null;
		}

		RichContent content = mt.getContent();

		if (content == null) {
			return String.class;
		}

		return content.getClass();
	}

	/**
	 * マウスクリック時の処理を行うアダプタです。
	 * 
	 */
	private class MouseHandler extends MouseAdapter {

		private TreeNodePanel comp;

		public MouseHandler(final TreeNodePanel comp) {
			if (comp == null) {
				throw new IllegalArgumentException();
			}

			this.comp = comp;
		}

		@Override
		public void mouseClicked(final MouseEvent e) {
			TreeNode node = comp.getNode();
			// When no frame is found for the panel, the click is dropped.
			final TreeEditorFrame frame = TreeEditorFrame.getFrame(comp);
			if (frame == null) {
				return;
			}

			// The node is read from the panel at click time, so the frame gets the panel's current
			// node.
			frame.notifyMouseClicked(node, e);
		}
	}

	/**
	 * Gives editors access to the node's own content and text, as opposed to a metadata entry.
	 */
	private class NodeUserDocumentResolver
		implements UserDocumentResolver {

		public NodeUserDocumentResolver() {
		}

		public UserDocument resolve(final TreeNode node) {
			if (node == null) {
				throw new IllegalArgumentException();
			}

			RichContent content = node.getContent();
			if (content == null) {
				return null;
			}

			// Content that is not a UserDocument, such as an image or link, resolves to null
			// instead of failing.
			if (!(content instanceof UserDocument)) {
				return null;
			}

			return (UserDocument) content;
		}

		public String resolveText(final TreeNode node) {
			if (node == null) {
				throw new IllegalArgumentException();
			}

			return node.getText();
		}

		public void setContent(
			final TreeNode node,
			final UserDocument doc) {

			if (node == null || doc == null) {
				throw new IllegalArgumentException();
			}

			node.setContent(doc);
		}

		public void setText(
			final TreeNode node,
			final String text) {

			if (node == null || text == null) {
				throw new IllegalArgumentException();
			}

			node.setText(text);
		}

		public void requestFocus(
			final ITreeEditorPanel editorPanel,
			final TreeNode node) {

			if (node == null) {
				throw new IllegalArgumentException();
			}

			// A null node is an error, but a null editor panel is skipped without changing focus.
			if (editorPanel == null) {
				return;
			}

			OpUtils.setFocusedNode(editorPanel, node);
		}
	}

	/**
	 * The metadata index is fixed when the resolver is built, so every call reads and writes that
	 * one slot.
	 */
	private class MetadataUserDocumentResolver
		implements UserDocumentResolver {

		private int metadataIndex;

		public MetadataUserDocumentResolver(final int metadataIndex) {
			this.metadataIndex = metadataIndex;
		}

		public UserDocument resolve(final TreeNode node) {
			if (node == null) {
				throw new IllegalArgumentException();
			}

			Metadata mt = node.getMetadata(metadataIndex);
			if (mt == null) {
				return null;
			}

			RichContent content = mt.getContent();
			if (content == null) {
				return null;
			}

			if (!(content instanceof UserDocument)) {
				return null;
			}

			return (UserDocument) content;
		}

		public String resolveText(final TreeNode node) {
			if (node == null) {
				throw new IllegalArgumentException();
			}

			Metadata mt = node.getMetadata(metadataIndex);
			if (mt == null) {
				// Reads return null for a missing entry, but the write methods below throw
				// IllegalStateException in that case.
				return null;
			}

			return mt.getText();
		}

		public void setContent(
			final TreeNode node,
			final UserDocument doc) {

			if (node == null || doc == null) {
				throw new IllegalArgumentException();
			}

			Metadata mt = node.getMetadata(metadataIndex);
			if (mt == null) {
				throw new IllegalStateException();
			}

			mt.setContent(doc);
			// The changed entry is stored back at the same index through the node's setter.
			node.setMetadata(metadataIndex, mt);
		}

		public void setText(
			final TreeNode node,
			final String text) {

			if (node == null || text == null) {
				throw new IllegalArgumentException();
			}

			Metadata mt = node.getMetadata(metadataIndex);
			if (mt == null) {
				throw new IllegalStateException();
			}

			mt.setText(text);
			// As in setContent, the updated entry is written back to the node through setMetadata.
			node.setMetadata(metadataIndex, mt);
		}

		public void requestFocus(
			final ITreeEditorPanel editorPanel,
			final TreeNode node) {

			if (node == null) {
				throw new IllegalArgumentException();
			}

			if (editorPanel == null) {
				return;
			}

			// Passes the index so that focus moves to this metadata entry rather than to the
			// node's own content.
			OpUtils.setFocusedNode(
				editorPanel,
				node,
				metadataIndex);
		}
	}
}
