/*
 * Resolves fonts and colours for an HTML document used by a rich editor. It starts from a base
 * font supplied by the subclass and the owning editor's default colours, and takes over only the
 * values the attributes actually define. Colours from the CSSForegroundColor and
 * CSSBackgroundColor attributes come first, then standard Swing and CSS colours, then the owner's
 * colours. Change, insert, remove and undoable-edit notifications, post-removal updates and style
 * changes run with owner.setSystemOperation(true), reset to false in a finally block. The flag is
 * therefore set for exactly the length of each call, even when a listener throws.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

/**
 * リッチエディタ用のドキュメント。
 */
public abstract class RichEditorDocument extends HTMLDocument {

    /**
     * シリアル ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the default colours and the system-operation flag; never null once the constructor
     * has run.
     */
    private RichEditor owner;

    public RichEditorDocument(RichEditor owner) {

        // 事前条件検査
        if (owner == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
    }

    /**
     * (非 Javadoc)
     *
     * @see javax.swing.text.html.HTMLDocument#getFont(javax.swing.text.AttributeSet)
     */
    @Override
    public Font getFont(AttributeSet attr) {

        // 事前条件検査
        if (attr == null) {
            throw new IllegalArgumentException();
        }

        // CSS 独自フォントサイズ
        Object value = attr.getAttribute(CSSFontSizePt.NAME);

        // 程よいフォント
        Font baseFont = getBaseFont();
        // Font the superclass derives from the same attributes; only the parts the attributes
        // define are copied onto the base font.
        Font editorFont = super.getFont(attr);

        // フォントファミリー
        if (isDefined(attr.getAttribute(CSS.Attribute.FONT_FAMILY))) {
            // Takes just the family; style and size stay those of the base font at this point.
            baseFont = new Font(editorFont.getFamily(), baseFont.getStyle(), baseFont.getSize());
        }

        boolean autoFontSize = false;

        // 自動測定値の場合
        if (value != null && value instanceof CSSFontSizePt) {
            CSSFontSizePt pt = (CSSFontSizePt)value;
            if (pt.getSize() < 0.0f) {
                autoFontSize = true;
            }
        }

        // 一般 CSS でフォントサイズ指定があった場合
        // (ただし、自動測定値の場合を除く)
        if (isDefined(attr.getAttribute(CSS.Attribute.FONT_SIZE)) && !autoFontSize) {
            // deriveFont with a float sets the size; e.g. base size 12 with a CSS size giving 16
            // yields 16.
            baseFont = baseFont.deriveFont(editorFont.getSize2D());
        }

        // pt 指定
        if (value != null && value instanceof CSSFontSizePt) {
            CSSFontSizePt pt = (CSSFontSizePt)value;
            if (pt.getSize() >= 0.0f) {
                // Applied after the CSS size so it wins; continuing the example, a point size of
                // 10 turns 16 into 10.
                baseFont = baseFont.deriveFont(pt.getSize());
            }
        }

        // 太字など
        if (isDefined(attr.getAttribute(CSS.Attribute.FONT_STYLE)) ||
            isDefined(attr.getAttribute(CSS.Attribute.FONT_WEIGHT)) ||
            isDefined(attr.getAttribute(CSS.Attribute.TEXT_DECORATION))) {
            // deriveFont with an int replaces the style, such as bold or italic, and keeps the
            // size set above.
            baseFont = baseFont.deriveFont(editorFont.getStyle());
        }

        return baseFont;
    }

    /**
     * (非 Javadoc)
     *
     * @see javax.swing.text.html.HTMLDocument#getForeground(javax.swing.text.AttributeSet)
     */
    @Override
    public Color getForeground(AttributeSet attr) {

        // 事前条件検査
        if (attr == null) {
            throw new IllegalArgumentException();
        }

        // The cast requires any value stored under this key to be a CSSForegroundColor.
        CSSForegroundColor color = (CSSForegroundColor)attr.getAttribute(CSSForegroundColor.NAME);
        // When present, only a colour with alpha above zero is used; a fully transparent one falls
        // through to the owner's colour without consulting the Swing or CSS colour.
        if (color != null) {
            // スタイルで色が定義されていれば、使用する
            if (color.getColor().getAlpha() > 0) {
                return color.getColor();
            }
        }
        else {
            // JRE の StyledDocument で色定義がされている場合
            if (attr.getAttribute(StyleConstants.Foreground) != null) {
                // super resolves colours set through StyleConstants or CSS color; with neither
                // present, the owner's colour is used instead.
                return super.getForeground(attr);
            }
            else if (attr.getAttribute(CSS.Attribute.COLOR) != null) {
                // HTMLDocument の CSS1 で色定義がされている場合
                return super.getForeground(attr);
            }
        }

        // 指定なし → デフォルトの色
        return owner.getForeground();
    }

    /**
     * (非 Javadoc)
     *
     * @see javax.swing.text.html.HTMLDocument#getBackground(javax.swing.text.AttributeSet)
     */
    @Override
    public Color getBackground(AttributeSet attr) {

        // 事前条件検査
        if (attr == null) {
            throw new IllegalArgumentException();
        }

        // Same order as getForeground, with StyleConstants.Background and the CSS background
        // attribute as the fallbacks; the cast likewise requires a CSSBackgroundColor under this
        // key.
        CSSBackgroundColor color = (CSSBackgroundColor)attr.getAttribute(CSSBackgroundColor.NAME);
        if (color != null) {
            // スタイルで色が定義されていれば、使用する
            if (color.getColor().getAlpha() > 0) {
                return color.getColor();
            }
        }
        else {
            // JRE の StyledDocument で色定義がされている場合
            if (attr.getAttribute(StyleConstants.Background) != null) {
                return super.getBackground(attr);
            }
            else if (attr.getAttribute(CSS.Attribute.BACKGROUND) != null) {
                // HTMLDocument の CSS1 で色定義がされている場合
                return super.getBackground(attr);
            }
        }

        // 指定なし → デフォルトの色
        return owner.getBackground();
    }

    /**
     * Announces the whole content, 0 to getLength(), as changed, so listeners and views treat
     * every position as updated.
     */
    public void fireResized() {

        fireChangedUpdate(
                new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE)
            );
    }

