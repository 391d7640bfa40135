/*
 * Extends the HTML editor kit to read and write node text as reduced HTML, and to map document
 * offsets to paragraph and column positions. Reading runs the normal parser, then replaces CSS
 * font-size, color and background-color on each run with the kit's own attribute objects. Writing
 * walks the body's paragraphs and emits each run with its inline tags and one sorted span style.
 * Offsets become positions by counting characters from the paragraph start, skipping the dummy. A
 * display scale reaches the screen through a view factory whose inline views enlarge their fonts.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

/**
 * ノードのリッチテキストを読み書きするエディタキットです。
 * <p>
 * HTML は段落ごとに <code>&lt;p style="margin: 0px"&gt;…&lt;/p&gt;</code>、書式は
 * <code>&lt;span style="font-size: 20.0pt;"&gt;</code> の形で書き出します。
 * 読み込んだ文書では、文字の大きさと色を {@link CSSFontSizePt}、{@link CSSForegroundColor}、
 * {@link CSSBackgroundColor} の属性で持ちます。
 * 文書の先頭の "\n" (head 部分) はどの段落にも属さず、段落の末尾の "\n" が段落の区切りです。
 * キャレット位置は段落の番号と段落内の文字数 ({@link RichEditorCaretPosition}) に変換できます。
 * ダミースペース (U+FEFF) は文字数に数えません。
 */
public class RichEditorKit extends HTMLEditorKit {

	private static final long serialVersionUID = 1L;

	private static final String PARAGRAPH_BEGIN = "<p style=\"margin: 0px\">";
	private static final String PARAGRAPH_END = "</p>";
	/**
	 * Marker character that the length, counting, plain-text and conversion helpers skip, so it
	 * never counts as content.
	 */
	private static final char DUMMY = '\uFEFF';

	/**
	 * Font multiplier for display; 1.0 skips font derivation entirely.
	 */
	private double scale;
	/**
	 * Set only between install and deinstall, so setScale relays out only while the kit is
	 * attached; transient keeps the component out of the kit's serialized form.
	 */
	private transient JEditorPane editor;
	/**
	 * One factory per kit; its views are inner classes and read this kit's current scale on each
	 * font request.
	 */
	private final ViewFactory factory;

	public RichEditorKit() {
		this.scale = 1.0;
		this.editor = null;
		this.factory = new ScaledFactory();
	}

	// ---------------------------------------------------------------- 変換

