/*
 * Groups several operations into one undoable step. Do runs the children in array order and undo
 * runs them last to first, so each child is undone against the state its own do left behind. The
 * inherited handler variants report only the composite as finished, once, after all children have
 * run.
 */
package jp.drarelor.tarp.desktop.op;

import java.util.ArrayList;
import java.util.List;

/**
 * 複合操作
 */
public class CompositeOperation extends AbstractOperation {

  private Operation[] ops;

  /**
   * コンストラクタ
   * @param name 名前
   * @param ops 複合する処理
   */
  public CompositeOperation(String name, Operation[] ops) {
    super(name);
    if (ops == null)
      throw new IllegalArgumentException();
    this.ops = ops;
  }

  /**
   * コンストラクタ
   * @param name 名前
   * @param ops 複合する処理
   */
  public CompositeOperation(String name, List<Operation> ops) {
    // The list's elements are copied into a new array, so later changes to the list do not affect
    // this composite.
    this(name, ops.toArray(new Operation[0]));
  }

  /**
   * コンストラクタ
   * @param ops 複合する処理
   */
  public CompositeOperation(Operation[] ops) {
    // The name is taken from the first operation, so an empty array throws
    // ArrayIndexOutOfBoundsException.
    this(ops[0].getName(), ops);
  }

  /**
   * コンストラクタ
   * @param ops 複合する処理
   */
  public CompositeOperation(List<Operation> ops) {
    this(ops.get(0).getName(), ops);
  }

  public void dispose() {
    for (int i = 0; i < ops.length; i ++) {
      Operation op = ops[i];
      op.dispose();
      // Slots are nulled after each child is disposed, so the composite must not be run or copied
      // afterwards.
      ops[i] = null;
    }
  }
  
  @Override
  public boolean canRepeat() {
    // The composite is repeatable only if every child is; an empty composite counts as repeatable.
    for (int i = 0; i < ops.length; i ++) {
      Operation op = ops[i];
      if (!op.canRepeat())
        return false;
    }
    return true;
  }

  @Override
  public Operation createCopy() {
    // 複写する
    ArrayList<Operation> newList = new ArrayList<Operation>();
    for (int i = 0; i < ops.length; i ++) {
      Operation op = ops[i];
      // Each child's own createCopy is used, so a single child that cannot be copied makes the
      // whole copy throw.
      newList.add(op.createCopy());
    }
    return new CompositeOperation(getName(), newList.toArray(new Operation[0]));
  }
  
  public void executeDo() {
    for (int i = 0; i < ops.length; i ++) {
      Operation op = ops[i];
      op.executeDo();
    }
  }

  public void executeUndo() {
    for (int i = ops.length-1; i >= 0; i --) {
      Operation op = ops[i];
      op.executeUndo();
    }
  }
}
