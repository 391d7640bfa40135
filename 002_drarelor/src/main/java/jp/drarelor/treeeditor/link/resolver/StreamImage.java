/*
 * Image target that reads the whole given stream into memory once. Each open then hands out a
 * fresh stream over the same bytes, so the image can be read any number of times.
 */
package jp.drarelor.treeeditor.link.resolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.link.TargetImage;

public class StreamImage implements TargetImage {

	private ByteArrayOutputStream bout;

	public StreamImage(InputStream in) throws IOException {
		if (in == null) throw new IllegalArgumentException();

		this.bout = new ByteArrayOutputStream();
		TreeNodeDataManager.copy(in, this.bout);
	}

	public boolean isValid() {
		return true;
	}

	public InputStream open() throws IOException {
		return new ByteArrayInputStream(bout.toByteArray());
	}

}
