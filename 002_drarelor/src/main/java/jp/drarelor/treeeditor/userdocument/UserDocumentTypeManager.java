/*
 * Aggregates a list of UserDocumentType objects and acts as one type itself, forwarding each
 * per-content-type call to the first registered type whose descriptions list that content type.
 * Registration order therefore decides which type wins when two describe the same content type.
 * When none matches, findType falls back to DefaultType, which returns the cell's text as it is, a
 * label naming the unsupported type, a NullOperator and a null initializer. getDescriptions merges
 * every type's list, and installJSTreeNode lets each type install in turn.
 */
package jp.drarelor.treeeditor.userdocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import jp.drarelor.treeeditor.ITreeEditorFrame;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.userdocument.combobox.ComboBoxType;
import jp.drarelor.treeeditor.userdocument.richeditor.RichEditorType;

import org.mozilla.javascript.ScriptableObject;

/**
 * ユーザー文書のタイプをアグリゲートするオブジェクト。
 */
public class UserDocumentTypeManager implements UserDocumentType {
	/**
	 * デフォルトの設定を適用する。
	 *
	 * @return デフォルトの設定を適用した型アグリゲーションオブジェクト。
	 */
	public static UserDocumentTypeManager createDefault() {
		// Registers the built-in types in this order, so the rich editor type wins over the combo
		// box type for any content type both describe.
		final UserDocumentTypeManager r = new UserDocumentTypeManager();
		r.add(new RichEditorType());
		r.add(new ComboBoxType());
		return r;
	}

	public UserDocumentTypeManager() {
		this.types = new ArrayList<UserDocumentType>();
	}

	/**
	 * 識別タイプを追加する。
	 *
	 * @param type 識別タイプ。
	 */
	public void add(final UserDocumentType type) {
		if (type == null) {
			throw new IllegalArgumentException();
		}
		this.types.add(type);
	}

	/**
	 * 指定した位置に識別タイプを追加する。
	 *
	 * @param index 位置。
	 * @param type 識別タイプ。
	 */
	public void add(final int index, final UserDocumentType type) {
		if (type == null) {
			throw new IllegalArgumentException();
		}
		// Placing a type ahead of others lets it win lookups; an index outside 0..size makes the
		// list throw IndexOutOfBoundsException.
		this.types.add(index, type);
	}

	/**
	 * 識別タイプの登録をキャンセルする。
	 *
	 * @param type 識別タイプ。
	 */
	public void remove(final UserDocumentType type) {
		if (type == null) {
			throw new IllegalArgumentException();
		}
		// Removes the first registered entry equal to type; a type that was never registered is
		// ignored.
		this.types.remove(type);
	}

	@Override
	public List<UserDocumentTypeDescription> getDescriptions() {
		// Collects the descriptions of all types in registration order, keeping only the first of
		// any that are equal by equals.
		final List<UserDocumentTypeDescription> r = new ArrayList<UserDocumentTypeDescription>();
		for (final UserDocumentType type: this.types) {
			for (final UserDocumentTypeDescription desc: type.getDescriptions()) {
				if (r.contains(desc)) {
					continue;
				}
				r.add(desc);
			}
		}
		return r;
	}

	@Override
	public UserDocumentTypeDescription getDescription(final String contentType) {
		for (final UserDocumentType type: this.types) {
			for (final UserDocumentTypeDescription desc: type.getDescriptions()) {
				// Returns the first matching description in registration order; unlike findType
				// there is no fallback, so a miss gives null.
				if (desc.getContentType().equals(contentType)) {
					return desc;
				}
			}
		}
		return null;
	}

	@Override
	public UserDocumentInitializer doInitialize(final String contentType, final ITreeEditorFrame ownerFrame,
			final Cell baseNode) throws IOException {
		if (contentType == null || ownerFrame == null || baseNode == null) {
			throw new IllegalArgumentException();
		}
		// An unknown content type reaches DefaultType, which returns null instead of an
		// initializer.
		return findType(contentType).doInitialize(contentType, ownerFrame, baseNode);
	}

	@Override
	public String asText(final TreeEditorContext context, final Cell sourceNode) throws IOException {
		if (context == null || sourceNode == null) {
			throw new IllegalArgumentException();
		}
		final RichContent content = sourceNode.getContent();
		// Cells with no content, or with content that is not a UserDocument, fall back to their
		// plain text; only user documents are dispatched by content type.
		if (content == null) {
			return sourceNode.getText();
		}
		if (!(content instanceof UserDocument)) {
			return sourceNode.getText();
		}
		final UserDocument doc = (UserDocument)content;
		final String contentType = doc.getContentType();
		// A UserDocument whose type was never set passes null to findType, which raises
		// IllegalArgumentException.
		return findType(contentType).asText(context, sourceNode);
	}