    /**
     * (非 Javadoc)
     *
     * @see javax.swing.text.AbstractDocument#fireChangedUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    protected void fireChangedUpdate(DocumentEvent e) {
        // owner is unset only before this constructor assigns it, for instance if the superclass
        // constructor calls this hook; then the event fires without touching the flag.
        if (owner == null) {
            super.fireChangedUpdate(e);
        }
        else {
            owner.setSystemOperation(true);
            try {
                super.fireChangedUpdate(e);
            }
            finally {
                // Resetting in finally keeps an exception from a listener from leaving the flag
                // set.
                owner.setSystemOperation(false);
            }
        }
    }

    /**
     * (非 Javadoc)
     *
     * @see javax.swing.text.AbstractDocument#fireUndoableEditUpdate(javax.swing.event.UndoableEditEvent)
     */
    @Override
    protected void fireUndoableEditUpdate(UndoableEditEvent e) {
        // Same flag wrapping as fireChangedUpdate, around undoable-edit notification.
        if (owner == null) {
            super.fireUndoableEditUpdate(e);
        }
        else {
            owner.setSystemOperation(true);
            try {
                super.fireUndoableEditUpdate(e);
            }
            finally {
                owner.setSystemOperation(false);
            }
        }
    }

    /**
     * (非 Javadoc)
     *
     * @see javax.swing.text.DefaultStyledDocument#styleChanged(javax.swing.text.Style)
     */
    @Override
    protected void styleChanged(Style style) {
        // Same flag wrapping, around the superclass's style-change handling.
        if (owner == null) {
            super.styleChanged(style);
        }
        else {
            owner.setSystemOperation(true);
            try {
                super.styleChanged(style);
            }
            finally {
                owner.setSystemOperation(false);
            }
        }
    }

    /**
     * (非 Javadoc)
     *
     * @see javax.swing.text.AbstractDocument#fireInsertUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    protected void fireInsertUpdate(DocumentEvent e) {
        // Same flag wrapping, around insert notification.
        if (owner == null) {
            super.fireInsertUpdate(e);
        }
        else {
            owner.setSystemOperation(true);
            try {
                super.fireInsertUpdate(e);
            }
            finally {
                owner.setSystemOperation(false);
            }
        }
    }

    /**
     * (非 Javadoc)
     *
     * @see javax.swing.text.AbstractDocument#fireRemoveUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    protected void fireRemoveUpdate(DocumentEvent e) {
        // Same flag wrapping, around remove notification.
        if (owner == null) {
            super.fireRemoveUpdate(e);
        }
        else {
            owner.setSystemOperation(true);
            try {
                super.fireRemoveUpdate(e);
            }
            finally {
                owner.setSystemOperation(false);
            }
        }
    }

    /**
     * (非 Javadoc)
     *
     * @see javax.swing.text.AbstractDocument#postRemoveUpdate(javax.swing.text.AbstractDocument.DefaultDocumentEvent)
     */
    @Override
    protected void postRemoveUpdate(DefaultDocumentEvent chng) {
        // Same flag wrapping, around the superclass's post-removal update.
        if (owner == null) {
            super.postRemoveUpdate(chng);
        }
        else {
            owner.setSystemOperation(true);
            try {
                super.postRemoveUpdate(chng);
            }
            finally {
                owner.setSystemOperation(false);
            }
        }
    }

    /**
     * Font each getFont call starts from; attributes then override only the family, size or style
     * they define.
     */
    protected abstract Font getBaseFont();

    /**
     * 指定の属性が定義されているか。
     * 「auto」型の定義の場合は未定義として取り扱う。
     *
     * @param o 属性値（オブジェクト）
     * @return 属性が定義されていれば true
     */
    private boolean isDefined(Object o) {

        // Null and any value whose text is "auto", in any letter case, count as undefined, so that
        // value leaves the base font's property in place.
        if (o == null) {
            return false;
        }

        if (o.toString().equalsIgnoreCase("auto")) {
            return false;
        }

        return true;
    }
}
