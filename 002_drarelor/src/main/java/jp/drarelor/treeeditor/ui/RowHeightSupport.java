/*
 * Gives Swing text wider line spacing. A base row height and a widened row height are computed
 * from a style's line spacer. Their difference is added to the heights and descents that wrapper
 * Font and FontMetrics objects report, so layout code asking those wrappers spaces lines further
 * apart. The caret and highlighter installed by installCaret subtract the same difference, so they
 * cover only the glyph part of each taller row. updateRowHeight must run first for any spacing to
 * appear. Wrappers copy the heights when created, while the caret and highlighter read the current
 * values on each paint.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.peer.FontPeer;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * この実装クラスは, Row Height 機能を提供する.
 * 
 * Swing にはネイティブで Row Height という概念がなく, ハイライターやカーソルは行間調整機能をもたない.
 * 同様に, Java 汎用のフォントにも行間を広げる実装はない.
 * <BR>
 * そこで本クラスはフォントやフォントメトリクスを仮想定義して行間を広げる実装を行う.
 * これに伴ってハイライター, カーソルの該当する部分も実装し直し, 幅広行間が整合されるようにする.
 */
public class RowHeightSupport
{

    /**
     * Height of a row as the unwrapped metrics report it. It stays 0 until updateRowHeight runs.
     */
    private int configRowBaseHeight = 0;    // 本来の行の高さ
    /**
     * Widened row height. The gap added to each row is this value minus configRowBaseHeight, so
     * while both are 0 no spacing is added.
     */
    private int configRowHeight = 0;    // 行間を開けた行の高さ

    /**
     * 親の text component にカーソルとハイライタを設定する.
     * 
     * @param target 親の text component
     */
    public void installCaret(JTextComponent target)
    {
        // A null target is rejected before anything is installed.
        if (target == null) {
            throw new IllegalArgumentException();
        }

        // Caret and highlighter are replaced together because both shrink their drawing by the
        // current row spacer. They read the outer fields on every paint, so later updateRowHeight
        // calls take effect without reinstalling.
        target.setCaret(new CaretImpl());
        target.setHighlighter(new HighlighterImpl());
    }

    /**
     * 行間を広げた FontMetrics を獲得する.
     * 
     * 引数の baseFontMetrics が返却されることはなく, 必ずラッパー FontMetrics が実行される.
     * 
     * @param font 軸となるフォント
     * @param baseFontMetrics もとの FontMetrics
     * @return これをラップした FontMetrics
     */
    public FontMetrics getFontMetrics(Font font, FontMetrics baseFontMetrics)
    {
        // The wrapper copies the current heights. Metrics obtained before a later updateRowHeight
        // keep the old spacing and must be fetched again after it returns true.
        return new WrappedFontMetrics(font, baseFontMetrics, this.configRowBaseHeight, this.configRowHeight);
    }

    /**
     * 行間を広げた Font を獲得する.
     * 
     * 引数の font が返却されることはなく, 必ずラッパー Font が実行される.
     * ただし, 引数の font が null の場合は null を返す.
     * 
     * @param font もとのフォント
     * @return これをラップしたフォント
     */
    public Font wrap(Font font)
    {
        if (font == null) {
            return font;
        }
        // The wrapped font carries the heights as they are at call time; a null font is passed
        // through unchanged.
        return new WrappedFont(font, this.configRowBaseHeight, this.configRowHeight);
    }

    /**
     * 行間情報を更新する.
     * 
     * 基本フォントの大きさに応じて行間を広げる.
     * 
     * @param baseFont 基本フォント
     * @param style プレビューのスタイル
     * @param level 行間設定を取得するレベル
     * @param baseFontMetrics 再評価に必要な FontMetrics
     * @param fontMetricses 使用した FontMetrics を登録するセット
     * @return 行間情報が変更になった場合は true
     */
    public boolean updateRowHeight(
            final Font baseFont,
            final DocumentStyle style,
            final int level,
            final FontMetrics baseFontMetrics,
            final Set<FontMetrics> fontMetricses)
    {
        if (baseFont == null || style == null || baseFontMetrics == null || fontMetricses == null) {
            throw new IllegalArgumentException();
        }

        // 幅広行間設定
        double spacer = style.getLineSpacer(level);
        // The passed metrics are recorded in the caller's set before measuring. This method only
        // adds to the set and never clears it.
        FontMetrics fm = baseFontMetrics;
        fontMetricses.add(fm);
        final int nextRowBaseHeight = fm.getHeight();
        // The widened height is the base height scaled by 1 plus the spacer, then truncated. A
        // height of 16 with spacer 0.5 gives 24, a row spacer of 8; with spacer 0.3 it gives 20.8,
        // truncated to 20.
        final int nextRowHeight = (int)(fm.getHeight() * (1.0 + spacer));
        // Both fields are replaced, and true is returned, only when either value differs. A caller
        // can therefore skip relayout when the same font and spacer are applied again.
        if (nextRowBaseHeight != this.configRowBaseHeight || nextRowHeight != this.configRowHeight) {
            this.configRowBaseHeight = nextRowBaseHeight;
            this.configRowHeight = nextRowHeight;
            return true;
        }
        return false;
    }

