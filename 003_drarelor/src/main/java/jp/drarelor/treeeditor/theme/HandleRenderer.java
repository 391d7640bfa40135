package jp.drarelor.treeeditor.theme;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.HandleColor;

/**
 * ハンドルの表示、状態を取得するためのインターフェースです。
 * <p>状態の取得には、ハンドルの画像に対してXY座標からその機能を判定するものです。
 */
public interface HandleRenderer {
    /**
     * ハンドルの描画設定です。
     */
    interface Config {
        /**
         * ハンドルの色情報を取得します。
         */
        HandleColor getHandleColor();

        /**
         * ハンドルに並ぶオブジェクトの位置・サイズを取得します。null の場合もあります。
         */
        Rectangle getObjectBounds();
    }

    /**
     * ハンドルレンダラの表示名を取得します。
     */
    String getName();

    /**
     * ハンドルの推奨サイズを取得します。
     */
    Dimension getPreferredSize();

    /**
     * ハンドルのレンダリングを行います。
     * @param g グラフィックオブジェクト
     * @param contextNode ノード
     * @param clipping ハンドルを表示する領域
     * @param config ハンドルの描画設定
     */
    void render(Graphics2D g, TreeNode contextNode, Rectangle clipping, Config config);

    /**
     * ハンドルの展開・折りたたみを行う図形のサイズ・位置を取得します。
     * @param contextNode ノード
     * @param clipping サイズ
     * @param config ハンドルの描画設定
     */
    Rectangle getExpandButton(TreeNode contextNode, Rectangle clipping, Config config);
}
