/*
 * Color combo box for the text color of selected nodes and their metadata entries, built on
 * AbstractColorBox. It supplies the foreground-specific pieces: reading a current color, and
 * building change operations that carry both the new color and the current one. The constructor,
 * injected with the context and frame, loads the font icon and starts the box at black.
 */
package jp.drarelor.treeeditor.action;

import com.google.inject.Inject;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.test.ColorComboBoxTest;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.op.ChangeMetadataForegroundOp;
import jp.drarelor.treeeditor.op.ChangeNodeForegroundOp;

/**
 * 選択中の文字色設定用コンボボックス。
 */
public class ForegroundBox extends AbstractColorBox {

	private static final long serialVersionUID = 1L;

	/**
	 * 新規オブジェクトを構築する。
	 * @param context コンテキスト。
	 * @param frame フレーム。
	 */
	@Inject
	public ForegroundBox(TreeEditorContext context, TreeEditorFrame frame) {

		super(frame, context, frame);

		Toolkit tk = Toolkit.getDefaultToolkit();
		// The icon is looked up as a classpath resource through ColorComboBoxTest's class loader.
		Icon icon = new ImageIcon(tk.getImage(ColorComboBoxTest.class.getClassLoader()
				.getResource("jp/drarelor/tarp/desktop/icons/font.png")));
		this.init(icon, Color.black);
	}

	protected Operation createNodeOperation(TreeNode node, int color) {
		// The current foreground is read when the operation is created, so the operation holds the
		// color from before the change.
		return new ChangeNodeForegroundOp(node, color, node.getForeground());
	}

	protected int getCurrentNodeColor(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}

		return node.getForeground();
	}

	protected Operation createMetadataOperation(TreeNode node,
			int metadataIndex, int color) {
		// metadataIndex must name an existing metadata entry of the node, and its present
		// foreground becomes the operation's old value.
		return new ChangeMetadataForegroundOp(node, metadataIndex, color,
				node.getMetadata(metadataIndex).getForeground());
	}

	protected int getCurrentMetadataColor(TreeNode node, int metadataIndex) {
		return node.getMetadata(metadataIndex).getForeground();
	}
}