    /**
     * Extra pixels added below each row, the same difference the wrappers, caret and highlighter
     * use. It is 0 before the first update.
     */
    public int getRowSpacer()
    {
        return this.configRowHeight - this.configRowBaseHeight;
    }

    /**
     * このコンポーネントがフォーカスをもっているかを返す.
     * 
     * false の場合, カーソルの移動は選択範囲を作らずに位置の設定となる.
     * @return フォーカスをもつ場合は true
     */
    protected boolean hasFocused()
    {
        // Returns true here, so the caret's moveDot extends the selection. An override returning
        // false makes moveDot behave as setDot.
        return true;
    }


    /**
     * 仮想的に行間を広げた Font のラッパークラス.
     * <P>
     * 基本的には Decorator Pattern によるオーバーライドによる実装を行う.
     * ただし, {@link #wrap(Font)}があるのでこれで呼び直しを行う.
     */
    private class WrappedFont extends Font
    {

        private static final long serialVersionUID = 1L;
        /**
         * Delegate that answers every overridden query; the inherited Font state only mirrors its
         * attributes.
         */
        private Font font;
        private int rowBaseHeight; // 本来の行の高さ
        private int rowHeight; // 行間を開けた行の高さ

        /**
         * コンストラクタ.
         * 
         * @param font 基本となるフォント
         * @param rowBaseHeight 本来の行の高さ
         * @param rowHeight 行間を開けた行の高さ
         */
        public WrappedFont(Font font, int rowBaseHeight, int rowHeight)
        {
            // Building the superclass from the delegate's attributes gives the inherited Font
            // fields the same family, style and size. Any Font method not overridden here
            // therefore reads matching values.
            super(font.getAttributes());
            this.font = font;
            this.rowBaseHeight = rowBaseHeight;
            this.rowHeight = rowHeight;
        }

        @Override
        public boolean canDisplay(char c)
        {
            return this.font.canDisplay(c);
        }

        @Override
        public boolean canDisplay(int codePoint)
        {
            return this.font.canDisplay(codePoint);
        }

        @Override
        public int canDisplayUpTo(char[] text, int start, int limit)
        {
            return this.font.canDisplayUpTo(text, start, limit);
        }

        @Override
        public int canDisplayUpTo(CharacterIterator iter, int start, int limit)
        {
            return this.font.canDisplayUpTo(iter, start, limit);
        }

        @Override
        public int canDisplayUpTo(String str)
        {
            return this.font.canDisplayUpTo(str);
        }

        @Override
        public GlyphVector createGlyphVector(FontRenderContext frc, char[] chars)
        {
            return this.font.createGlyphVector(frc, chars);
        }

        @Override
        public GlyphVector createGlyphVector(FontRenderContext frc, CharacterIterator ci)
        {
            return this.font.createGlyphVector(frc, ci);
        }

        @Override
        public GlyphVector createGlyphVector(FontRenderContext frc, int[] glyphCodes)
        {
            return this.font.createGlyphVector(frc, glyphCodes);
        }

        @Override
        public GlyphVector createGlyphVector(FontRenderContext frc, String str)
        {
            return this.font.createGlyphVector(frc, str);
        }

        @Override
        public Font deriveFont(AffineTransform trans)
        {
            // Each deriveFont variant rewraps the derived font through this class's own wrap.
            // Derived fonts keep this wrapper's row heights rather than the outer object's current
            // ones.
            return wrap(this.font.deriveFont(trans));
        }

