// Stand-in for jp.drarelor.common.xml.XMLDeserializer of the maker's own XML library (not available):
// reads a document with the JDK's SAX parser and hands each element to the ElementDeserializer
// its parent's handler returns (the root handler is given for the document itself).
package jp.drarelor.common.xml;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDeserializer {

	public void deserialize(InputSource source, ElementDeserializer documentDeserializer)
			throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// never fetch an external DTD
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.newSAXParser().parse(source, new Handler(documentDeserializer));
	}

	private static class Handler extends DefaultHandler {
		private final Deque<ElementDeserializer> deserializers = new ArrayDeque<ElementDeserializer>();
		private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

		Handler(ElementDeserializer documentDeserializer) {
			deserializers.push(documentDeserializer);
			texts.push(new StringBuilder());
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			ElementDeserializer child = deserializers.peek().getChildElementDeserializer(qName, attributes);
			if (child == null) {
				throw new SAXException("unknown element: " + qName);
			}
			deserializers.push(child);
			texts.push(new StringBuilder());
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			texts.peek().append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			ElementDeserializer deserializer = deserializers.pop();
			StringBuilder text = texts.pop();
			if (text.length() > 0) {
				deserializer.readTextNode(text.toString());
			}
			deserializer.endElement();
		}
	}
}
