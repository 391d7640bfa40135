/*
 * Tracks left-button drags on the column resize bars of a LevelMarker and writes the resulting
 * column width into the document style. A press on a bar records the start point, the bar index
 * and the content pane size. Each drag passes the live position to the marker's setResizeInfo with
 * true. The release gets the final width from setResizeInfo with false, restores the pane size if
 * it changed, saves the width in the style and clears the drag state. A non-null beginPoint marks
 * a drag in progress and gates the drag and release handlers.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.config.DocumentStyle;

public class ColumnMouseAdapter extends MouseAdapter {
	/**
	 * Shared by every instance and created lazily in getMoveCursor.
	 */
	private static Cursor moveCursor = null;
	private LevelMarker levelMarker;
	private boolean calcOffset;
	private Component targetComponent;
	/**
	 * Start of the drag in progress, or null when idle; processMouseDragged and
	 * processMouseReleased do nothing while it is null.
	 */
	private Point beginPoint;
	/**
	 * Bar being dragged, or -1 when idle; bar i above zero corresponds to metadata definition i-1.
	 */
	private int dragIndex;
	private Cursor defaultCursor;
	private Cursor resizeCursor;
	/**
	 * Content pane size captured at press time so the release can put it back if the live resize
	 * feedback changed it.
	 */
	private Dimension lastPanelSize;
	
	/**
	 * Returns the cursor for moving a tab, created on first use.
	 */
	public static Cursor getMoveCursor() {
		// After the first call the same cursor object is returned; the hotspot is the image's
		// top-left corner.
		if (moveCursor != null) return moveCursor;
		Toolkit tk = Toolkit.getDefaultToolkit();
        Image img = tk.getImage(ColumnMouseAdapter.class.getClassLoader().getResource("jp/drarelor/tarp/desktop/icons/tab.png"));
        moveCursor = tk.createCustomCursor(img, new Point(0, 0), "movetab");
        return moveCursor;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param levelMarker the marker holding the column resize bars
	 * @param targetComponent the panel from which this listener detect some events
	 * @param calcOffset whether the resize bar positions include the offset
	 */
	public ColumnMouseAdapter(LevelMarker levelMarker, Component targetComponent, boolean calcOffset) {
		if (levelMarker == null || targetComponent == null) throw new IllegalArgumentException();
		this.levelMarker = levelMarker;
		this.targetComponent = targetComponent;
		this.beginPoint = null;
		this.dragIndex = -1;
		this.defaultCursor = Cursor.getDefaultCursor();
		this.resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
		this.calcOffset = calcOffset;
		this.lastPanelSize = null;
	}
	
	/**
	 * Refresh cursor shape for resizing
	 * 
	 * @param ev
	 * @return true when resizable, false otherwise 
	 */
	public boolean refreshCursor(MouseEvent ev) {
		if (ev == null) throw new IllegalArgumentException();
		// Bar 0 shows the default cursor but still reports true; higher bars show the east-resize
		// cursor; -1 (no bar) leaves the cursor unchanged and returns false.
		int colIndex = findColumnResizeBar(ev.getPoint());
		if (colIndex == 0) {
			targetComponent.setCursor(defaultCursor);
			return true;
		} else if (colIndex > 0) {
			targetComponent.setCursor(resizeCursor);
			return true;
		}
		return false;
	}
	
	@Override
	public final void mouseDragged(MouseEvent e) {
		// Final, so subclasses change drag behaviour by overriding processMouseDragged instead.
		processMouseDragged(e);
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		// Right and middle presses never start a resize.
		if (!SwingUtilities.isLeftMouseButton(e)) return;
		processMousePressed(e);
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		processMouseReleased(e);
	}
	
	/**
	 * 
	 * @param ev
	 * @return true when processed, false otherwise
	 */
	protected boolean processMouseDragged(MouseEvent ev) {
		if (ev == null) throw new IllegalArgumentException();
		if (beginPoint == null) return false;
		// The true flag requests live feedback only; the release passes false to obtain the final
		// width.
		levelMarker.setResizeInfo(dragIndex, beginPoint, ev.getPoint(), true);
		return true;
	}
	
	/**
	 * 
	 * @param ev
	 * @return true when processed, false otherwise
	 */
	protected boolean processMousePressed(MouseEvent ev) {
		if (ev == null) throw new IllegalArgumentException();
		// A second press during an active drag is swallowed and keeps the original start point.
		if (beginPoint != null) return true;
		int colIndex = findColumnResizeBar(ev.getPoint());
		if (colIndex >= 0) {
			// Bar 0 counts as handled but never starts a drag.
			if (colIndex == 0) return true;
			beginPoint = ev.getPoint();
			dragIndex = colIndex;
			lastPanelSize = levelMarker.getPanel().getContentPane().getSize();
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param ev
	 * @return true when processed, false otherwise
	 */
	protected boolean processMouseReleased(MouseEvent ev) {
		if (ev == null) throw new IllegalArgumentException();
		if (beginPoint == null) return false;
		
		int width = levelMarker.setResizeInfo(dragIndex, beginPoint, ev.getPoint(), false);
		
		ITreeEditorPanel panel = levelMarker.getPanel();
		if (panel == null) throw new IllegalStateException();
		DocumentStyle style = panel.getOwnerFrame().getModel().getStyle();
		Dimension panelSize = levelMarker.getPanel().getContentPane().getSize();
		// Skipped when no size was captured at press time.
		if (!panelSize.equals(lastPanelSize) && lastPanelSize != null) levelMarker.getPanel().getContentPane().setSize(lastPanelSize);
		lastPanelSize = null;
		if (dragIndex == 0) {
			style.setNodeContentWidth(width);
		} else {
			MetadataDef[] defs = style.getMetadataDefs();
			// Bar index is one ahead of the metadata array, e.g. bar 2 edits defs[1].
			MetadataDef sourceDef = defs[dragIndex - 1];
			// The width is set on a clone that is handed to updateMetadataDef, leaving the array
			// element itself unchanged.
			MetadataDef metadataDef = sourceDef.clone();
			metadataDef.setWidth(width);
			style.updateMetadataDef(dragIndex - 1, metadataDef);
		}
		
		beginPoint = null;
		dragIndex = -1;
		levelMarker.resetResizeInfo(true);
		return true;
	}

	private int findColumnResizeBar(Point point) {
		if (point == null) throw new IllegalArgumentException();
		ITreeEditorPanel panel = levelMarker.getPanel();
		if (panel == null) throw new IllegalStateException();
		DocumentStyle style = panel.getModel().getStyle();
		MetadataDef[] defs = style.getMetadataDefs();
		int height = targetComponent.getHeight();
		// There is one bar more than there are metadata definitions; with 2 definitions, bars 0, 1
		// and 2 are tested.
		for (int i = 0; i < defs.length + 1; ++i) {
			Rectangle rc = levelMarker.getColumnResizeBar(i, calcOffset);
			if (rc == null) continue;
			// Stretches the bar to the full component height, e.g. a bar at (120,0) of size 4x10
			// on a 300-pixel-high component becomes 4x300, so a press anywhere along the vertical
			// line hits it.
			rc = new Rectangle(rc.getLocation(), new Dimension(rc.width, height));
			if (rc.contains(point)) {
				// The first matching bar wins when bars overlap.
				return i;
			}
		}
		return -1;
	}
}