	@Override
	public JComponent createComponent(final TreeEditorContext context, final ITreeEditorFrame ownerFrame,
			final TreeEditorPanel editorPanel, final TreeNodePanel nodePanel, final Integer metadataIndex,
			final UserDocumentResolver documentResolver, final boolean editable, final boolean textEditable) {
		if (context == null || ownerFrame == null || editorPanel == null || nodePanel == null ||
				documentResolver == null) {
			throw new IllegalArgumentException();
		}
		// The document is resolved from the panel's node before dispatch, and its content type
		// picks the type that builds the component; metadataIndex may be null and is passed on
		// unchecked.
		final UserDocument document = documentResolver.resolve(nodePanel.getNode());
		return findType(document.getContentType()).createComponent(context, ownerFrame, editorPanel, nodePanel,
				metadataIndex, documentResolver, editable, textEditable);
	}

	@Override
	public void installJSTreeNode(final TreeEditorContext context, final ScriptableObject treeNode) {
		if (context == null || treeNode == null) {
			throw new IllegalArgumentException();
		}
		// Unlike the other methods, this goes to every registered type, in registration order, and
		// all of them install into the same JavaScript object.
		for (final UserDocumentType type: this.types) {
			type.installJSTreeNode(context, treeNode);
		}
	}

	@Override
	public ValueOperator getOperator(final String contentType, final TreeEditorContext context) {
		if (contentType == null || context == null) {
			throw new IllegalArgumentException();
		}
		// An unknown content type gets a NullOperator from DefaultType.
		return findType(contentType).getOperator(contentType, context);
	}

	/**
	 * 指定したコンテントタイプを定義するユーザー文書定義を取得する。
	 *
	 * @param contentType コンテントタイプ名。
	 * @return ユーザー文書定義。対応する定義がない場合はデフォルトのタイプ。
	 */
	public UserDocumentType findType(final String contentType) {
		if (contentType == null) {
			throw new IllegalArgumentException();
		}
		// The first type in list order whose descriptions include the content type wins; on a miss
		// a new DefaultType is created each time rather than cached.
		for (final UserDocumentType type: this.types) {
			for (final UserDocumentTypeDescription desc: type.getDescriptions()) {
				if (desc.getContentType().equals(contentType)) {
					return type;
				}
			}
		}
		return new DefaultType();
	}

	/**
	 * 対応するコンテントタイプが存在しない場合のデフォルトのタイプ。
	 */
	private class DefaultType implements UserDocumentType {
		/**
		 * コンストラクタ。
		 */
		public DefaultType() {
		}

		@Override
		public List<UserDocumentTypeDescription> getDescriptions() {
			return new ArrayList<UserDocumentTypeDescription>();
		}

		@Override
		public UserDocumentTypeDescription getDescription(final String contentType) {
			if (contentType == null) {
				throw new IllegalArgumentException();
			}
			return null;
		}

		@Override
		public UserDocumentInitializer doInitialize(final String contentType, final ITreeEditorFrame ownerFrame,
				final Cell baseNode) {
			if (contentType == null || ownerFrame == null || baseNode == null) {
				throw new IllegalArgumentException();
			}
			// There is no initializer for an unknown type, so callers receive null.
			return null;
		}

		@Override
		public String asText(final TreeEditorContext context, final Cell sourceNode) throws IOException {
			if (context == null || sourceNode == null) {
				throw new IllegalArgumentException();
			}
			return sourceNode.getText();
		}

		@Override
		public JComponent createComponent(final TreeEditorContext context, final ITreeEditorFrame ownerFrame,
				final TreeEditorPanel editorPanel, final TreeNodePanel nodePanel, final Integer metadataIndex,
				final UserDocumentResolver documentResolver, final boolean editable, final boolean textEditable) {
			if (context == null || ownerFrame == null || editorPanel == null || nodePanel == null ||
					documentResolver == null) {
				throw new IllegalArgumentException();
			}
			final UserDocument document = documentResolver.resolve(nodePanel.getNode());
			// Shows the unsupported type name in a label instead of an editor; the resolver has to
			// return a document here, because its type goes into the label text.
			return new JLabel("サポートされていないコンテント: " + document.getContentType());
		}

		@Override
		public void installJSTreeNode(final TreeEditorContext context, final ScriptableObject treeNode) {
			// Only checks its arguments and adds nothing to the JavaScript object.
			if (context == null || treeNode == null) {
				throw new IllegalArgumentException();
			}
		}

		@Override
		public ValueOperator getOperator(final String contentType, final TreeEditorContext context) {
			if (contentType == null || context == null) {
				throw new IllegalArgumentException();
			}
			// The fallback operator never combines cells.
			return new NullOperator();
		}
	}

	/**
	 * 識別タイプのリスト。
	 */
	private List<UserDocumentType> types;
}
