/*
 * Immutable description of a document type. Content type and name are required; the description
 * may be null. toString returns only the name, which is what Swing lists and combo boxes display
 * for such an item.
 */
package jp.drarelor.treeeditor.userdocument;

/**
 * ユーザドキュメントの種類の説明です。
 */
public class UserDocumentTypeDescription {

	private final String contentType;
	private final String name;
	private final String description;

	/**
	 * @param contentType コンテントタイプ (例: "text/html")
	 * @param name 表示名
	 * @param description 説明
	 */
	public UserDocumentTypeDescription(String contentType, String name, String description) {
		if (contentType == null || name == null) {
			throw new IllegalArgumentException();
		}
		this.contentType = contentType;
		this.name = name;
		this.description = description;
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return name;
	}
}
