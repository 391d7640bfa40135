/*
 * Writes an XML document by passing an ElementSerializer a root writer built on an XMLWriter,
 * which gets this object's pretty-print setting. The stream overload encodes as UTF-8 and writes a
 * declaration. The Writer overload writes a declaration naming the given encoding, then closes the
 * writer. The StringWriter overload writes no declaration and closes the writer. Each overload
 * flushes the root writer and then the underlying writer once the element serializer returns.
 */
package jp.drarelor.common.xml;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

public class XMLSerializer {

	/**
	 * A negative size, the default, keeps the buffered class's default capacity; any other value
	 * is passed as the capacity.
	 */
	private int buffferSize = -1;
	private boolean pretty = true;

	public void setPretty(boolean pretty) {
		this.pretty = pretty;
	}

	public boolean isPretty() {
		return pretty;
	}

	public void setBuffferSize(int buffferSize) {
		this.buffferSize = buffferSize;
	}

	public void serialize(OutputStream os, ElementSerializer elementSerializer) throws IOException {
		BufferedOutputStream bos = null;
		if (buffferSize < 0) {
			bos = new BufferedOutputStream(os);
		} else {
			bos = new BufferedOutputStream(os, buffferSize);
		}

		// The declaration goes through this writer first, so it comes before anything the element
		// serializer emits.
		Writer writer = new OutputStreamWriter(bos, "UTF-8");
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

		XMLWriter xmlWriter = new XMLWriter(writer);
		xmlWriter.setPretty(pretty);
		XMLSerializerWriterImpl rootWriter = new XMLSerializerWriterImpl(xmlWriter);
		elementSerializer.serialize(rootWriter);
		rootWriter.flush();
		writer.flush();
	}

	public void serialize(Writer writer, ElementSerializer elementSerializer, String encoding) throws IOException {
		BufferedOutputStream bos = null;
		BufferedWriter bufferedWriter = null;
		try {
			if (buffferSize < 0) {
				bufferedWriter = new BufferedWriter(writer);
			} else {
				bufferedWriter = new BufferedWriter(writer, buffferSize);
			}
			bufferedWriter.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
			// The XMLWriter writes to the raw writer rather than the buffered one, so this flush
			// is needed to put the declaration ahead of the elements.
			bufferedWriter.flush();

			XMLWriter xmlWriter = new XMLWriter(writer);
			xmlWriter.setPretty(pretty);
			XMLSerializerWriterImpl rootWriter = new XMLSerializerWriterImpl(xmlWriter);
			elementSerializer.serialize(rootWriter);
			rootWriter.flush();
			writer.flush();
		} finally {
			if (writer != null)
				writer.close();
			else if (bos != null)
				bos.close();
		}
	}

	public void serialize(StringWriter writer, ElementSerializer elementSerializer) throws IOException {
		BufferedOutputStream bos = null;
		try {
			XMLWriter xmlWriter = new XMLWriter(writer);
			xmlWriter.setPretty(pretty);
			XMLSerializerWriterImpl rootWriter = new XMLSerializerWriterImpl(xmlWriter);
			elementSerializer.serialize(rootWriter);
			rootWriter.flush();
			writer.flush();
		} finally {
			if (writer != null)
				writer.close();
			else if (bos != null)
				bos.close();
		}
	}
}
