/*
 * Immutable pair of a text and a cursor offset; nothing checks that the offset lies within the
 * text.
 */
package jp.drarelor.treeeditor.op;

/**
 * テキストとカーソル位置を操作するための内部管理用クラス。
 */
public class TextContent {
    private String text;
    private int cursor;

    public TextContent(String text, int cursor) {
        this.text = text;
        this.cursor = cursor;
    }

    public String getText() {
        return text;
    }

    public int getCursor() {
        return cursor;
    }
}
