/*
 * Provides a colour picker that recolours every selected tree node in one step. Subclasses supply
 * the icon and default colour through init, and they define which colour property is read and how
 * a change operation is built. When the combo box fires, actionPerformed reads the chosen colour
 * and builds one operation per node whose colour differs. It then runs those operations as a
 * single CompositeOperation through the context. The size overrides pin the width to a
 * platform-adjusted constant and keep the height the layout computes.
 */
package jp.drarelor.treeeditor.action;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.tarp.desktop.ui.ColorComboBoxModel;
import jp.drarelor.tarp.desktop.ui.SelectedValueButton;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;

public abstract class AbstractColorBox extends JPanel
								implements ActionListener {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * Base width in pixels, converted per platform in the constructor before the size overrides
	 * use it.
	 */
	private static final int PREF_WIDTH = 54;
	
	private TreeEditorContext context;
	
	private TreeEditorFrame frame;
	
	private ColorComboBox comboBox;
	
	/**
	 * Only its width is used; the height of 0 given at construction plays no part in the size
	 * overrides.
	 */
	private Dimension prefSize;
	
	public AbstractColorBox(TreeEditorContext context,
							TreeEditorFrame frame) {
		super(new BorderLayout());
		if (context == null || frame == null) {
			throw new IllegalArgumentException();
		}
		this.context = context;
		this.frame = frame;
		// Stays null until a subclass calls init; both shown subclasses do so at the end of their
		// constructors.
		this.comboBox = null;
		this.prefSize = SelectedValueButton.toPlatformDependedSize(new Dimension(PREF_WIDTH, 0));
		
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Color color = this.comboBox.getSelectedColor();
		// A null selection becomes -1; otherwise the alpha byte is dropped, so opaque red
		// 0xFFFF0000 becomes 0xFF0000 (16711680).
		int colorValue = -1;
		if (color != null) {
			colorValue = color.getRGB() & 0xffffff;
		}
		TreeNode[] nodes = this.frame.getTreeEditorPanel().getSelectedNodes(0);
		// A null array means there is nothing to recolour, so focus is left alone too.
		if (nodes == null) {
			return;
		}
		ArrayList<Operation> ops = new ArrayList<Operation>();
		TreeNode lastNode = null;
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			// Nodes already carrying the colour are skipped, so getCurrentColor must return values
			// in the same form, 24-bit RGB or -1.
			if (this.getCurrentColor(node) != colorValue) {
				Operation op = this.createOperation(node, colorValue);
				ops.add(op);
			}
			// lastNode ends as the final array element, whether or not it changed, and receives
			// focus afterwards.
			lastNode = node;
		}
		// When every node already has the colour, no operation is executed but focus still moves
		// to the last node.
		if (ops.size() == 0) {
			this.frame.getTreeEditorPanel().setFocusedNode(lastNode, false);
			return;
		}
		// The composite takes its name from the first operation in the list.
		CompositeOperation cop
				= new CompositeOperation(ops.get(0).getName(), ops);
		this.context.execute(cop);
		this.frame.getTreeEditorPanel().setFocusedNode(lastNode, false);
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		if (d == null) {
			return null;
		}
		// Width comes from prefSize while the height follows the layout, so the box keeps a fixed
		// width.
		return new Dimension(this.prefSize.width, d.height);
	}
	
	@Override
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		if (d == null) {
			return null;
		}
		return new Dimension(this.prefSize.width, d.height);
	}
	
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (d == null) {
			return null;
		}
		return new Dimension(this.prefSize.width, d.height);
	}
	
	protected void init(Icon icon, Color defaultColor) {
		if (icon == null || defaultColor == null) {
			throw new IllegalArgumentException();
		}
        ColorComboBoxModel model = context.createColorComboBoxModel();
        // The model starts with no selection (-1, null) before the default colour is set.
        model.setSelectedItem(-1, null);
        model.setDefaultColor(defaultColor);
		this.comboBox = new ColorComboBox(model);
        this.comboBox.setIcon(icon);
		this.add(this.comboBox, BorderLayout.CENTER);
		// Four-pixel empty border on the left and right, none above or below.
		this.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		// The listener is added last, so building the model and combo box does not trigger a
		// recolour.
		this.comboBox.addActionListener(this);
	}
	
	/**
	 * Receives the colour already reduced to 24-bit RGB, or -1 when no colour is chosen.
	 */
	protected abstract Operation createOperation(TreeNode node,
												int color);
	
	protected abstract int getCurrentColor(TreeNode node);
	
}
