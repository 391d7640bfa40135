/*
 * Swing Action that forwards each event to a wrapped TreeEditorActionListener. Before each
 * forward, it points that listener at the frame the event came from and at that frame's context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * TreeEditorFrame 向けの ActionListener を扱うことができる AbstractAction の
 * サブクラスを提供します。
 */
public class TreeEditorAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    // TreeEditorActionListener
    private TreeEditorActionListener listener;

    /**
     * クラスインスタンスを作成します。
     */
    public TreeEditorAction(TreeEditorActionListener listener) {
        // A null listener is rejected at construction, since every event is forwarded to it.
        if(listener == null) {
            throw new IllegalArgumentException();
        }
        this.listener = listener;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // 親を見つける
        TreeEditorFrame frame = TreeEditorFrame.getFrame((Component)e.getSource());
        // コンテキストを設定する (毎回設定する)
        TreeEditorContext context = frame.getContext();
        // リスナーにコンテキストと親を設定
        this.listener.setContext(context);
        // Context and parent are reset on each event, so the listener always works on the frame
        // that raised this event. The event source must be a Component from which getFrame can
        // find that frame.
        this.listener.setParent(frame);
        // リスナーを起動する
        this.listener.actionPerformed(e);
    }
}
