/*
 * Wraps another GlyphView so its element and text are seen through a filtered document that drops
 * the U+FEFF character. Start and end offsets from the core view are converted into filtered
 * offsets, toCore and toTarget convert in either direction, and getText reads from the filtered
 * document. Attribute, style, parent, child-view and container queries are forwarded to the core
 * view. Layout, painting, geometry and view-tree changes throw UnsupportedOperationException, so
 * the view can only answer questions about text, offsets and attributes.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabExpander;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class DummyIgnoredGlyphView extends GlyphView {
    /**
     * Painter returned by getGlyphPainter, fixed at construction.
     */
    private GlyphView.GlyphPainter owner;
    /**
     * Filtered view of the core's document, created once in the constructor.
     */
    private DummyIgnoredDocument document;
    private GlyphView core;

    /**
     * Scans the view's range in its own document for U+FEFF and returns true at the first one
     * found. For a view over "ab" followed by U+FEFF the result is true. A BadLocationException is
     * printed and yields false.
     */
    public static boolean hasDummyChars(View view) {
        if (view == null) throw new IllegalArgumentException();
        try {
            String text
                = view.getDocument().getText(view.getStartOffset(), view.getEndOffset() - view.getStartOffset());
            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                if (ch == '\ufeff') return true;
            }
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The core's document is cast to StyledDocument, so a core backed by any other document type
     * fails here.
     */
    public DummyIgnoredGlyphView(GlyphView.GlyphPainter owner, GlyphView core) {
        super(core.getElement());
        if (owner == null) {
            throw new IllegalArgumentException();
        }
        if (core == null) {
            throw new IllegalArgumentException();
        }
        this.owner = owner;
        this.document = new DummyIgnoredDocument((StyledDocument)core.getDocument());
        this.core = core;
    }

    /**
     * Both conversions delegate to the filtered document's offset mapping between core and
     * filtered positions.
     */
    public int toCore(int target) {
        return this.document.toCore(target);
    }

    public int toTarget(int core) {
        return this.document.toTarget(core);
    }

    public GlyphView.GlyphPainter getGlyphPainter() {
        return owner;
    }

    /**
     * The painter cannot be replaced after construction.
     */
    public void setGlyphPainter(GlyphView.GlyphPainter p) {
        throw new UnsupportedOperationException();
    }

    /**
     * p0 and p1 are filtered offsets, consistent with getStartOffset and getEndOffset. On a bad
     * location the trace is printed and an empty Segment is returned.
     */
    public Segment getText(int p0, int p1) {
        Segment ret = new Segment();
        try {
            document.getText(p0, p1 - p0, ret);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public Color getBackground() {
        return core.getBackground();
    }

    public Color getForeground() {
        return core.getForeground();
    }

    public Font getFont() {
        return core.getFont();
    }

    public boolean isUnderline() {
        return core.isUnderline();
    }

    public boolean isStrikeThrough() {
        return core.isStrikeThrough();
    }

    public boolean isSubscript() {
        return core.isSubscript();
    }

    public boolean isSuperscript() {
        return core.isSuperscript();
    }

    public TabExpander getTabExpander() {
        return core.getTabExpander();
    }

    /**
     * Span measurement is not supported, like the layout and painting methods below.
     */
    public float getTabbedSpan(float x, TabExpander e) {
        throw new UnsupportedOperationException();
    }

    public float getPartialSpan(int p0, int p1) {
        throw new UnsupportedOperationException();
    }

    public View getParent() {
        return core.getParent();
    }

    public boolean isVisible() {
        return core.isVisible();
    }

    /**
     * Core offsets are converted so that start and end match the text returned by getText.
     */
    public int getStartOffset() {
        return document.toTarget(core.getStartOffset());
    }

    public int getEndOffset() {
        return document.toTarget(core.getEndOffset());
    }

    /**
     * Sizing, alignment, painting and geometry are not provided; this view is not meant to be laid
     * out or drawn.
     */
    public float getMinimumSpan(int axis) {
        throw new UnsupportedOperationException();
    }

    public float getMaximumSpan(int axis) {
        throw new UnsupportedOperationException();
    }

    public void paint(Graphics g, Shape a) {
        throw new UnsupportedOperationException();
    }

    public void preferenceChanged(View child, boolean width, boolean height) {
        core.preferenceChanged(child, width, height);
    }

    /**
     * The view tree cannot be changed through this wrapper. Reparenting and child edits all throw.
     */
    public void setParent(View parent) {
        throw new UnsupportedOperationException();
    }

    /**
     * Child views and view indices come straight from the core, in core offsets, without
     * conversion.
     */
    public int getViewCount() {
        return core.getViewCount();
    }

    public View getView(int n) {
        return core.getView(n);
    }

    public void removeAll() {
        throw new UnsupportedOperationException();
    }

    public void remove(int i) {
        throw new UnsupportedOperationException();
    }

    public void insert(int offs, View v) {
        throw new UnsupportedOperationException();
    }

    public void append(View v) {
        throw new UnsupportedOperationException();
    }

    public void replace(int offset, int length, View[] views) {
        throw new UnsupportedOperationException();
    }

    public int getViewIndex(int pos, Position.Bias b) {
        return core.getViewIndex(pos, b);
    }

    public float getPreferredSpan(int axis) {
        throw new UnsupportedOperationException();
    }

    public Shape getChildAllocation(int index, Shape a) {
        throw new UnsupportedOperationException();
    }

    public float getAlignment(int axis) {
        throw new UnsupportedOperationException();
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        throw new UnsupportedOperationException();
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        throw new UnsupportedOperationException();
    }

    public int getBreakWeight(int axis, float pos, float len) {
        throw new UnsupportedOperationException();
    }

    public Shape modelToView(int p0, Position.Bias b0, int p1, Position.Bias b1, Shape a) throws BadLocationException {
        throw new UnsupportedOperationException();
    }

    public View breakView(int axis, int p0, float pos, float len) {
        throw new UnsupportedOperationException();
    }

    public View createFragment(int p0, int p1) {
        throw new UnsupportedOperationException();
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the filtered document, so text read through this view never contains U+FEFF.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Document change notifications are not handled; the wrapper does not follow edits of the core
     * document.
     */
    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        throw new UnsupportedOperationException();
    }

    public Element getElement() {
        return core.getElement();
    }

    public Graphics getGraphics() {
        return core.getGraphics();
    }

    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        throw new UnsupportedOperationException();
    }

    public AttributeSet getAttributes() {
        return core.getAttributes();
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        throw new UnsupportedOperationException();
    }

    public int getResizeWeight(int axis) {
        throw new UnsupportedOperationException();
    }

    public void setSize(float width, float height) {
        throw new UnsupportedOperationException();
    }

    public Container getContainer() {
        return core.getContainer();
    }

    public ViewFactory getViewFactory() {
        throw new UnsupportedOperationException();
    }

    public String getToolTipText(float x, float y, Shape allocation) {
        return core.getToolTipText(x, y, allocation);
    }

    public int getViewIndex(float x, float y, Shape allocation) {
        return core.getViewIndex(x, y, allocation);
    }

    public Shape modelToView(int pos, Shape a) throws BadLocationException {
        throw new UnsupportedOperationException();
    }

    public int viewToModel(float x, float y, Shape a) {
        throw new UnsupportedOperationException();
    }

    private class DummyIgnoredDocument extends FilteredDocument {
        public DummyIgnoredDocument(StyledDocument core) {
            super(core);
        }

        /**
         * Rejects only U+FEFF; every other character is kept.
         */
        protected boolean isValid(int position, char ch) {
            if (ch == '\ufeff') {
                return false;
            }
            return true;
        }

    }

}
