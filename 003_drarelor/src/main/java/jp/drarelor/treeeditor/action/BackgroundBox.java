/*
 * Background-colour picker: the paint-can icon and a white default feed AbstractColorBox, and each
 * node whose background differs gets a ChangeBackgroundOp. Guice builds it through the injected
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
import jp.drarelor.treeeditor.op.ChangeBackgroundOp;

public class BackgroundBox extends AbstractColorBox {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	@Inject
	public BackgroundBox(TreeEditorContext context,
						TreeEditorFrame frame) {
		super(context, frame);
		Toolkit tk = Toolkit.getDefaultToolkit();
		// The icon is resolved through the class loader of ColorComboBoxTest, so the resource path
		// is looked up from that loader's root.
		Icon icon = new ImageIcon(
				tk.getImage(
						ColorComboBoxTest.class.getClassLoader().getResource(
								"jp/drarelor/tarp/desktop/icons/paintcan.png")));
		// init must follow super, which only stores the context and frame; init creates the combo
		// box and registers this box as its listener.
		this.init(icon, Color.white);
	}

	@Override
	protected Operation createOperation(TreeNode node,
										int colorValue) {
		// The node's present background is passed along with the new value, so the operation holds
		// both colours.
		return new ChangeBackgroundOp(node, colorValue, node.getBackground());
	}

	@Override
	protected int getCurrentColor(TreeNode node) {
		// Called for each selected node from AbstractColorBox.actionPerformed, and the result is
		// compared with the chosen colour.
		if (node == null) {
			throw new IllegalArgumentException();
		}
		return node.getBackground();
	}

}
