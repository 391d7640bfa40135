/*
 * Turns key presses on one tree-node editor component into editing commands and focus moves.
 * keyPressed first sends Page Up and Page Down to page action listeners built from the panel's
 * owner frame. For other keys without a control modifier, it dispatches Tab, Enter, Backspace,
 * Delete and the arrow keys, and runs the editing hooks only while the component is editable.
 * Arrow keys go through moveFocus(int), which asks the subclass for a pixel position
 * (acceptMoving) and a target (getComponentRelative), then makes the panel focus the target's node
 * and places its caret.
 */
package jp.drarelor.treeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.action.PageDownActionListener;
import jp.drarelor.treeeditor.action.PageUpActionListener;

/**
 * Adapter class for KeyStroke
 * 
 *
 */
public abstract class TreeEditorKeyAdapter<T extends FocusableContentComponent> extends KeyAdapter{

  /**
   * Direction XXX:: duplicated
   */
  public static final int DIRECTION_TOP = 0;
  public static final int DIRECTION_BOTTOM = 1;
  public static final int DIRECTION_RIGHT = 2;
  public static final int DIRECTION_LEFT = 3;

  /**
   * <ul>
   * <li><code>Direction.UP</code>    = 0
   * <li><code>Direction.DOWN</code>  = 1
   * <li><code>Direction.RIGHT</code> = 2
   * <li><code>Direction.LEFT</code>  = 3
   * </ul>
   * 
   * @param dir
   * @return
   */
  public static int resolveDirection(final FocusableContentComponent.Direction dir){
    // A null direction throws, and any Direction value that matches none of the four checks
    // reaches the final throw.
    if(dir == null) throw new IllegalArgumentException();

    if(dir == FocusableContentComponent.Direction.UP)
      return DIRECTION_TOP;
    if(dir == FocusableContentComponent.Direction.DOWN)
      return DIRECTION_BOTTOM;
    if(dir == FocusableContentComponent.Direction.LEFT)
      return DIRECTION_LEFT;
    if(dir == FocusableContentComponent.Direction.RIGHT)
      return DIRECTION_RIGHT;
    
    throw new IllegalArgumentException();
  }
  
  /**
   * Receives every focus change through setFocusedNode and supplies the owner frame whose context
   * the page actions use.
   */
  private ITreeEditorPanel panel;

  // assertion: never be null
  private TreeNode node;

  /**
   * Its editability gates every editing key, its indent width offsets the caret on vertical moves,
   * and it is the source of page action events.
   */
  private T component;