        @Override
        public Font deriveFont(float size)
        {
            return wrap(this.font.deriveFont(size));
        }

        @Override
        public Font deriveFont(int style, AffineTransform trans)
        {
            return wrap(this.font.deriveFont(style, trans));
        }

        @Override
        public Font deriveFont(int style, float size)
        {
            return wrap(this.font.deriveFont(style, size));
        }

        @Override
        public Font deriveFont(int style)
        {
            return wrap(this.font.deriveFont(style));
        }

        @Override
        public Font deriveFont(Map<? extends AttributedCharacterIterator.Attribute, ?> attributes)
        {
            return wrap(this.font.deriveFont(attributes));
        }

        @Override
        public Map<TextAttribute, ?> getAttributes()
        {
            return this.font.getAttributes();
        }

        @Override
        public AttributedCharacterIterator.Attribute[] getAvailableAttributes()
        {
            return this.font.getAvailableAttributes();
        }

        @Override
        public byte getBaselineFor(char c)
        {
            return this.font.getBaselineFor(c);
        }

        @Override
        public String getFamily()
        {
            return this.font.getFamily();
        }

        @Override
        public String getFamily(Locale l)
        {
            return this.font.getFamily(l);
        }

        @Override
        public String getFontName()
        {
            return this.font.getFontName();
        }

        @Override
        public String getFontName(Locale l)
        {
            return this.font.getFontName(l);
        }

        @Override
        public float getItalicAngle()
        {
            return this.font.getItalicAngle();
        }

        @Override
        public LineMetrics getLineMetrics(char[] chars, int beginIndex, int limit, FontRenderContext frc)
        {
            return wrap(this.font.getLineMetrics(chars, beginIndex, limit, frc));
        }

        @Override
        public LineMetrics getLineMetrics(CharacterIterator ci, int beginIndex, int limit, FontRenderContext frc)
        {
            return wrap(this.font.getLineMetrics(ci, beginIndex, limit, frc));
        }

        @Override
        public LineMetrics getLineMetrics(String str, FontRenderContext frc)
        {
            return wrap(this.font.getLineMetrics(str, frc));
        }

        @Override
        public LineMetrics getLineMetrics(String str, int beginIndex, int limit, FontRenderContext frc)
        {
            return wrap(this.font.getLineMetrics(str, beginIndex, limit, frc));
        }

        @Override
        public Rectangle2D getMaxCharBounds(FontRenderContext frc)
        {
            // Bounds queries add the row spacer to the height, keeping glyph bounds consistent
            // with the widened row. Position and width are unchanged.
            return wrap(this.font.getMaxCharBounds(frc));
        }

        @Override
        public int getMissingGlyphCode()
        {
            return this.font.getMissingGlyphCode();
        }

        @Override
        public String getName()
        {
            return this.font.getName();
        }

        @Override
        public int getNumGlyphs()
        {
            return this.font.getNumGlyphs();
        }

        @Override
        public String getPSName()
        {
            return this.font.getPSName();
        }

        /**
         * 基本となるフォントの peer を返す.
         * 
         * @return {@link Font#getPeer()}の呼び出し結果
         */
        @Override
        public FontPeer getPeer()
        {
            return this.font.getPeer();
        }

        @Override
        public int getSize()
        {
            return this.font.getSize();
        }

        @Override
        public float getSize2D()
        {
            return this.font.getSize2D();
        }

        @Override
        public Rectangle2D getStringBounds(char[] chars, int beginIndex, int limit, FontRenderContext frc)
        {
            return wrap(this.font.getStringBounds(chars, beginIndex, limit, frc));
        }

        @Override
        public Rectangle2D getStringBounds(CharacterIterator ci, int beginIndex, int limit, FontRenderContext frc)
        {
            return wrap(this.font.getStringBounds(ci, beginIndex, limit, frc));
        }

        @Override
        public Rectangle2D getStringBounds(String str, FontRenderContext frc)
        {
            return wrap(this.font.getStringBounds(str, frc));
        }

        @Override
        public Rectangle2D getStringBounds(String str, int beginIndex, int limit, FontRenderContext frc)
        {
            return wrap(this.font.getStringBounds(str, beginIndex, limit, frc));
        }

        @Override
        public int getStyle()
        {
            return this.font.getStyle();
        }

