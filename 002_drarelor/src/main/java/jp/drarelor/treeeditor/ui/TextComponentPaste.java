package jp.drarelor.treeeditor.ui;

import javax.swing.text.JTextComponent;

import jp.drarelor.treeeditor.TransferableTypeSelector;

/**
 * 文字列メタデータ用のペースト動作を定義する.
 * 
 * <BR>
 * このクラスは, 実装クラスになるべく依存しないように作られている.
 * もっとも, ペーストはもっともベーシックな操作なので, Swing の実装に依存せざるを得ない.
 * そのため, Swing のペースト動作を呼び出すだけとしている.
 */
public class TextComponentPaste implements TransferableTypeSelector.TextArea
{

    private JTextComponent component = null;

    /**
     * コンストラクタ.
     * @param component 本文テキストコンポーネント
     */
    public TextComponentPaste(JTextComponent component)
    {
        if (component == null) {
            throw new IllegalArgumentException();
        }

        // The component is fixed at construction and never null, so paste needs no check.
        this.component = component;
    }

    /* (非 Javadoc)
     * @see jp.drarelor.treeeditor.TransferableTypeSelector.TextArea#paste()
     */
    public void paste()
    {
        // Swing's own paste inserts at the caret or replaces the selection.
        this.component.paste();
    }

}
