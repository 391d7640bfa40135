/*
 * Declares the panel that shows one TreeNode. It covers attach, detach and dispose, geometry and
 * layout, line, visible line, level and mark values, selection, focus, editability and listeners.
 * setLine, setVisibleLine, setLevel and setComponentVisible return a boolean rather than void.
 * Height is asked for through getPreferredHeight with a SizeCalculationContext that exposes the
 * viewport bounds.
 */
package jp.drarelor.treeeditor;

import java.awt.Rectangle;

import javax.swing.JComponent;

public interface ITreeNodePanel {
  
  public TreeNode getNode();
  
  public void dispose();
  
  public void attach();
  
  public void detach();
  
  public int getY();
  
  public int getHeight();
  
  public void setSelectionElements(SelectionElement[] elements);
  
  public void addTreeNodePanelListener(TreeNodePanelListener listener);
  
  public void removeTreeNodePanelListener(TreeNodePanelListener listener);
  
  public JComponent getContentComponent();
  
  /**
   * Metadata components are addressed by an int index whose valid range is left to
   * implementations.
   */
  public JComponent getMetadataComponent(int index);
  
  public int getIndentWidth();
  
  /**
   * Overload of the no-argument form that takes an explicit level.
   */
  public int getIndentWidth(int level);
  
  public void setMark(String mark);
  
  public boolean setLine(int line);
  
  public int getLine();
  
  public boolean setVisibleLine(int line);
  
  public int getVisibleLine();
  
  public String getMark();
  
  public boolean isVisible();
  
  public boolean setComponentVisible(boolean visible);
  
  public boolean setLevel(int level);
  
  public int getLevel();
  
  public void doLayout();
  
  public void invalidate();
  
  public void validate();
  
  public int getFocusedColumnIndex();
  
  public JComponent getFocusedComponent();
  
  public boolean isSelected();
  
  public void setSelected(boolean select);
  
  /**
   * The FocusRequest value picks between PANEL_ONLY and FORCE_COMPONENT.
   */
  public void requestFocus(FocusRequest request);
  
  public boolean hasFocusGained();
  
  public boolean isEditablePanelEditable();
  
  public void setPanelEditable(boolean editable);
  
  public boolean isTextEditable();
  
  public boolean hasFocus();
  
  public int getPreferredHeight(SizeCalculationContext context);
  
  public void setSize(int width, int height);
  
  public void setLocation(int x, int y);
  
  public void scrollRectToVisible();
  
  public void refreshMetadatas();
  
  public void clearCacheOfJS();
  
  public void setInsertPosition(int position);
  
  public Rectangle getControlLabelBounds();
  
  public void refreshTextAreaColor();
  
  public void resetLayout();
  
  public boolean isLayouted();
  
  
  
  public static enum FocusRequest {
    PANEL_ONLY, FORCE_COMPONENT
  }
  
  
  /**
   * Callback passed to getPreferredHeight; it supplies only the viewport Rectangle.
   */
  public interface SizeCalculationContext {
    
    public Rectangle getViewportBounds();
    
  }
  
}
