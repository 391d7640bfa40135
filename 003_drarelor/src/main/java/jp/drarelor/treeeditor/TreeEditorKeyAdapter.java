/*
 * Swing key listener for one tree node's editing component. Page Up and Page Down are sent to page
 * action listeners built from the enclosing frame's context. Other keys pressed without control go
 * either to editing hooks (Tab, Enter, Backspace, Delete) that subclasses implement or to focus
 * movement between neighbouring components. For focus movement, acceptMoving supplies the caret
 * coordinate to carry over, or a negative value to stay put. getComponentRelative finds the
 * neighbour, and moveXFocus or moveYFocus then focuses its node through the panel and places its
 * caret.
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
 * Subclasses bind T to the concrete editing component; the panel, node and component are fixed for
 * the adapter's lifetime.
 */
public abstract class TreeEditorKeyAdapter<T extends FocusableContentComponent> extends KeyAdapter {

    /**
     * Direction codes passed to acceptMoving and getComponentRelative: the Up arrow maps to TOP,
     * Down to BOTTOM, Left to LEFT and Right to RIGHT.
     */
    public static final int DIRECTION_TOP = 0;

    public static final int DIRECTION_BOTTOM = 1;

    public static final int DIRECTION_RIGHT = 2;

    public static final int DIRECTION_LEFT = 3;

    private TreeEditorPanel panel;

    private TreeNode node;

    private T component;

    /**
     * All three collaborators are required; a null argument throws before any field is set.
     */
    public TreeEditorKeyAdapter(TreeEditorPanel panel, TreeNode node, T component) {
        if ((panel == null) || (node == null) || (component == null)) {
            throw new IllegalArgumentException();
        }
        this.panel = panel;
        this.node = node;
        this.component = component;
    }

    @Override
    public void keyPressed(KeyEvent event) {

        // Page keys are checked before any modifier test, so Ctrl+PageUp or Shift+PageDown still
        // page, and the event is always consumed.
        if (this.isPageKey(event)) {
            this.pageKeyPressed(event);
            event.consume();
            return;
        }

        int keyCode = event.getKeyCode();

        // When WidgetMaker.isControlDown reports true, nothing below runs and the event is left
        // unconsumed for other handlers.
        if (!WidgetMaker.isControlDown(event)) {
            // Shift is tested before Alt, so a shifted key is handled only if it is Tab;
            // Shift+Alt+Enter and shifted arrows do nothing here.
            if (event.isShiftDown()) {
                if (keyCode == KeyEvent.VK_TAB) {
                    // The finally block swallows Shift+Tab even when the component is not editable
                    // or doTab throws.
                    try {
                        if (this.component.isEditable()) {
                            this.doTab(true);
                        }
                    } finally {
                        event.consume();
                    }
                }
            } else if (event.isAltDown()) {
                if (keyCode == KeyEvent.VK_ENTER) {
                    try {
                        if (this.component.isEditable()) {
                            // Alt+Enter passes true to doEnter, while plain Enter below passes
                            // false.
                            this.doEnter(true);
                        }
                    } finally {
                        event.consume();
                    }
                }
            } else if (keyCode == KeyEvent.VK_ENTER) {
                try {
                    if (this.component.isEditable()) {
                        this.doEnter(false);
                    }
                } finally {
                    event.consume();
                }
            } else if (keyCode == KeyEvent.VK_TAB) {
                try {
                    if (this.component.isEditable()) {
                        this.doTab(false);
                    }
                } finally {
                    event.consume();
                }
            } else if (keyCode == KeyEvent.VK_BACK_SPACE) {
                // Backspace is consumed only when doBackSpace returns true; otherwise the
                // component's normal handling still gets the key.
                if (this.component.isEditable()) {
                    if (this.doBackSpace()) {
                        event.consume();
                    }
                }
            } else if (keyCode == KeyEvent.VK_UP) {
                // Arrow keys are never consumed here, even when focus moves to another component.
                this.moveFocus(DIRECTION_TOP);
            } else if (keyCode == KeyEvent.VK_DOWN) {
                this.moveFocus(DIRECTION_BOTTOM);
            } else if (keyCode == KeyEvent.VK_LEFT) {
                this.moveFocus(DIRECTION_LEFT);
            } else if (keyCode == KeyEvent.VK_RIGHT) {
                this.moveFocus(DIRECTION_RIGHT);
            } else if (keyCode == KeyEvent.VK_DELETE) {
                if (this.component.isEditable()) {
                    if (this.doDelete()) {
                        event.consume();
                    }
                }
            }
        }
    }

    /**
     * Returns the caret coordinate to hand to the neighbour in the given direction, or a negative
     * value to keep focus where it is.
     */
    protected abstract int acceptMoving(int input);

    /**
     * A target that is not a FocusableContentComponent just gets requestFocus, without a panel
     * focus update or caret placement.
     */
    protected void moveFocus(JComponent nextComponent, int caretX, int direction) {

        if (nextComponent == null) {
            throw new IllegalArgumentException();
        }

        if (!(nextComponent instanceof FocusableContentComponent)) {
            nextComponent.requestFocus();
            return;
        }

        FocusableContentComponent fcomp = (FocusableContentComponent) nextComponent;
        
        // the caret enters the next component from the side opposite to the direction of movement
        if (direction == DIRECTION_TOP) {
            // Vertical moves carry the horizontal caret position and horizontal moves carry the
            // vertical one. The 1 or 0 is forwarded as the second argument of setCaretX or
            // setCaretY.
            this.moveXFocus(fcomp, caretX, 1);
        } else if (direction == DIRECTION_BOTTOM) {
            this.moveXFocus(fcomp, caretX, 0);
        } else if (direction == DIRECTION_LEFT) {
            this.moveYFocus(fcomp, caretX, 1);
        } else if (direction == DIRECTION_RIGHT) {
            this.moveYFocus(fcomp, caretX, 0);
        }
    }

