// Stand-in for jp.drarelor.common.xml.ElementSerializer of the maker's own XML library (not available):
// writes one element's attributes and content (see XMLSerializer).
package jp.drarelor.common.xml;

import java.io.IOException;

public interface ElementSerializer {

	void serialize(XMLSerializerWriterImpl writer) throws IOException;
}
