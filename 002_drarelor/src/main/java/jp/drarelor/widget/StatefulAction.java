/*
 * Action that refreshes its own state, such as enabled or selected, whenever updateState is
 * called.
 */
package jp.drarelor.widget;

import javax.swing.Action;

/**
 * 状態(有効・選択など)を自分で更新できるアクションです.
 * ApplicationWidgetMaker.updateActionStatus() から呼ばれます.
 */
public interface StatefulAction extends Action {
    void updateState();
}
