/*
 * Pair of a node's text and optional rich content, which content-change operations save and
 * restore as one value; the text must be non-null.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.RichContent;

/**
 * CellContentを操作するための内部管理用クラス。
 */
public class CellContent {
    private String text;
    private RichContent content;

    public CellContent(String text, RichContent content) {
        if (text == null) { // テキストはnullを設定させない。
            throw new IllegalArgumentException();
        }

        this.text = text;
        this.content = content; // コンテンツ自体はnullを許容。
    }

    public String getText() {
        return text;
    }

    public RichContent getContent() {
        return content;
    }
}
