/*
 * Keeps a bounded undo/redo history of operations with a cursor, current, that counts how many
 * entries are applied. Entries below current can be undone and entries from current on can be
 * redone. Adding while redo entries exist disposes them first; adding at the end of a full list
 * disposes the oldest. savedCount records the cursor at the last save, and after each state change
 * refresh recomputes seven derived properties and notifies listeners only of those that changed.
 * Undo, redo and repeat move the cursor under the lock and then run the operation outside it,
 * routing its finish to one-shot handlers registered per operation.
 */
package jp.drarelor.tarp.desktop.op;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 操作リスト
 */
public class OperationList {

  /**
   * Capacity used by the no-argument constructor.
   */
  public static final int DEFAULT_MAX = 100;

  private int max;
  private ArrayList<Operation> ops;
  private ArrayList<OperationListListener> listeners;
  /**
   * Number of applied entries, from 0 to ops.size(); ops.get(current - 1) is the next undo and
   * ops.get(current) the next redo.
   */
  private int current;
  /**
   * Value of current at the last setSaved; the list is dirty whenever current differs from it.
   */
  private int savedCount;
  /**
   * This and the following last fields hold the values listeners last saw; refresh compares
   * against them so each change is fired only once.
   */
  private boolean lastDirty;
  private boolean lastCanUndo;
  private boolean lastCanRedo;
  private boolean lastCanRepeat;
  private String lastUndoName;
  private String lastRedoName;
  private String lastRepeatName;
  /**
   * When false, add records nothing, so executed operations leave no history.
   */
  private boolean enableUndo;
  /**
   * Handlers waiting for an operation's next finish; fireFinished removes an operation's whole
   * list before calling it, so each registration fires once.
   */
  private HashMap<Operation, ArrayList<Operation.OnFinishHandler>> finishHandlers;
  private Operation.OnFinishHandler finishNotifier;

  /**
   * コンストラクタ
   *
   * @param max 最大取消回数
   */
  public OperationList(int max) {
    this.max = max;
    current = 0;
    savedCount = 0;
    ops = new ArrayList<Operation>();
    listeners = new ArrayList<OperationListListener>();
    lastDirty = false;
    lastCanUndo = false;
    lastCanRedo = false;
    lastCanRepeat = false;
    lastUndoName = null;
    lastRedoName = null;
    lastRepeatName = null;
    enableUndo = true;
    finishHandlers = new HashMap<Operation, ArrayList<Operation.OnFinishHandler>>();
    // Passed to every executeDo and executeUndo started here so that completions reach
    // fireFinished.
    finishNotifier = new Operation.OnFinishHandler() {
      public void finished(Operation source) {
        fireFinished(source);
      }
    };
  }

  /**
   * コンストラクタ
   */
  public OperationList() {
    this(DEFAULT_MAX);
  }

  /**
   * リスナーを追加します．リスナーを追加すると，そのリストの状態が更新される度にフックされます．
   *
   * @param l リスナー
   */
  public synchronized void addOperationListListener(OperationListListener l) {
    if (l == null) {
      throw new IllegalArgumentException();
    }
    listeners.add(l);
  }

  /**
   * リスナーを解除します．
   *
   * @param l リスナー
   */
  public synchronized void removeOperationListListener(OperationListListener l) {
    if (l == null) {
      throw new IllegalArgumentException();
    }
    listeners.remove(l);
  }

  /**
   * 処理が次に終了したときに一度だけ呼ばれるハンドラを登録します．
   *
   * @param op 処理
   * @param handler 終了を受け取るハンドラ
   */
  public synchronized void addOperationFinishHandler(Operation op, Operation.OnFinishHandler handler) {
    if (op == null || handler == null) {
      throw new IllegalArgumentException();
    }
    ArrayList<Operation.OnFinishHandler> handlers = finishHandlers.get(op);
    if (handlers == null) {
      handlers = new ArrayList<Operation.OnFinishHandler>();
      finishHandlers.put(op, handlers);
    }
    handlers.add(handler);
  }

