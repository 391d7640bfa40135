/*
 * Looks up data in a Transferable by trying a fixed list of flavors in order and returning the
 * data for the first one it supports, passed through a filter if one is registered for that
 * flavor. Filters are added after construction and are consulted on each findFrom call.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 指定されたTransferableから、指定されたFlavorの順にオブジェクトを
 * 取得するための機能。オブジェクトが取得されたFlavorにフィルタが登録されている場合、
 * フィルタが実行されて結果返値となる。
 * </p>
 */
public class FlavorTransferableFinder implements TransferableFinder {

    /**
     * Kept as given, in priority order; an empty array makes findFrom always return null.
     */
    private DataFlavor[] selectedFlavors;

    private Map<DataFlavor, Filter> filters;

    public FlavorTransferableFinder(DataFlavor[] flavors) {
        if (flavors == null) throw new IllegalArgumentException();
        this.selectedFlavors = flavors;
        filters = new HashMap<DataFlavor, Filter>();
    }

    public void addFilter(DataFlavor flavor, Filter filter) {
        if (flavor == null || filter == null) throw new IllegalArgumentException();
        // A second filter for the same flavor replaces the first.
        filters.put(flavor, filter);
    }

    /**
     * {@inheritDoc}
     */
    public Object findFrom(Transferable trans) throws IOException, UnsupportedFlavorException {
        if (trans == null) throw new IllegalArgumentException();
        for (int i = 0; i < selectedFlavors.length; i++) {
            DataFlavor flavor = selectedFlavors[i];
            // Only the first supported flavor is used, even if its data is null. With flavors {A,
            // B} and a Transferable offering only B, B's data is returned, filtered if B has a
            // filter.
            if (trans.isDataFlavorSupported(flavor)) {
                Object o = trans.getTransferData(flavor);
                Filter filter = filters.get(flavor);
                return (filter == null) ? o : filter.extract(trans, o);
            }
        }
        return null;
    }

    /**
     * <p>
     * 指定されたオブジェクトの解釈を行うフィルタ。解釈した返値オブジェクトを
     * 返す。例外はそのままfindFromメソッドから送出される。
     * </p>
     */
    public interface Filter {
        /**
         * 指定されたTransferableとオブジェクトに従った解釈を行います。
         * @param trans 処理中のTransferable。
         * @param o 入力元のオブジェクト。
         * @return 返値オブジェクト。
         * @throws IOException IO例外が発生した場合
         * @throws UnsupportedFlavorException 非対応フレーバの場合
         */
        public Object extract(Transferable trans, Object o) throws IOException, UnsupportedFlavorException;
    }
}
