// Stand-in for jp.drarelor.common.xml.XMLWriter of the maker's own XML library (not available):
// writes elements, attributes and text as escaped XML, indented with tabs when pretty.
package jp.drarelor.common.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

public class XMLWriter {

	private final Writer out;
	private boolean pretty = false;
	/** names of the open elements */
	private final Deque<String> names = new ArrayDeque<String>();
	/** per open element: whether it has child elements */
	private final Deque<Boolean> hasChildren = new ArrayDeque<Boolean>();
	/** the start tag is written up to its attributes, its '>' not yet */
	private boolean tagOpen = false;

	public XMLWriter(Writer out) {
		this.out = out;
	}

	public void setPretty(boolean pretty) {
		this.pretty = pretty;
	}

	public void startElement(String name) throws IOException {
		closeTag();
		if (!names.isEmpty()) {
			hasChildren.pop();
			hasChildren.push(Boolean.TRUE);
			newLine(names.size());
		}
		out.write('<');
		out.write(name);
		names.push(name);
		hasChildren.push(Boolean.FALSE);
		tagOpen = true;
	}

	public void attribute(String name, String value) throws IOException {
		if (!tagOpen) {
			throw new IllegalStateException("attribute " + name + " after content");
		}
		out.write(' ');
		out.write(name);
		out.write("=\"");
		out.write(escape(value, true));
		out.write('"');
	}

	public void text(String text) throws IOException {
		closeTag();
		out.write(escape(text, false));
	}

	public void endElement() throws IOException {
		String name = names.pop();
		boolean children = hasChildren.pop();
		if (tagOpen) {
			out.write("/>");
			tagOpen = false;
		} else {
			if (children) {
				newLine(names.size());
			}
			out.write("</");
			out.write(name);
			out.write('>');
		}
		if (pretty && names.isEmpty()) {
			out.write('\n');
		}
	}

	public void flush() throws IOException {
		out.flush();
	}

	private void closeTag() throws IOException {
		if (tagOpen) {
			out.write('>');
			tagOpen = false;
		}
	}

	private void newLine(int depth) throws IOException {
		if (pretty) {
			out.write('\n');
			for (int i = 0; i < depth; i++) {
				out.write('\t');
			}
		}
	}

	private static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append(attribute ? "&quot;" : "\""); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
