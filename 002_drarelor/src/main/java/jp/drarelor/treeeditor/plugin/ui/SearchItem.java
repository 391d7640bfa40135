package jp.drarelor.treeeditor.plugin.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 検索結果リストの項目を示します．
 * 
 * @see SearchResult
 * @see SearchResultListener
 */
public interface SearchItem {

    /**
     * The value shown in column 0 of the result table. It may be unreliable when the item has no
     * visible editor panel.
     */
    int getNumber();
    
    /**
     * リスト表示用の項目のテキスト表現を取得します．
     * <p>{@link #getImage(Component, Dimension)} が <code>null</code>を返す場合，
     * 定義された戻り値が項目のテキストとしてリスト表示されます．
     * </p>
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
     * この項目が指す編集ツリーノードを取得します．
     * 
     * @return 編集ツリーノード. 非null.
     */
    TreeNode getTreeNode();
}
