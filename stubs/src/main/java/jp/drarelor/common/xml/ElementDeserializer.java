// Stand-in for jp.drarelor.common.xml.ElementDeserializer of the maker's own XML library (not available):
// the handler of one element while XMLDeserializer reads a document.
package jp.drarelor.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface ElementDeserializer {

	/**
	 * Returns the handler of a child element; throws to reject an element that is not allowed here.
	 */
	ElementDeserializer getChildElementDeserializer(String name, Attributes attributes) throws SAXException;

	/**
	 * The name of the element handled, or null for the document itself.
	 */
	String getElementName();

	/**
	 * The text directly inside the element, given once when the element ends.
	 */
	void readTextNode(String content) throws SAXException;

	/**
	 * Called when the element ends, after readTextNode.
	 */
	void endElement() throws SAXException;
}
