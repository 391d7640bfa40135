package jp.drarelor.treeeditor.ui;

/**
 * 余白情報を保持するアイテム.
 */
public interface HasMargin {

	/**
	 * アイテムの各辺の余白を返す.
	 * @param loc 余白の場所.
	 * @return 余白(px)
	 */
	Integer getMargin(Location loc);

	/**
	 * 余白の場所の定義.
	 */
	enum Location {
		/** ベースラインより上. */
		TOP_BASE,
	}
}
