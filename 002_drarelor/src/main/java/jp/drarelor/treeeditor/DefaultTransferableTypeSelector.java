/*
 * Asks the user, through a type selection dialog owned by the editor frame, how pasted or dropped
 * data should be taken in, and returns a TransferableFinder that extracts it that way. selectType
 * fills the dialog via AbstractDnDManager and adds a plain paste choice and a cancel choice. It
 * maps the answer to a link finder, a text finder, or a flavor-based finder for TransferableNode
 * flavors. A null result tells the caller to ignore the paste.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.io.Link;

/**
 * <p>
 * {@link jp.drarelor.treeeditor.action.TypeSelectionDialog}を用いて入力元を
 * 選択する機構の実装。<br>
 * {@link TransferableTypeSelector.TextArea}は常にnullを返す。
 * </p>
 */
public class DefaultTransferableTypeSelector implements TransferableTypeSelector {

    /** 呼び出し元のエディタパネル */
    private ITreeEditorPanel owner;

    /**
     * 呼び出し元のエディタパネルを指定するコンストラクタ。
     * @param owner 呼び出し元のエディタパネル。
     * @throws IllegalArgumentException 引数がnullの場合
     */
    public DefaultTransferableTypeSelector(ITreeEditorPanel owner) {
        if (owner == null) throw new IllegalArgumentException();
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    public TextArea getPasteTextArea() {
        return null;
    }

    /**
     * このメソッドでは、TypeSelectionDialogでユーザに入力種別を選択させ、
     * その結果に従ってTransferableFinderを生成します。<br>
     * 未選択またはキャンセルの場合はnullを返します。
     * リンク型・テキスト型以外の種別の場合、あるいはダイアログが準備されなかった場合は
     * TransferableNodeとしてそのまま取得するFlavorTransferableFinderを返します。
     */
    public TransferableFinder selectType(final Transferable trans) throws IOException, UnsupportedFlavorException {
        TreeEditorFrame c = owner.getOwnerFrame();
        TypeSelectionDialog dlg = new TypeSelectionDialog(c, "貼り付け形式の選択", "貼り付け形式を選択してください。");
        // When prepareSelectionDialog returns false, the dialog is never shown and the
        // flavor-based finder at the end is returned.
        if (AbstractDnDManager.prepareSelectionDialog(dlg, trans, true, c.getContext().getLinkResolverManager())) {
            /* 任意のテキスト形式(プレーンテキスト扱い)を追加 */
            if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) dlg.addItem("テキストとして貼り付け(T)", 'T', 3);
            else                                                      dlg.addItem("貼り付け(E)", 'E', 3);

            /* キャンセルを追加 */
            dlg.addItem("キャンセル(C)", 'C', 0);

            /* 表示 */
            Integer selected = dlg.showDialog();

            /* 未選択の場合はnullを返し、無視させる */
            if (selected == null) return null;

            /* キャンセルの場合はnullを返し、無視させる */
            if (selected.intValue() == 0) return null;

            // The finders below capture selected and fetch the owner's frame only when findFrom
            // runs. They read the Transferable passed to findFrom, whose parameter shadows the one
            // shown in the dialog. Any answer AbstractDnDManager classifies as neither link nor
            // text drops out of this chain to the flavor finder below.
            if (AbstractDnDManager.isLinkType(selected)) {
                /* リンク型の場合 */
                return new TransferableFinder() {
                    public Object findFrom(Transferable trans) throws IOException, UnsupportedFlavorException {
                        if (trans == null) throw new IllegalArgumentException();
                        // Links are copied from whatever getLinkURLs yields into a new ArrayList,
                        // so this finder's result is a List of Link.
                        List<Link> links = new ArrayList<Link>();
                        /* リンクURLを取得して、リストに追加 */
                        for (Link l : AbstractDnDManager.getLinkURLs(selected, owner.getOwnerFrame(), trans)) {
                            links.add(l);
                        }
                        return links;
                    }
                };
            } else if (AbstractDnDManager.isTextType(selected)) {
                /* テキスト型の場合 */
                return new TransferableFinder() {
                    public Object findFrom(Transferable trans) throws IOException, UnsupportedFlavorException {
                        if (trans == null) throw new IllegalArgumentException();
                        return AbstractDnDManager.parseAsTextNode(selected, owner.getOwnerFrame(), trans);
                    }
                };
            }
        }

        /* そのまま子ノードとして返す */
        return new FlavorTransferableFinder(TransferableNode.getDefaultFlavors());
    }    
}
