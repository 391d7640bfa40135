/*
 * Reduces a parsed StyledDocument to a string of its kept characters plus a list of formatted
 * runs, so that two documents can be compared by content and formatting only. The constructor
 * first walks the document one character at a time. It drops characters that HTML.isIgnore accepts
 * and records where each kept character landed in the text. traverse then turns each RunElement's
 * style attributes and kept-character range into a Segment, and the list is sorted by offset.
 * equals compares the text first, then walks both segment lists, treating stretches no segment
 * covers as unformatted.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

/**
 * {@link javax.swing.text.html.HTMLEditorKit} でパースした後の HTML ドキュメント。
 * 無視可能なテキストは除去し、また比較効率向上のため、テキストを独立させている。
 * HTML を再生成可能なのは、テキストにフォーマットが付いている位置のみとし、
 * それ以外は無視可能として、比較・破棄が可能な情報。
 */
public class ParsedHTML {

    /**
     * 同じ書式の文字セグメント。
     */
    private class Segment implements Comparable<Segment> {

        /**
         * Start index in the kept text, not a document offset; with count it covers text positions
         * offset to offset + count - 1, which are consecutive because kept characters are appended
         * in document order.
         */
        private final int offset;
        private final int count;
        /**
         * Maps a style attribute name to its value as a string; may be empty, and an empty map
         * counts as unformatted when lists are compared.
         */
        private Map<String, String> attrs;

        /**
         * コンストラクタ。
         *
         * @param offset テキストの開始文字位置
         * @param count セグメントの文字数
         * @param attrs CSS 属性
         */
        public Segment(int offset, int count, Map<String, String> attrs) {

            // 事前条件検査
            if (attrs == null) {
                // Rejected here because the list comparison calls size() and equals() on attrs
                // without null checks.
                throw new IllegalArgumentException();
            }

            // 初期化
            this.offset = offset;
            this.count = count;
            this.attrs = attrs;
        }