        @Override
        public AffineTransform getTransform()
        {
            return this.font.getTransform();
        }

        @Override
        public boolean hasLayoutAttributes()
        {
            return this.font.hasLayoutAttributes();
        }

        @Override
        public boolean hasUniformLineMetrics()
        {
            return this.font.hasUniformLineMetrics();
        }

        @Override
        public boolean isBold()
        {
            return this.font.isBold();
        }

        @Override
        public boolean isItalic()
        {
            return this.font.isItalic();
        }

        @Override
        public boolean isPlain()
        {
            return this.font.isPlain();
        }

        @Override
        public boolean isTransformed()
        {
            return this.font.isTransformed();
        }

        @Override
        public GlyphVector layoutGlyphVector(FontRenderContext frc, char[] text, int start, int limit, int flags)
        {
            return this.font.layoutGlyphVector(frc, text, start, limit, flags);
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("WrappedFont [font=");
            sb.append(this.font);
            sb.append(",rowHeight=");
            sb.append(this.rowHeight);
            sb.append(",rowBaseHeight=");
            sb.append(this.rowBaseHeight);
            sb.append("]");
            return sb.toString();
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            // The enclosing instance is part of the hash to match equals, which treats wrappers
            // from different RowHeightSupport objects as unequal.
            int result = super.hashCode();
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((this.font == null) ? 0 : this.font.hashCode());
            result = prime * result + this.rowBaseHeight;
            result = prime * result + this.rowHeight;
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            // Font.equals runs first and rejects objects whose Font state differs. The class check
            // that follows makes a plain Font with equal attributes unequal to a wrapper.
            if (!super.equals(obj))
                return false;
            if (getClass() != obj.getClass())
                return false;
            WrappedFont other = (WrappedFont)obj;
            if (! getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (this.font == null) {
                if (other.font != null)
                    return false;
            } else if (!this.font.equals(other.font))
                return false;
            // Two wrappers of the same font but different heights are unequal, so a Font-keyed map
            // keeps them apart.
            if (this.rowBaseHeight != other.rowBaseHeight)
                return false;
            if (this.rowHeight != other.rowHeight)
                return false;
            return true;
        }

        private Rectangle2D wrap(Rectangle2D rc)
        {
            if (rc == null) {
                return null;
            }
            // With a row spacer of 8, a 10×16 rectangle at (0, -12) becomes 10×24 at the same
            // origin. The extra height extends downward only.
            return new Rectangle2D.Double(rc.getX(), rc.getY(), rc.getWidth(), rc.getHeight() + getRowSpacer());
        }

        private int getRowSpacer()
        {
            return this.rowHeight - this.rowBaseHeight;
        }

        /**
         * Uses this wrapper's copied heights, not the outer configRowHeight, so a chain of
         * deriveFont calls stays on one set of heights.
         */
        public Font wrap(Font font)
        {
            if (font == null) {
                return font;
            }
            return new WrappedFont(font, this.rowBaseHeight, this.rowHeight);
        }

        private LineMetrics wrap(LineMetrics metrics)
        {
            if (metrics == null) {
                return null;
            }
            // TODO change LineMetrics
            return metrics;
        }

        /**
         * Lets equals and hashCode compare the enclosing instance of another wrapper.
         */
        private RowHeightSupport getOuterType()
        {
            return RowHeightSupport.this;
        }

    }

    /**
     * 仮想的に行間を広げた FontMetrics のラッパークラス.
     * <P>
     * 基本的には Decorator Pattern によるオーバーライドによる実装を行う.
     * ただし, メソッド {@link #getFont()} は WrappedFont 系を返す.
     */
    private class WrappedFontMetrics extends FontMetrics
    {

        private static final long serialVersionUID = 1L;
        private final FontMetrics fontMetrics;
        private final int rowBaseHeight; // 本来の行の高さ
        private final int rowHeight; // 行間を開けた行の高さ
        /**
         * lastBase and lastWrapped cache the wrapper for the delegate metrics' current font, which
         * getFont compares by identity.
         */
        private Font lastBase;
        private WrappedFont lastWrapped;

