package jp.drarelor.treeeditor.userdocument.richeditor;

import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/**
 * リッチエディタのイベントリスナー。
 */
public interface RichEditorListener {

    /**
     * 選択範囲が変更された通知。
     *
     * @param richEditor リッチエディタ
     * @param selectedElements 選択された領域の要素（存在しない場合は空のリスト）
     * @param selectedText 選択したテキスト
     * @param paragraphAttributes 選択された段落の属性
     */
    void selectionChanged(RichEditor richEditor, List<Element> selectedElements, String selectedText,
            AttributeSet paragraphAttributes);
}
