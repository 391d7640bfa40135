/*
 * Groups operations into one named undoable unit. Operations are kept in insertion order:
 * executeDo runs them first to last and executeUndo last to first, so later steps are undone
 * before the earlier ones they build on. addOperation only records an operation, while
 * executeAndAddOperation runs it first. canRepeat holds only if every child can repeat, createCopy
 * copies each child into a new composite with the same name, and dispose disposes and removes each
 * child.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.tarp.desktop.op.Operation;

/**
 * 合成オペレーションを記述するクラス。
 *
 */
public class CompositeOp extends AbstractOperation {

  private ArrayList<Operation> opList;

  public CompositeOp(String name) {
    super(name);
    this.opList = new ArrayList<Operation>();
  }

  public boolean isEmpty() {
    if (this.opList.size() == 0) {
      return true;
    }
    return false;
  }

  /**
   * Operationを追加します。この処理では、このクラスに対してopが登録されるだけで
   * executeDo()は呼ばれません。
   * executeDo()を呼んだうえで登録したい場合にはexecuteAndAddOperation()を
   * 呼ぶ必要があります。
   * @param op 追加するOperation
   */
  public void addOperation(Operation op) {
    // Null is rejected here, so the loops below never meet a null entry.
    if (op == null) {
      throw new IllegalArgumentException();
    }
    this.opList.add(op);
  }
  
  /**
   * OperationのexecuteDo()を呼んだうえで追加します。
   * @param op 追加するOperation
   */
  public void executeAndAddOperation(Operation op) {
    if (op == null) {
      throw new IllegalArgumentException();
    }
    // The operation runs before it is recorded, so if executeDo throws, it is not added.
    op.executeDo();
    this.opList.add(op);    
  }

  public void removeOperation(Operation op) {
    if (op == null) {
      throw new IllegalArgumentException();
    }
    // ArrayList.remove matches with equals; an operation that is not in the list leaves it
    // unchanged.
    this.opList.remove(op);
  }

  public void executeDo() {
    for (int i = 0; i < this.opList.size(); i++) {
      Operation op = this.opList.get(i);
      op.executeDo();
    }
  }

  public void executeUndo() {
    for (int i = this.opList.size() - 1; i >= 0; i--) {
      Operation op = this.opList.get(i);
      op.executeUndo();
    }
  }

  public boolean canRepeat() {
    // An empty composite counts as repeatable.
    for (int i = 0; i < this.opList.size(); i++) {
      Operation op = this.opList.get(i);
      if (!op.canRepeat()) {
        return false;
      }
    }
    return true;
  }

  public Operation createCopy() {
    CompositeOp op = new CompositeOp(this.getName());
    for (int i = 0; i < this.opList.size(); i++) {
      op.addOperation(this.opList.get(i).createCopy());
    }
    return op;
  }
  
  public void dispose() {
    super.dispose();
    // Walking from the end matches the undo order and lets each entry be removed right after it is
    // disposed.
    for (int i = this.opList.size() - 1; i >= 0; i--) {
      Operation op = this.opList.get(i);
      op.dispose();
      this.opList.remove(op);
    }    
  }
}