  /**
   * 破棄処理を行います．
   */
  public synchronized void dispose() {
    removeAllOps();
  }

  /**
   * 単一の操作を実行し，結果をリストに登録します．
   *
   * @param op 処理
   */
  public void execute(Operation op) {
    // The operation runs before it is recorded, so if executeDo throws nothing is added; this
    // method holds no lock while the operation runs.
    op.executeDo(finishNotifier);
    add(op);
  }

  /**
   * 既に実行している処理をリストに登録します．
   *
   * @param op 処理
   */
  public void addExecuted(Operation op) {
    add(op);
  }

  /**
   * 取消が実行できるか否かを返します．
   *
   * @return 取り消しを実行できるなら真
   */
  public synchronized boolean canUndo() {
    if (ops.size() <= 0) { // 要素が存在しない -> false
      return false;
    }
    if (current <= 0) { // バッファに何も積まれてない -> false
      return false;
    }
    return true;
  }

  /**
   * 取消を実行します．
   */
  public void undo() {
    // By this point getUndoOperation has already moved the cursor back and notified listeners; the
    // undo itself runs afterwards.
    Operation op = getUndoOperation();
    if (op == null) {
      return;
    }
    op.executeUndo(finishNotifier);
  }

  /**
   * 繰り返しが実行できるか否かを返します．
   *
   * @return 繰り返しを実行できるなら真
   */
  public synchronized boolean canRepeat() {
    if (ops.size() <= 0) { // 要素が存在しない -> false
      return false;
    }
    if (current < ops.size()) {  // 最新の操作ではない -> false
      return false;
    }
    // 一番最後の操作を見る
    final Operation tail = ops.get(ops.size() - 1);
    return tail.canRepeat();
  }

  /**
   * 取消操作を取り消すことができるか否かを返します．
   *
   * @return 取消操作を取り消すことができるなら真
   */
  public synchronized boolean canRedo() {
    if (ops.size() <= 0) { // 要素が存在しない -> false
      return false;
    }
    if (current < ops.size()) { // まだ最後まで行ってない -> true
      return true;
    }
    return false;
  }

  /**
   * 取消操作の取消を実行します．
   */
  public void redo() {
    // The cursor has already moved forward and listeners have been notified before the operation
    // is re-run.
    Operation op = getRedoOperation();
    if (op == null) {
      return;
    }
    op.executeDo(finishNotifier);
  }

  /**
   * 直前の操作を繰り返します．
   */
  public void repeat() {
    // The copy is recorded in the history before it runs, so a repeat can itself be undone.
    Operation op = getRepeatOperation();
    if (op == null) {
      return;
    }
    op.executeDo(finishNotifier);
  }

  /**
   * リストをリセットします．
   *
   * @param enableUndo Undoをするか否か
   */
  public synchronized void reset(boolean enableUndo) {
    this.enableUndo = enableUndo;
    // The cursor is reset here because removeAllOps clears only the entries and savedCount.
    current = 0;
    removeAllOps();
  }

  /**
   * 操作リストを保存済みにします．
   */
  public synchronized void setSaved() {
    // Undoing or redoing away from this cursor makes isDirty true; returning to it makes it false
    // again.
    savedCount = current;
    refresh();
  }

  /**
   * 操作リストが変更されている若しくは未保存である場合，
   * ファイルを更新する必要があることを意味する．
   *
   * @return 操作リストが変更されている若しくは未保存であれば真
   */
  public synchronized boolean isDirty() {
    if (current != savedCount) {
      return true;
    }
    return false;
  }

  /**
   * 直後の取消操作の名前を取得します．
   *
   * @return 取消操作の名前．ない場合null．
   */
  public synchronized String getUndoName() {
    if (!canUndo()) { // 取消できない
      return null;
    }
    if (current > 0 && current - 1 < ops.size()) {
      final Operation op = ops.get(current - 1);
      return op.getName();
    }
    return null;
  }

