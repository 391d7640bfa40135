/*
 * A tree node's content made of a content type string, named binary data held in a DataStore, and
 * named values kept in memory. dataNames maps each logical name to the physical name that
 * DataStore.save returns, and openData and dispose go through that map to reach the stored data.
 * addData and putValue update the maps and then call notifyChanged. copyContent and importContent
 * build a second document by re-reading every data item from one store and saving it into another,
 * then copying the values across.
 */
package jp.drarelor.treeeditor.userdocument;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.drarelor.treeeditor.AbstractRichContent;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * ユーザー独自の文書。
 */
public class UserDocument extends AbstractRichContent implements RichContent {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ。
	 *
	 * @param contentType コンテントのタイプ文字列。
	 */
	public UserDocument(final String contentType) {
		// Unlike the no-argument constructor, which leaves the type null until setContentType is
		// called, this one refuses a null type.
		if (contentType == null) {
			throw new IllegalArgumentException();
		}
		this.contentType = contentType;
		this.dataNames = new HashMap<String, String>();
		this.valueMap = new HashMap<String, Object>();
	}

	/**
	 * コンストラクタ。
	 */
	public UserDocument() {
		this.contentType = null;
		this.dataNames = new HashMap<String, String>();
		this.valueMap = new HashMap<String, Object>();
	}

	@Override
	public void dispose(final DataStore dataStore) {
		if (dataStore == null) {
			throw new IllegalArgumentException();
		}
		// Removes stored data by physical name, that is by the map's values; the maps themselves
		// are left as they are.
		for (final String dataName: this.dataNames.values()) {
			dataStore.remove(dataName);
		}
	}

	@Override
	public RichContent copyContent(final DataStore sourceStore, final DataStore destStore) throws IOException {
		if (sourceStore == null || destStore == null) {
			throw new IllegalArgumentException();
		}
		// The copy keeps the same logical names, but each item is read from sourceStore and saved
		// anew into destStore, so its physical name is whatever destStore.save returns.
		final UserDocument doc = new UserDocument(this.contentType);
		for (final String dataName: this.dataNames.keySet()) {
			InputStream in = null;
			try {
				in = sourceStore.load(this.dataNames.get(dataName));
				doc.addData(dataName, in, destStore);
			} finally {
				// Each stream is closed even when loading or saving fails; the exception then
				// propagates and no document is returned.
				TreeNodeDataManager.close(in);
				in = null;
			}
		}
		// Value objects are put by reference into the new document, each through putValue, which
		// calls notifyChanged on it.
		for (final String key: this.valueMap.keySet()) {
			doc.putValue(key, this.valueMap.get(key));
		}
		return doc;
	}

	@Override
	public RichContent importContent(final TreeNode context, final DataStore sourceStore, final DataStore destStore)
			throws IOException {
		if (context == null || sourceStore == null || destStore == null) {
			throw new IllegalArgumentException();
		}
		// Unlike copyContent, the new document comes from the factory the context gives for
		// UserDocument, called with the content type as its single argument; any other kind of
		// result is a state error.
		final RichContentFactory factory = context.getRichContentFactory(UserDocument.class);
		final RichContent content = factory.create(destStore, new Object[]{this.contentType});
		if (!(content instanceof UserDocument)) {
			throw new IllegalStateException();
		}
		final UserDocument doc = (UserDocument)content;
		for (final String dataName: this.dataNames.keySet()) {
			InputStream in = null;
			try {
				in = sourceStore.load(this.dataNames.get(dataName));
				doc.addData(dataName, in, destStore);
			} finally {
				TreeNodeDataManager.close(in);
				in = null;
			}
		}
		for (final String key: this.valueMap.keySet()) {
			doc.putValue(key, this.valueMap.get(key));
		}
		return doc;
	}

	/**
	 * コンテントのタイプを取得する。
	 *
	 * @return コンテントのタイプ。
	 */
	public String getContentType() {
		return this.contentType;
	}

