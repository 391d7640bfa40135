// Stand-in for jp.drarelor.common.xml.TextElementDeserializer of the maker's own XML library (not available):
// the handler of an element that holds only text.
package jp.drarelor.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class TextElementDeserializer implements ElementDeserializer {

	private final String elementName;

	public TextElementDeserializer(String elementName) {
		this.elementName = elementName;
	}

	public ElementDeserializer getChildElementDeserializer(String name, Attributes attributes) throws SAXException {
		throw new SAXException("element " + name + " not allowed in " + elementName);
	}

	public String getElementName() {
		return elementName;
	}

	public abstract void readTextNode(String content) throws SAXException;

	public void endElement() throws SAXException {
	}
}
