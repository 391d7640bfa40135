/*
 * Tracks the editor currently being edited and keeps the owner listener registered on that editor
 * alone, moving the registration whenever install switches editors.
 */
package jp.drarelor.treeeditor.userdocument.richeditor;

/**
 * リッチエディタの情報。
 */
public class RichEditorContext {

    private RichEditorListener owner;
    private RichEditor richEditor;

    /**
     * コンストラクタ。
     *
     * @param owner 所有者
     */
    public RichEditorContext(RichEditorListener owner) {

        // 事前条件検査
        if (owner == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        // No editor until install is called, so getCurrent returns null before then.
        this.richEditor = null;
    }

    /**
     * 現在の編集対象であるリッチエディタを返却する。
     *
     * @return リッチエディタ
     */
    public RichEditor getCurrent() {
        return richEditor;
    }

    /**
     * リッチエディタを更新する。
     *
     * @param richEditor リッチエディタ
     */
    public void install(RichEditor richEditor) {

        // Detaching from the old editor first keeps the owner from hearing an editor that is no
        // longer current; install(null) only detaches.
        if (this.richEditor != null) {
            this.richEditor.removeRichEditorListener(owner);
        }

        this.richEditor = richEditor;

        if (this.richEditor != null) {
            this.richEditor.addRichEditorListener(owner);
        }
    }
}
