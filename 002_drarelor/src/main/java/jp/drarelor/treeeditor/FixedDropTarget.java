/*
 * A DropTarget that calls clearAutoscroll before autoscrolling starts and before a drop is
 * handled, so an autoscroller left over from an earlier drag is stopped first.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;

/**
 * <p>
 * オートスクロールの不具合に対処するDropTarget。<br>
 * オートスクロール開始時とドロップ時に、オートスクロールのクリアを自動的に発行する。
 * </p>
 */
public class FixedDropTarget extends DropTarget {

    /** このクラスのシリアルバージョン */
    private static final long serialVersionUID = 1L;

    /**
     * オーナーコンポーネント、ドロップ受付動作、リスナー、アクティブ/非アクティブを指定します。
     */
    public FixedDropTarget(Component c, int ops, DropTargetListener listener, boolean active) throws HeadlessException {
        super(c, ops, listener, active);
    }

    /**
     * オーナーコンポーネント、リスナーを指定します。
     */
    public FixedDropTarget(Component c, DropTargetListener listener) throws HeadlessException {
        super(c, listener);
    }

    /**
     * Clearing first means the autoscroller the superclass creates is the only one running.
     */
    protected void initializeAutoscrolling(Point p) {
        /* Execute the clear. */
        clearAutoscroll();
        /* Normal processing. */
        super.initializeAutoscrolling(p);
    }

    /**
     * Synchronized like DropTarget.drop; the autoscroller is cleared before the listener handles
     * the drop.
     */
    public synchronized void drop(DropTargetDropEvent dtde) {
        clearAutoscroll();
        super.drop(dtde);
    }
}
