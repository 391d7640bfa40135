/*
 * Renders one tree node as a row inside the editor's TreeEditorPanel, using a JLayeredPane with
 * these children: a line-number label, a control handle, a check box, a mark label, a content
 * editor, and one editor per metadata column. The node and the document style push changes through
 * TreeNodeListenerImpl, which marks the row dirty and rebuilds editors. The private
 * TreeNodeLayoutManager then sizes and places every child, and caches the inputs so an unchanged
 * row is not measured again. Mouse and focus adapters turn clicks into selection, focus and popup
 * actions on the parent panel, and the check box turns toggles into ChangeSelectionOp operations
 * run by the context. The constructor registers listeners on the node and the style, and dispose()
 * removes them again.
 */
package jp.drarelor.treeeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import jp.drarelor.tarp.desktop.OS;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.config.NodeStyle;
import jp.drarelor.treeeditor.notify.AbstractTreeNodeNotify;
import jp.drarelor.treeeditor.op.ChangeSelectionOp;
import jp.drarelor.treeeditor.ui.ColorProperties;
import jp.drarelor.treeeditor.ui.ContentDirtyListener;
import jp.drarelor.treeeditor.ui.ContentDirtySupport;
import jp.drarelor.treeeditor.ui.DefaultColorProperties;
import jp.drarelor.treeeditor.ui.HasMargin;
import jp.drarelor.treeeditor.ui.MetadataColorProperties;
import jp.drarelor.treeeditor.ui.TreeNodeCell;
import jp.drarelor.treeeditor.ui.TreeNodeColorProperties;

/**
 * Implements Runnable so that dirty() can queue this panel itself on the event thread to re-check
 * its height. Implements Autoscroll so that drags near the row scroll the view.
 */
