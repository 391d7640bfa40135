package jp.drarelor.treeeditor.theme;

import java.awt.Dimension;
import java.awt.Graphics;

import jp.drarelor.treeeditor.SelectionElement;

/**
 * <p>他の利用者による選択状態を、ノードの内容の上に描くレンダラです。</p>
 */
public interface SelectionRenderer {

	/**
	 * <p>選択状態を描きます。</p>
	 * @param g グラフィクスコンテキスト
	 * @param size 描く領域のサイズ
	 * @param selection 選択状態。null の場合は何も描かない
	 */
	void render(Graphics g, Dimension size, SelectionElement selection);
}
