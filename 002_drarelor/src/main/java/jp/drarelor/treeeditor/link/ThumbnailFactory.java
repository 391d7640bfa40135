package jp.drarelor.treeeditor.link;

/**
 * <p>リンク入力タイプで選択された文字列から、サムネイル（というか概要）を生成可能なファクトリのインターフェースです．</p>
 *
 */
public interface ThumbnailFactory {
}