public class TreeNodePanel extends JLayeredPane implements ITreeNodePanel, Autoscroll, ContentDirtyListener, Runnable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Basic horizontal spacing unit used throughout layout. getIndentWidth() also adds eighteen of
	 * these, which is 54 pixels.
	 */
	public static final int H_GAP = 3;
	/**
	 * Fixed width of the line-number label at the left edge. Every later x offset in calcSize
	 * starts after it.
	 */
	public static final int LABEL_SIZE = 40;
	/**
	 * Width of the separator between the line-number label and the indented part of the row.
	 */
	public static final int SEPARATE_SIZE = 2;
	public static final Color FOCUSED_LINE_BACKGROUND_COLOR = new Color(0x6495ED);
	/**
	 * Inset on each side of a metadata editor. A column 100 pixels wide gives an editor 100 - 1 -
	 * 2*2 = 95 pixels wide.
	 */
	private static final int COLUMN_MARGIN = SEPARATE_SIZE;
	/**
	 * Height reported by getPreferredHeight when the viewport is still empty, so no real layout
	 * runs before the row can be seen.
	 */
	private static final int DEFAULT_PREFERRED_HEIGHT = 32;
	
	private TreeEditorPanel parent;
	
	private TreeNode node;
	private ListenerList listeners;
	private ColorProperties defaultColorProps;
	
	private TreeNodeCell<TreeNodeColorProperties> contentComponent;
	private JLabel label;
	private JLabel markLabel;
	/**
	 * True after setMark received an empty string. The label then holds a single space, getMark
	 * reports "", and calcSize gives the mark zero width.
	 */
	private boolean emptyMark;
	
	private ControlLabel controlLabel;
	private JCheckBox checkBox;
	
	/**
	 * Returns the text area that has focus in the node's panel, but only when at most one node is
	 * selected. It returns null if the panel is missing or the focused component is not a
	 * JTextArea, and it throws if either argument is null.
	 */
	@Deprecated
	public static JTextArea getFocusedTextArea(TreeEditorPanel panel, TreeNode node) {
		if (panel == null || node == null) {
			throw new IllegalArgumentException();
		}
		
		TreeNode[] nodes = panel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
		if (nodes != null && nodes.length > 1) { //複数選択された場合はテキストコンポーネントを返さない
			return null;
		}
		
		ITreeNodePanel nodePanel = panel.getPanel(node);
		if (nodePanel == null) {
			return null;
		}
		JComponent comp = nodePanel.getFocusedComponent();
		if (! (comp instanceof JTextArea)) {
			return null;
		}
		return (JTextArea)comp;		
	}
	
	/**
	 * Returns the content editor of the given panel when that editor is a JTextArea, and null for
	 * any other component type.
	 */
	public static JTextArea getTextArea(ITreeNodePanel nodePanel) {
		if (nodePanel == null) {
			throw new IllegalArgumentException();
		}
		JComponent comp = nodePanel.getContentComponent();
		if (! (comp instanceof JTextArea)) {
			return null;
		}
		return (JTextArea)comp;		
	}
	
	/**
	 * getMetadataComponent on this class throws IllegalArgumentException for a column that has no
	 * editor, so a bad index fails here instead of returning null.
	 */
	public static JTextArea getMetadataTextArea(ITreeNodePanel nodePanel, int index) {
		if (nodePanel == null) {
			throw new IllegalArgumentException();
		}
		JComponent comp = nodePanel.getMetadataComponent(index);
		if (! (comp instanceof JTextArea)) {
			return null;
		}
		return (JTextArea)comp;		
	}
	
	/**
	 * Null-safe equality check. calcSize uses it to skip setFont calls when the font has not
	 * changed.
	 */
	private static <T> boolean equals(T o1, T o2) {
		if (o1 == null) {
			if (o2 == null) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if (o2 == null) {
				return false;
			}
			else {
				return o1.equals(o2);
			}
		}
	}
 
	private Font labelFont = new Font("Dialog", Font.BOLD, 12);
	private Font font = new Font("Dialog", Font.PLAIN, 12);
	
	/**
	 * Row index among visible rows. It is passed, together with line and level, to
	 * ColorProperties.getColor to choose the colors.
	 */
	private int visibleLine;
	
	private boolean selected;
	
	private TreeEditorContext context;
	
	private SelectionListenerImpl selectionListener;
	private TreeNodeListenerImpl treeNodeListener;
	
	private int level;
	private Class<?> currentContentType;
	private boolean editable; 
	private InsertLines insertLines;
	
	private HashMap<Integer, TreeNodeCell<MetadataColorProperties>> metadataEditorMap;
	/**
	 * The last array passed to setSelectionElements. Editors created later replay the entries for
	 * their own column from it, so a rebuilt editor keeps its selection.
	 */
	private SelectionElement[] currentSelections;
	
	/**
	 * Combined with the constructor's editable flag. Content and metadata are editable only when
	 * both flags are true.
	 */
	private boolean panelEditable;
	private boolean focusGained;
	private JPopupMenu popupMenu;
	/**
	 * Stays true until the first focus gain that has a non-null opposite component. That first
	 * gain scrolls the whole panel into view once.
	 */
	private boolean notFocused;
	/**
	 * Stays at -1 until setLine runs. While it is negative, refreshTextAreaColor returns without
	 * coloring anything.
	 */
	private int lineNumber;
	/**
	 * Index of the column that last gained focus. -1 means the content editor, or that nothing has
	 * gained focus yet.
	 */
	private int lastFocusedColumnIndex;
	private Color borderColor;
	/**
	 * Set by the listeners and by dirty(), and cleared by the layout manager when it recomputes.
	 * While it is set, the cached height is never reused.
	 */
	private boolean contentDirty;
	/**
	 * Set by the overridden setLocation and setSize and cleared by resetLayout. isLayouted reports
	 * true only when both are set.
	 */
	private boolean located;
	private boolean sized;
	/**
	 * Stays null until getPreferredHeight has measured with a non-empty viewport. dirty()
	 * schedules no height check before then, because run() reads this value.
	 */
	private Integer lastPreferredHeight;
	/**
	 * Platform-specific check box insets. Their top and bottom values are added to the check box
	 * height when the mark and the check box are aligned vertically.
	 */
	private final Insets checkBoxInsets;
	
	/**
	 * Order matters here. controlLabel must exist before refreshControlLabel, and contentComponent
	 * must exist before refreshMetadatas, because metadata color properties are chained from the
	 * content cell's color properties. Also, InsertLines adds its strips to the drag layer while
	 * it is built.
	 */
	public TreeNodePanel(TreeEditorContext context, TreeEditorPanel parent, TreeNode node, boolean editable) {
		super();
		
		this.parent = parent;
		this.node = node;
		level = 0;
		visibleLine = 0;
		this.context = context;
		selected = false; 
		this.editable = editable;
		this.currentSelections = null;
		
		this.setBackground(Color.white);
		panelEditable = true;
		focusGained = false;
		popupMenu = null;
		notFocused = true;
		lineNumber = -1;
		defaultColorProps = new DefaultColorProperties(parent);
		lastFocusedColumnIndex = -1;
		borderColor = DefaultColorProperties.DEFAULT_BORDER_COLOR;
		contentDirty = false;
		located = false;
		sized = false;
		lastPreferredHeight = null;
		emptyMark = true;
		// Read once from the OS helper. Layout uses it to offset the check box vertically.
		this.checkBoxInsets = OS.getInstance().getCheckBoxInsets();
		
		listeners = new ListenerList(this);
		metadataEditorMap = new HashMap<Integer, TreeNodeCell<MetadataColorProperties>>();
		// All sizing and placement happen in the private layout manager. The add calls below only
		// attach children, and the manager places them.
		this.setLayout(new TreeNodeLayoutManager());
		
		label = new NodeTitleLabel(parent, ""); 
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setBackground(Color.lightGray);
		label.setFont(labelFont);
		add(label);
		
		// The panel's own background takes the same click and focus handling as the content
		// editor. Column -1 stands for the content.
		addMouseListener(new TextAreaMouseAdapter(node));
		addFocusListener(new TextAreaFocusAdapter(-1));

		markLabel = new JLabel();
		markLabel.setText(" ");
		markLabel.setOpaque(false);
		markLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		markLabel.setVerticalAlignment(SwingConstants.TOP);
		add(markLabel);
		
		checkBox = new JCheckBox(); 
		checkBox.setOpaque(false);
		// The check box mirrors the node's selection before SelectionListenerImpl is built,
		// because that listener captures the current state as its old value.
		checkBox.setSelected(node.isSelected());
		checkBox.setEnabled(editable);
		selectionListener = new SelectionListenerImpl(node, checkBox);
		checkBox.addActionListener(selectionListener);
		add(checkBox);
		
		controlLabel = new ControlLabel(parent.getModel(), this, editable);
		controlLabel.setOpaque(true);
		controlLabel.setHorizontalAlignment(SwingConstants.LEFT);
		controlLabel.setVerticalAlignment(SwingConstants.TOP);
		controlLabel.addMouseListener(new TextAreaMouseAdapter(node));
		controlLabel.addFocusListener(new TextAreaFocusAdapter(-1));
		controlLabel.setFont(font);
		add(controlLabel);
		
		treeNodeListener = new TreeNodeListenerImpl();
		// Node events and document style events go to the same listener object. dispose()
		// unregisters both.
		node.addTreeNodeListener(treeNodeListener);
		parent.getModel().getStyle().addDocumentStyleListener(treeNodeListener);
			
		// Recorded before the editor is created, so that isContentChanged can later detect when
		// the content class has changed.
		currentContentType = getContentType();
		contentComponent = createContentComponent();
		add(contentComponent.getComponent());
		
		// A single ColumnMouseAdapter serves both mouse and motion events, and it is also wrapped
		// by MouseListenerImpl, which falls back to the default cursor.
		ColumnMouseAdapter cmouseListener = new ColumnMouseAdapter(parent.getLevelMarker(), this, false);
		addMouseListener(cmouseListener);
		addMouseMotionListener(cmouseListener);
		insertLines = new InsertLines();
		
		addMouseListener(new MouseListenerImpl(cmouseListener));
		addMouseMotionListener(new MouseListenerImpl(cmouseListener));
		
		// Nodes whose type is "text" get the flat handle style and all other nodes get the default
		// style. propertyChanged applies the same rule for code 9.
		if (node.getNodeType().equals("text")) {
			controlLabel.setPanelType(ControlLabel.PANEL_TYPE_FLAT);
		}
		else {
			controlLabel.setPanelType(ControlLabel.PANEL_TYPE_DEFAULT);
		}
		// Sets the handle color and the colors of the unselected line-number label.
		refreshControlLabel(false);
		
		// Creates one editor per metadata definition. Its final refreshTextAreaColor call returns
		// immediately here, because lineNumber is still -1.
		refreshMetadatas();
	}

	/**
	 * Drops the cached popup menu, so the next popup trigger builds a new one through
	 * context.createPopupMenu.
	 */
	@Override
	public void clearCacheOfJS() {
		popupMenu = null;
	}

	/**
	 * Unregisters the listeners only once, because treeNodeListener is set to null afterward. The
	 * content editor and every metadata editor are returned to the factory.
	 */
	@Override
	public void dispose() {
		if (treeNodeListener != null) {
			node.removeTreeNodeListener(treeNodeListener);
			parent.getModel().getStyle().removeDocumentStyleListener(treeNodeListener);
			treeNodeListener = null;
		}
		
		if (contentComponent != null) {
			disposeContentComponent(contentComponent);
		}
		
		// The keys are copied into an array first because the loop removes entries from the map.
		// Removing them while iterating keySet directly would throw
		// ConcurrentModificationException.
		Integer[] metadataIndices = metadataEditorMap.keySet().toArray(new Integer[0]);
		for (int i=0; i<metadataIndices.length; i++) {
			int metadataIndex = metadataIndices[i];
			disposeMetadataEditor(metadataEditorMap.get(metadataIndex));
			metadataEditorMap.remove(metadataIndex);
		}		
	}
	
	@Override
	public void attach() {
	}

	/**
	 * Clears the flag directly, without refreshing colors or notifying listeners, unlike
	 * setSelected.
	 */
	@Override
	public void detach() {
		selected = false;
	}
	
	@Override
	public void addTreeNodePanelListener(TreeNodePanelListener l) {
		listeners.addTreeNodePanelListener(l);
	}
	
	@Override
	public void removeTreeNodePanelListener(TreeNodePanelListener l) {
		listeners.removeTreeNodePanelListener(l);
	}
	
	public TreeEditorPanel getTreeEditorPanel() {
		return parent;
	}
	
	/**
	 * Returns true only on a real change. Level feeds both the color lookup and the indent, so
	 * colors are refreshed immediately.
	 */
	@Override
	public boolean setLevel(int level) {
		if (this.level == level) {
			return false;
		}
		this.level = level;
		refreshTextAreaColor();
		return true;
	}
	
	@Override
	public int getLevel() {
		return level;
	}

	/**
	 * Returns the x of the metadata column's rectangle, or 0 when the level marker does not show
	 * that column.
	 */
	@Override
	public int getIndentWidth(int metadataIndex) {
		Rectangle rc = parent.getLevelMarker().getColumnRectangle(metadataIndex);
		if (rc == null) {
			return 0;
		}
		return rc.x;
	}
	
	/**
	 * Adds 54 pixels of gaps to the style's indent for this level and to the current widths of the
	 * mark, check box and control label. Because it uses their actual sizes, the result reflects
	 * the last layout.
	 */
	@Override
	public int getIndentWidth() {
		int indentWidth = parent.getModel().getStyle().getIndentSize(level);
		Dimension markLabelSize = markLabel.getSize();
		Dimension checkBoxSize = checkBox.getSize();
		Dimension controlLabelSize = controlLabel.getSize();
		return H_GAP * 18 + indentWidth + markLabelSize.width + checkBoxSize.width + controlLabelSize.width;
	}
	
	/**
	 * Editable text requires the constructor flag, the panel flag, and the node's own
	 * text-editable state.
	 */
	@Override
	public boolean isTextEditable() {
		if (! editable) { 
			return false;
		}
		if (! panelEditable) {
			return false;
		}
		return node.isTextEditable();
	}

	/*
	 * メタデータの編集可能性の判定
	 */
	public boolean isMetadataEditable(int metadataIndex) {
		if (! editable) { 
			return false;
		}
		if (! panelEditable) {
			return false;
		}
		// An index outside the current definitions yields false rather than an exception. The
		// definition must allow editing, and so must the node's metadata entry.
		MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
		if (metadataIndex < 0 || metadataIndex >= defs.length) {
			return false;
		}
		MetadataDef def = defs[metadataIndex];
		if (! def.isTextEditable()) {
			return false;
		}
		return node.getMetadata(metadataIndex).isTextEditable();
	}
	
	/**
	 * Depends only on the constructor flag. setPanelEditable refuses to change the panel flag when
	 * this is false.
	 */
	@Override
	public boolean isEditablePanelEditable() {
		if (! editable) { 
			return false;
		}
		return true;
	}
	
	@Override
	public boolean hasFocusGained() {
		return focusGained;
	}

	/**
	 * An unchanged value returns before the state check, so a non-editable panel can be given its
	 * current value without throwing. A real change rebuilds the content editor and every metadata
	 * editor whose editability differs.
	 */
	@Override
	public void setPanelEditable(boolean panelEditable) {
		if (this.panelEditable == panelEditable) {
			return;
		}
		if (! isEditablePanelEditable()) {
			throw new IllegalStateException();
		}

		this.panelEditable = panelEditable;
		refreshEditable();
		refreshMetadataEditors(false);
	}
	
	/*
	 * このパネル内でフォーカスがあるコンポーネントを返す。
	 * メタデータのコンポーネントにフォーカスがなければコンテンツのコンポーネントを返す。
	 */
	@Override
	public JComponent getFocusedComponent() {
		// HashMap iteration order is unspecified, but at most one component can hold focus. The
		// first match is therefore the only one.
		Iterator<TreeNodeCell<MetadataColorProperties>> it = metadataEditorMap.values().iterator();
		while (it.hasNext()) {
			JComponent comp = it.next().getComponent();
			if (comp.hasFocus()) {
				return comp; 
			}
		}
		return getContentComponent();
	}

	@Override
	public int getFocusedColumnIndex() {
		//フォーカスを取得した最後のカラムのインデックスを返す
		return lastFocusedColumnIndex;
	}

	@Override
	public JComponent getContentComponent() {
		if (contentComponent == null) {
			return null;
		}
		return contentComponent.getComponent();
	}
	
	@Override
	public TreeNode getNode() {
		return node;
	}

	/**
	 * Uses the panel's full size, anchored at its own origin.
	 */
	@Override
	public void scrollRectToVisible() {
		scrollRectToVisible(new Rectangle(new Point(0, 0), getBounds().getSize()));
	}
	
	/**
	 * Does nothing unless the content editor has focus and the panel has a non-zero size.
	 * autoscroll and the focus adapter also pass through this check.
	 */
	@Override
	public void scrollRectToVisible(Rectangle aRect) {
		boolean focused = false;
		if (contentComponent != null) {
			focused = contentComponent.getComponent().hasFocus();
		}
		if (! focused) {
			return;
		}
		Dimension size = this.getSize();
		if (size.width == 0 && size.height == 0) {
			return;
		}
		super.scrollRectToVisible(aRect);
	}
	
	@Override
	public void setInsertPosition(int position) {
		insertLines.setInsertPosition(position);
	}
	
	public int getInsertPosition() {
		return insertLines.getInsertPosition();
	}
	
	public JTextArea getMetadataTextArea(int targetIndex) {
		if (! metadataEditorMap.containsKey(targetIndex)) {
			throw new IllegalArgumentException();
		}
		TreeNodeCell<?> comp = metadataEditorMap.get(targetIndex);
		if (! (comp.getComponent() instanceof JTextArea)) {
			throw new IllegalArgumentException();
		}
		return (JTextArea)comp.getComponent();
	}
	
	@Override
	public JComponent getMetadataComponent(int index) {
		if (metadataEditorMap.containsKey(index)) {
			return metadataEditorMap.get(index).getComponent();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Selections are compared element by element with Arrays.equals, so an equal new array changes
	 * nothing. Otherwise every editor is cleared first, and then each element goes to the content
	 * (column below 0) or to its metadata column. Elements for columns without an editor are
	 * skipped.
	 */
	@Override
	public void setSelectionElements(SelectionElement[] selections) {
		if (currentSelections == null && selections == null) {
			return;
		}
		if (currentSelections != null && selections != null && Arrays.equals(currentSelections, selections)) {
			return;
		}
		
		currentSelections = selections;
		
		setSelection(contentComponent, null);
		Iterator<TreeNodeCell<MetadataColorProperties>> comps = metadataEditorMap.values().iterator();
		while (comps.hasNext()) {
			setSelection(comps.next(), null);
		}
		
		if (selections != null) {
			for (SelectionElement selection: selections) {
				TreeNodeCell<?> comp = null;
				int colIndex = selection.getColumnIndex();
				if (colIndex < 0) {
					comp = contentComponent;
				}
				else {
					comp = metadataEditorMap.get(colIndex);
				}
				if (comp != null) {
					setSelection(comp, selection);
				}
			}
		}
	}
	
	/*
	 * FocusableContentComponentインターフェースを経由して行う。
	 */
	private void setSelection(TreeNodeCell<?> comp, SelectionElement elem) {
		// Cells whose component does not implement FocusableContentComponent are ignored. A null
		// element clears that component's selection.
		if (comp == null) {
			return;
		}
		JComponent jcomp = comp.getComponent();
		if (! (jcomp instanceof FocusableContentComponent)) {
			return;
		}
		FocusableContentComponent fcomp = (FocusableContentComponent)jcomp;
		fcomp.setSelection(elem);	
	}
	
	/**
	 * colIndex is -1 for the content editor, the panel and the control label, and it is the
	 * metadata index for a metadata editor.
	 */
	private class TextAreaFocusAdapter extends FocusAdapter {
		private int colIndex;
		
		public TextAreaFocusAdapter(int colIndex) {
			this.colIndex = colIndex;
		}
		
		public void focusGained(FocusEvent e) {
			// The opposite component is null when focus arrives from another window. Such events
			// skip the scrolling and notifications, although the finally block still sets
			// focusGained.
			Component opposite = e.getOppositeComponent();
			if (opposite == null) {
				return;
			}
			
			try {
				
				refreshTextAreaColors();
				if (notFocused) {
					scrollRectToVisible(new Rectangle(new Point(0, 0), TreeNodePanel.this.getSize()));
					notFocused = false;
				}
				
				// Content focus scrolls to the whole content width. Metadata focus scrolls to that
				// column's rectangle.
				LevelMarker levelMarker = parent.getLevelMarker();
				if (colIndex < 0) {
					Dimension size = new Dimension(levelMarker.getContentWidth(), getSize().height);
					scrollRectToVisible(new Rectangle(new Point(0, 0), size));
				}
				else {
					DocumentStyle style = parent.getModel().getStyle();
					MetadataDef[] defs = style.getMetadataDefs();
					
					// A column index beyond the current definitions, or a hidden column, returns
					// before lastFocusedColumnIndex and the listeners are updated.
					if (colIndex >= defs.length) {
						return;
					}
					Rectangle rc = levelMarker.getColumnRectangle(colIndex);
					if (rc == null) {
						return;
					}
					scrollRectToVisible(new Rectangle(new Point(rc.x, 0), rc.getSize()));
				}
				
				// The column is recorded before the listeners run, so listeners that call
				// getFocusedColumnIndex see the new value.
				lastFocusedColumnIndex= colIndex;
				listeners.notifyFocusChanged(colIndex);
				parent.notifyFromTreeNodePanel(TreeNodePanel.this, new SetTreeNodePanelFocusNotify(node));	
			}
			finally {
				focusGained = true;
			}
		}
		
		/**
		 * Colors are refreshed because the focused state may change how the row and its siblings
		 * are drawn.
		 */
		public void focusLost(FocusEvent e) {
			refreshTextAreaColors();
			focusGained = false;
		}
	}
	
	public JTextArea getTextArea() {
		if (contentComponent == null) {
			return null;
		}
		JComponent jcomp = contentComponent.getComponent();
		if (! (jcomp instanceof JTextArea)) {
			return null;
		}
		return (JTextArea)jcomp;
	}
	
	public JLabel getMarkLabel() {
		return markLabel;
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Does nothing when the state is unchanged. Otherwise it recolors this row and its siblings,
	 * then notifies the panel listeners.
	 */
	@Override
	public void setSelected(boolean selected) {
		if (this.selected == selected) {
			return;
		}
		this.selected = selected;
		refreshTextAreaColors();
		listeners.notifySelectionChanged();
	}

	/**
	 * JTextAreaのマウスリスナ
	 */
	public class TextAreaMouseAdapter extends MouseAdapter {
		private TreeNode node;
		/**
		 * Set when the press already showed the popup, so that the matching release neither shows
		 * a second popup nor changes the selection.
		 */
		private boolean popupTriggerOccurred;
		
		public TextAreaMouseAdapter(TreeNode node) {
			this.node = node;
			popupTriggerOccurred = false;
		}
		
		/**
		 * Only popup triggers are handled on press. Whether press or release reports
		 * isPopupTrigger depends on the platform, so mouseReleased checks again.
		 */
		public void mousePressed(MouseEvent e) {
			// Clicks inside the control label's expand rectangle are ignored here.
			if ( (e.getComponent() instanceof ControlLabel)) {
				Rectangle expandRect = controlLabel.getExpandRect();
				if (expandRect != null && expandRect.contains(e.getPoint())) {
					return;
				}
			}
			if (e.isPopupTrigger()) {
				if (popupMenu == null) {
					popupMenu = context.createPopupMenu();
				}
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
				
				if (! isSelected() && 
					! WidgetMaker.isControlDown(e) && !e.isShiftDown()) {
					//選択されていない場合はこのパネルだけを選択する
					parent.setSelectedAll(false);
					setSelected(true);
				}
				popupTriggerOccurred = true;
			}
		}
		
		/**
		 * Only one branch runs for each release. In order of priority: popup already shown, popup
		 * trigger now, menu shortcut key (toggle), Shift (range), plain click (select only this
		 * row).
		 */
		public void mouseReleased(MouseEvent e) {
			if ( (e.getComponent() instanceof ControlLabel) ) {
				Rectangle expandRect = controlLabel.getExpandRect();
				if (expandRect != null && expandRect.contains(e.getPoint())) {
					return;
				}
			}
			if (popupTriggerOccurred) {
				popupTriggerOccurred = false;
			}
			else if (e.isPopupTrigger()) {
				if (popupMenu == null) {
					popupMenu = context.createPopupMenu();
				}
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
				
				if (! isSelected() && 
					! WidgetMaker.isControlDown(e) && !e.isShiftDown()) {
					//選択されていない場合はこのパネルだけを選択する
					parent.setSelectedAll(false);
					setSelected(true);
				}
			}
			else if ((Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() & e.getModifiers()) != 0) {
				setSelected(!isSelected());
			}
			else if (e.isShiftDown()) {
				TreeNode focusedNode = parent.getFocusedNode();
				ITreeNodePanel focused = null;
				if (focusedNode != null) {
					focused = parent.getPanel(focusedNode);
				}
				
				parent.setSelectedAll(false);
				if (focused != null) {
					int focusedLine = focused.getLine();
					int targetLine = getLine();
					int minLine = Math.min(focusedLine, targetLine);
					int maxLine = Math.max(focusedLine, targetLine);
					
					for (int i=minLine; i<=maxLine; i++) {
						ITreeNodePanel panel = parent.getPanelByLine(i);
						if (panel != null) {
							panel.setSelected(true);
						}
					}
				}
			}
			else {
				parent.setSelectedAll(false);
				setSelected(true);
			}
			
			// Every handled release ends by making this node the focused node, including the
			// release that follows a popup.
			parent.setFocusedNode(node, false);
		}
	}
	
	/**
	 * Unlike TextAreaMouseAdapter, this acts only on release. It detects the popup with the right
	 * mouse button, toggles with WidgetMaker.isControlDown, and then moves keyboard focus to the
	 * metadata editor it is attached to.
	 */
	private class MetadataTextAreaMouseAdapter extends MouseAdapter {
		private TreeNode node;
		private Component comp;
		
		public MetadataTextAreaMouseAdapter(TreeNode node, Component comp) {
			if (node == null || comp == null) {
				throw new IllegalArgumentException();
			}
			this.node = node;
			this.comp = comp;
		}
		
		public void mouseReleased(MouseEvent e) {
			if ( (e.getComponent() instanceof ControlLabel) ) {
				Rectangle expandRect = controlLabel.getExpandRect();
				if (expandRect != null && expandRect.contains(e.getPoint())) {
					return;
				}
			}
			if (SwingUtilities.isRightMouseButton(e)) {
				if (popupMenu == null) {
					popupMenu = context.createPopupMenu();
				}
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
				
				if (! isSelected() && 
					! WidgetMaker.isControlDown(e) && !e.isShiftDown()) {
					//選択されていない場合はこのパネルだけを選択する
					parent.setSelectedAll(false);
					setSelected(true);
				}
			}
			else if (WidgetMaker.isControlDown(e)) {
				setSelected(!isSelected());
			}
			else if (e.isShiftDown()) {
				TreeNode focusedNode = parent.getFocusedNode();
				ITreeNodePanel focused = null;
				if (focusedNode != null) {
					focused = parent.getPanel(focusedNode);
				}
				
				parent.setSelectedAll(false);
				if (focused != null) {
					int focusedLine = focused.getLine();
					int targetLine = getLine();
					int minLine = Math.min(focusedLine, targetLine);
					int maxLine = Math.max(focusedLine, targetLine);
					
					for (int i=minLine; i<=maxLine; i++) {
						ITreeNodePanel panel = parent.getPanelByLine(i);
						if (panel != null) {
							panel.setSelected(true);
						}
					}
				}
			}
			else {
				parent.setSelectedAll(false);
				setSelected(true);
			}
			
			parent.setFocusedNode(node, false);
			// Focus is requested after selection and setFocusedNode, so the metadata editor ends
			// up owning keyboard focus.
			comp.requestFocus();
		}
	}
	
	/**
	 * チェックボックスの状態を設定し、色と選択リスナの状態を更新します。
	 * @param flag
	 */
	private void setChecked(boolean flag) {
		if (checkBox.isSelected() == flag) {
			return;
		}
		checkBox.setSelected(flag);
		refreshTextAreaColors();
		// JCheckBox.setSelected fires no ActionEvent, so the listener's stored old value is
		// synchronized here. Otherwise, if the model changed false to true and the user then
		// unchecked the box, false would equal the stale old value and no operation would run.
		selectionListener.refresh();
	}
	

	/**
	 * With PANEL_ONLY, focus stays where it is when any editor of this panel already holds it. Any
	 * other request always moves focus to the content editor. A null request throws.
	 */
	@Override
	public void requestFocus(FocusRequest req) {
		if (req == null) {
			throw new IllegalArgumentException();
		}
		if (hasFocusOnTextAreas() && req == FocusRequest.PANEL_ONLY) {
			return;
		}
		contentComponent.getComponent().requestFocus();
	}
	
	@Override
	public void requestFocus() {
		requestFocus(FocusRequest.PANEL_ONLY);
	}
	
	/**
	 * An empty string shows a single space, so the label keeps a text height, and emptyMark
	 * records the difference for getMark and for layout.
	 */
	@Override
	public void setMark(String number) {
		if (number.length() == 0) {
			markLabel.setText(" ");
			emptyMark = true;
		}
		else {
			markLabel.setText(number);
			emptyMark = false;
		}
	}
	
	/**
	 * Always stores the line number, but returns false and skips recoloring when the displayed
	 * text from the parent is unchanged.
	 */
	@Override
	public boolean setLine(int line) {
		lineNumber = line;
		String sline = parent.getLineNumberForDisplay(line);
		if (sline.equals(label.getText())) {
			return false;
		}
		label.setText(sline);
		refreshTextAreaColor();
		return true;
	}
	
	@Override
	public int getLine() {
		return lineNumber;
	}
	
	/**
	 * Returns true only on change. The visible line is a color input, so colors are refreshed.
	 */
	@Override
	public boolean setVisibleLine(int line) {
		if (visibleLine == line) {
			return false;
		}
		visibleLine = line;
		refreshTextAreaColor();
		return true;
	}
	
	@Override
	public int getVisibleLine() {
		return visibleLine;
	}
	
	@Override
	public String getMark() {
		if (emptyMark) {
			return "";
		}
		return markLabel.getText();
	}

	
	/**
	 * async is passed through to the context's dispatch helper. The panel lays out its children
	 * and then repaints on the event thread.
	 */
	public void requestLayout(boolean async) {
		context.invokeEventDispatchThread(new Runnable() {
			public void run() {
				TreeNodePanel.this.doLayout();
				TreeNodePanel.this.repaint();
			}
		}, async);
	}
	
	/**
	 * Called by editors that implement ContentDirtySupport. The row is always marked dirty, but
	 * the height check is queued only when the panel has a container and has already reported a
	 * preferred height.
	 */
	@Override
	public void dirty(ContentDirtySupport source) {
		setContentDirty();
		if (this.getParent() == null) {
			return;
		}
		if (lastPreferredHeight == null) {
			return;
		}
		context.invokeLaterEventDispatchThread(this);	
	}
	
	/**
	 * getPreferredSize recomputes the layout because the dirty flag is set. An unchanged height
	 * only needs a repaint, while a changed height makes the parent re-lay out this panel and the
	 * panels below it.
	 */
	@Override
	public void run() {
		if (lastPreferredHeight.intValue() == getPreferredSize().height) {
			repaint();
			return;
		}
		parent.invalidateLayoutBelow(this);		
	}

	/**
	 * Checks the content editor first, then each metadata editor.
	 */
	private boolean hasFocusOnTextAreas() {
		if (contentComponent != null && contentComponent.getComponent().hasFocus()) {
			return true;
		}
		Iterator<TreeNodeCell<MetadataColorProperties>> compit = metadataEditorMap.values().iterator();
		while (compit.hasNext()) {
			JComponent comp = compit.next().getComponent();
			if (comp.hasFocus()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * リスナ管理・及び詳細な情報通知をします
	 */
	private class ListenerList {
		/**
		 * Listeners are notified in the order they were added, by an index loop. Adding allows
		 * duplicates, remove takes out the first equal entry, and null throws in both cases.
		 */
		private TreeNodePanel owner;
		private ArrayList<TreeNodePanelListener> listeners;
		
		public ListenerList(TreeNodePanel owner) {
			if (owner == null) {
				throw new IllegalArgumentException();
			}
			this.owner = owner;
			listeners = new ArrayList<TreeNodePanelListener>();
		}
		
		public void addTreeNodePanelListener(TreeNodePanelListener l) {
			if (l == null) {
				throw new IllegalArgumentException();
			}
			listeners.add(l);
		}
		
		public void removeTreeNodePanelListener(TreeNodePanelListener l) {
			if (l == null) {
				throw new IllegalArgumentException();
			}
			listeners.remove(l);
		}
		
		public void notifySelectionChanged() {
			for (int i=0; i<listeners.size(); i++) {
				TreeNodePanelListener l = listeners.get(i);
				l.selectionChanged(owner);
			}
		}
		
		/*
		 * TreeNodePanelのどのカラムがフォーカスを取得したのかを通知する。
		 * @param colIndex フォーカスを取得したカラムインデックス。コンテンツならばマイナスになる。
		 */
		public void notifyFocusChanged(int colIndex) {
			for (int i=0; i<listeners.size(); i++) {
				TreeNodePanelListener l = listeners.get(i);
				l.focusChanged(owner, colIndex);
			}
		}
	}
	
	
	/**
	 * Computing the preferred size also places every child, because calcSize sets sizes and
	 * locations as it measures. The last-* fields cache the inputs from the previous pass, and
	 * isLayoutChanged compares against them to decide whether a pass can be skipped.
	 */
	private class TreeNodeLayoutManager implements LayoutManager {

		// サイズ変更を判定するためにキャッシュされるレイアウトパラメタです
		private Integer parentWidth;
		private Integer lastLevel;
		private Double lastScale;
		private Integer lastNodeContentWidth;
		private int[] lastColumnWidths;
		private NodeStyle lastNodeStyle;
		private Integer lastIndentWidth;
		private Integer lastHeight;
		private Boolean lastCheckBoxVisible;
		private Boolean lastLevelLineVisible;
		
		public TreeNodeLayoutManager() {
			parentWidth = null;
			lastLevel = null;
			lastScale = null;
			lastNodeContentWidth = null;
			lastColumnWidths = null;
			lastNodeStyle = null;
			lastIndentWidth = null;
			lastHeight = null;
			lastCheckBoxVisible = null;
			lastLevelLineVisible = null;
		}
		
		/**
		 * No-op. Children are positioned directly by calcSize, so the manager does not track adds
		 * or removes.
		 */
		@Override
		public void addLayoutComponent(String comp, Component component) {
			return;
		}
		
		@Override
		public void removeLayoutComponent(Component comp){
			return;
		}
		
		/**
		 * The width is always the container's parent width, or 0 without a parent. The cached
		 * height is reused only when content is not dirty, no input has changed, and a height
		 * exists.
		 */
		@Override
		public Dimension preferredLayoutSize(Container target) {
			int[] columnWidths = getColumnWidths();
			
			int nodeContentWidth = parent.getLevelMarker().getContentWidth();
			Dimension parentSize = new Dimension(0, 0);
			if (target.getParent() != null) {
				parentSize = target.getParent().getSize();
			}
			DocumentStyle docStyle = parent.getModel().getStyle();
			int indentWidth = docStyle.getIndentSize(level);
			
			NodeStyle nodeStyle = getCurrentNodeStyle();
			
			if (! isContentDirty() 
				&& ! isLayoutChanged(parentSize, nodeContentWidth, columnWidths, docStyle, nodeStyle, indentWidth)
				&& lastHeight != null) {
				return new Dimension(parentWidth.intValue(), lastHeight.intValue());
			}
			
			resetContentDirty();
			parentWidth = parentSize.width;
			
			int totalHeight = calcSize(nodeContentWidth, columnWidths, nodeStyle, indentWidth);
			lastHeight = totalHeight;
			return new Dimension(parentWidth.intValue(), totalHeight);
		}
		/**
		 * Same as the preferred size, so the row is never squeezed below its measured height.
		 */
		@Override
		public Dimension minimumLayoutSize(Container target) {
			return preferredLayoutSize(target);
		}
		
		/**
		 * Does nothing without a parent. When inputs are unchanged, the children still have the
		 * positions from the last calcSize, so nothing needs to move.
		 */
		@Override
		public void layoutContainer(Container target) {
			if (target == null) {
				return;
			}
			if (target.getParent() == null) {
				return;
			}
			
			NodeStyle nodeStyle = getCurrentNodeStyle();
			int nodeContentWidth = parent.getLevelMarker().getContentWidth();
			int[] columnWidths = getColumnWidths();
			DocumentStyle docStyle = parent.getModel().getStyle();
			int indentWidth = docStyle.getIndentSize(level);
			Rectangle parentRect = target.getParent().getBounds();
			
			if (isLayoutChanged(parentRect.getSize(), nodeContentWidth, columnWidths, docStyle, nodeStyle, indentWidth)
				|| isContentDirty()) {
				
				resetContentDirty();
				parentWidth = parentRect.width;
				
				int totalHeight = calcSize(nodeContentWidth, columnWidths, nodeStyle, indentWidth);
				lastHeight = totalHeight;
			}
		}
		
		/**
		 * Measures every child, then places them left to right: line-number label, control label,
		 * check box, mark, content. Metadata editors go at their column rectangles. The cached
		 * inputs are stored at the end and the row height is returned.
		 */
		private int calcSize(int nodeContentWidth, int[] columnWidths, NodeStyle nodeStyle, int indentWidth) {
			if (columnWidths == null || nodeStyle == null) {
				throw new IllegalArgumentException();
			}
			
			Dimension labelSize = label.getPreferredSize();
			Border labelBorder = label.getBorder();
			if (labelBorder != null) {
				Insets insets = labelBorder.getBorderInsets(label);
				// calcSize later sets the label's top border to the check box top. That border is
				// removed here, so it does not feed back into the next height and make the row
				// grow.
				labelSize.height -= insets.top +  insets.bottom;
				labelSize.width -= insets.right + insets.left;
			}
			Dimension checkBoxSize = checkBox.getPreferredSize();
			Dimension markLabelSize = markLabel.getPreferredSize();
			if(emptyMark){
				markLabelSize.width = 0;
			}
			Dimension controlLabelSize = controlLabel.getPreferredSize();
			
			DocumentStyle docStyle = parent.getModel().getStyle();
			double scale = context.getScale();
			Font baseFont = docStyle.getFont(scale, level);
			// The content cell comes first, so the font metrics used for margins and the mark
			// spacing come from the content editor.
			List<TreeNodeCell<?>> clist = new ArrayList<TreeNodeCell<?>>();
			clist.add(contentComponent);
			for (TreeNodeCell<?> comp: metadataEditorMap.values()) {
				clist.add(comp);
			}
			FontMetrics fontMetrics = null;
			for (TreeNodeCell<?> cell: clist) {
				JComponent comp = cell.getComponent();
				if (fontMetrics == null) {
					// RowHeightConfigurable components may adjust their own row height to the
					// style and return the metrics to use. Other components give plain metrics for
					// the base font.
					if (comp instanceof RowHeightConfigurable) {
						fontMetrics = ((RowHeightConfigurable)comp).updateRowHeight(baseFont, docStyle, level);
					}
					else {
						fontMetrics = comp.getFontMetrics(baseFont);
					}
				}
				Font oldFont = comp.getFont();
				if (! TreeNodePanel.equals(oldFont, baseFont)) {
					comp.setFont(baseFont);
				}
				if (comp instanceof Scalable) {
					((Scalable)comp).setScale(scale);
				}
			}
			
			// The outside border is cleared before measuring and set again below with the line
			// margin once that margin is known.
			if (contentComponent.getComponent() instanceof FocusableContentComponent) {
				((FocusableContentComponent)contentComponent.getComponent()).setOutsideBorder(new EmptyBorder(0, 0, 0, 0));
			}
			
			int contentWidth = parent.getLevelMarker().getContentWidth();
			
			// A hidden check box takes no width. A visible one gets 6 extra pixels of padding,
			// which are subtracted again when the box is sized.
			if(!docStyle.isCheckBoxVisible()){
				checkBoxSize.width = 0;
			}else{
				checkBoxSize.width += 6;
			}
			
			// The extra mark gap applies only when there is no check box before the mark.
			int markMargin = H_GAP;
			if (checkBoxSize.width > 0) {
				markMargin = 0;
			}
			if (markLabelSize.width > 0) {
				markLabelSize.width += H_GAP + markMargin;
			}
			controlLabelSize.width += H_GAP;
			
			//マークがある場合は空白文字1文字分の幅を加える
			int markLabelWidth = markLabelSize.width;
			// Example: a mark of width 12 with a check box gets 12 + 3 + 0 = 15, plus the width of
			// a space (say 3), for 18.
			if(markLabelSize.width > 0){
				markLabelWidth = markLabelSize.width + fontMetrics.stringWidth(" ");
			}
			
			// Example: content width 600, check box 26, control label 17, mark 18, indent 20 gives
			// 600 - 40 - 2 - 26 - 17 - 18 - 20 = 477. The editor is then limited to 476.
			int textAreaWidth = contentWidth - LABEL_SIZE - SEPARATE_SIZE - checkBoxSize.width - controlLabelSize.width - markLabelWidth - indentWidth;
			Dimension maxSize = contentComponent.getComponent().getMaximumSize();
			if (maxSize != null) {
				contentComponent.getComponent().setMaximumSize(new Dimension(textAreaWidth - 1, maxSize.height));
			}
			
			
			int lineMargin = docStyle.getLineMargin(level, fontMetrics);
			
			if (contentComponent.getComponent() instanceof FocusableContentComponent) {
				((FocusableContentComponent)contentComponent.getComponent()).setOutsideBorder(new EmptyBorder(lineMargin, 0, lineMargin, 0));
			}
			if (contentComponent.getComponent() instanceof RowHeightConfigurable) {
				((RowHeightConfigurable)contentComponent.getComponent()).updateLayout(textAreaWidth - 1);
			}
			
			Dimension contentSize = contentComponent.getComponent().getPreferredSize();
			//行の高さ
			int contentHeightWithMargin = contentSize.height + lineMargin * 2;
			
			// The row is as tall as the tallest of the label, the content with margins, the
			// control label and the metadata columns. Example: label 16, content 30 with margin 2
			// gives 34, control label 20, metadata 40 + 4 = 44. The total is 44 and the inner
			// content height becomes 40, never less than 2*margin + 1.
			int totalHeight = Math.max(labelSize.height, contentHeightWithMargin);
			totalHeight = Math.max(totalHeight, controlLabelSize.height);
			totalHeight = calcColumnsHeight(totalHeight, lineMargin);
			contentSize.height = Math.max(totalHeight - lineMargin * 2, lineMargin * 2 + 1);
			
			label.setSize(LABEL_SIZE, totalHeight);
			controlLabel.setSize(controlLabelSize.width - H_GAP, totalHeight);

			// The check box keeps its preferred height rather than the row height. The row height
			// is only a fallback.
			int checkBoxHeight = totalHeight;
			Dimension checkBoxPrefSize = checkBox.getPreferredSize();
			if (checkBoxPrefSize != null) {
				checkBoxHeight =  checkBoxPrefSize.height;
			}
			if(checkBoxSize.width == 0){
				checkBox.setSize(0, checkBoxHeight);
			}else{
				 checkBox.setSize(checkBoxSize.width - 6, checkBoxHeight);
			}
			// With a mark, the label width drops the gap added above and keeps the text plus one
			// space. Its height is the inner content height.
			if(markLabelSize.width == 0){
				markLabel.setSize(markLabelSize.width, totalHeight);
			}else{
				markLabel.setSize(markLabelWidth - (H_GAP + markMargin), contentSize.height);
			}
			Font oldFont = markLabel.getFont();
			Font nextFont = baseFont.deriveFont(Font.BOLD);
			if (! TreeNodePanel.equals(oldFont, nextFont)) {
				markLabel.setFont(nextFont);
			}
			
			JComponent comp = contentComponent.getComponent();
			// At least one pixel wide, even when the indent and widgets use up the content width.
			comp.setSize(Math.max(textAreaWidth - 1, 1), totalHeight);
			
			// Returns the x of the first visible metadata column. Any fixed child whose left edge
			// lies past it is hidden, so the content and widgets never draw over a column.
			int columnLeft = calcColumns(totalHeight, lineMargin);
	 		setNodeComponentLocation(label, 2, 0, columnLeft);
	 		setNodeComponentLocation(controlLabel, LABEL_SIZE + H_GAP + SEPARATE_SIZE + indentWidth, 0, columnLeft);
	 		
	 		int arrange = 0;
	 		if(checkBoxSize.width > 0){
	 			arrange = H_GAP;
	 		}
	 		int checkBoxVerticalInsets = 0;
	 		if (checkBoxInsets != null) {
	 			checkBoxVerticalInsets = checkBoxInsets.top + checkBoxInsets.bottom;
	 		}
	 		// By default the mark's bottom edge sits below the top margin, at the taller of the
	 		// mark and the padded check box. A content editor that reports a positive TOP_BASE
	 		// margin sets the bottom edge instead.
	 		int markTop = lineMargin + Math.max(markLabelSize.height, checkBoxHeight + checkBoxVerticalInsets);	 		
	 		
	 		if (contentComponent.getComponent() instanceof HasMargin) {
	 			HasMargin hasMargin = (HasMargin)contentComponent.getComponent();
	 			Integer baseLine = hasMargin.getMargin(HasMargin.Location.TOP_BASE);
	 			if (baseLine != null) {
	 				int top = baseLine.intValue();
	 				if (top > 0) {
	 					markTop  = top;
	 				}
	 			}
	 		}
	 		
	 		setNodeComponentLocation(markLabel, LABEL_SIZE + SEPARATE_SIZE + indentWidth + checkBoxSize.width + controlLabelSize.width + markMargin, markTop - markLabelSize.height, columnLeft);
	 		
	 		int baseDepth = 0;
	 		// JComponent.getBaseline returns a negative value when there is no baseline. Example:
	 		// a mark 16 tall with baseline 12 gives depth 16 - 12 - 3 = 1, and the check box is
	 		// raised by that amount. Negative results are clamped to 0.
	 		int baseLine = markLabel.getBaseline(100, totalHeight);
	 		if (baseLine > 0) {
	 			int DEFAULT_MARGIN = H_GAP;
	 			baseDepth = markLabelSize.height - baseLine - DEFAULT_MARGIN; //マークのベースラインに対して
	 			if (baseDepth < 0) {
	 				baseDepth = 0;
	 			}
	 		}
	 		int checkBoxTop = markTop - (checkBoxHeight + checkBoxVerticalInsets) - baseDepth;
	 		setNodeComponentLocation(checkBox, arrange + LABEL_SIZE + 2 + indentWidth + controlLabelSize.width, checkBoxTop, columnLeft);
	 		
	 		// The control label receives the check box bounds.
	 		controlLabel.setObjectBounds(checkBox.getBounds());
	 		
	 		// The label's top inset equals the check box top, so the line number starts at the
	 		// same height as the check box.
	 		label.setBorder(BorderFactory.createEmptyBorder(checkBoxTop, 2, 2, 2));
	 		
	 		setNodeComponentLocation(contentComponent, LABEL_SIZE + SEPARATE_SIZE + indentWidth + markLabelWidth + checkBoxSize.width + controlLabelSize.width, 0, columnLeft);
	 		
	 		// The insertion markers span from the control label to the full row width and height
	 		// just computed.
	 		insertLines.layout((int)parentWidth, totalHeight, controlLabel.getBounds());
	 		
	 		lastLevel = TreeNodePanel.this.level;
	 		lastScale = scale;
	 		lastNodeContentWidth = nodeContentWidth;
	 		lastColumnWidths = columnWidths;
	 		// A copy is stored, so later changes to the shared style object still differ from the
	 		// cached copy in isLayoutChanged.
	 		lastNodeStyle = nodeStyle.copy();
	 		lastIndentWidth = indentWidth;
	 		lastCheckBoxVisible = docStyle.isCheckBoxVisible();
	 		lastLevelLineVisible = docStyle.isLevelLineVisible();
			
	 		return totalHeight;
		}
		
		private void setNodeComponentLocation(TreeNodeCell<?> comp, int x, int y, int colLeft) {
			if (comp == null) {
				throw new IllegalArgumentException();
			}
			setNodeComponentLocation(comp.getComponent(), x, y, colLeft);
		}
		
		/*
		 * 位置を設定し、colLeftより右にはみ出すコンポーネントは非表示にする。
		 */
		private void setNodeComponentLocation(Component comp, int x, int y, int colLeft) {
			// A left edge exactly at colLeft still shows. Only components starting further right
			// are hidden.
			if (comp == null) {
				throw new IllegalArgumentException();
			}
			
			comp.setLocation(x, y);
			
			int compLeft = x; 
			if (compLeft <= colLeft) {
				comp.setVisible(true);
			}
			else {
				comp.setVisible(false);
			}
		}
		
		/**
		 * Starts from the height already found. Each metadata editor in a visible column is
		 * width-limited like in calcColumns, then measured with a zero border, so the line margin
		 * is added once above and once below. Hidden columns do not count.
		 */
		private int calcColumnsHeight(int height, int lineMargin) {
			int maxHeight = height;
			MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
			
			for (int i=0; i<defs.length; i++) {
				if (metadataEditorMap.containsKey(i)) {
					JComponent comp = metadataEditorMap.get(i).getComponent();
					if (comp instanceof FocusableContentComponent) {
						((FocusableContentComponent)comp).setOutsideBorder(new EmptyBorder(0, 0, 0, 0));
					}
					
					Rectangle rc = parent.getLevelMarker().getColumnRectangle(i);
					if (rc != null) {
						Dimension maxSize = comp.getMaximumSize();
						if (maxSize != null) {
							comp.setMaximumSize(new Dimension(rc.width  - 1 - COLUMN_MARGIN * 2, maxSize.height));
						}
						if (comp instanceof RowHeightConfigurable) {
							((RowHeightConfigurable)comp).updateLayout(rc.width - 1 - COLUMN_MARGIN * 2);
						}
						
						maxHeight = Math.max(maxHeight, comp.getPreferredSize().height + lineMargin * 2);
					}
				}
			}
			
			return maxHeight;
		}
		
		/**
		 * Editors whose column is not shown are hidden. Visible ones are inset by COLUMN_MARGIN
		 * and take the full row height, with the line margin as their border. Without any visible
		 * column, the parent width is returned, so nothing is hidden by the cutoff.
		 */
		private int calcColumns(int contentHeight, int lineMargin) {
			MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
			
			int colLeft = -1;  
			for (int i=0; i<defs.length; i++) {
				if (metadataEditorMap.containsKey(i)) {
					JComponent comp = metadataEditorMap.get(i).getComponent();
					
					Rectangle rc = parent.getLevelMarker().getColumnRectangle(i);
					if (rc == null) {
						comp.setVisible(false);
					}
					else {
						comp.setVisible(true);
						Point p = new Point(rc.x + COLUMN_MARGIN, rc.y);
						comp.setLocation(p);
						comp.setSize(new Dimension(rc.width - 1 - COLUMN_MARGIN * 2, contentHeight));
						
						if (comp instanceof FocusableContentComponent) {
							((FocusableContentComponent)comp).setOutsideBorder(new EmptyBorder(lineMargin, 0, lineMargin, 0));
						}
						if (colLeft < 0) {
							colLeft = rc.x;
						}
					}
				}
			}
			if (colLeft < 0) {
				return parentWidth;
			}
			return colLeft;
		}
		
		/**
		 * Any cached value that is still null counts as a change, which covers the first layout.
		 * Otherwise the parent width, level, scale, column widths, content width, node style,
		 * indent, check box visibility and level-line visibility are compared.
		 */
		private boolean isLayoutChanged(Dimension parentSize, int nodeContentWidth, int[] columnWidths,
										DocumentStyle docStyle, NodeStyle nodeStyle, int indentWidth) {
			if (parentSize == null || columnWidths == null || docStyle == null || nodeStyle == null) {
				throw new IllegalArgumentException();
			}
			
			if (parentWidth == null) { //一度もレイアウトが行われていない状態 
				return true;
			}
			if (parentWidth.intValue() != parentSize.width) {
				return true;
			}
			
			if (lastLevel == null) {
				return true;
			}
			if (lastLevel.intValue() != TreeNodePanel.this.level) {
				return true;
			}
			
			if (lastScale == null) {
				return true;
			}
			if (lastScale.doubleValue() != context.getScale()) {
				return true;
			}
			
			if (lastColumnWidths == null) {
				return true;
			}
			if (! Arrays.equals(lastColumnWidths, columnWidths)) {
				return true;
			}
			
			if (lastNodeContentWidth == null) {
				return true;
			}
			if (lastNodeContentWidth.intValue() != nodeContentWidth) {
				return true;
			}
			
			if (lastNodeStyle == null) {
				return true;
			}
			if (! lastNodeStyle.equals(nodeStyle)) {
				return true;
			}
			
			if (lastIndentWidth == null) {
				return true;
			}
			if (lastIndentWidth.intValue() != indentWidth) {
				return true;
			}
			
			if (lastCheckBoxVisible == null) {
				return true;
			}
			if (lastCheckBoxVisible.booleanValue() != docStyle.isCheckBoxVisible()) {
				return true;
			}
						
			if (lastLevelLineVisible == null) {
				return true;
			}
			if (lastLevelLineVisible.booleanValue() != docStyle.isLevelLineVisible()) {
				return true;
			}
			
			return false;
		}
		
		/**
		 * Used only as a change key. Each column contributes its visible rectangle width, else its
		 * definition width, else 0. Null definitions give an empty array.
		 */
		private int[] getColumnWidths() {
			MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
			if (defs == null) {
				return new int[0];
			}
			int[] r = new int[defs.length];
			for (int i=0; i<defs.length; i++) {
				int w = 0;
				Rectangle rc = parent.getLevelMarker().getColumnRectangle(i);
				if (rc != null) {
					w = rc.width;
				}
				else if (defs[i] != null) {
					w = defs[i].getWidth();
				}
				r[i] = w;
			}
			return r;
		}
		
		/**
		 * Levels deeper than the style list reuse its last entry. With three styles, level 5 uses
		 * index 2. An empty list yields a new default NodeStyle.
		 */
		private NodeStyle getCurrentNodeStyle() {
			List<NodeStyle> nodeStyles = parent.getModel().getStyle().getNodeStyles();
			if (nodeStyles.size() == 0) {
				return new NodeStyle();
			}
			if (nodeStyles.size() > level) {
				return nodeStyles.get(level);
			}
			return nodeStyles.get(nodeStyles.size() - 1);
		}
	}

	/**
	 * oldValue holds the last check state known to the model, so each user toggle produces one
	 * ChangeSelectionOp carrying both the new and the previous value.
	 */
	private class SelectionListenerImpl implements ActionListener {
		private TreeNode targetNode;
		private JCheckBox source;
		private boolean oldValue;
		
		public SelectionListenerImpl(TreeNode targetNode, JCheckBox source) {
			this.targetNode = targetNode;
			this.source = source;
			oldValue = source.isSelected();
		}
		
		public void refresh() {
			oldValue = source.isSelected();
		}
		
		@Override
		public void actionPerformed(ActionEvent ev) {
			notifyChanged();
			// The node is focused only when none of this panel's editors already holds keyboard
			// focus.
			if (hasFocusOnTextAreas()) {
				return;
			}
			parent.setFocusedNode(node, true);		
		}
		
		private void notifyChanged() {
			// Without a context, nothing happens, not even a color refresh.
			if (context == null) {
				return;
			}
			
			refreshTextAreaColors();
			
			// A repeated action with the same state as oldValue produces no operation.
			boolean changed = source.isSelected();
			if (changed == oldValue) {
				return;
			}
			
			boolean old = oldValue;
			oldValue = changed;
			
			ChangeSelectionOp op = new ChangeSelectionOp(targetNode, changed, old);
			
			context.execute(op);		
		}
	}
	
	public ControlLabel getControlLabel() {
		return controlLabel;
	}
	
	@Override
	public Rectangle getControlLabelBounds() {
		return controlLabel.getBounds();
	}

	
	/*
	 * @param context nullは非対応。
	 */
	@Override
	public int getPreferredHeight(SizeCalculationContext context) {
		// The empty-viewport case returns a fixed height and does not update lastPreferredHeight.
		// Only real measurements are remembered for the later comparison in run().
		if (context == null) {
			throw new IllegalArgumentException();
		}
		if (context.getViewportBounds().isEmpty()) {
			return DEFAULT_PREFERRED_HEIGHT;
		}
		int r = getPreferredSize().height;
		lastPreferredHeight = r;
		return r;
	}

	/**
	 * マウスのY座標より、表示する長方形を算出してスクロールします
	 */
	@Override
	public void autoscroll(Point cursorLocn) {
		// Example: height 20 and cursor y 50 give a rectangle from 40 to 60. Combined with the
		// panel's own 0 to 20, it covers 0 to 60. The scroll passes through the focus check in
		// scrollRectToVisible.
		int height = this.getHeight();
		int width = this.getWidth();
		Rectangle rect = new Rectangle(0, cursorLocn.y - height/2, width, height);
		rect.add(new Rectangle(0, 0, width, height));
		this.scrollRectToVisible(rect);		
	}

	/**
	 * コンポーネントの上下端に、ドラッグ中のスクロールトリガとなる領域
	 * を定義します
	 */
	@Override
	public Insets getAutoscrollInsets() {
		// Insets equal to the full height at both the top and the bottom make the whole row a
		// scroll trigger area. The horizontal insets are 0.
		int height = this.getHeight();
		int width = 0;
		return new Insets(height,width,height,width);
	}
	
	/**
	 * パネルレベルに応じた縦方向の仕切り線とカラムの背景を描画します。
	 */
	protected void paintComponent(Graphics g) {
		// Paints the level lines, then the content background up to the first visible column, then
		// each column's background with a left border line, a right border after the last column,
		// and a bottom line starting at the content indent.
		super.paintComponent(g);
		
		Dimension size = this.getSize();
		
		g.setColor(borderColor);
		
		if (parent.getModel().getStyle().isLevelLineVisible()) {
			for (int i=0; i<=level; i++) {
				int x = getIndentX(i);
				g.drawLine(x, 0, x, size.height);
			}
		}
		
		MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
		
		Rectangle columnRc = null;
		int colIndex = 0;
		// Advances through column indices until a rectangle is found, so columnRc becomes the
		// lowest-index visible column, or stays null.
		while (defs.length > colIndex && columnRc==null) {
			columnRc = parent.getLevelMarker().getColumnRectangle(colIndex++);
		}
		
		if (contentComponent != null) {
			int contentLeft = contentComponent.getComponent().getX();
			// Without a visible column, the content background runs one pixel past the right edge.
			int contentRight = size.width + 1;
			
			if (columnRc != null) {
				contentRight = columnRc.x;
			}
			
			if (contentLeft < size.width) {
				g.setColor(contentComponent.getComponent().getBackground());
				g.fillRect(contentLeft, 0, contentRight - contentLeft + 1, size.height);
			}
		}
		int visibleColumns = 0;
		int lastx = -1;
		for (int i=0; i<defs.length; i++) {
			columnRc = parent.getLevelMarker().getColumnRectangle(i);
			if (columnRc != null) {
				TreeNodeCell<?> cell = metadataEditorMap.get(i);
				if (cell != null) {
					g.setColor(cell.getComponent().getBackground());
					g.fillRect(columnRc.x, 0, columnRc.width, size.height);
				
					int x = columnRc.x - 1;
					g.setColor(borderColor);
					g.drawLine(x, 0, x, size.height);
					
					visibleColumns++;
					lastx = columnRc.x + columnRc.width;
				}
			}
		}
		
		if (visibleColumns > 0) {
			int x = lastx - 1;
			g.setColor(borderColor);
			g.drawLine(x, 0, x, size.height);
		}
		
		g.setColor(borderColor);
		int by = size.height - 1;
		g.drawLine(getContentIndentX(level), by, size.width, by);
		
		// Asking for the preferred size may recompute the layout. A mismatch with the actual
		// height queues the parent to re-lay out this row and the rows below it.
		if (getPreferredSize().height == getSize().height) {
			return;
		}
		
		context.invokeLaterEventDispatchThread(new Runnable() {
			public void run() {
				parent.invalidateLayoutBelow(TreeNodePanel.this);				
			}
		});	
	}
	
	/*
	 * ラベルの色を更新し、同じ親を持つノードのパネルの色を更新する。
	 */
	private void refreshTextAreaColors() {
		// The control label and line-number label follow the selection state. Row colors are then
		// refreshed for every child of the same parent, which includes this row, and the loop
		// stops at the first child without a panel.
		if (isSelected()) {
			refreshControlLabel(true);
		}
		else {
			refreshControlLabel(false);
		}
		
		TreeNode parentNode = node.getParent();
		if (parentNode == null) {
			refreshTextAreaColor();
			return;
		}
		for (int i=0; i<parentNode.getChildrenCount(); i++) {
			TreeNode child = parentNode.getChild(i);
			ITreeNodePanel nodePanel = parent.getPanel(child);
			if (nodePanel == null) {
				return;
			}
			nodePanel.refreshTextAreaColor();
		}		
	}
	
	@Override
	public void refreshTextAreaColor() {
		int line = getLine();
		if (line < 0) {
			return;
		}
		
		boolean selected = isSelected();
		boolean checked = checkBox.isSelected();
		boolean dirty = false;
		
		ColorProperties colorProps = contentComponent.getColorProps();
		Color foreground = colorProps.getColor(ColorProperties.Type.FOREGROUND, selected, checked, line, visibleLine, level);
		Color background = colorProps.getColor(ColorProperties.Type.BACKGROUND, selected, checked, line, visibleLine, level);

		JComponent jcomponent = contentComponent.getComponent();
		if (! foreground.equals(jcomponent.getForeground())) {
			dirty = true;
		}		
		jcomponent.setForeground(foreground);
		if (! background.equals(jcomponent.getBackground())) {
			dirty = true;
		}		
		jcomponent.setBackground(background);
		
		Iterator<TreeNodeCell<MetadataColorProperties>> compit = metadataEditorMap.values().iterator();
		while (compit.hasNext()) {
			TreeNodeCell<?> cell = compit.next(); 
			ColorProperties colorProps1 = cell.getColorProps();
			Color foreground1 = colorProps1.getColor(ColorProperties.Type.FOREGROUND, selected, checked, line, visibleLine, level);
			Color background1 = colorProps1.getColor(ColorProperties.Type.BACKGROUND, selected, checked, line, visibleLine, level);
			
			JComponent comp = cell.getComponent();
			if (! comp.getForeground().equals(foreground1)) {
				dirty = true;
			}
			comp.setForeground(foreground1);
			if (! comp.getBackground().equals(background1)) {
				dirty = true;
			}
			comp.setBackground(background1);
		}
		
		if (dirty) {
			repaint();
		}
	}
	
	/**
	 * Clears both flags, so isLayouted reports false until the next setLocation and setSize.
	 */
	@Override
	public void resetLayout() {
		located = false;
		sized = false;
	}
	
	@Override
	public boolean isLayouted() {
		if (located && sized) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setLocation(int x, int y) {
		located = true;
		super.setLocation(x, y);
	}
	
	@Override
	public void setSize(int width, int height) {
		sized = true;
		super.setSize(width, height);
	}

	/**
	 * Returns whether the visibility actually changed.
	 */
	@Override
	public boolean setComponentVisible(boolean visible) {
		if (isVisible() == visible) {
			return false;
		}
		setVisible(visible);
		return true;
	}
	
	/**
	 * An editor that does not implement ContentDirtySupport cannot report edits, so the row counts
	 * as always dirty and recomputes its layout on every measurement.
	 */
	private boolean isContentDirty() {
		if (contentDirty) {
			return true;
		}
		if (contentComponent != null) {
			if (! (contentComponent.getComponent() instanceof ContentDirtySupport)) { //ContentDirtySupportでない場合、常に変更ありとみなす
				return true;
			}
		}
		Iterator<TreeNodeCell<MetadataColorProperties>> it = metadataEditorMap.values().iterator();
		while (it.hasNext()) {
			TreeNodeCell<MetadataColorProperties> cell = it.next();
			if (cell != null) {
				if (! (cell.getComponent() instanceof ContentDirtySupport)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * ノードのコンテンツを表示するコンポーネントを作成し、セルとして返します。
	 * 
	 * @return 作成されたセル
	 */
	private TreeNodeCell<TreeNodeColorProperties> createContentComponent() {
		// This local shadows the field. The factory receives both the panel-wide flag and the
		// computed text-editable state.
		boolean editable = isTextEditable();
		ContentComponentFactory factory = parent.getContentComponentFactory();
		JComponent contentComp = factory.create(this, this.editable, editable);
		
		// Mouse and focus adapters are attached only to editable content.
		if (editable) {
			contentComp.addMouseListener(new TextAreaMouseAdapter(node));
			contentComp.addFocusListener(new TextAreaFocusAdapter(-1));
		}

		if (contentComp instanceof ContentDirtySupport) {
			((ContentDirtySupport)contentComp).addContentDirtyListener(this);
		}
		
		
		TreeNodeCell<TreeNodeColorProperties> cell = new TreeNodeCell<TreeNodeColorProperties>(contentComp, node.getContent(), new TreeNodeColorProperties(defaultColorProps, node));
		// Only selections for column -1 and below apply to the content cell.
		if (this.currentSelections != null) {
			for (SelectionElement selection: currentSelections) {
				int colIndex = selection.getColumnIndex();
				if (colIndex < 0) {
					setSelection(cell, selection);
				}
			}
		}
		
		return cell;
	}
	
	/**
	 * Stops listening for dirty notifications before returning the component to the factory.
	 */
	private void disposeContentComponent(TreeNodeCell<?> comp) {
		if (comp == null) {
			return;
		}
		ContentComponentFactory factory = parent.getContentComponentFactory();
		JComponent contentComp = comp.getComponent(); 
		if (contentComp instanceof ContentDirtySupport) {
			((ContentDirtySupport)contentComp).removeContentDirtyListener(this);
		}
		factory.dispose(contentComp);
	}
	
	/**
	 * Returns early when isContentChanged finds nothing new. The finally block recolors the row
	 * and asks the parent to repaint this node, including after an in-place update returns.
	 */
	private void refreshContentComponent() {
		if (! isContentChanged()) {
			return;
		}
		
		try {
			if (contentComponent != null) {
				RichContent currentContent = node.getContent();
				if (currentContent != null && contentComponent instanceof UpdatableContentComponent) {
					UpdatableContentComponent comp = (UpdatableContentComponent)contentComponent;
					if (comp.isUpdatable(currentContent)) {
						comp.update(currentContent);
						return;
					}
				}
				
				// Otherwise the old editor is removed and disposed, and a new one is built and
				// added for the current content type.
				remove(contentComponent.getComponent());
				disposeContentComponent(contentComponent);
			}
			
			currentContentType = getContentType();
			contentComponent = createContentComponent();
			add(contentComponent.getComponent());
		}
		finally {
			refreshTextAreaColor();

			ArrayList<TreeNode> updated = new ArrayList<TreeNode>();
			updated.add(node);
			parent.repaintAll(updated);
		}
	}
	
	/**
	 * Content counts as changed when its editability differs from the editor's, when its class
	 * differs from the recorded one, or when the cell reports itself dirty for the current
	 * content.
	 */
	private boolean isContentChanged() {
		Class<?> contentType = getContentType();
		if (contentComponent != null && contentComponent instanceof FocusableContentComponent) {
			FocusableContentComponent fcc = (FocusableContentComponent)contentComponent;
			if (fcc.isEditable() != isTextEditable()) {
				return true;
			}
		}
		if (! TreeNodeCell.equals(contentType, currentContentType)) {
			return true;
		}
		if (contentComponent != null && contentComponent.isDirty(isTextEditable(), node.getContent())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null content maps to String.class, so two empty contents count as the same type.
	 */
	private Class<?> getContentType() {
		RichContent content = node.getContent();
		if (content == null) {
			return String.class;
		}
		return content.getClass();
	}
	
	/**
	 * Selected rows show the highlight background with white text, and other rows show black on
	 * white. The handle color comes from the style.
	 */
	private void refreshControlLabel(boolean selected) {
		controlLabel.setHandleColor(getControlLabelColor(this.node));
		if (selected) {
			label.setBackground(FOCUSED_LINE_BACKGROUND_COLOR);
			label.setForeground(Color.white);
		}
		else {
			label.setBackground(Color.white);
			label.setForeground(Color.black);			
		}
		label.repaint();
	}
	
	/**
	 * Matches the control label's x in calcSize. With indent 20 the result is 40 + 3 + 2 + 20 =
	 * 65.
	 */
	private int getIndentX(int level) {
		int indentWidth = parent.getModel().getStyle().getIndentSize(level);
		return LABEL_SIZE + H_GAP + SEPARATE_SIZE + indentWidth;
	}
	
	/**
	 * Adds the control label's current width, so the bottom line starts where the content area
	 * begins.
	 */
	private int getContentIndentX(int level) {
		int indentWidth = parent.getModel().getStyle().getIndentSize(level);
		return LABEL_SIZE + H_GAP + SEPARATE_SIZE + indentWidth + controlLabel.getWidth();
	}

	@Override
	public void refreshMetadatas() {
		TreeEditorModel model = parent.getModel();
		
		if (model == null) {
			return;
		}
		
		MetadataDef[] defs = model.getStyle().getMetadataDefs();
		
		ArrayList<Integer> idList = new ArrayList<Integer>();
		Iterator<Integer> loadedNameIt = metadataEditorMap.keySet().iterator();
		while (loadedNameIt.hasNext()) {
			idList.add(loadedNameIt.next());
		}
		
		for (int i=0; i<defs.length; i++) {
			if (! metadataEditorMap.containsKey(i)) {
				//ロードされていない場合のみ属性のテキストエリアを作成
				//作成後セレクションが設定される
				TreeNodeCell<MetadataColorProperties> comp = createMetadataEditor(i);
				metadataEditorMap.put(i, comp);
				add(comp.getComponent());
			}
			// Passing an Integer object selects List.remove(Object), which removes the key by
			// value. An int would instead remove by position.
			idList.remove(new Integer(i));
		}
		
		for (int i=0; i<idList.size(); i++) {
			int index = idList.get(i);
			if (metadataEditorMap.containsKey(index)) {
				TreeNodeCell<?> comp = metadataEditorMap.get(index);
				disposeMetadataEditor(comp);
				remove(comp.getComponent());
			}
			// Removing a key that is absent is harmless for a HashMap.
			metadataEditorMap.remove(Integer.valueOf(index));
		}
		
		refreshTextAreaColor();
	}
	
	/**
	 * Metadata color properties are chained from the content cell's color properties, so the
	 * content editor must already exist. A missing metadata entry gives the cell null content.
	 */
	private TreeNodeCell<MetadataColorProperties> createMetadataEditor(int targetIndex) {
		ContentComponentFactory factory = parent.getContentComponentFactory();
		
		boolean editable = isMetadataEditable(targetIndex);
		JComponent contentComp = factory.createMetadata(this, targetIndex, this.editable, editable);
		
		if (editable) {
			contentComp.addMouseListener(new MetadataTextAreaMouseAdapter(node, contentComp)); 
			contentComp.addFocusListener(new TextAreaFocusAdapter(targetIndex));
		}
		
		if (contentComp instanceof ContentDirtySupport) {
			((ContentDirtySupport)contentComp).addContentDirtyListener(this);
		}
		
		Metadata mt = node.getMetadata(targetIndex);
		RichContent content = null;
		if (mt != null) {
			content = mt.getContent();
		}
		TreeNodeCell<MetadataColorProperties> cell = 
			new TreeNodeCell<MetadataColorProperties>(contentComp, content, new MetadataColorProperties(contentComponent.getColorProps(), node, targetIndex)); 
		// Replays stored selections for this column only.
		if (this.currentSelections != null) {
			for (SelectionElement selection: currentSelections) {
				int colIndex = selection.getColumnIndex();
				if (colIndex == targetIndex) {
					setSelection(cell, selection);
				}
			}
		}
		
		return cell;
	}
	
	private void disposeMetadataEditor(TreeNodeCell<?> comp) {
		if (comp == null) {
			return;
		}
		ContentComponentFactory factory = parent.getContentComponentFactory();
		JComponent contentComp = comp.getComponent();
		if (contentComp instanceof ContentDirtySupport) {
			((ContentDirtySupport)contentComp).removeContentDirtyListener(this);
		}
		factory.dispose(contentComp);
	}
	
	/**
	 * Clears each editor's color cache, then disposes editors that are dirty or forced, and lets
	 * refreshMetadatas recreate them with fresh content and editability. The parent repaints the
	 * node only when something was rebuilt.
	 */
	private void refreshMetadataEditors(boolean forceUpdate) {
		MetadataDef[] defs = parent.getModel().getStyle().getMetadataDefs();
		
		boolean changed = false;
		for (int i=0; i<defs.length; i++) {
			if (metadataEditorMap.containsKey(i)) {
				TreeNodeCell<MetadataColorProperties> comp = metadataEditorMap.get(i);
				if (comp != null) {
					comp.getColorProps().clearCache();
					
					Metadata mt = node.getMetadata(i);
					
					RichContent content = null;
					if (mt != null) {
						content = mt.getContent();
					}
					
					if (comp.isDirty(isMetadataEditable(i), content) || forceUpdate) {
						disposeMetadataEditor(comp);
						metadataEditorMap.remove(i);
						remove(comp.getComponent());
	
						changed = true;
					}
				}
			}
		}
		
		refreshMetadatas();
		
		if (changed) {
			ArrayList<TreeNode> updated = new ArrayList<TreeNode>();
			updated.add(node);
			parent.repaintAll(updated);
		}
	}
	
	/**
	 * Rejects a null node, but the color returned is always the style's topic handle color.
	 */
	private HandleColor getControlLabelColor(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		DocumentStyle style = parent.getModel().getStyle();
		return style.getTopicHandleColor();
	}
	
	private void refreshEditable() {
		refreshContentComponent();
	}
	
	private void setContentDirty() {
		contentDirty = true;
	}
	
	private void resetContentDirty() {
		contentDirty = false;
	}
	
	/**
	 * Sent to the parent panel when one of this panel's components gains focus.
	 */
	public class SetTreeNodePanelFocusNotify extends AbstractTreeNodeNotify {
		public SetTreeNodePanelFocusNotify(TreeNode node) {
			super(node);
		}
	}
	
	private class TreeNodeListenerImpl implements TreeNodeListener, DocumentStyleListener {

		@Override
		public void childChanged(TreeNode source, int action, TreeNode child) {
		}

		@Override
		public void parentChanged(TreeNode source, TreeNode parent) {
		}

		/**
		 * Codes 2, 3, 4, 5, 8, 9, 10, 11 and 12 mark the row dirty, and all codes are tested
		 * independently. Code 2 also refreshes descendant visibility and lays out. Code 4 syncs
		 * the check box. Codes 6 and 7 refresh the tooltip. Code 8 refreshes the content editor
		 * and then lays out synchronously. Code 9 resets the handle style. Codes 10 and 11 clear
		 * the color cache and recolor. Code 12 rebuilds for editability.
		 */
		@Override
		public void propertyChanged(TreeNode source, int prop, Object value) {
			if (prop == 2) {
				setContentDirty();
				scanExpand(source);
				doLayout();
			}
			if (prop == 8) {
				refreshContentComponent();
			}
			if (prop == 4) {
				setContentDirty();
				setChecked(node.isSelected());
			}
			
			if (prop == 6 || prop == 7) {
				controlLabel.refreshToolTip();
			}
			
			if (prop == 8) {
				setContentDirty();
				requestLayout(false);
			}
			

			if (prop == 9) {
				setContentDirty();
				if (node.getNodeType().equals("text")) {
					controlLabel.setPanelType(ControlLabel.PANEL_TYPE_FLAT);
				} else {
					controlLabel.setPanelType(ControlLabel.PANEL_TYPE_DEFAULT);
				}
				
				refreshControlLabel(false);
			}
			
			if (prop == 10 || prop == 11) {
				setContentDirty();
				if (contentComponent != null) {
					contentComponent.getColorProps().clearCache();
				}
				refreshTextAreaColor();
			}
			
			if (prop == 12) {
				setContentDirty();
				refreshEditable();
			}	
			
			if (prop == 3 || prop == 5) {
				setContentDirty();
			}
		}

		/**
		 * Single metadata changes rebuild only the editors whose cells report themselves dirty.
		 */
		@Override
		public void metadataAdded(TreeNode source, Metadata metadata) {
			refreshMetadataEditors(false);
		}
		
		@Override
		public void metadataChanged(TreeNode source, Metadata metadata) {
			refreshMetadataEditors(false);
		}
		
		@Override
		public void metadataRemoved(TreeNode source, Metadata metadata) {
			refreshMetadataEditors(false);
		}
		
		/**
		 * A bulk update forces every metadata editor to be rebuilt.
		 */
		@Override
		public void metadatasUpdated(TreeNode source) {
			refreshMetadataEditors(true);
		}

		/**
		 * Changes to definitions may add or remove columns, so refreshMetadatas inside the refresh
		 * creates or drops editors.
		 */
		@Override
		public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
			refreshMetadataEditors(false);
		}

		@Override
		public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
			refreshMetadataEditors(false);
		}

		@Override
		public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
			refreshMetadataEditors(false);
		}

		@Override
		public void metadataDefsUpdated(DocumentStyle style) {
			refreshMetadataEditors(false);
		}

		/**
		 * Row colors follow the style's color and node-style changes, and the handle color follows
		 * handle color changes.
		 */
		@Override
		public void styleUpdated(DocumentStyle style, int prop) {
			if (prop == DocumentStyleListener.PROP_CHANGE_ODD_COLOR || prop == DocumentStyleListener.PROP_NODE_STYLES) {
				refreshTextAreaColor();
			}
			if (prop == DocumentStyleListener.PROP_TOPIC_HANDLE_COLOR || prop == DocumentStyleListener.PROP_TEXT_HANDLE_COLOR) {
				controlLabel.setHandleColor(getControlLabelColor(node));
			}
		}
		
		/**
		 * A collapsed node stays visible and all its descendants are hidden. An expanded node
		 * stays visible and is scanned again for each child. Recursion stops at a node that has no
		 * panel.
		 */
		private void scanExpand(TreeNode node) {
			ITreeNodePanel panel = parent.getPanel(node);
			if (panel == null) {
				return;
			}
			
			if (! node.isExpand()) {
				panel.setComponentVisible(true);
				for (int i=0; i<node.getChildrenCount(); i++) {
					TreeNode child = node.getChild(i);
					setVisible(child, false);
				}
				return;
			}
			
			panel.setComponentVisible(true);
			
			for (int i=0; i<node.getChildrenCount(); i++) {
				scanExpand(node.getChild(i));
			}
		}
		
		/**
		 * Applies the flag to the whole subtree and continues into children even when a node
		 * itself has no panel.
		 */
		private void setVisible(TreeNode target, boolean flag) {
			ITreeNodePanel panel = parent.getPanel(target);
			if (panel != null) {
				panel.setComponentVisible(flag);
			}
			
			for (int i=0; i<target.getChildrenCount(); i++) {
				TreeNode child = target.getChild(i);
				setVisible(child, flag);
			}
		}
	}
	
	/**
	 * ドラッグ中の挿入位置を示す線を管理します。
	 */
	private class InsertLines {
		/**
		 * Thickness of each insertion strip. The strips sit on the drag layer above the other
		 * children, and at most one is visible at a time.
		 */
		private static final int BORDER_WIDTH = 3;
		private Component topInsertLine = new JPanel();
		private Component bottomInsertLine = new JPanel();
		private Component rightInsertLine = new JPanel();
		private int position;
		
		public InsertLines() {
			position = ControlLabel.NONE;
			
			Component[] comps = new Component[] {topInsertLine, bottomInsertLine, rightInsertLine};
			for (int i=0; i<comps.length; i++) {
				Component comp = comps[i];
				comp.setVisible(false);
				comp.setBackground(new Color(0xFF4500));
				TreeNodePanel.this.add(comp, JLayeredPane.DRAG_LAYER);
			}
		}
		
		/**
		 * Example: control label at x 65 and 14 wide, row 800 by 44. The top strip covers (65, 0,
		 * 735, 3), the bottom strip (65, 41, 735, 3), and the right strip (78, 0, 3, 44).
		 */
		public void layout(int width, int height, Rectangle controlBounds) {
			int x= controlBounds.x;
			topInsertLine.setBounds(new Rectangle(x, 0, width - x, BORDER_WIDTH));
			bottomInsertLine.setBounds(new Rectangle(x, height - BORDER_WIDTH, width - x, BORDER_WIDTH));
			rightInsertLine.setBounds(new Rectangle(controlBounds.x + controlBounds.width - 1, 0, BORDER_WIDTH, height));
		}
		
		public int getInsertPosition() {
			return position;
		}
		
		/**
		 * Any value other than UP, DOWN or RIGHT hides all three strips, and the value is stored
		 * either way.
		 */
		public void setInsertPosition(int position) {
			Component target = null;
			if (position == ControlLabel.UP) {
				target = topInsertLine;
			}
			else if (position == ControlLabel.DOWN) {
				target = bottomInsertLine;
			}
			else if (position == ControlLabel.RIGHT) {
				target = rightInsertLine;
			}
			
			Component[] comps = new Component[] {topInsertLine, bottomInsertLine, rightInsertLine};
			for (int i=0; i<comps.length; i++) {
				Component comp = comps[i];
				if (comp == target)	{
					comp.setVisible(true);
				}
				else {
					comp.setVisible(false);
				}
			}
			this.position = position;
		}
	}
	
	private class MouseListenerImpl extends MouseAdapter {
		private ColumnMouseAdapter colMouseAdapter;
		private Cursor defaultCursor;
		
		public MouseListenerImpl(ColumnMouseAdapter colMouseAdapter) {
			if (colMouseAdapter == null) {
				throw new IllegalArgumentException();
			}
			this.colMouseAdapter = colMouseAdapter;
			defaultCursor = Cursor.getDefaultCursor();
		}
		
		/**
		 * The default cursor is restored whenever the column adapter does not set a cursor for
		 * this position.
		 */
		@Override public void mouseMoved(MouseEvent e) {
			if (! colMouseAdapter.refreshCursor(e)) {
				setCursor(defaultCursor);
			}
		}
		
		/*
		 * パネルからマウスが出たら挿入位置の表示を消す。
		 */
		@Override
		public void mouseExited(MouseEvent event) { 
			// NONE matches no strip, so all insertion strips are hidden.
			setInsertPosition(ControlLabel.NONE);
		}
	}
}
