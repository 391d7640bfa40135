package jp.drarelor.treeeditor;

/**
 * Receives column resize and move notifications from a LevelMarker.
 */
public interface LevelMarkerListener {
  
  /**
   * Notification called when column resized.
   */
  public void columnResizing(LevelMarker levelMarker);
  
  /**
   * Notification called when column moved.
   */
  public void columnMoving(LevelMarker levelMarker, int fromIndex, int toIndex);
  
}
