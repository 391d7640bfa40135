package jp.drarelor.treeeditor;

import javax.swing.border.Border;

/**
 * Defined some methods for the CompositeJCompoent which acts as a component of a TreeNodePanel.
 */
public interface FocusableContentComponent {
	/** Used for [setCaretX] */
	public final static int CARET_X_FROM_TOP = 0;
	/** Used for [setCaretX] */
	public final static int CARET_X_FROM_BOTTOM = 1;
	/** Used for [setCaretY] */
	public final static int CARET_Y_FROM_LEFT = 0;
	/** Used for [setCaretY] */
	public final static int CARET_Y_FROM_RIGHT = 1;
	
	/**
	 * Directions passed to moveFocus.
	 */
	public enum Direction {
		UP, DOWN, LEFT, RIGHT
	}
	
	/**
	 * Returns the treeNode to be focused by this component.
	 * @return the treeNode
	 */
	TreeNode getNode();
	
	/**
	 * Updates a selection.
	 * @param selection the new value
	 */
	void setSelection(SelectionElement selection);
	
	/**
	 * Sets the horizontal caret position.
	 * @param cursorX the new caret x-position
	 * @param fromSide which side is the reference point
	 * @see #CARET_X_FROM_TOP
	 * @see #CARET_X_FROM_BOTTOM
	 */
	void setCaretX(int cursorX, int fromSide);
	
	/**
	 * Sets the vertical caret position.
	 * @param cursorY the new caret y-position
	 * @param fromSide which side is the reference point
	 * @see #CARET_Y_FROM_LEFT
	 * @see #CARET_Y_FROM_RIGHT
	 */
	void setCaretY(int cursorY, int fromSide);
	
	/**
	 * Gets the indent width of content component.
	 * 
	 * @return the width (pixels)
	 */
	int getIndentWidth();
	
	/**
	 * Gets the type selector for paste.
	 *
	 * @return the selector instance
	 */
	TransferableTypeSelector createTypeSelector();

	/**
	 * Whether the user may change this component's content.
	 */
	boolean isEditable();

	/**
	 * A border drawn around the component's own border. LinkTextLabel wraps its inside border with
	 * it.
	 */
	void setOutsideBorder(Border border);
	
	/**
	 * Moves the focus to the neighbouring component.
	 * 
	 * @param direction
	 */
	void moveFocus(Direction direction);
}