  /**
   * 直後のRedo処理の名前を取得します．
   *
   * @return Redo処理の名前．ない場合null．
   */
  public synchronized String getRedoName() {
    if (!canRedo()) { // Redoが出来ない
      return null;
    }
    if (current < ops.size()) {
      final Operation op = ops.get(current);
      return op.getName();
    }
    return null;
  }

  /**
   * 現在のRepeat処理の名前を取得します．
   *
   * @return Repeat処理の名前．ない場合null．
   */
  public synchronized String getRepeatName() {
    if (!canRepeat()) { // そもそも繰り返しができない
      return null;
    }
    if (ops.size() > 0) {
      final Operation op = ops.get(ops.size() - 1);
      return op.getName();
    }
    return null;
  }

  /**
   * メモリを圧迫しないために，Undo操作の履歴を削除します．
   * 引数countには取り消しをする分の履歴を最低でも確保する数を入力してください．
   * 削除リストの先頭から順に削除されていきます．
   *
   * @param count 取消操作として必要な分を確保する数
   * @return 削除された操作の数
   */
  public synchronized int removeOps(int count) {
    int removedCount = 0;
    // Drops up to count of the oldest entries and shifts current and savedCount down by one per
    // entry. Example: size 5, current 5, savedCount 2, count 3 gives size 2, current 2, and
    // savedCount -1 clamped to 0.
    for(int i = 0; i < count && ops.size() > 0; i ++, removedCount ++){
      Operation removed = ops.remove(0);
      removed.dispose();
      current --;
      savedCount --;
    }
    if(current < 0){
      current = 0;
    }
    if(savedCount < 0){
      savedCount = 0;
    }
    refresh();
    return removedCount;
  }

  /**
   * 操作をリストに登録します
   *
   * @param op 処理
   */
  private synchronized Operation add(Operation op) {
    // Undo不使用の場合在庫が積み上がらないようにする
    if(!enableUndo){
      // The operation is returned unrecorded with no refresh, and current stays unchanged.
      return op;
    }
    if (current < ops.size()) {
      // 余計な未来の情報を消す．(開いた未来を塞ぐ)
      for (int i = ops.size() - 1; i >= current; i--) {
        final Operation removed = ops.remove(i);
        removed.dispose();
        // If the saved point lay in the discarded branch, savedCount becomes 0; current is at
        // least 1 after the add, so the list then reports dirty.
        if (i < savedCount) {
          savedCount = 0;
        }
      }
      ops.add(op);
    } else {
      // サイズが最大以上，もしくは最大なら削除
      if (max <= ops.size()) {
        final Operation removed = ops.remove(0);
        removed.dispose();
        current --;
        savedCount --;
      }
      ops.add(op);
    }
    current ++;
    refresh();
    return op;
  }

  /**
   * 取消操作を取り出す
   *
   * @return 取消操作
   */
  private synchronized Operation getUndoOperation() {
    if (ops.size() <= 0) { // 要素が存在しない -> 異常
      return null;
    }
    if (current <= 0) { // 過去には行けない
      return null;
    }
    // The cursor is decremented before the entry is read, so the returned entry is the one just
    // below the old cursor.
    current --;
    if (current >= ops.size()) { // ここに来たらバグが入っているのでエラーを発生させる
      throw new IllegalStateException();
    }
    refresh();
    return ops.get(current);
  }

  /**
   * 取消操作のUndo処理を取り出す
   *
   * @return 取消操作
   */
  private synchronized Operation getRedoOperation() {
    if (ops.size() <= 0) { // 要素が存在しない -> 異常
      return null;
    }
    if (current < ops.size()) {
      final Operation op = ops.get(current);
      // The cursor advances past the returned entry before the caller re-runs it.
      current ++;
      refresh();
      return op;
    }
    return null;

  }