        /**
         * 指定したフォント, FontMetrics からこのクラスを構築する.
         * 
         * @param font 基本となる Font
         * @param fontMetrics 基本となる FontMetrics
         * @param rowBaseHeight 本来の行の高さ
         * @param rowHeight 行間を開けた行の高さ
         */
        public WrappedFontMetrics(Font font, FontMetrics fontMetrics, int rowBaseHeight, int rowHeight)
        {
            // The inherited font field holds the font argument, while getFont answers from the
            // delegate metrics instead.
            super(font);
            this.fontMetrics = fontMetrics;
            this.rowBaseHeight = rowBaseHeight;
            this.rowHeight = rowHeight;
            this.lastBase = null;
            this.lastWrapped = null;
        }

        @Override
        public int bytesWidth(byte[] data, int off, int len)
        {
            return this.fontMetrics.bytesWidth(data, off, len);
        }

        @Override
        public int charWidth(char ch)
        {
            return this.fontMetrics.charWidth(ch);
        }

        @Override
        public int charWidth(int codePoint)
        {
            return this.fontMetrics.charWidth(codePoint);
        }

        @Override
        public int charsWidth(char[] data, int off, int len)
        {
            return this.fontMetrics.charsWidth(data, off, len);
        }

        @Override
        public int getAscent()
        {
            return this.fontMetrics.getAscent();
        }

        @Override
        public int getDescent()
        {
            // Ascent stays as the delegate reports it and the row spacer goes into descent. The
            // baseline stays put and the extra space falls below the text: descent 4 with spacer 8
            // reports 12.
            return this.fontMetrics.getDescent() + getRowSpacer();
        }

        @Override
        public Font getFont()
        {
            // A new wrapper is built only when the delegate's font object changes identity, so
            // repeated calls with an unchanged font return the same instance.
            Font font = this.fontMetrics.getFont();
            if (font == this.lastBase) {
                return this.lastWrapped;
            } else {
                this.lastBase = this.fontMetrics.getFont();
                this.lastWrapped = new WrappedFont(this.lastBase, this.rowBaseHeight, this.rowHeight);
                return this.lastWrapped;
            }
        }

        @Override
        public FontRenderContext getFontRenderContext()
        {
            return this.fontMetrics.getFontRenderContext();
        }

        @Override
        public int getHeight()
        {
            // Height grows by exactly the row spacer. A delegate height of 16 with base 16 and row
            // 24 reports 24, the value updateRowHeight computed.
            return this.fontMetrics.getHeight() + getRowSpacer();
        }

        @Override
        public int getLeading()
        {
            return this.fontMetrics.getLeading();
        }

        @Override
        public LineMetrics getLineMetrics(char[] chars, int beginIndex, int limit, Graphics context)
        {
            return wrap(this.fontMetrics.getLineMetrics(chars, beginIndex, limit, context));
        }

        @Override
        public LineMetrics getLineMetrics(CharacterIterator ci, int beginIndex, int limit, Graphics context)
        {
            return wrap(this.fontMetrics.getLineMetrics(ci, beginIndex, limit, context));
        }

        @Override
        public LineMetrics getLineMetrics(String str, Graphics context)
        {
            return wrap(this.fontMetrics.getLineMetrics(str, context));
        }

        @Override
        public LineMetrics getLineMetrics(String str, int beginIndex, int limit, Graphics context)
        {
            return wrap(this.fontMetrics.getLineMetrics(str, beginIndex, limit, context));
        }

        @Override
        public int getMaxAdvance()
        {
            return this.fontMetrics.getMaxAdvance();
        }

        @Override
        public int getMaxAscent()
        {
            return this.fontMetrics.getMaxAscent();
        }

        @Override
        public Rectangle2D getMaxCharBounds(Graphics context)
        {
            return wrap(this.fontMetrics.getMaxCharBounds(context));
        }

        @Override
        public int getMaxDecent()
        {
            // Both max-descent variants add the spacer, matching getDescent.
            return this.fontMetrics.getMaxDecent() + getRowSpacer();
        }

        @Override
        public int getMaxDescent()
        {
            return this.fontMetrics.getMaxDescent() + getRowSpacer();
        }

        @Override
        public Rectangle2D getStringBounds(char[] chars, int beginIndex, int limit, Graphics context)
        {
            return this.fontMetrics.getStringBounds(chars, beginIndex, limit, context);
        }

        @Override
        public Rectangle2D getStringBounds(CharacterIterator ci, int beginIndex, int limit, Graphics context)
        {
            // String bounds grow in height by the row spacer through wrap.
            return wrap(this.fontMetrics.getStringBounds(ci, beginIndex, limit, context));
        }

