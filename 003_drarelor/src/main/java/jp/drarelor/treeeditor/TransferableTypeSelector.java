package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.text.JTextComponent;

/**
 * Transferableデータの種別選択.
 */
public interface TransferableTypeSelector {
    
    
    /**
     * 種別選択.
     * <div lang="ja">
     * 与えられたデータから適切なフレーバを選択する。
     * </div>
     * 
     * @param trans Transferableオブジェクト
     * @return 選択されたフレーバ
     */
    DataFlavor[] selectType (Transferable trans);
    
    JTextComponent getPasteTextArea ();

    
}