	/**
	 * データ名Mapを取得する。
	 *
	 * @return 論理名に対応する物理名のMap。
	 */
	public Map<String, String> getDataNames() {
		// Returns the live map, so changes made through it do not call notifyChanged.
		return this.dataNames;
	}

	/**
	 * 値名に対応するの値のMapを取得する。
	 * 
	 * @return 値名に対応するの値のMap。
	 */
	public Map<String, Object> getValueMap() {
		return this.valueMap;
	}

	/**
	 * コンテントのタイプを設定する。
	 *
	 * @param contentType コンテントのタイプ。
	 */
	public void setContentType(final String contentType) {
		this.contentType = contentType;
	}

	/**
	 * データ名Mapを設定する。
	 *
	 * @param dataNames 論理名に対応する物理名のMap。
	 */
	public void setDataNames(final Map<String, String> dataNames) {
		// A null map is replaced by a new empty one so the other methods never meet null; a given
		// map is kept, not copied.
		if (dataNames == null) {
			this.dataNames = new HashMap<String, String>();
		} else {
			this.dataNames = dataNames;
		}
	}

	/**
	 * 値名に対応するの値のMapを設定する。
	 * 
	 * @param valueMap 値名に対応するの値のMap。
	 */
	public void setValueMap(final Map<String, Object> valueMap) {
		if (valueMap == null) {
			this.valueMap = new HashMap<String, Object>();
		} else {
			this.valueMap = valueMap;
		}
	}

	/**
	 * 論理データ名を列挙する。
	 * 
	 * @return 論理データ名のIterable。
	 */
	public Iterable<String> dataKeys() {
		return this.dataNames.keySet();
	}

	/**
	 * データを保存する。
	 *
	 * @param name 論理名。
	 * @param in データの入力元ストリーム。
	 * @param destStore データの保存先。
	 * @throws IOException I/O例外が発生した場合。
	 */
	public void addData(final String name, final InputStream in, final DataStore destStore) throws IOException {
		if (name == null || in == null || destStore == null) {
			throw new IllegalArgumentException();
		}
		// Wraps the stream in a buffer, saves it under the logical name, and records the returned
		// physical name, replacing any entry for the same logical name.
		this.dataNames.put(name, destStore.save(name, new BufferedInputStream(in)));
		notifyChanged();
	}

	/**
	 * データを開く。
	 * 使用後、{@link TreeNodeDataManager#close(InputStream)} でストリームを閉じなければならない。
	 *
	 * @param name 論理名。
	 * @param sourceStore データの格納元。
	 * @return 生成されたストリーム。
	 * @throws IOException I/O例外が発生した場合。
	 */
	public InputStream openData(final String name, final DataStore sourceStore) throws IOException {
		if (name == null || sourceStore == null) {
			throw new IllegalArgumentException();
		}
		// A logical name with no entry looks up null, which is passed to load as it is.
		return sourceStore.load(this.dataNames.get(name));
	}

	/**
	 * 付随値名を列挙する。
	 * 
	 * @return 付随値名のIterable。
	 */
	public Iterable<String> valueKeys() {
		return this.valueMap.keySet();
	}

	/**
	 * 付随値を設定する。
	 * 
	 * @param name 付随値名。
	 * @param value 付随値。
	 */
	public void putValue(final String name, final Object value) {
		if (name == null) {
			throw new IllegalArgumentException();
		}
		// A null value is stored like any other, so getValue cannot tell it from a name never set.
		this.valueMap.put(name, value);
		notifyChanged();
	}

	/**
	 * 付随値を取得する。
	 * 
	 * @param name 付随値名。
	 * @return 付随値。
	 */
	public Object getValue(final String name) {
		if (name == null) {
			throw new IllegalArgumentException();
		}
		return this.valueMap.get(name);
	}

	/**
	 * The content type is what UserDocumentTypeManager matches against type descriptions to pick
	 * the type that handles this document.
	 */
	private String contentType;
	private Map<String, String> dataNames;
	private Map<String, Object> valueMap;
}
