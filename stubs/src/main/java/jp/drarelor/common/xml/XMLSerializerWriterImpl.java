// Stand-in for jp.drarelor.common.xml.XMLSerializerWriterImpl of the maker's own XML library (not available):
// what an ElementSerializer writes through; each element's content is written by its own ElementSerializer.
package jp.drarelor.common.xml;

import java.io.IOException;

public class XMLSerializerWriterImpl {

	private final XMLWriter writer;

	public XMLSerializerWriterImpl(XMLWriter writer) {
		this.writer = writer;
	}

	/**
	 * Writes the element <code>name</code>; <code>content</code> (may be null) writes its attributes and content.
	 */
	public void writeElement(String name, ElementSerializer content) throws IOException {
		writer.startElement(name);
		if (content != null) {
			content.serialize(this);
		}
		writer.endElement();
	}

	/**
	 * Adds an attribute to the element being written; only before its content.
	 */
	public void writeAttribute(String name, String value) throws IOException {
		writer.attribute(name, value);
	}

	public void writeText(String text) throws IOException {
		writer.text(text);
	}

	public void flush() throws IOException {
		writer.flush();
	}
}
