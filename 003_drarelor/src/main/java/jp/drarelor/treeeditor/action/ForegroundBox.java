/*
 * Foreground-colour picker: the font icon and a black default feed AbstractColorBox, and each node
 * whose foreground differs receives a ChangeForegroundOp. Guice builds it through the injected
 * constructor.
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
import jp.drarelor.treeeditor.op.ChangeForegroundOp;

public class ForegroundBox extends AbstractColorBox {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	@Inject
	public ForegroundBox(TreeEditorContext context,
						TreeEditorFrame frame) {
		super(context, frame);
		Toolkit tk = Toolkit.getDefaultToolkit();
		// The icon is resolved through the class loader of ColorComboBoxTest, so the path is
		// looked up from that loader's root.
		Icon icon = new ImageIcon(
				tk.getImage(
						ColorComboBoxTest.class.getClassLoader().getResource(
								"jp/drarelor/tarp/desktop/icons/font.png")));
		// init must follow super; it creates the combo box with black as the default colour and
		// registers this box as listener.
		this.init(icon, Color.black);
	}

	@Override
	protected Operation createOperation(TreeNode node,
										int colorValue) {
		// The present foreground is passed alongside the new value, so the operation holds both
		// colours.
		return new ChangeForegroundOp(node, colorValue, node.getForeground());
	}

	@Override
	protected int getCurrentColor(TreeNode node) {
		// Called for each selected node by AbstractColorBox.actionPerformed; a null node is
		// rejected with IllegalArgumentException.
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.getForeground();
	}

}