  /**
   * Constructor
   * 
   * @param panel
   *          owner panel
   * @param node
   * @param component
   * 
   */
  public TreeEditorKeyAdapter(final ITreeEditorPanel panel, final TreeNode node, final T component){
    // All three references are required, so the getters and key handlers never need null checks.
    if(panel == null || node == null || component == null) throw new IllegalArgumentException();

    this.panel = panel;
    this.node = node;
    this.component = component;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
   */
  @Override
  public void keyPressed(final KeyEvent event){
    // Page keys are checked before any modifier, so they page even with Control held, and they are
    // consumed so the component does not also act on them.
    if(isPageKey(event)){
      pageKeyPressed(event);
      event.consume();

      return;
    }

    final int keyCode = event.getKeyCode();

    // Any key with Control down, as judged by WidgetMaker.isControlDown, is ignored and left
    // unconsumed.
    if(!WidgetMaker.isControlDown(event)){

      if(event.isShiftDown()){

        if(keyCode == KeyEvent.VK_TAB){
          // The finally block consumes Tab even when the component is not editable or doTab
          // throws.
          try{
            if(component.isEditable()){
              doTab(true);
            }
          }finally{
            event.consume();
          }
        }else if(keyCode == KeyEvent.VK_DELETE){
          // Shift+Delete is never consumed here, unlike Shift+Tab.
          if(component.isEditable()){
            doAllDelete();
          }
        }

      }else if(event.isAltDown()){

        if(keyCode == KeyEvent.VK_ENTER){
          try{
            if(component.isEditable()){
              doEnter(true);
            }
          }finally{
            event.consume();
          }
        }

      }else{

        if(keyCode == KeyEvent.VK_ENTER){
          try{
            if(component.isEditable()){
              doEnter(false);
            }
          }finally{
            event.consume();
          }
        }else if(keyCode == KeyEvent.VK_TAB){
          try{
            if(component.isEditable()){
              doTab(false);
            }
          }finally{
            event.consume();
          }
        }else if(keyCode == KeyEvent.VK_BACK_SPACE){
          if(component.isEditable()){
            // Backspace is consumed only when doBackSpace reports that it handled the key,
            // otherwise the component's own handling still applies.
            if(doBackSpace()){
              event.consume();
            }
          }
        }else if(keyCode == KeyEvent.VK_UP){

          // Arrow keys are never consumed here, even when moveFocus actually moves the focus.
          moveFocus(DIRECTION_TOP);

        }else if(keyCode == KeyEvent.VK_DOWN){

          moveFocus(DIRECTION_BOTTOM);

        }else if(keyCode == KeyEvent.VK_LEFT){

          moveFocus(DIRECTION_LEFT);

        }else if(keyCode == KeyEvent.VK_RIGHT){

          moveFocus(DIRECTION_RIGHT);

        }else if(keyCode == KeyEvent.VK_DELETE){

          if(component.isEditable()){
            if(doDelete()){
              event.consume();
            }
          }
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
   */
  @Override
  public void keyReleased(final KeyEvent ev){

    if(isPageKey(ev)){
      pageKeyReleased(ev);
      ev.consume();

      return;
    }

    // Every key except a page key falls through to the empty KeyAdapter behaviour.
    super.keyReleased(ev);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.KeyAdapter#keyTyped(java.awt.event.KeyEvent)
   */
  @Override
  public void keyTyped(KeyEvent ev){

    if(isPageKey(ev)){
      pageKeyTyped(ev);
      ev.consume();
      return;
    }

    super.keyTyped(ev);
  }

  /**
   * Checks whether the focus may move in the given direction.
   * 
   * @param direction
   * @return moving pos (pixel), negative if the focus must not move
   */
  protected abstract int acceptMoving(int direction);

  /**
   * Set focus to given component
   * 
   * @param component
   * @param cursor
   *          pixels
   * @param direction
   */
  protected void moveFocus(final JComponent component, final int cursor, final int direction){
    if(component == null) throw new IllegalArgumentException();

    // A target that is not a FocusableContentComponent only gets plain Swing focus, without caret
    // placement and without updating the panel's focused node.
    if(component instanceof FocusableContentComponent == false){
      component.requestFocus();
      return;
    }

    final FocusableContentComponent fcomp = (FocusableContentComponent)component;
    // Up and Down keep the horizontal caret position (mode 1 for up, 0 for down), Left and Right
    // keep the vertical one (1 for left, 0 for right), and any other code does nothing.
    if(direction == DIRECTION_TOP){
      moveXFocus(fcomp, cursor, 1);
    }else if(direction == DIRECTION_BOTTOM){
      moveXFocus(fcomp, cursor, 0);
    }else if(direction == DIRECTION_LEFT){
      moveYFocus(fcomp, cursor, 1);
    }else if(direction == DIRECTION_RIGHT){
      moveYFocus(fcomp, cursor, 0);
    }
  }

  /**
   * Returns the component next to this one in the given direction.
   * 
   * @param direction
   *          moving direction
   * @param afterFocus
   * @return
   */
  protected abstract JComponent getComponentRelative(int direction, boolean afterFocus);

  protected abstract void doTab(boolean isShift);

  protected abstract void doEnter(boolean isShift);

  protected abstract boolean doBackSpace();

  protected abstract boolean doDelete();

  protected abstract void doAllDelete();

  protected T getComponent(){
    return this.component;
  }

  protected ITreeEditorPanel getPanel(){
    return this.panel;
  }

  protected TreeNode getNode(){
    return this.node;
  }

  protected void setPreviousEndOfCaret(){
    // Places the caret of the component above at its full pixel height with mode 1, and does
    // nothing when there is no such component or it cannot hold a caret.
    final JComponent comp = getComponentRelative(DIRECTION_TOP, true);
    if(comp == null) return;
    if(comp instanceof FocusableContentComponent == false) return;

    final FocusableContentComponent fcomp = (FocusableContentComponent)comp;

    fcomp.setCaretY(comp.getHeight(), 1);
  }

  /**
   * Moves focus to next component
   * 
   * @param direction
   */
  public void moveFocus(final int direction){
    // A negative position cancels the move before the target is even looked up.
    final int pos = acceptMoving(direction);
    if(pos < 0) return;
    final JComponent nextComponent = getComponentRelative(direction, true);
    if(nextComponent == null) return;

    moveFocus(nextComponent, pos, direction);
  }

  private void moveXFocus(final FocusableContentComponent nextComponent, final int prevCursor,
      final int direction){

    if(nextComponent == null) throw new IllegalArgumentException();

    final TreeNode nextNode = nextComponent.getNode();

    // Offsets the pixel cursor by the change in indent, e.g. cursor 120, current indent 40, next
    // indent 60 gives diff 20 and nextCursor 100.
    final int diff = nextComponent.getIndentWidth() - getComponent().getIndentWidth();

    final int nextCursor = prevCursor - diff;

    // The panel is told about the new node before the caret is set on its component.
    panel.setFocusedNode(nextNode, true);
    nextComponent.setCaretX(nextCursor, direction);
  }

  private void moveYFocus(final FocusableContentComponent nextComponent, final int prevCursor,
      final int direction){

    if(nextComponent == null) throw new IllegalArgumentException();

    final TreeNode nextNode = nextComponent.getNode();

    // The vertical pixel position is passed on unchanged, since indentation only shifts components
    // horizontally.
    final int nextCursor = prevCursor;

    panel.setFocusedNode(nextNode, true);
    nextComponent.setCaretY(nextCursor, direction);
  }

  private boolean isPageKey(final KeyEvent ev){
    if(ev == null) throw new IllegalArgumentException();

    final int kc = ev.getKeyCode();

    if(kc == KeyEvent.VK_PAGE_UP || kc == KeyEvent.VK_PAGE_DOWN) return true;

    return false;
  }

  private void pageKeyPressed(final KeyEvent ev){
    if(ev == null) throw new IllegalArgumentException();

    final int kc = ev.getKeyCode();
    ActionListener l = null;

    // A new listener is built on each press and given the frame's context and the frame itself as
    // parent before it runs.
    final TreeEditorFrame frame = this.getPanel().getOwnerFrame();

    if(kc == KeyEvent.VK_PAGE_UP){
      final PageUpActionListener pl = new PageUpActionListener();
      pl.setContext(frame.getContext());
      pl.setParent(frame);
      l = pl;
    }else if(kc == KeyEvent.VK_PAGE_DOWN){
      final PageDownActionListener pl = new PageDownActionListener();
      pl.setContext(frame.getContext());
      pl.setParent(frame);
      l = pl;
    }else{
      throw new IllegalArgumentException();
    }

    // The listener gets an event with id 0 and an empty command, with this adapter's component as
    // source.
    final ActionEvent aev = new ActionEvent(this.component, 0, "");
    l.actionPerformed(aev);
  }

  /**
   * Released page keys trigger nothing, but keyReleased still consumes them.
   */
  private void pageKeyReleased(final KeyEvent ev){
    if(ev == null) throw new IllegalArgumentException();
    // DO NOTHING
  }

  /**
   * Typed page keys trigger nothing, but keyTyped still consumes them.
   */
  private void pageKeyTyped(final KeyEvent ev){
    if(ev == null) throw new IllegalArgumentException();
    // DO NOTHING
  }
}