  /**
   * 繰り返し処理を取り出す
   *
   * @return 繰り返し処理
   */
  private synchronized Operation getRepeatOperation() {
    if (ops.size() <= 0) { // 要素が存在しない -> 異常
      return null;
    }
    if (current < ops.size()) { // 現在と最新の操作がずれている -> もとに戻れない
      return null;
    }
    // The last entry is copied only when it is repeatable; add appends the copy at the end and
    // advances current.
    final Operation op = ops.get(ops.size() - 1);
    if (!op.canRepeat()) {
      return null;
    }
    return add(op.createCopy());
  }

  /**
   * 全ての項目を削除します．
   */
  private void removeAllOps() {
    // Entries are removed back to front, so no remaining element has to shift, and each one is
    // disposed.
    for (int i = ops.size() - 1; i >= 0; i --) {
      final Operation removed = ops.remove(i);
      removed.dispose();
    }
    ops.clear();
    savedCount = 0;
    refresh();
  }

  /**
   * リスナーにイベントを通知します．
   */
  private void refresh() {
    // The order of these checks fixes the order in which listeners receive types 0 to 6: dirty,
    // can-undo, can-redo, can-repeat, then the undo, redo and repeat names.
    final boolean currentDirty = isDirty();
    if (currentDirty != lastDirty) {
      lastDirty = currentDirty;
      firePropertyChanged(0);
    }
    final boolean currentCanUndo = canUndo();
    if (currentCanUndo != lastCanUndo) {
      lastCanUndo = currentCanUndo;
      firePropertyChanged(1);
    }
    final boolean currentCanRedo = canRedo();
    if (currentCanRedo != lastCanRedo) {
      lastCanRedo = currentCanRedo;
      firePropertyChanged(2);
    }
    final boolean currentCanRepeat = canRepeat();
    if (currentCanRepeat != lastCanRepeat) {
      lastCanRepeat = currentCanRepeat;
      firePropertyChanged(3);
    }
    final String currentUndoName = getUndoName();
    if (!equals(lastUndoName, currentUndoName)) {
      lastUndoName = currentUndoName;
      firePropertyChanged(4);
    }
    final String currentRedoName = getRedoName();
    if (!equals(lastRedoName, currentRedoName)) {
      lastRedoName = currentRedoName;
      firePropertyChanged(5);
    }
    final String currentRepeatName = getRepeatName();
    if (!equals(lastRepeatName, currentRepeatName)) {
      lastRepeatName = currentRepeatName;
      firePropertyChanged(6);
    }
  }

  /**
   * 文字列が等しいか否かを返します．
   *
   * @param s1 文字列1
   * @param s2 比較対象文字列
   * @return s1がs2と等しければ真
   */
  private boolean equals(String s1, String s2) {
    // Two nulls count as equal, so a name that stays absent fires no event.
    if (s1 == null && s2 == null) {
      return true;
    }
    if (s1 == null || s2 == null) {
      return false;
    }
    return s1.equals(s2);
  }

  /**
   * 処理の終了を登録されたハンドラに通知します．
   *
   * @param source 終了した処理
   */
  private void fireFinished(Operation source) {
    ArrayList<Operation.OnFinishHandler> handlers;
    // Only the map access is locked. Because the list is removed before its handlers run, a
    // handler that registers again for the same operation waits for that operation's next finish.
    synchronized (this) {
      handlers = finishHandlers.remove(source);
    }
    if (handlers == null) {
      return;
    }
    for (int i = 0; i < handlers.size(); i ++) {
      handlers.get(i).finished(source);
    }
  }

  /**
   * プロパティの変更を通知します．
   *
   * @param type 変更種別
   */
  private void firePropertyChanged(int type) {
    // Every caller of refresh holds the lock, so listeners are notified while it is held.
    for (int i = 0; i < listeners.size(); i ++) {
      final OperationListListener l = listeners.get(i);
      l.propertyChanged(this, type);
    }
  }
}
