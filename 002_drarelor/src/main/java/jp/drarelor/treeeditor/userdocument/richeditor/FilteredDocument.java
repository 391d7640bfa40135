/*
 * Presents a read-only StyledDocument view of a wrapped core document that hides each character
 * the subclass's isValid rejects. Reads take offsets in the filtered (target) space and convert
 * them to core offsets with toCore. Results come back through toTarget, which counts the valid
 * characters before a core offset. Both conversions scan the core one character at a time and
 * memoize their answers in two maps that only cleanCache empties. Every method that would change
 * the document or register a listener throws UnsupportedOperationException.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

public abstract class FilteredDocument implements StyledDocument {
	private StyledDocument core;
	/**
	 * Memo for toTarget, keyed by core offset and holding the count of valid characters before it.
	 */
	private Map<Integer, Integer> targetCache;
	/**
	 * Memo for toCore, keyed by target offset and holding the core offset found for it.
	 */
	private Map<Integer, Integer> coreCache;

	public FilteredDocument(StyledDocument core) {
		if (core == null) {
			throw new IllegalArgumentException();
		}
		this.core = core;
		this.targetCache = new HashMap<Integer, Integer>();
		this.coreCache = new HashMap<Integer, Integer>();
	}

	/**
	 * Nothing else evicts or updates the memos, so call this after the core text changes, or after
	 * isValid would judge a character differently, before translating any offset again; until then
	 * the stale mappings are returned.
	 */
	public void cleanCache() {
		targetCache.clear();
		coreCache.clear();
	}

	/**
	 * Like every mutator and listener registration in this class, this throws instead of
	 * delegating, which keeps the view read-only.
	 */
	public Style addStyle(String nm, Style parent) {
		throw new UnsupportedOperationException();
	}

	public void removeStyle(String nm) {
		throw new UnsupportedOperationException();
	}

	public Style getStyle(String nm) {
		return core.getStyle(nm);
	}

	public void setCharacterAttributes(int offset, int length, AttributeSet s,
			boolean replace) {
		throw new UnsupportedOperationException();
	}

	public void setParagraphAttributes(int offset, int length, AttributeSet s,
			boolean replace) {
		throw new UnsupportedOperationException();
	}

	public void setLogicalStyle(int pos, Style s) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Position lookups convert the target offset to a core offset first; the element or style
	 * returned belongs to the core, so any offsets read from it are core offsets.
	 */
	public Style getLogicalStyle(int p) {
		return core.getLogicalStyle(toCore(p));
	}

	public Element getParagraphElement(int pos) {
		return core.getParagraphElement(toCore(pos));
	}

	public Element getCharacterElement(int pos) {
		return core.getCharacterElement(toCore(pos));
	}

	public Color getForeground(AttributeSet attr) {
		return core.getForeground(attr);
	}

	public Color getBackground(AttributeSet attr) {
		return core.getBackground(attr);
	}

	public Font getFont(AttributeSet attr) {
		return core.getFont(attr);
	}

	/**
	 * With a core text of "a\nb" and a subclass that rejects '\n', the core length of 3 maps to 2.
	 */
	public int getLength() {
		return toTarget(core.getLength());
	}

	public void addDocumentListener(DocumentListener listener) {
		throw new UnsupportedOperationException();
	}

	public void removeDocumentListener(DocumentListener listener) {
		throw new UnsupportedOperationException();
	}

	public void addUndoableEditListener(UndoableEditListener listener) {
		throw new UnsupportedOperationException();
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		throw new UnsupportedOperationException();
	}

	public Object getProperty(Object key) {
		return core.getProperty(key);
	}

	public void putProperty(Object key, Object value) {
		throw new UnsupportedOperationException();
	}

	public void remove(int offs, int len) throws BadLocationException {
		throw new UnsupportedOperationException();
	}

	public void insertString(int offset, String str, AttributeSet a)
			throws BadLocationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Both ends are mapped into the core, and the core slice between them is filtered by isValid
	 * again, because the mapped slice can still hold hidden characters.
	 */
	public String getText(int offset, int length) throws BadLocationException {
		int coreOffset = toCore(offset);
		String result = core.getText(coreOffset, toCore(offset + length)
				- coreOffset);
		StringBuffer removed = new StringBuffer();
		for (int i = 0; i < result.length(); i++) {
			// isValid receives the character's core index, not its index in the filtered text.
			if (isValid(coreOffset + i, result.charAt(i))) {
				removed.append(result.charAt(i));
			}
		}
		return removed.toString();
	}

	public void getText(int offset, int length, Segment txt)
			throws BadLocationException {
		int coreOffset = toCore(offset);
		String result = core.getText(coreOffset, toCore(offset + length)
				- coreOffset);
		StringBuffer removed = new StringBuffer();
		for (int i = 0; i < result.length(); i++) {
			if (isValid(coreOffset + i, result.charAt(i))) {
				removed.append(result.charAt(i));
			}
		}

		// The segment gets a fresh array holding only the kept characters, so offset is 0 and
		// count equals the filtered length.
		txt.array = removed.toString().toCharArray();
		txt.offset = 0;
		txt.count = removed.length();
	}

	/**
	 * Core positions are wrapped so that their offsets are reported in target space.
	 */
	public Position getStartPosition() {
		return toTarget(core.getStartPosition());
	}

	public Position getEndPosition() {
		return toTarget(core.getEndPosition());
	}

	public Position createPosition(int offs) throws BadLocationException {
		return toTarget(core.createPosition(toCore(offs)));
	}

	/**
	 * Root elements come straight from the core, unmapped.
	 */
	public Element[] getRootElements() {
		return core.getRootElements();
	}

	public Element getDefaultRootElement() {
		return core.getDefaultRootElement();
	}

	public void render(Runnable r) {
		core.render(r);
	}

	/**
	 * Decides whether the character c at core offset index stays visible. Answers are memoized by
	 * toCore and toTarget, so they must stay stable until cleanCache is called.
	 */
	protected abstract boolean isValid(int index, char c);

	/**
	 * Returns the first core offset preceded by exactly source valid characters. For core "a\nb"
	 * with '\n' rejected, target 1 gives 1 (after 'a') and target 2 gives 3 (after 'b', skipping
	 * the hidden '\n').
	 */
	public int toCore(int source) {
		if (coreCache.containsKey(source)) {
			return coreCache.get(source);
		}
		int count = 0;
		// The inclusive bound lets the offset just past the last character be returned.
		for (int i = 0; i <= core.getLength(); i++) {
			if (count == source) {
				coreCache.put(source, i);
				return i;
			}
			try {
				String text = core.getText(i, 1);
				if (text.length() != 0 && isValid(i, text.charAt(0))) {
					count++;
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		// When no offset matches, for example for a target above the number of valid characters or
		// a negative one, the core length is returned and memoized.
		int r = core.getLength();
		coreCache.put(source, r);
		return r;
	}

	/**
	 * Counts the valid characters in the core range [0, source). For "a\nb" with '\n' rejected,
	 * core offset 2 gives 1.
	 */
	public int toTarget(int source) {
		if (targetCache.containsKey(source)) {
			return targetCache.get(source);
		}
		int count = 0;
		for (int i = 0; i < source; i++) {
			try {
				String text = core.getText(i, 1);
				if (text.length() != 0 && isValid(i, text.charAt(0))) {
					count++;
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		targetCache.put(source, count);
		return count;
	}
	
	/**
	 * A null core position stays null and is not wrapped.
	 */
	protected Position toTarget(Position pos) {
		if (pos == null) {
			return null;
		}
		return new TargetPosition(pos);
	}

	private class TargetPosition implements Position {
		private Position core;

		public TargetPosition(Position core) {
			if (core == null) {
				throw new IllegalArgumentException();
			}
			this.core = core;
		}

		/**
		 * Converts on each call, so the wrapper follows the core position as it moves, subject to
		 * the toTarget memo.
		 */
		public int getOffset() {
			return toTarget(core.getOffset());
		}
	}
}