        @Override
        public Rectangle2D getStringBounds(String str, Graphics context)
        {
            return wrap(this.fontMetrics.getStringBounds(str, context));
        }

        @Override
        public Rectangle2D getStringBounds(String str, int beginIndex, int limit, Graphics context)
        {
            return wrap(this.fontMetrics.getStringBounds(str, beginIndex, limit, context));
        }

        @Override
        public int[] getWidths()
        {
            return this.fontMetrics.getWidths();
        }

        @Override
        public boolean hasUniformLineMetrics()
        {
            return this.fontMetrics.hasUniformLineMetrics();
        }

        @Override
        public int stringWidth(String str)
        {
            return this.fontMetrics.stringWidth(str);
        }

        private Rectangle2D wrap(Rectangle2D rc)
        {
            if (rc == null) {
                return null;
            }
            // Same height extension as the font wrapper's; a null bounds result is passed through.
            return new Rectangle2D.Double(rc.getX(), rc.getY(), rc.getWidth(), rc.getHeight() + getRowSpacer());
        }

        private int getRowSpacer()
        {
            // Uses the heights copied at construction, not the outer configuration.
            return this.rowHeight - this.rowBaseHeight;
        }

        private LineMetrics wrap(LineMetrics metrics)
        {
            if (metrics == null) {
                return null;
            }
            // TODO change LineMetrics
            return metrics;
        }

    }

    /**
     * ノードごとのカーソルを実装する.
     */
    private class CaretImpl extends DefaultCaret implements RichEditorCaret
    {

        private static final long serialVersionUID = 1L;
        /**
         * When true, requests to hide the selection are ignored, so the selection stays shown
         * whenever DefaultCaret or a caller tries to hide it.
         */
        private boolean keepSelectionVisible = false;

        /**
         * インスタンスを構築する.
         */
        public CaretImpl()
        {
            // カーソルの点滅速度を設定
            setBlinkRate(500);
        }

        /**
         * Turning the flag on shows the selection at once. Turning it off leaves the current
         * visibility as it is until the next setSelectionVisible call.
         */
        public void setKeepSelectionVisible(boolean visible)
        {
            this.keepSelectionVisible = visible;
            if (visible) {
                super.setSelectionVisible(true);
            }
        }

        public void setSelectionVisible(boolean vis)
        {
            // Only hide requests are blocked; show requests always pass through.
            if (! vis && this.keepSelectionVisible) {
                return;
            }
            super.setSelectionVisible(vis);
        }

        /**
         * RichEditor の 座標対応による画像表示のため, 表示処理をフック.
         */
        public void paint(Graphics g)
        {
            // DefaultCaret's own painting is replaced entirely, so the caret height comes from
            // paintDot and excludes the row spacer.
            int dot = getDot();
            paintDot(g, dot);    // スーパークラスの Dot 表示を抑制.
        }

        public void moveDot(int dot)
        {
            // Without focus the dot is set instead of moved, which collapses any selection to the
            // new position.
            if (! hasFocused()) {
                setDot(dot);
            } else {
                super.moveDot(dot);
            }
        }

        public void moveDot(int dot, Position.Bias dotBias)
        {
            if (! hasFocused()) {
                setDot(dot, dotBias);
            } else {
                super.moveDot(dot, dotBias);
            }
        }

        /**
         * 渡された領域に対して再描画する.
         * 
         * 座標は Model 参照している.
         * {@link #getVisibleRectangle(Rectangle)}で View 座標に変換する.
         */
        protected synchronized void damage(Rectangle r)
        {

            // A null rectangle is ignored, whereas paintDot rejects a null graphics context.
            if (r == null) {
                return;
            }

            // The stored bounds become the shortened, 1-pixel-wide rectangle. repaint then
            // refreshes only the glyph part of the row, the same area paintDot draws in.
            Rectangle rc = getVisibleRectangle(r);
            this.x = rc.x;
            this.y = rc.y;
            this.width = rc.width;
            this.height = rc.height;
            repaint();
        }