    /**
     * May return null when there is no neighbour; every call in this class passes visibleOnly as
     * true.
     */
    protected abstract JComponent getComponentRelative(int direction, boolean visibleOnly);

    protected abstract void doTab(boolean shiftIsDown);

    protected abstract void doEnter(boolean shiftIsDown);

    protected abstract boolean doBackSpace();

    protected abstract boolean doDelete();

    protected T getComponent() {
        return this.component;
    }

    protected TreeEditorPanel getPanel() {
        return this.panel;
    }

    protected TreeNode getNode() {
        return this.node;
    }

    /**
     * Puts the caret of the visible component above at a Y equal to that component's full height.
     * It does nothing when there is no such component or it is not focusable content, and it does
     * not move focus itself.
     */
    protected void setPreviousEndOfCaret() {

        JComponent comp = this.getComponentRelative(DIRECTION_TOP, true);

        if (comp == null) {
            return;
        }

        if (!(comp instanceof FocusableContentComponent)) {
            return;
        }

        FocusableContentComponent fcomp = (FocusableContentComponent) comp;
        
        fcomp.setCaretY(comp.getHeight(), 1);
    }

    private void moveFocus(int direction) {

        // A negative position from the subclass cancels the move before any neighbour lookup.
        int pos = this.acceptMoving(direction);

        if (pos < 0) {
            return;
        }

        JComponent nextComponent = this.getComponentRelative(direction, true);

        if (nextComponent == null) {
            return;
        }

        this.moveFocus(nextComponent, pos, direction);
    }

    private void moveXFocus(FocusableContentComponent nextComponent, int prevCursor, int direction) {

        if (nextComponent == null) {
            throw new IllegalArgumentException();
        }

        TreeNode nextNode = nextComponent.getNode();

        // Corrects for the indent difference, for example a caret at 100 with indent 20 moving to
        // a node indented 40 gives diff 20 and a next caret of 80.
        int diff = nextComponent.getIndentWidth() - this.getComponent().getIndentWidth();

        int nextCursor = prevCursor - diff;

        // The panel's focused node is updated before the caret is placed in the new component.
        this.panel.setFocusedNode(nextNode, true);

        nextComponent.setCaretX(nextCursor, direction);
    }

    private void moveYFocus(FocusableContentComponent nextComponent, int prevCursor, int direction) {

        if (nextComponent == null) {
            throw new IllegalArgumentException();
        }

        TreeNode nextNode = nextComponent.getNode();

        // Horizontal moves keep the coordinate unchanged, because indentation does not shift
        // vertical positions.
        int nextCursor = prevCursor;

        this.panel.setFocusedNode(nextNode, true);

        nextComponent.setCaretY(nextCursor, direction);
    }

    private boolean isPageKey(KeyEvent ev) {

        if (ev == null) {
            throw new IllegalArgumentException();
        }

        int kc = ev.getKeyCode();

        if ((kc == KeyEvent.VK_PAGE_UP) || (kc == KeyEvent.VK_PAGE_DOWN)) {
            return true;
        } else {
            return false;
        }
    }

    private void pageKeyPressed(KeyEvent ev) {

        if (ev == null) {
            throw new IllegalArgumentException();
        }

        int kc = ev.getKeyCode();

        ActionListener l = null;

        // The frame is looked up from the panel on every press, and a fresh listener is built from
        // its context.
        TreeEditorFrame frame = TreeEditorFrame.getFrame(this.panel);

        if (kc == KeyEvent.VK_PAGE_UP) {

            PageUpActionListener pl = new PageUpActionListener();
            pl.setContext(frame.getContext());
            pl.setParent(frame);

            l = pl;

        } else if (kc == KeyEvent.VK_PAGE_DOWN) {

            PageDownActionListener pl = new PageDownActionListener();
            pl.setContext(frame.getContext());
            pl.setParent(frame);

            l = pl;

        } else {

            // Only reachable when called with a non-page key; keyPressed guards this with
            // isPageKey.
            throw new IllegalArgumentException();
        }

        // The page listener receives the editing component as source, with id 0 and an empty
        // command string.
        ActionEvent aev = new ActionEvent(this.component, 0, "");

        l.actionPerformed(aev);
    }

    /**
     * Only validates its argument; keyReleased still consumes the page-key release afterwards.
     */
    private void pageKeyReleased(KeyEvent ev) {

        if (ev == null) {
            throw new IllegalArgumentException();
        }
    }

    private void pageKeyTyped(KeyEvent ev) {

        if (ev == null) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void keyReleased(KeyEvent ev) {

        // Page-key releases are consumed so they do not reach other handlers; other keys fall
        // through to the default no-op.
        if (this.isPageKey(ev)) {
            this.pageKeyReleased(ev);
            ev.consume();
            return;
        }

        super.keyReleased(ev);
    }

    @Override
    public void keyTyped(KeyEvent ev) {

        if (this.isPageKey(ev)) {
            this.pageKeyTyped(ev);
            ev.consume();
            return;
        }

        super.keyTyped(ev);
    }
}