	/**
	 * テキストを HTML の本文として書ける形にします。空白は &amp;#x20; として残します。
	 *
	 * @param text テキスト
	 * @return 文字参照にしたテキスト
	 */
	public static String toEntityRef(String text) {
		if (text == null) {
			throw new IllegalArgumentException();
		}
		// Besides the markup specials, space, tab, no-break space and the dummy are written as
		// references so the parser keeps them; for example, two spaces between a and b become two
		// &#x20; references.
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case ' ': buf.append("&#x20;"); break;
			case '\t': buf.append("&#x9;"); break;
			case '\u00a0': buf.append("&nbsp;"); break;
			case DUMMY: buf.append("&#xFEFF;"); break;
			default: buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * 位置の文字が段落の区切り ("\n") かを返します。
	 */
	public static boolean isLineSeparator(StyledDocument doc, int pos) throws BadLocationException {
		if (doc == null) {
			throw new IllegalArgumentException();
		}
		// Out-of-range positions answer false instead of throwing, so callers may probe past
		// either end.
		if (pos < 0 || pos >= doc.getLength()) {
			return false;
		}
		return doc.getText(pos, 1).equals("\n");
	}

	/**
	 * 文書の末尾のダミースペースを除いた長さを返します。
	 */
	public static int getActualLength(Document doc) {
		if (doc == null) {
			throw new IllegalArgumentException();
		}
		int len = doc.getLength();
		try {
			// Only dummies at the very end are dropped: text ab followed by two dummies has length
			// 4 and actual length 2, while a dummy between characters still counts.
			while (len > 0 && doc.getText(len - 1, 1).charAt(0) == DUMMY) {
				len--;
			}
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
		return len;
	}

	/**
	 * 文書に文字がない (空の 1 行だけの) ときは、その行の位置を返します。
	 *
	 * @return 空の行の位置。文字があれば null
	 */
	public static Integer checkEmptyLine(StyledDocument doc) {
		if (doc == null) {
			throw new IllegalArgumentException();
		}
		List<Element> paragraphs = getParagraphs(doc);
		// With no paragraph there is no line to report.
		if (paragraphs.isEmpty()) {
			return null;
		}
		try {
			// Swing keeps one implied final newline beyond getLength(), so a single empty
			// paragraph gives empty plain text and returns its start. Two empty paragraphs give
			// one newline and null.
			if (plainText(doc, 0, doc.getLength()).length() > 0) {
				return null;
			}
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
		return paragraphs.get(0).getStartOffset();
	}

	/**
	 * 本文の文字要素を開始位置ごとに集めます。
	 *
	 * @param start この位置から始まる要素を集める
	 * @param doc 文書
	 * @param elems 結果 (開始位置 → その位置から始まる要素)
	 */
	public static void getRunElements(int start, StyledDocument doc,
			HashMap<Integer, List<HTMLDocument.RunElement>> elems) {
		if (doc == null || elems == null) {
			throw new IllegalArgumentException();
		}
		for (Element paragraph : getParagraphs(doc)) {
			for (int i = 0; i < paragraph.getElementCount(); i++) {
				Element child = paragraph.getElement(i);
				// Only runs that are direct children of a paragraph and start at or after start
				// are collected; a run that begins before start is skipped even if it reaches past
				// it.
				if (!(child instanceof HTMLDocument.RunElement) || child.getStartOffset() < start) {
					continue;
				}
				List<HTMLDocument.RunElement> list = elems.get(child.getStartOffset());
				if (list == null) {
					list = new ArrayList<HTMLDocument.RunElement>();
					elems.put(child.getStartOffset(), list);
				}
				list.add((HTMLDocument.RunElement) child);
			}
		}
	}

	/**
	 * 要素の終了位置の最小値を返します。
	 */
	public static int getMinEndOffset(List<HTMLDocument.RunElement> elems) {
		if (elems == null || elems.isEmpty()) {
			throw new IllegalArgumentException();
		}
		// The result is the smallest end among the runs; ends of 7, 5 and 9 give 5.
		int min = Integer.MAX_VALUE;
		for (HTMLDocument.RunElement elem : elems) {
			min = Math.min(min, elem.getEndOffset());
		}
		return min;
	}

	/**
	 * 要素を表示しているグリフのビューを返します。
	 *
	 * @param source エディタ
	 * @param elements 対象の要素
	 * @param text 対象の文字列 (参照しない)
	 * @param attrs 対象の属性 (参照しない)
	 */
	public static List<GlyphView> getRelatedViews(JTextComponent source, List<Element> elements,
			String text, AttributeSet attrs) {
		if (source == null || elements == null) {
			throw new IllegalArgumentException();
		}
		List<GlyphView> views = new ArrayList<GlyphView>();
		// Walks every view from the UI's root view and keeps glyph views whose element is in the
		// list, in view-tree order.
		collectViews(source.getUI().getRootView(source), elements, views);
		return views;
	}

	/**
	 * 要素の表示に使われているフォントを返します。表示がまだなければ属性から求めます。
	 */
	public static List<Font> getRelatedFonts(JTextComponent source, List<Element> elements,
			String text, AttributeSet attrs) {
		List<Font> fonts = new ArrayList<Font>();
		for (GlyphView view : getRelatedViews(source, elements, text, attrs)) {
			fonts.add(view.getFont());
		}
		// Fonts from views come from the scaled inline views and already include the display
		// scale. The attribute fallback, used only when no matching view exists yet, gives the
		// unscaled font.
		if (fonts.isEmpty() && attrs != null && source.getDocument() instanceof StyledDocument) {
			fonts.add(((StyledDocument) source.getDocument()).getFont(attrs));
		}
		return fonts;
	}

	// ---------------------------------------------------------------- インスタンス

	public double getScale() {
		return scale;
	}

	/**
	 * 表示倍率を設定します。文字の大きさに掛けて表示します。
	 *
	 * @return 倍率が変わったら true
	 */
	public boolean setScale(double scale) {
		if (scale <= 0.0) {
			throw new IllegalArgumentException();
		}
		// Exact comparison: setting the current value returns false and skips the relayout.
		if (scale == this.scale) {
			return false;
		}
		this.scale = scale;
		// When the kit is not installed, the new scale is only stored and is applied the next time
		// views ask for fonts.
		if (editor != null) {
			relayout(editor);
		}
		return true;
	}

	@Override
	public void install(JEditorPane c) {
		super.install(c);
		// Remembered after the base install so setScale can relay out this editor; deinstall
		// clears it again.
		editor = c;
	}

	@Override
	public void deinstall(JEditorPane c) {
		super.deinstall(c);
		editor = null;
	}

	@Override
	public ViewFactory getViewFactory() {
		return factory;
	}

	@Override
	public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException {
		super.read(in, doc, pos);
		// Conversion runs after the whole input is parsed and scans the entire document from
		// offset 0, not just the inserted range.
		if (doc instanceof StyledDocument) {
			convertStyles((StyledDocument) doc);
		}
	}

	@Override
	public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
		if (!(doc instanceof StyledDocument)) {
			// Documents that are not styled fall back to the base HTML writer.
			super.write(out, doc, pos, len);
			return;
		}
		int end = pos + len;
		StringBuilder buf = new StringBuilder();
		for (Element paragraph : getParagraphs((StyledDocument) doc)) {
			int pEnd = paragraph.getEndOffset() - 1; // 段落末尾の区切りは書かない
			if (paragraph.getStartOffset() > end || paragraph.getEndOffset() <= pos) {
				continue;
			}
			buf.append(PARAGRAPH_BEGIN);
			for (int i = 0; i < paragraph.getElementCount(); i++) {
				Element run = paragraph.getElement(i);
				int s = Math.max(run.getStartOffset(), pos);
				// Each run is clipped to the range and to the paragraph separator. For a paragraph
				// 10..16 holding hello and its newline, with pos 12 and len 10, the run writes llo
				// from 12 to 15.
				int e = Math.min(Math.min(run.getEndOffset(), end), pEnd);
				if (s >= e) {
					continue;
				}
				writeRun(buf, run.getAttributes(), doc.getText(s, e - s));
			}
			buf.append(PARAGRAPH_END);
		}
		// The output holds only paragraph markup, with no html or body wrapper, and is written in
		// one call.
		out.write(buf.toString());
	}

	/**
	 * 範囲の本文をテキストにします。ダミースペースは除き、段落の区切りは "\n" にします。
	 */
	public String asPlainText(Document doc, int pos, int len) throws BadLocationException {
		if (doc == null) {
			throw new IllegalArgumentException();
		}
		return plainText(doc, pos, len);
	}

	public HTMLContent parseContent(Document doc, String plainText, String html, int caret) throws IOException {
		// The int caret becomes a paragraph position first; outside every paragraph it is null,
		// and the null is passed on as the caret.
		return parseContent(doc, plainText, html, convertCaretPosition(doc, caret));
	}

	/**
	 * 編集内容を比較・保存用の形にします。
	 *
	 * @throws IOException HTML が読めない場合
	 */
	public HTMLContent parseContent(Document doc, String plainText, String html, RichEditorCaretPosition caret)
			throws IOException {
		if (doc == null) {
			throw new IllegalArgumentException();
		}
		try {
			return new HTMLContent(plainText, html, caret);
		} catch (RuntimeException e) {
			// A runtime exception whose cause is an IOException is rethrown as that IOException;
			// other runtime exceptions pass through unchanged.
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			throw e;
		}
	}

	/**
	 * 文書の位置を段落の番号と段落内の文字数に変換します。
	 *
	 * @return 本文の外 (先頭の "\n" など) ならば null
	 */
	public RichEditorCaretPosition convertCaretPosition(Document doc, int offset) {
		if (!(doc instanceof StyledDocument)) {
			throw new IllegalArgumentException();
		}
		List<Element> paragraphs = getParagraphs((StyledDocument) doc);
		for (int row = 0; row < paragraphs.size(); row++) {
			Element paragraph = paragraphs.get(row);
			// A paragraph owns offsets from its start up to its end, exclusive, including its own
			// separator. With paragraphs 1..6 and 6..10, offset 6 is row 1, column 0.
			if (offset >= paragraph.getStartOffset() && offset < paragraph.getEndOffset()) {
				try {
					String text = doc.getText(paragraph.getStartOffset(), offset - paragraph.getStartOffset());
					// Dummies before the offset don't count: a, dummy, b before the offset give
					// column 2.
					return new RichEditorCaretPosition(countChars(text), row);
				} catch (BadLocationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	public RichEditorCaretPosition convertCaretPosition(JTextComponent editor, int offset) {
		return convertCaretPosition(editor.getDocument(), offset);
	}

	/**
	 * 段落の番号と段落内の文字数を文書の位置に変換します。
	 *
	 * @return 段落がなければ null
	 */
	public Integer convertCaretPosition(Document doc, RichEditorCaretPosition position) {
		if (!(doc instanceof StyledDocument) || position == null) {
			throw new IllegalArgumentException();
		}
		List<Element> paragraphs = getParagraphs((StyledDocument) doc);
		// Rows outside the paragraph list return null rather than being clamped.
		if (position.getRows() < 0 || position.getRows() >= paragraphs.size()) {
			return null;
		}
		Element paragraph = paragraphs.get(position.getRows());
		int offset = paragraph.getStartOffset();
		// The walk stops before the separator, or at the document length when the last paragraph's
		// end lies past it, so a column that is too large lands at the end of the paragraph text.
		int last = Math.min(paragraph.getEndOffset() - 1, doc.getLength());
		try {
			// Dummies are stepped over without using up a column. For column 1 in a paragraph at 5
			// holding dummy, x, y, offset 5 is skipped, 6 uses the column and 7 breaks, giving 7.
			// A column 0 in a paragraph that starts with a dummy lands after the dummy.
			for (int cols = position.getCols(); offset < last; offset++) {
				if (doc.getText(offset, 1).charAt(0) == DUMMY) {
					continue;
				}
				if (cols-- <= 0) {
					break;
				}
			}
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
		return offset;
	}

	public Integer convertCaretPosition(JTextComponent editor, RichEditorCaretPosition position) {
		return convertCaretPosition(editor.getDocument(), position);
	}

	/**
	 * 段落の区切りの位置を返します。
	 *
	 * @param doc 文書
	 * @param elems {@link #getRunElements(int, StyledDocument, HashMap)} で集めた要素
	 */
	public List<Integer> getLineSeparatorLocations(StyledDocument doc,
			HashMap<Integer, List<HTMLDocument.RunElement>> elems) {
		if (doc == null || elems == null) {
			throw new IllegalArgumentException();
		}
		// The sorted set drops duplicates from runs that overlap or share a start, and returns
		// positions in ascending order.
		TreeSet<Integer> found = new TreeSet<Integer>();
		try {
			for (List<HTMLDocument.RunElement> list : elems.values()) {
				for (HTMLDocument.RunElement run : list) {
					// Capping the run end at getLength() keeps the scan off the implied final
					// newline, which isLineSeparator would reject anyway.
					int end = Math.min(run.getEndOffset(), doc.getLength());
					for (int i = run.getStartOffset(); i < end; i++) {
						if (isLineSeparator(doc, i)) {
							found.add(i);
						}
					}
				}
			}
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
		return new ArrayList<Integer>(found);
	}

	// ---------------------------------------------------------------- 内部処理

	/**
	 * 本文の段落 (文字要素を子に持つ要素) を文書の順に返します。
	 */
	private static List<Element> getParagraphs(StyledDocument doc) {
		Element root = doc.getDefaultRootElement();
		Element body = root;
		// The body is the last root child tagged BODY. Without one, the root itself is searched,
		// so a styled document with no HTML structure still yields paragraphs.
		for (int i = 0; i < root.getElementCount(); i++) {
			Element child = root.getElement(i);
			if (child.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
				body = child;
			}
		}
		List<Element> paragraphs = new ArrayList<Element>();
		collectParagraphs(body, paragraphs);
		return paragraphs;
	}

	private static void collectParagraphs(Element elem, List<Element> paragraphs) {
		if (elem.isLeaf()) {
			return;
		}
		// A branch whose first child is a leaf counts as a paragraph and is not searched further;
		// other branches are descended in document order.
		if (elem.getElementCount() > 0 && elem.getElement(0).isLeaf()) {
			paragraphs.add(elem);
			return;
		}
		for (int i = 0; i < elem.getElementCount(); i++) {
			collectParagraphs(elem.getElement(i), paragraphs);
		}
	}

	private static String plainText(Document doc, int pos, int len) throws BadLocationException {
		// The end is clamped to the document length, so a long len reads to the end.
		int end = Math.min(pos + len, doc.getLength());
		StringBuilder buf = new StringBuilder();
		// A document that is not styled is copied as is, without its dummies.
		if (!(doc instanceof StyledDocument)) {
			appendChars(buf, doc.getText(pos, end - pos));
			return buf.toString();
		}
		for (Element paragraph : getParagraphs((StyledDocument) doc)) {
			for (int i = 0; i < paragraph.getElementCount(); i++) {
				Element run = paragraph.getElement(i);
				int s = Math.max(run.getStartOffset(), pos);
				int e = Math.min(run.getEndOffset(), end);
				if (s >= e) {
					continue;
				}
				// A BR run contributes a newline instead of its text. Other runs include each
				// paragraph's separator, so paragraphs ab and c give ab, a newline, then c; the
				// last paragraph's own break lies past getLength().
				if (run.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR) {
					buf.append('\n');
				} else {
					appendChars(buf, doc.getText(s, e - s));
				}
			}
		}
		return buf.toString();
	}

	private static void appendChars(StringBuilder buf, String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != DUMMY) {
				buf.append(text.charAt(i));
			}
		}
	}

	private static int countChars(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != DUMMY) {
				count++;
			}
		}
		return count;
	}

	private static void collectViews(View view, List<Element> elements, List<GlyphView> views) {
		if (view == null) {
			return;
		}
		if (view instanceof GlyphView && elements.contains(view.getElement())) {
			views.add((GlyphView) view);
		}
		for (int i = 0; i < view.getViewCount(); i++) {
			collectViews(view.getView(i), elements, views);
		}
	}

	/**
	 * 読み込んだ文字要素の font-size (pt, auto)、color、background-color を
	 * {@link CSSFontSizePt}、{@link CSSForegroundColor}、{@link CSSBackgroundColor} に置き換えます。
	 */
	private static void convertStyles(StyledDocument doc) {
		int pos = 0;
		// Each character run's attributes are copied. Only when a value was recognised is the copy
		// written back, replacing all of the run's attributes.
		while (pos < doc.getLength()) {
			Element run = doc.getCharacterElement(pos);
			AttributeSet attrs = run.getAttributes();
			MutableAttributeSet converted = new SimpleAttributeSet(attrs);
			boolean changed = false;
			Object size = attrs.getAttribute(CSS.Attribute.FONT_SIZE);
			if (size != null) {
				String value = size.toString().trim().toLowerCase();
				CSSFontSizePt pt = null;
				// Only auto and values ending in pt become a CSSFontSizePt: 12pt becomes 12.0 and
				// prints back as 12.0pt, while other units or a malformed number keep the CSS
				// attribute.
				if (value.equals("auto")) {
					pt = CSSFontSizePt.getAuto();
				} else if (value.endsWith("pt")) {
					try {
						pt = new CSSFontSizePt(Float.parseFloat(value.substring(0, value.length() - 2).trim()));
					} catch (NumberFormatException e) {
						pt = null;
					}
				}
				if (pt != null) {
					converted.removeAttribute(CSS.Attribute.FONT_SIZE);
					converted.addAttribute(CSSFontSizePt.NAME, pt);
					changed = true;
				}
			}
			Color color = parseColor(attrs.getAttribute(CSS.Attribute.COLOR));
			// A null result from parsing leaves the CSS colour attribute untouched.
			if (color != null) {
				converted.removeAttribute(CSS.Attribute.COLOR);
				converted.addAttribute(CSSForegroundColor.NAME, new CSSForegroundColor(color));
				changed = true;
			}
			color = parseColor(attrs.getAttribute(CSS.Attribute.BACKGROUND_COLOR));
			if (color != null) {
				converted.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
				converted.addAttribute(CSSBackgroundColor.NAME, new CSSBackgroundColor(color));
				changed = true;
			}
			// The next position is this run's end, capped at the document length, and at least pos
			// plus 1, so the loop always moves forward.
			int end = Math.min(run.getEndOffset(), doc.getLength());
			if (changed) {
				doc.setCharacterAttributes(run.getStartOffset(), end - run.getStartOffset(), converted, true);
			}
			pos = Math.max(end, pos + 1);
		}
	}

	private static Color parseColor(Object value) {
		if (value == null) {
			return null;
		}
		return CSS2Color.getInstance().parse(value.toString());
	}

	private static void writeRun(StringBuilder buf, AttributeSet attrs, String text) {
		// A BR run is written as a bare break, and its text is ignored.
		if (attrs.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR) {
			buf.append("<br>");
			return;
		}
		List<HTML.Tag> tags = new ArrayList<HTML.Tag>();
		Map<String, String> styles = new TreeMap<String, String>();
		for (Enumeration<?> names = attrs.getAttributeNames(); names.hasMoreElements();) {
			Object name = names.nextElement();
			Object value = attrs.getAttribute(name);
			if (name instanceof CSS.Attribute) {
				// Only the first non-blank value for each CSS name is kept, so enumeration order
				// decides between duplicates.
				if (value != null && value.toString().trim().length() > 0 && !styles.containsKey(name.toString())) {
					styles.put(name.toString(), value.toString().trim());
				}
			} else if (name instanceof HTML.Tag && isWrittenTag((HTML.Tag) name)) {
				tags.add((HTML.Tag) name);
			}
		}
		// The kit's own size and colour attributes are applied after the raw CSS values, so they
		// override a CSS value of the same name.
		Object size = attrs.getAttribute(CSSFontSizePt.NAME);
		if (size != null) {
			styles.put(CSS.Attribute.FONT_SIZE.toString(), size.toString());
		}
		putColor(styles, CSS.Attribute.COLOR, (CSSForegroundColor) attrs.getAttribute(CSSForegroundColor.NAME));
		putColor(styles, CSS.Attribute.BACKGROUND_COLOR, (CSSBackgroundColor) attrs.getAttribute(CSSBackgroundColor.NAME));

		// Tags open in enumeration order and close in reverse order below, so they nest properly
		// around the text.
		for (HTML.Tag tag : tags) {
			buf.append('<').append(tag);
			Object tagAttrs = attrs.getAttribute(tag);
			if (tagAttrs instanceof AttributeSet) {
				AttributeSet set = (AttributeSet) tagAttrs;
				for (Enumeration<?> names = set.getAttributeNames(); names.hasMoreElements();) {
					Object name = names.nextElement();
					// The style attribute is left out because all styles are written in the single
					// span below.
					if (name instanceof HTML.Attribute && name != HTML.Attribute.STYLE) {
						buf.append(' ').append(name).append("=\"")
							.append(toEntityRef(String.valueOf(set.getAttribute(name)))).append('"');
					}
				}
			}
			buf.append('>');
		}
		// The sorted map gives the same text for the same attributes: color #ff0000 with font-size
		// 20.0pt writes as a span styled color: #ff0000; font-size: 20.0pt;.
		if (!styles.isEmpty()) {
			buf.append("<span style=\"");
			boolean first = true;
			for (Map.Entry<String, String> style : styles.entrySet()) {
				if (!first) {
					buf.append(' ');
				}
				first = false;
				// Double quotes inside a value become single quotes so they cannot end the style
				// attribute.
				buf.append(style.getKey()).append(": ").append(style.getValue().replace("\"", "'")).append(';');
			}
			buf.append("\">");
		}
		buf.append(toEntityRef(text));
		if (!styles.isEmpty()) {
			buf.append("</span>");
		}
		for (int i = tags.size() - 1; i >= 0; i--) {
			buf.append("</").append(tags.get(i)).append('>');
		}
	}

	private static void putColor(Map<String, String> styles, CSS.Attribute key, Object value) {
		if (value == null) {
			return;
		}
		// The value is one of the two colour wrappers, and the colour is taken from whichever one
		// it is.
		Color color = (value instanceof CSSForegroundColor)
			? ((CSSForegroundColor) value).getColor() : ((CSSBackgroundColor) value).getColor();
		if (color.getAlpha() == 0) { // 透明は指定なし
			// Removing the key also drops any raw CSS value of that name collected earlier, so the
			// run carries no colour at all.
			styles.remove(key.toString());
		} else {
			styles.put(key.toString(), value.toString());
		}
	}

	/**
	 * 書き出すタグか。SPAN は style で、B/I/U などは CSS に変換済みの属性で書くので除く。
	 */
	private static boolean isWrittenTag(HTML.Tag tag) {
		// Block tags are excluded as well, since paragraph markup is written separately by write.
		return tag != HTML.Tag.SPAN && tag != HTML.Tag.CONTENT && tag != HTML.Tag.B && tag != HTML.Tag.I
			&& tag != HTML.Tag.U && tag != HTML.Tag.S && tag != HTML.Tag.STRIKE && tag != HTML.Tag.FONT
			&& tag != HTML.Tag.SUB && tag != HTML.Tag.SUP && !tag.isBlock();
	}

	/**
	 * ビューに文書全体の変更を伝え、倍率の変わった文字で配置し直させます。
	 */
	private static void relayout(final JEditorPane editor) {
		final Document doc = editor.getDocument();
		View root = editor.getUI().getRootView(editor);
		if (doc == null || root == null) {
			return;
		}
		// A change event covering the whole document, with no element changes, makes the views
		// refresh their attributes and fonts without editing the document.
		DocumentEvent event = new DocumentEvent() {
			public int getOffset() {
				return 0;
			}
			public int getLength() {
				return doc.getLength();
			}
			public Document getDocument() {
				return doc;
			}
			public EventType getType() {
				return EventType.CHANGE;
			}
			public ElementChange getChange(Element elem) {
				return null;
			}
		};
		// The root view passes the change down using its own factory; revalidate and repaint then
		// put the new sizes on screen.
		root.changedUpdate(event, null, root.getViewFactory());
		editor.revalidate();
		editor.repaint();
	}

	/**
	 * 文字の表示に倍率を掛けるビューを作ります。
	 */
	private class ScaledFactory extends HTMLFactory {
		@Override
		public View create(Element elem) {
			// Only text content elements get the scaling view; every other element uses the normal
			// HTML views.
			if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.CONTENT) {
				return new ScaledInlineView(elem);
			}
			return super.create(elem);
		}
	}

	private class ScaledInlineView extends InlineView {

		/**
		 * The last base font and its scaled copy, rebuilt when the base font object or the scale
		 * changes.
		 */
		private Font base;
		private Font scaled;
		/**
		 * The style-sheet set last seen and the merged set built from it.
		 */
		private AttributeSet viewAttrs;
		private AttributeSet withOwnValues;

		public ScaledInlineView(Element elem) {
			super(elem);
		}

		/**
		 * The style sheet's view attributes keep only the CSS ones, so the sizes and colours the
		 * document keeps under {@link CSSFontSizePt#NAME} and the like are added from the element.
		 */
		@Override
		public AttributeSet getAttributes() {
			final AttributeSet attrs = super.getAttributes();
			// The merged set is reused as long as the base class returns the same object; a
			// different object, for example after a stylesheet change, causes a rebuild.
			if (attrs == null || attrs == viewAttrs) {
				return (attrs == null) ? null : withOwnValues;
			}
			// isDefined also consults the style-sheet set, so a name defined only there still
			// reports as defined here.
			SimpleAttributeSet own = new SimpleAttributeSet() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isDefined(Object name) {
					return super.isDefined(name) || attrs.isDefined(name);
				}
			};
			AttributeSet elemAttrs = getElement().getAttributes();
			for (Enumeration<?> names = elemAttrs.getAttributeNames(); names.hasMoreElements();) {
				Object name = names.nextElement();
				// Only String-named attributes are copied, such as CSSFontSizePt.NAME; CSS and
				// HTML keys are reached through the resolve parent.
				if (name instanceof String) {
					own.addAttribute(name, elemAttrs.getAttribute(name));
				}
			}
			own.setResolveParent(attrs);
			viewAttrs = attrs;
			withOwnValues = own;
			return own;
		}

		@Override
		public Font getFont() {
			Font font = super.getFont();
			// At scale 1.0, or when there is no font, the base font is returned unchanged.
			if (scale == 1.0 || font == null) {
				return font;
			}
			// The scaled font is derived again when the base object changes or its size no longer
			// matches; a 12pt base at scale 1.5 gives 18pt.
			if (font != base || scaled == null || scaled.getSize2D() != (float) (font.getSize2D() * scale)) {
				base = font;
				scaled = font.deriveFont((float) (font.getSize2D() * scale));
			}
			return scaled;
		}
	}
}
