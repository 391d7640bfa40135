/*
 * Declares a single caret setting, switched by one boolean flag.
 */
package jp.drarelor.treeeditor.ui;

public interface RichEditorCaret {
    // 選択中テキストが表示され続けるようにする
    void setKeepSelectionVisible(boolean keepVisible);
}
