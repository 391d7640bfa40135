package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;

/**
 * 検索結果リストのカテゴリを示します．
 * 
 * @see SearchResult
 * @see SearchResultListener
 */
public interface SearchCategory {
    
    /**
     * Shown as the row text when getImage returns null.
     */
    String getText();

    /**
     * リスト表示用の項目の画像表現を取得します．
     * <p>戻り値イメージが<code>null</code>でない場合，
     * リストのセルレンダラーはこの項目の画像を表示します．
     * </p>
     * 
     * @param source
     * @param size 画像のサイズ.
     * @return イメージ. null を返すことがあります．
     */
    Image getImage(Component source, Dimension size) throws IOException, InterruptedException;

    /**
     * Counts only the items in this category. The header row is not included.
     */
    int getItemCount();

    /**
     * 検索結果内項目を取得します．
     * 
     * @param index 項目のインデックス.
     * @return 項目. 非null.
     */
    SearchItem getItem(int index);
}