        @Override
        public int compareTo(Segment o) {
            // Orders by start offset only, so two segments at the same offset compare equal;
            // Collections.sort is stable, so such segments keep the order in which traverse added
            // them.
            if (this.offset < o.offset) {
                return -1;
            }
            else if (this.offset > o.offset) {
                return 1;
            }
            else {
                return 0;
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Segment").append(" [offset=").append(offset).append(", count=").append(count)
                .append(", attrs=").append(attrs).append("]");
            return sb.toString();
        }

    }

    /**
     * Document characters with ignorable ones removed; hashCode depends on this alone.
     */
    private String text;
    /**
     * Formatted runs, sorted by offset once the constructor finishes; equals relies on that order
     * to scan each list forward once.
     */
    private List<Segment> segments;

    /**
     * Compares two offset-sorted lists position by position over the kept text, so runs split
     * differently but carrying equal attributes still match, and text covered by no segment
     * matches only a segment with no attributes. For example, bold [0,2) and [2,5) against bold
     * [0,5): at cur 0 the step is the shorter remaining length 2, at cur 2 it is 3, and cur
     * reaches 5 with every overlap equal, so the result is true.
     */
    private static boolean equals(List<Segment> segments1, List<Segment> segments2) {

        // 事前条件検査
        if (segments1 == null || segments2 == null) {
            throw new IllegalArgumentException();
        }

        // End of the last segment in each list; the walk stops as soon as cur reaches either end.
        int lastEnd1 = 0, lastEnd2 = 0;
        if (segments1.size() > 0) {
            Segment last1 = segments1.get(segments1.size() - 1);
            lastEnd1 = last1.offset + last1.count;
        }
        if (segments2.size() > 0) {
            Segment last2 = segments2.get(segments2.size() - 1);
            lastEnd2 = last2.offset + last2.count;
        }

        int cur = 0;

        // i and j only move forward, so each list is scanned once; cur is the current text
        // position and never decreases.
        for (int i = 0, j = 0; cur < lastEnd1 && cur < lastEnd2;) {

            Segment seg1 = null;
            // Skips segments ending at or before cur, leaving i on the first segment that covers
            // cur or starts after it.
            for (; i < segments1.size(); ++i) {
                Segment seg = segments1.get(i);
                if (cur < seg.offset + seg.count) {
                    seg1 = seg;
                    break;
                }
            }

            Segment seg2 = null;
            for (; j < segments2.size(); ++j) {
                Segment seg = segments2.get(j);
                if (cur < seg.offset + seg.count) {
                    seg2 = seg;
                    break;
                }
            }

            // A null segment means every segment of that list ends at or before cur; the other
            // list then matches only if all its remaining segments have no attributes.
            if (seg1 == null && seg2 == null) {
                // 終端まで到達した
                break;
            }
            else if (seg1 == null) {
                // 右の segments2 が残っているか
                for (; j < segments2.size(); ++j) {
                    Segment seg = segments2.get(j);
                    if (seg.attrs.size() > 0) {
                        // 属性のついたセグメントが存在する → 終端で不一致
                        return false;
                    }
                }
                return true;
            }
            else if (seg2 == null) {
                // 左の segments1 が残っているか
                for (; i < segments1.size(); ++i) {
                    Segment seg = segments1.get(i);
                    if (seg.attrs.size() > 0) {
                        // 属性のついたセグメントが存在する → 終端で不一致
                        return false;
                    }
                }
                return true;
            }

            // A negative head gap means the segment starts after cur, so cur lies in an
            // unformatted gap of that list.
            int headGap1 = cur - seg1.offset;
            int headGap2 = cur - seg2.offset;

            // Both lists are in a gap: jump cur to the nearer start, e.g. starts 3 and 7 from cur
            // 0 give cur 3.
            if (headGap1 < 0 && headGap2 < 0) {
                // seg1, seg2 とも属性のない空白
                cur = Math.min(seg1.offset, seg2.offset);
            }
            else if (headGap1 < 0) {
                // seg1 は属性のない空白 → seg2 に属性がついているか
                if (seg2.attrs.size() > 0) {
                    // 属性のついたセグメントが存在する → 属性がない場所で不一致
                    return false;
                }
                else {
                    // Advance to whichever comes first, seg1 starting or seg2 ending; e.g. cur 0,
                    // seg1 starting at 3 and unformatted seg2 [0,5) give cur 3, after which both
                    // overlap.
                    cur = Math.min(seg1.offset, seg2.offset + seg2.count);
                }
            }
            else if (headGap2 < 0) {
                // seg2 は属性のない空白 → seg1 に属性がついているか
                if (seg1.attrs.size() > 0) {
                    // 属性のついたセグメントが存在する → 属性がない場所で不一致
                    return false;
                }
                else {
                    // Mirror case: advance to seg2's start or seg1's end, whichever is nearer.
                    cur = Math.min(seg2.offset, seg1.offset + seg1.count);
                }
            }
            else {
                // 範囲が重なっている → 数が少ない方
                int gap1 = seg1.offset + seg1.count - cur;
                int gap2 = seg2.offset + seg2.count - cur;

                // Both cover cur: step by the shorter remaining length so the next round starts
                // where one of the two segments ends.
                int delta = gap2;
                if (gap1 < delta) {
                    delta = gap1;
                }

                // Map equality ignores insertion order, so the same declarations written in
                // another order still match.
                if (!seg1.attrs.equals(seg2.attrs)) {
                    return false;
                }

                cur += delta;
            }
        }

        return true;
    }

    /**
     * コンストラクタ。
     *
     * @param doc パースされた HTML
     * @throws BadLocationException 文字列の設定に失敗
     */
    public ParsedHTML(StyledDocument doc) throws BadLocationException {

        // 事前条件検査
        if (doc == null) {
            throw new IllegalArgumentException();
        }

        // 初期化
        this.text = "";
        // Fields are set before parsing so toString and equals see a valid object even when the
        // document is empty.
        this.segments = new ArrayList<ParsedHTML.Segment>();

        // 文字列情報取得
        int cur = 0;
        StringBuffer buf = new StringBuffer();
        int docLen = doc.getLength();
        // Indexed by document offset and sized beyond docLen so traverse can read up to an
        // element's end offset, which may exceed getLength(); every slot not written below stays
        // -1, meaning not kept.
        int[] textPositions = new int[docLen * 2 + 1];

        for (int i = 0; i < textPositions.length; ++i) {
            textPositions[i] = -1;
        }

        int bufIndex = 0;
        // index is the document offset of the character about to be kept; cur is the next offset
        // to read.
        for (int index = 0; cur < docLen;) {

            index = cur;
            String s = doc.getText(cur++, 1);

            // Skips a run of ignorable characters; index follows each read so it ends on the first
            // non-ignorable character after the run.
            for (boolean ignorable = HTML.isIgnore(s); ignorable && cur < doc.getLength(); ignorable = HTML.isIgnore(s)) {
                index = cur;

                s = doc.getText(cur++, 1);
            }

            if (HTML.isIgnore(s) || s.length() == 0) {
                // 無視可能な文字のまま終端に達した、または文字が取得できない
                break;
            }

            char ch = s.charAt(0);

            buf.append(ch);
            // Example: kept x at 0, ignored characters at 1 and 2, kept y at 3 give text "xy" and
            // positions 0, -1, -1, 1.
            textPositions[index] = bufIndex++;
        }

        this.text = buf.toString();

        // 属性取得
        for (Element root : doc.getRootElements()) {
            // Runs after the text is built because traverse needs the finished position map;
            // traverse adds children before parents, so the segments are in offset order only
            // after the sort that follows.
            traverse(root, textPositions);
        }

        // ソート
        Collections.sort(this.segments);
    }

    @Override
    public int hashCode() {
        // Uses only the text; equal objects always share their text, so this stays consistent with
        // equals even though formatting is ignored.
        return this.text.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ParsedHTML other = (ParsedHTML) obj;
        // Cheap text check first; segments are compared only when the strings match.
        if (!this.text.equals(other.text)) {
            return false;
        }
        if (!equals(this.segments, other.segments)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ParsedHTML").append(" [text=").append(text).append(", segments=")
            .append(segments).append("]");
        return sb.toString();
    }

    /**
     * エレメントをトラバースして、属性を取得する。
     *
     * @param element 調べるエレメント
     * @param positions ドキュメント中の文字位置とテキスト中の位置のマップ。
     * ドキュメント中の文字位置をキーとして、配列値がテキスト中の位置となる。
     * ドキュメント中の位置が無視される場所は -1 となる。
     */
    private void traverse(Element element, int[] positions) {

        // 事前条件検査
        if (element == null || positions == null) {
            throw new IllegalArgumentException();
        }

        // 子供を最初にトラバースする
        for (int i = 0; i < element.getElementCount(); ++i) {

            Element child = element.getElement(i);
            // Children first: segments are appended in post-order, which the constructor's sort
            // later puts in offset order.
            traverse(child, positions);
        }

        // テキスト以外は対象外
        if (!(element instanceof HTMLDocument.RunElement)) {
            // Only leaf text runs are recorded; their attributes are the character formatting.
            return;
        }

        // この段階で、処理対象となるのはテキスト属性のみ

        AttributeSet attrs = element.getAttributes();
        // Keys and values are stored as strings so maps from separately parsed documents compare
        // by content.
        Map<String, String> map = new HashMap<String, String>();
        for (Enumeration<?> names = attrs.getAttributeNames(); names.hasMoreElements();) {

            Object name = names.nextElement();
            // Attributes rejected by HTML.isStyleAttribute are left out, so they never affect
            // equality.
            if (!HTML.isStyleAttribute(name)) {
                continue;
            }

            // 属性情報に表示に影響する情報のみ登録する
            map.put(name.toString(), String.valueOf(attrs.getAttribute(name)));
        }

        int start = element.getStartOffset();
        int end = element.getEndOffset();

        // テキスト文字数取得
        Integer offset = null;
        int count = 0;
        // Counts kept characters in the element's range and takes the text index of the first one;
        // e.g. range 0 to 4 over positions 0, -1, -1, 1 gives offset 0 and count 2.
        for (int i = start; i < end; ++i) {
            if (positions[i] >= 0) {
                ++count;
                if (offset == null) {
                    offset = positions[i];
                }
            }
        }

        if (offset == null) {
            // 表示可能なテキストがない
            return;
        }

        // 対象のテキスト属性を登録
        this.segments.add(new Segment(offset, count, map));
    }
}
