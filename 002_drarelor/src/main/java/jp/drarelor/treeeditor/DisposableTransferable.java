package jp.drarelor.treeeditor;

import java.awt.datatransfer.Transferable;

/**
 * <p>
 * 廃棄が可能なTransferable。
 * </p>
 */
public interface DisposableTransferable extends Transferable {
    /**
     * このTransferableに関連づけられたリソースを廃棄します。
     */
    public void dispose();
}
