/*
 * Supplies the common flow for handle renderers while subclasses decide the geometry and the
 * drawing. render validates its arguments and asks getOutbounds for the button rectangle once,
 * then passes that same rectangle to printBase and then paintExpandButton, in that order.
 * getExpandButton reuses getOutbounds but returns null for nodes without children.
 */
package jp.drarelor.treeeditor.theme;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.HandleColor;

/**
 * ノードの状態を表示する{@link HandleRenderer}
 */
public abstract class AbstractHandleRenderer implements HandleRenderer {

    @Override
    public Rectangle getExpandButton(TreeNode contextNode, Rectangle clipping, Config config) {
        // Config is not checked here because this method never reads it, so callers may pass null.
        if ((contextNode == null) || (clipping == null)) {
            throw new IllegalArgumentException();
        }
        // A childless node has nothing to expand, so callers receive null and show no button.
        if (contextNode.getChildrenCount() == 0) {
            return null;
        }
        /* 展開/折りたたみ */
        return getOutbounds(contextNode, clipping);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(32, 0);
    }

    @Override
    public void render(Graphics2D g, TreeNode contextNode, Rectangle clipping, Config config) {
        // A null config becomes a null handleColor, so a missing config and a missing color both
        // end in the same IllegalArgumentException.
        HandleColor handleColor = (config == null) ? null : config.getHandleColor();
        if ((g == null) || (contextNode == null) || (clipping == null) || (handleColor == null)) {
            throw new IllegalArgumentException();
        }
        // Unlike getExpandButton, render does not check for children, so both hooks are called
        // with a rectangle even for leaf nodes.
        Rectangle outbounds = this.getOutbounds(contextNode, clipping);

        /*
         * 基本ハンドルパターン
         */
        printBase(g, contextNode, outbounds, handleColor);

        /*
         * 展開/折りたたみ
         */
        paintExpandButton(g, contextNode, outbounds, handleColor);
    }

    /**
     * 基本ハンドルパターンを表示します。
     * @param g グラフィックオブジェクト
     * @param contextNode ノード
     * @param outbounds 図形の位置とサイズ
     * @param handleColor ハンドルの色情報
     */
    protected abstract void printBase(Graphics2D g, TreeNode contextNode,
            Rectangle outbounds, HandleColor handleColor);

    /**
     * ハンドルの展開・折りたたみを行う図形を表示します。
     * @param g グラフィックオブジェクト
     * @param contextNode ノード
     * @param outbounds 展開図形のサイズ
     * @param handleColor ハンドルの色情報
     */
    protected abstract void paintExpandButton(Graphics g, TreeNode contextNode,
            Rectangle outbounds, HandleColor handleColor);

    /**
     * ハンドルの展開・折りたたみを行う図形の位置とサイズを取得します。
     * @param contextNode ノード
     * @param clipping サイズ
     * @return ハンドルの展開・折りたたみを行う図形の位置とサイズ
     */
    protected abstract Rectangle getOutbounds(TreeNode contextNode, Rectangle clipping);

}