        /**
         * Dot の描画を行う.
         * 
         * 座標は自前で Model → View 割り当て処理を行う.
         * @param g グラフィックコンテキスト
         * @param dot カーソル位置
         */
        private void paintDot(Graphics g, int dot)
        {
            // A null graphics context is rejected. A missing component or an unmappable dot just
            // skips drawing.
            if (g == null) {
                throw new IllegalArgumentException();
            }

            JTextComponent comp = getComponent();
            if (comp == null) {
                return;
            }
            Rectangle r = null;
            try {
                // modelToView gives the full widened row. A BadLocationException or a null result
                // leaves the caret undrawn for this paint.
                r = comp.modelToView(dot);
            } catch (BadLocationException e) {
                return;
            }
            if (r == null) {
                return;
            }
            Rectangle rc = getVisibleRectangle(r);

            // 更新された場合は再描画する.
            if (! rc.equals(new Rectangle(this.x, this.y, this.width, this.height))) {
                // repaint runs before the fields change because it repaints the area in the
                // current x, y, width and height, clearing the caret at its old position. The new
                // bounds are stored afterwards.
                repaint();
                this.x = rc.x;
                this.y = rc.y;
                this.width = rc.width;
                this.height = rc.height;
            }

            if (isVisible()) {
                g.setColor(comp.getCaretColor());
                // The line starts at the row top and spans the shortened height: for a 24-pixel
                // row with spacer 8 it covers y to y+15.
                g.drawLine(r.x, r.y, r.x, r.y + this.height - 1);
            }

        }

        /**
         * 計算で割り当てを行うのは面倒なので, View 座標の矩形に変換する.
         * 
         * 図形からカーソルに変えるため, 矩形幅を 1 とする.
         * @param modelRect Model 座標の矩形
         * @return View 座標の矩形
         */
        private Rectangle getVisibleRectangle(Rectangle modelRect)
        {
            // Callers pass only non-null rectangles, from modelToView or after damage's own null
            // check.
            if (modelRect == null) {
                throw new IllegalArgumentException();
            }

            int x = modelRect.x;
            int y = modelRect.y;
            int width = 1;
            // Subtracting the spacer maps the widened row back to the glyph height, 24 - 8 = 16.
            // Width is fixed at 1 because the caret is drawn as a vertical line.
            int height = modelRect.height - getRowSpacer();
            return new Rectangle(x, y, width, height);

        }

        private int getRowSpacer()
        {
            // Read live from the outer object, so a changed configuration affects the next paint.
            return RowHeightSupport.this.configRowHeight - RowHeightSupport.this.configRowBaseHeight;
        }

    }

    /**
     * カレントノードのハイライタを実装する.
     * 
     * Selection 範囲表示は他のコンポーネントに影響しないため, スーパークラスのオーバーライドで対応する.
     */
    private class HighlighterImpl extends DefaultHighlighter
    {

        /**
         * カレントノードの高さに制限を掛ける.
         * 
         * カレントノードの高さに制限をかけ, 他のノードに影響を及ぼさないようにする.
         */
        public void paintLayeredHighlights(Graphics g, int startOffset, int endOffset, Shape viewBounds,
                JTextComponent editor, View view)
        {
            // Drawing is limited to the row's height minus the spacer, intersected with the
            // existing clip so nothing outside that clip is painted.
            Rectangle2D baseRect = viewBounds.getBounds2D();
            Shape lastClip = g.getClip();
            // Math.max keeps at least 1 pixel of height when the spacer is as large as the row. A
            // 24-pixel view with spacer 8 clips to 16.
            Rectangle2D clip = new Rectangle2D.Double(
                    baseRect.getX(),
                    baseRect.getY(),
                    baseRect.getWidth(),
                    Math.max(baseRect.getHeight() - getRowSpacer(), 1.0))
                    .createIntersection(lastClip.getBounds2D());
            // An empty intersection means none of the row's glyph part is visible, so highlights
            // are skipped.
            if (clip.isEmpty()) {
                return;
            }
            // super paints with the narrowed clip, so DefaultHighlighter's painters cannot fill
            // the spacer gap below the text.
            g.setClip(clip);
            super.paintLayeredHighlights(g, startOffset, endOffset, viewBounds, editor, view);
            // The previous clip is put back so later painting on the same Graphics is unaffected.
            g.setClip(lastClip);
        }

        private int getRowSpacer()
        {
            // Same live reading of the outer heights as the caret's.
            return RowHeightSupport.this.configRowHeight - RowHeightSupport.this.configRowBaseHeight;
        }

    }

}
