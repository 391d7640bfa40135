/*
 * Turns the lexer's token stream into a tree of Node objects, using a stack of open elements. The
 * listener registered for each tag is called as elements open and close. Text is attached to the
 * open element and fired under Node.TEXT_NODE. Every error message carries the lexer's current
 * line number.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * XMLLexerのトークンから要素の木を組み立て、タグごとのリスナを呼ぶパーサ。
 * タグ名"x"のリスナは開始タグで(属性のみ)、"_x"のリスナは終了タグで(子要素込み)呼ばれる。
 */
public class XMLParser {
	private XMLLexer lexer;
	/**
	 * One listener per tag name; registering the same tag again replaces the earlier one.
	 */
	private Map<String, TagEventListener> listeners = new HashMap<String, TagEventListener>();

	public XMLParser(InputStream in, String encoding) throws IOException {
		lexer = new XMLLexer(new ProgramBuffer(in, encoding));
	}

	public void addTagEventListener(String tag, TagEventListener listener) {
		listeners.put(tag, listener);
	}

	public void parse() throws IOException, ParserException {
		Stack<Node> stack = new Stack<Node>();
		for (;;) {
			int token = lexer.nextToken();
			if (token == XMLLexer.TT_EOF) {
				break;
			}
			if (token == XMLLexer.TT_TEXT) {
				String text = lexer.getString();
				// Whitespace-only text is dropped without creating a node or an event, and so is
				// any text outside every element.
				if (!stack.isEmpty() && text.trim().length() > 0) {
					TextNode node = new TextNode();
					node.setText(text);
					node.setLineNumber(lexer.getCurrentLineNumber());
					stack.peek().addChild(node);
					fire(Node.TEXT_NODE, node);
				}
				continue;
			}
			if (token != XMLLexer.TT_LPARA) {
				throw error("'<' expected");
			}
			token = lexer.nextToken();
			if (token == XMLLexer.TT_SLASH) {
				String name = word();
				expect(XMLLexer.TT_RPARA, "'>'");
				// An end tag must name the innermost open element; <a><b></a> fails at </a> with
				// "unmatched end tag </a>".
				if (stack.isEmpty() || !stack.peek().getName().equals(name)) {
					throw error("unmatched end tag </" + name + ">");
				}
				fire("_" + name, stack.pop());
				continue;
			}
			// The token after '<' was not a slash, so it is pushed back for word() to read as the
			// tag name.
			lexer.pushBack();
			Node node = new Node(word());
			node.setLineNumber(lexer.getCurrentLineNumber());
			for (;;) {
				token = lexer.nextToken();
				if (token == XMLLexer.TT_WORD) {
					String attr = lexer.getString();
					expect(XMLLexer.TT_EQUAL, "'='");
					expect(XMLLexer.TT_STRING, "attribute value");
					node.addAttr(attr, lexer.getString());
				} else if (token == XMLLexer.TT_SLASH || token == XMLLexer.TT_RPARA) {
					break;
				} else {
					throw error("bad attribute in <" + node.getName() + ">");
				}
			}
			// A top-level element has no parent node and is reached only through the listeners.
			if (!stack.isEmpty()) {
				stack.peek().addChild(node);
			}
			// Fired before any children are parsed, so this listener sees the attributes only.
			fire(node.getName(), node);
			// A self-closing tag fires its end listener at once and is never pushed.
			if (token == XMLLexer.TT_SLASH) {
				expect(XMLLexer.TT_RPARA, "'>'");
				fire("_" + node.getName(), node);
			} else {
				stack.push(node);
			}
		}
		if (!stack.isEmpty()) {
			throw error("<" + stack.peek().getName() + "> not closed");
		}
	}

	private String word() throws IOException, ParserException {
		expect(XMLLexer.TT_WORD, "tag name");
		return lexer.getString();
	}

	private void expect(int token, String what) throws IOException, ParserException {
		if (lexer.nextToken() != token) {
			throw error(what + " expected");
		}
	}

	private ParserException error(String message) {
		return new ParserException("line " + lexer.getCurrentLineNumber() + ": " + message);
	}

	private void fire(String tag, Node node) throws ParserException {
		TagEventListener listener = listeners.get(tag);
		if (listener == null) {
			return;
		}
		try {
			// A ParserException from a listener passes through unchanged and any other exception
			// is wrapped, so parse throws only IOException and ParserException.
			listener.action(node);
		} catch (ParserException e) {
			throw e;
		} catch (Exception e) {
			throw new ParserException(e);
		}
	}
}
