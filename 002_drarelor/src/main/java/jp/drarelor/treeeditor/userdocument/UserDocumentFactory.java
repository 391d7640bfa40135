/*
 * Builds an empty UserDocument whose content type is the single element of values. The store is
 * only checked for null, and a values array of any other length is rejected.
 */
package jp.drarelor.treeeditor.userdocument;

import java.io.IOException;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;

public class UserDocumentFactory implements RichContentFactory {
	@Override
	public RichContent create(final DataStore context, final Object[] values) throws IOException {
		if (context == null || values == null) {
			throw new IllegalArgumentException();
		}
		if (values.length != 1) {
			throw new IllegalArgumentException();
		}
		final String contentType = (String)values[0];
		return new UserDocument(contentType);
	}
}
