/*
 * Title label that paints a white background, light grey vertical lines at each indent level of
 * the document style, and then the label text over them. It registers itself with the model's
 * style at construction and must be disposed to unregister. A style change only invalidates the
 * layout, and metadata-definition events are ignored.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;

/**
 * アウトライン上部に表示される、各ラインのタイトル表示用ラベル
 */
public class NodeTitleLabel extends JLabel implements DocumentStyleListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Color of the indent lines.
	 */
	private Color backgroundColor = new Color(0xf0f0f0);

	private TreeEditorPanel panel;

	/**
	 * Style the label is registered with. dispose sets it to null, so unregistering happens only
	 * once.
	 */
	private DocumentStyle style;

	public NodeTitleLabel(TreeEditorPanel panel, String title) {
		super(title);

		this.panel = panel;
		this.style = panel.getModel().getStyle();
		style.addDocumentStyleListener(this);
	}

	/**
	 * このラベルが必要としていたリソースなどを解放する。
	 * この後このオブジェクトは使用不能になる。
	 */
	public void dispose() {
		if(style != null) {
			style.removeDocumentStyleListener(this);
			style = null;
		}
	}

	/**
	 * @see javax.swing.JLabel#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		Dimension size = getSize();

		// 全体の背景を白く塗る
		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);

		g.setColor(backgroundColor);

		// インデント位置ごとに縦線を描画する
		DocumentStyle style = panel.getModel().getStyle();
		// The style is read from the model on each paint rather than from the field, so painting
		// still works after dispose. x steps through the indent sizes for levels 0, 1, 2 and
		// onward until it reaches the label width. Each line sits 43 pixels right of its indent,
		// so an indent of 20 puts a line at x 63.
		for(int x = style.getIndentSize(0), lx, level = 1; x < size.width; x = style.getIndentSize(level++)) {
			lx = x + 3 + 40 + 2 -2;
			g.drawLine(lx, 0, lx, size.height);
		}

		// The text is painted last, so it sits over the background and the lines.
		super.paint(g);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void styleUpdated(DocumentStyle style, int prop) {
		// セルのサイズ情報などが変わったかもしれない
		invalidate();
	}

	@Override
	public void metadataDefAdded(DocumentStyle style, MetadataDef metadataDef) {
		// 何もしない
	}

	@Override
	public void metadataDefChanged(DocumentStyle style, MetadataDef metadataDef) {
		// 何もしない
	}

	@Override
	public void metadataDefRemoved(DocumentStyle style, MetadataDef metadataDef) {
		// 何もしない
	}

	@Override
	public void metadataDefsUpdated(DocumentStyle style) {
		// 何もしない
	}
}
